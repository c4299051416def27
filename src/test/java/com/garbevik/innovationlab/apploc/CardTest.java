/*
 * Tests how AdRecyclerAdapter fills a card for the ads CardList loads from ListingsServer: the
 * texts, the photo pager, the favourite button and the tap that opens the detail.
 */
package com.garbevik.innovationlab.apploc;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardTest extends AppTestBase {

    static String text(AdRecyclerAdapter.CustomViewHolder card, int id) {
        return ((TextView) card.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAdAndTogglesItsFavourite() throws Exception {
        startServer();
        CardList list = CardListTest.openList();
        waitFor(CardListTest.adsLoaded(10));
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.my_recycler_view);
        AdRecyclerAdapter adapter = (AdRecyclerAdapter) recycler.getAdapter();
        // A separate holder is created and bound by hand, so the checks do not depend on which
        // cards the RecyclerView has laid out.
        AdRecyclerAdapter.CustomViewHolder card = adapter.onCreateViewHolder(recycler, 0);

        // The second nearest ad: a shop, whose long estate label is shortened.
        adapter.onBindViewHolder(card, 1);
        Ad ad = SingletonStoring.Ads.get(1);
        assertEquals(102, ad.id);
        // matches treats the dot as any character, so the thousands separator may differ with the
        // locale.
        assertTrue(text(card, R.id.price).matches("2.500 DH"));
        assertEquals("Commerces et Locaux Industriels de 320m²", text(card, R.id.title));
        // Distances under a kilometre show in metres, as 599m; the ad at position 9 shows in whole
        // kilometres.
        assertEquals("à 599m", text(card, R.id.distance).trim());
        assertEquals("Gauthier", text(card, R.id.description));
        assertEquals(2, card.mslider.getAdapter().getCount());

        adapter.onBindViewHolder(card, 9);
        assertEquals("à 7km", text(card, R.id.distance).trim());

        ImageButton heart = card.favorisBtn;
        // Used only to read the favourite state after each tap.
        Favoris favoris = new Favoris(list);
        // The heart was last bound to position 9, so its taps toggle that ad. The first tap adds
        // it with a toast and the filled icon; the second removes it and restores the border icon.
        heart.performClick();
        assertTrue(favoris.isFavoris(SingletonStoring.Ads.get(9).id));
        assertEquals("Cette annonce a été ajoutée à vos favoris.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertFalse(favoris.isFavoris(SingletonStoring.Ads.get(9).id));
        assertEquals("Cette annonce a été retirée de vos favoris.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite_border, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // A tap on a photo opens the detail of the card's ad.
        ViewPager slider = (ViewPager) recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_slider);
        // This is the first page of the laid-out slider at position 0. Its tap must open the
        // detail of that card's ad, not of position 9 bound above.
        slider.getChildAt(0).performClick();
        assertEquals(SingletonStoring.Ads.get(0).id, DetailTest.adOf(shadowOf(list).getNextStartedActivity()).id);
    }
}
