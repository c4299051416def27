/*
 * Tests FirstFiltres. It shows the stored filters, with 0 bounds as empty fields, and writes new
 * values back to SingletonStoring when validated. It then clears its fields and returns to
 * MapActivity, and a list opened afterwards holds only ads that meet those filters.
 */
package com.garbevik.innovationlab.apploc;

import android.content.Intent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FiltersTest extends AppTestBase {

    static String text(FirstFiltres filters, int id) {
        return ((TextView) filters.findViewById(id)).getText().toString();
    }

    @Test
    public void storesTheFiltersThatTheNextListUses() throws Exception {
        // Non-zero values set before opening must appear in their fields. The estate set here is
        // cleared when the screen opens, as the first check after settle shows.
        SingletonStoring.maxprice = 5000;
        SingletonStoring.surface_min = 60;
        SingletonStoring.mEstate = "Maisons et Villas";
        FirstFiltres filters = Robolectric.buildActivity(FirstFiltres.class).setup().get();
        // Lets pending main-looper work run before mEstate is read.
        settle();
        assertEquals("", SingletonStoring.mEstate);
        SeekBar radius = (SeekBar) filters.findViewById(R.id.seekBar_radius);
        assertEquals(25, radius.getProgress());
        assertEquals("25 km", text(filters, R.id.seek_radius));
        assertEquals("5000", text(filters, R.id.pricemax));
        assertEquals("", text(filters, R.id.pricemin));
        assertEquals("60", text(filters, R.id.surfacemin));
        assertEquals("", text(filters, R.id.surfacemax));

        radius.setProgress(20);
        assertEquals("20 km", text(filters, R.id.seek_radius));
        ((Spinner) filters.findViewById(R.id.spinner)).setSelection(4);
        // Spinner position 4 selects "Appartements". The check waits for settle, so the posted
        // selection callback has run.
        settle();
        assertEquals("Appartements", SingletonStoring.mEstate);
        ((EditText) filters.findViewById(R.id.pricemax)).setText("9000");
        // Validating copies the fields into SingletonStoring, and empty fields become 0. So
        // minprice and surface_max stay unbounded, while surface_min keeps 60 from its field.
        filters.findViewById(R.id.valider).performClick();

        assertEquals(20, SingletonStoring.radius);
        assertEquals(9000, SingletonStoring.maxprice);
        assertEquals(0, SingletonStoring.minprice);
        assertEquals(0, SingletonStoring.surface_max);
        assertEquals(60, SingletonStoring.surface_min);
        for (int field : new int[]{R.id.pricemax, R.id.pricemin, R.id.surfacemax, R.id.surfacemin}) {
            assertEquals("", text(filters, field));
        }
        Intent next = shadowOf(filters).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP brings back an existing MapActivity instead of stacking a new one.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        startServer();
        CardListTest.openList();
        // Only two ads match: Appartements, price at most 9000, surface at least 60, and within 20
        // km, which is 20000 in the distance field. settle then checks that no more arrive.
        waitFor(CardListTest.adsLoaded(2));
        settle();
        assertEquals(2, SingletonStoring.Ads.size());
        for (Ad ad : SingletonStoring.Ads) {
            assertEquals("Appartements", ad.estate);
            assertTrue(ad.price <= 9000 && ad.superficie >= 60 && ad.distance <= 20000);
        }
    }
}
