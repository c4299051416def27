/*
 * Tests CardList against ListingsServer. It covers the first page of ten ads ordered by distance
 * within the radius, paging on scroll, the stop once AdDAO.offset is high, the no-result and
 * connection-failure snackbars, and how passAds treats error replies.
 */
package com.garbevik.innovationlab.apploc;

import android.support.v7.widget.RecyclerView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class CardListTest extends AppTestBase {

    static CardList openList() {
        // The position is stored before the activity is built, as MapActivity would have done,
        // because the list is searched around it.
        SingletonStoring.setmPersistlng(CASABLANCA);
        return Robolectric.buildActivity(CardList.class).setup().get();
    }

    /**
     * Polled by waitFor. It compares with ==, so a list that overshoots the count never matches.
     */
    static Callable<Boolean> adsLoaded(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SingletonStoring.Ads.size() == count;
            }
        };
    }

    @Test
    public void listsTheNearestAdsOfTheTypeAndLoadsTheNextPageOnScroll() throws Exception {
        startServer();
        CardList list = openList();
        waitFor(adsLoaded(10));
        double last = 0;
        for (Ad ad : SingletonStoring.Ads) {
            assertEquals("rent", ad.transaction_type);
            // Distances are in metres: the default radius of 25 allows at most 25000, and each ad
            // is no nearer than the one before.
            assertTrue(ad.distance >= last && ad.distance <= 25000);
            last = ad.distance;
        }
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.my_recycler_view);
        // A tap on a card's photos opens its detail.
        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_slider).performClick();
        assertEquals(SingletonStoring.Ads.get(0).id, DetailTest.adOf(shadowOf(list).getNextStartedActivity()).id);

        // Bringing the tenth card into view asks for the next page. Five more ads arrive, and the
        // first new one is no nearer than the last of the first page.
        recycler.scrollToPosition(9);
        waitFor(adsLoaded(15));
        assertEquals(15, recycler.getAdapter().getItemCount());
        assertTrue(SingletonStoring.Ads.get(10).distance >= last);

    }

    @Test
    public void stopsPagingOnceTheOffsetPasses500() throws Exception {
        startServer();
        CardList list = openList();
        waitFor(adsLoaded(10));
        // Set only after the first page, so just paging is affected. settle then gives a load a
        // fixed time, since waitFor cannot wait for something not to happen.
        AdDAO.offset = 510;
        ((RecyclerView) list.findViewById(R.id.my_recycler_view)).scrollToPosition(9);
        settle();
        assertEquals(10, SingletonStoring.Ads.size());
        assertEquals(510, AdDAO.offset);
    }

    @Test
    public void noMatchOffersThePreferences() throws Exception {
        startServer();
        // A minimum price that no ad meets makes the reply empty.
        SingletonStoring.minprice = 100000000;
        final CardList list = openList();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return snackbarText(list).startsWith("Aucune annonce");
            }
        });
        clickSnackbarAction(list);
        assertStarted(list, FirstFiltres.class);
    }

    @Test
    public void connectionFailureOffersARetry() throws Exception {
        // No server exists yet, so the first request fails. Creating it before tapping the
        // snackbar's action lets the retry succeed.
        final CardList list = openList();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return snackbarText(list).equals("Problème de connexion.");
            }
        });
        startServer();
        clickSnackbarAction(list);
        waitFor(adsLoaded(10));
        // The retried load starts again from the nearest ads.
        assertTrue(SingletonStoring.Ads.get(0).distance < 1000);
    }

    @Test
    public void anErrorReplyLeavesTheListAndAReplyWithoutDataThrows() throws Exception {
        CardList list = openList();
        // passAds returns false for a reply flagged as an error and adds nothing. A reply not
        // flagged as an error but with no other fields throws JSONException.
        assertFalse(list.passAds(new JSONObject("{\"error\":true}")));
        assertTrue(SingletonStoring.Ads.isEmpty());
        try {
            list.passAds(new JSONObject("{\"error\":false}"));
            fail();
        } catch (JSONException expected) {
        }
    }
}
