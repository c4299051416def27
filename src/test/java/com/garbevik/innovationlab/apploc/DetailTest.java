/*
 * Tests DetailActivity and Slideshow with an ad built from the AD JSON and passed the way a card
 * passes it. The tests cover the header text, the map image, the call button, the photo pager,
 * going home, the favourite star, and which lines the description shows or leaves out.
 */
package com.garbevik.innovationlab.apploc;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailTest extends AppTestBase {
    /**
     * AdTest builds its title variants from this JSON too. Its title holds 2 salle, 3 rooms and 1
     * facade, its rooms field is 5, and its two image paths become the photos.
     */
    static final String AD = "{\"id\":7,\"title\":\"2 Salle(s) de bain, 3 piece(s), 1 Façade(s)\",\"district\":\"Maarif\","
            + "\"price\":1250000,\"rooms\":5,\"transaction_type\":\"sell\",\"estate\":\"Appartements\",\"x\":-7.63,\"y\":33.58,"
            + "\"email\":\"a@example.ma\",\"telephone\":\"0522000000\",\"postername\":\"Nadia Tazi\",\"distance\":850,"
            + "\"surface\":90,\"description\":\"Lumineux\",\"address\":\"12 rue Ghandi\","
            + "\"images\":[{\"path\":\"http://listings-api.example/img/7-1.png\"},{\"path\":\"http://listings-api.example/img/7-2.png\"}]}";

    static Ad adOf(Intent intent) {
        // Reverses adIntent: reads the "ad" extra of a started intent back into an Ad, so tests
        // can compare ids.
        return new Gson().fromJson(intent.getStringExtra("ad"), Ad.class);
    }

    /** The intent that a card's tap sends: the ad as Gson JSON under "ad". */
    static Intent adIntent(String json) throws Exception {
        // The JSON passes through fromJson and then Gson, so the extra carries the field names of
        // Ad rather than the server's keys.
        return new Intent().putExtra("ad", new Gson().toJson(Ad.fromJson(new JSONObject(json))));
    }

    static DetailActivity openDetail(String json) throws Exception {
        return Robolectric.buildActivity(DetailActivity.class, adIntent(json)).setup().get();
    }

    static String description(String json) throws Exception {
        return ((TextView) openDetail(json).findViewById(R.id.desc)).getText().toString();
    }

    @Test
    public void showsTheAdAndItsActions() throws Exception {
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "Dialer";
        // Registers an activity for ACTION_DIAL in Robolectric's package manager, so a dial intent
        // has something to resolve to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL), dialer);
        DetailActivity detail = openDetail(AD);

        // Built from estate, surface and district: "Appartements", 90 and "Maarif".
        assertEquals("Appartements de 90m² à Maarif", ((TextView) detail.findViewById(R.id.textView)).getText().toString());
        // A controller exists once an image URI has been set on the map view.
        assertNotNull(((SimpleDraweeView) detail.findViewById(R.id.mapview)).getController());

        detail.findViewById(R.id.call).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number comes from the telephone field, with a tel: scheme.
        assertEquals(Uri.parse("tel:0522000000"), dial.getData());

        ViewPager slider = (ViewPager) detail.findViewById(R.id.slider);
        assertEquals(2, slider.getAdapter().getCount());
        // Tapping a photo opens Slideshow with the same ad, id 7.
        slider.getChildAt(0).performClick();
        Intent slides = shadowOf(detail).getNextStartedActivity();
        assertEquals(Slideshow.class.getName(), slides.getComponent().getClassName());
        assertEquals(7, adOf(slides).id);

        // The home button finishes the activity rather than starting another.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theStarTogglesTheFavourite() throws Exception {
        // The same toggling as the card's heart, here on ad 7. Each tap flips the favourite, the
        // toast text and the icon.
        DetailActivity detail = openDetail(AD);
        ImageButton star = (ImageButton) detail.findViewById(R.id.star);
        Favoris favoris = new Favoris(detail);
        star.performClick();
        assertTrue(favoris.isFavoris(7));
        assertEquals("Cette annonce a été ajoutée à vos favoris.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertFalse(favoris.isFavoris(7));
        assertEquals("Cette annonce a été retirée de vos favoris.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite_border, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theDescriptionLeavesOutZeroCountsAndNullTexts() throws Exception {
        String full = description(AD);
        assertTrue(full.startsWith("Lumineux"));
        for (String part : new String[]{"Pièces : 3", "Façades : 1", "Salles de bain : 2", "Superficie : 90m²",
                "Nom du propriétaire : Nadia Tazi", "Adresse : 12 rue Ghandi", "Téléphone : 0522000000"}) {
            assertTrue(part, full.contains(part));
        }
        // 1250000 is shown with separators. The dots in the pattern match whichever separator the
        // locale gives, and (?s) lets .* cross line breaks.
        assertTrue(full.matches("(?s).*Prix : 1.250.000 DH Dirhams.*"));

        // A title without counts leaves salle and facade at 0 and rooms at the field value 5. The
        // description and address become the text null.
        String bare = description(AD.replace("2 Salle(s) de bain, 3 piece(s), 1 Façade(s)", "Villa")
                .replace("Lumineux", "null").replace("12 rue Ghandi", "null"));
        // Zero counts and null texts are left out, so with no description the text starts at the
        // rooms line.
        assertTrue(bare.trim().startsWith("Pièces : 5"));
        assertFalse(bare.contains("Façades"));
        assertFalse(bare.contains("Salles de bain"));
        assertFalse(bare.contains("Adresse"));
    }

    @Test
    public void theSlideshowShowsEveryPhoto() throws Exception {
        // Builds Slideshow from the same intent the detail sends, and expects one page per image.
        Slideshow slideshow = Robolectric.buildActivity(Slideshow.class, adIntent(AD)).setup().get();
        assertEquals(2, ((ViewPager) slideshow.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
