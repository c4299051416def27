/*
 * Checks how MapActivity gets a position from Robolectric's LocationManager. A last known GPS fix
 * is stored at once in SingletonStoring as a "latitude,longitude" string. Without one, the list
 * button only shows a toast until a simulated fix arrives, and once a position is stored the same
 * button starts CardList.
 */
package com.garbevik.innovationlab.apploc;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends AppTestBase {

    /**
     * Shadow of the application's own LocationManager, through which the tests seed and feed
     * positions.
     */
    static ShadowLocationManager locations() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    static Location at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    @Test
    public void storesTheLastKnownPositionAndOpensTheList() {
        // Seeded before the build so the fix is already there when the activity starts; the stored
        // string puts latitude first, 33.5731 then -7.5898.
        locations().setLastKnownLocation(LocationManager.GPS_PROVIDER, at(33.5731, -7.5898));
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        assertEquals("33.5731,-7.5898", SingletonStoring.getmPersistlng());
        assertNotNull(((SimpleDraweeView) map.findViewById(R.id.mapview)).getController());
        map.findViewById(R.id.voir_annonces).performClick();
        assertStarted(map, CardList.class);
    }

    @Test
    public void waitsForAPositionBeforeOpeningTheList() {
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        map.findViewById(R.id.voir_annonces).performClick();
        assertNull(shadowOf(map).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Position"));

        locations().simulateLocation(at(34.0209, -6.8416));
        // Idling the main looper runs anything the new fix posted there before the stored value is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("34.0209,-6.8416", SingletonStoring.getmPersistlng());
        map.findViewById(R.id.voir_annonces).performClick();
        assertStarted(map, CardList.class);
    }
}
