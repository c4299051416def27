/*
 * Tests FavorisActivity. Favourites stored through Favoris are fetched from ListingsServer into
 * SingletonStoring.FAds in the order they were added. An empty set gives a snackbar, and a failed
 * load can be retried from the snackbar.
 */
package com.garbevik.innovationlab.apploc;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

public class FavorisTest extends AppTestBase {

    static FavorisActivity openFavourites() {
        SingletonStoring.setmPersistlng(CASABLANCA);
        return Robolectric.buildActivity(FavorisActivity.class).setup().get();
    }

    static Callable<Boolean> snackbarSays(final FavorisActivity favourites, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return snackbarText(favourites).equals(text);
            }
        };
    }

    @Test
    public void listsTheStoredFavourites() throws Exception {
        startServer();
        Favoris favoris = new Favoris(RuntimeEnvironment.getApplication());
        // 120 is toggled twice, added then removed, so only 104 and 112 remain and the list must
        // not show the removed id.
        favoris.toggle(104);
        favoris.toggle(112);
        favoris.toggle(120);
        favoris.toggle(120);
        final FavorisActivity favourites = openFavourites();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SingletonStoring.FAds.size() == 2;
            }
        });
        assertEquals(104, SingletonStoring.FAds.get(0).id);
        assertEquals(112, SingletonStoring.FAds.get(1).id);
        // FAds being filled does not mean the RecyclerView has laid out its cards, so the looper
        // runs a while before the children are counted.
        settle();
        assertEquals(2, ((RecyclerView) favourites.findViewById(R.id.my_recycler_view)).getChildCount());
    }

    @Test
    public void saysWhenThereAreNone() throws Exception {
        // No favourites are stored after the reset, so the screen reports none.
        FavorisActivity favourites = openFavourites();
        waitFor(snackbarSays(favourites, "Aucun Favoris"));
    }

    @Test
    public void connectionFailureOffersARetry() throws Exception {
        // One favourite is stored and no server exists yet, so the load fails. Once the server
        // exists, the snackbar's action retries and the one ad arrives.
        new Favoris(RuntimeEnvironment.getApplication()).toggle(104);
        FavorisActivity favourites = openFavourites();
        waitFor(snackbarSays(favourites, "Problème de connexion."));
        startServer();
        clickSnackbarAction(favourites);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SingletonStoring.FAds.size() == 1;
            }
        });
    }
}
