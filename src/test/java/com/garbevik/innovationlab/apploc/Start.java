/*
 * Builds whatever activity the manifest names as launcher rather than a fixed class, lays it out
 * at 360×640 dp and draws its decor view into an ARGB_8888 bitmap saved as PNG. NATIVE graphics
 * mode is what lets the canvas really draw. The listings server is started first and stopped in
 * finally whether or not the rest fails.
 */
package com.garbevik.innovationlab.apploc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.example.listings.ListingsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would: the manifest's launcher activity, with the listings stand-in
 * up, Play Services available and a device position. Writes the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Port 80 serves plain http URLs that carry no port. The server is created before try, so
        // a failed bind leaves nothing to stop.
        ListingsServer server = new ListingsServer(80);
        try {
            Context context = RuntimeEnvironment.getApplication();
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(33.5731);
            here.setLongitude(-7.5898);
            shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            View screen = activity.getWindow().getDecorView();
            // The size comes from the layout done by setup: 360×640 dp at xhdpi, which is 2 px per
            // dp, gives about 720×1280 px.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream("target/start.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } finally {
            server.stop();
        }
    }
}
