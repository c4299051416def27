/*
 * Base of the Robolectric tests. Before each test it puts SingletonStoring and AdDAO.offset back
 * to their start values, and after it stops a ListingsServer if the test created one. The static
 * helpers wait on the main looper for asynchronous replies and read the snackbar that a screen
 * shows last.
 */
package com.garbevik.innovationlab.apploc;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.listings.ListingsServer;
import com.google.android.gms.common.ConnectionResult;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test on a fresh SingletonStoring, with the listings stand-in up when asked for. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public abstract class AppTestBase {
    static final String CASABLANCA = "33.5731,-7.5898";
    ListingsServer mServer;

    @Before
    public void resetState() {
        // Static values outlive a test in the same process, so everything a screen or test may
        // change is reset here. That includes the result ShadowGoogleApiAvailability hands out.
        ShadowGoogleApiAvailability.sResult = ConnectionResult.SUCCESS;
        SingletonStoring.setmType("rent");
        SingletonStoring.setmPersistlng(null);
        SingletonStoring.setRadius(25);
        SingletonStoring.maxprice = SingletonStoring.minprice = 0;
        SingletonStoring.surface_max = SingletonStoring.surface_min = 0;
        SingletonStoring.mEstate = "";
        SingletonStoring.Ads.clear();
        SingletonStoring.FAds.clear();
        // A leftover offset, such as the 510 that CardListTest sets, would change what the next
        // test's list loads.
        AdDAO.offset = 0;
    }

    @After
    public void stopServer() {
        // Tests that never call startServer leave mServer null.
        if (mServer != null)
            mServer.stop();
    }

    void startServer() throws Exception {
        // Connection-failure tests open the screen first and call this only before retrying, so
        // the first request fails.
        mServer = new ListingsServer(80);
    }

    /** Lets the main looper run, as replies arrive, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round advances the main looper's clock by 100 ms and also sleeps 20 ms of real
        // time, so work off the looper can deliver. After 750 rounds, about 15 s of real sleep,
        // the final assert fails.
        for (int i = 0; i < 750 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    static void settle() throws Exception {
        // A fixed run of 15 rounds with no condition, for checks that something did not happen or
        // for layout to finish.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The snackbar shown last: the content view's last child. */
    static View snackbar(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Assumes the snackbar is the last view added to the content view. If another view was
        // added later, the helpers read the wrong one.
        return content.getChildAt(content.getChildCount() - 1);
    }

    static String snackbarText(Activity activity) {
        return ((TextView) snackbar(activity).findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    static void clickSnackbarAction(Activity activity) {
        snackbar(activity).findViewById(android.support.design.R.id.snackbar_action).performClick();
    }

    static void assertStarted(Activity from, Class<?> screen) {
        // Takes the next queued started intent off the shadow, so each call looks at a later
        // start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }
}
