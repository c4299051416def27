/*
 * Drives Main2Activity through Robolectric. The rent and sell buttons must store their type in
 * SingletonStoring and swap their highlight. The search button must start MapActivity when Play
 * Services answers as available, and start nothing but a dialog when
 * ShadowGoogleApiAvailability.sResult is SERVICE_MISSING.
 */
package com.garbevik.innovationlab.apploc;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    /**
     * Reads a button's plain colour; a background that is not a ColorDrawable makes the cast throw
     * ClassCastException.
     */
    static int background(Button button) {
        return ((ColorDrawable) button.getBackground()).getColor();
    }

    @Test
    public void picksTheTypeAndSearches() {
        Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
        Button rent = (Button) home.findViewById(R.id.buttonLoc);
        Button sell = (Button) home.findViewById(R.id.buttonSell);

        // The chosen button takes the 0xFF4B80AC background and the other must fall back to white
        // with black text, so both sides of the swap are checked.
        sell.performClick();
        assertEquals("sell", SingletonStoring.getmType());
        assertEquals(0xFF4B80AC, background(sell));
        assertEquals(0xFFFFFFFF, background(rent));
        assertEquals(0xFF000000, rent.getCurrentTextColor());
        rent.performClick();
        assertEquals("rent", SingletonStoring.getmType());
        assertEquals(0xFF4B80AC, background(rent));
        assertEquals(0xFFFFFFFF, rent.getCurrentTextColor());

        home.findViewById(R.id.chercher).performClick();
        assertStarted(home, MapActivity.class);
    }

    @Test
    public void withoutPlayServicesSearchAsksForAnUpdate() {
        // Set before the activity is built, so every availability check it makes sees
        // SERVICE_MISSING.
        ShadowGoogleApiAvailability.sResult = ConnectionResult.SERVICE_MISSING;
        Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
        home.findViewById(R.id.chercher).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Google Play Services"));
    }
}
