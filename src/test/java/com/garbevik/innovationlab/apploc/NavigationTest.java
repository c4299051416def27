/*
 * Checks the navigation shared by the list, favourites and detail screens. Every drawer item and
 * bottom bar button must start the screen at the same index of SCREENS, and the sign-in item must
 * start nothing and only show a toast. On the list screens, Back must first close an open drawer,
 * and only a second Back may finish the activity.
 */
package com.garbevik.innovationlab.apploc;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppTestBase {
    /**
     * DRAWER[i] and BAR[i] both lead to SCREENS[i]. The drawer has three items, so it covers
     * CardList, FavorisActivity and FirstFiltres, while the bar also reaches MapActivity; the
     * arrays must stay in the same order.
     */
    static final int[] DRAWER = {R.id.nav_cardlist, R.id.nav_favoris, R.id.nav_settings};
    static final int[] BAR = {R.id.bar_ads, R.id.bar_fav, R.id.bar_filters, R.id.bar_map};
    static final Class<?>[] SCREENS = {CardList.class, FavorisActivity.class, FirstFiltres.class, MapActivity.class};

    static void checkNavigation(Activity screen) {
        Menu menu = ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < DRAWER.length; i++) {
            menu.performIdentifierAction(DRAWER[i], 0);
            assertStarted(screen, SCREENS[i]);
        }
        menu.performIdentifierAction(R.id.nav_signin, 0);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Vous pourrez vous inscrire prochainement", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < BAR.length; i++) {
            screen.findViewById(BAR[i]).performClick();
            assertStarted(screen, SCREENS[i]);
        }
    }

    static void checkBackClosesTheDrawerFirst(Activity screen) throws Exception {
        DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        settle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        screen.onBackPressed();
        // Robolectric draws no frames, so the drawer's slide is stepped here as frames would.
        for (int i = 0; i < 30; i++) {
            // Thirty steps of 20 ms give the close 600 ms of clock time, and computeScroll moves
            // the drawer on by the time just passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first Back only closes the drawer, so the activity must still be running.
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void listScreensNavigate() throws Exception {
        startServer();
        Activity list = CardListTest.openList();
        checkNavigation(list);
        checkBackClosesTheDrawerFirst(list);
        Activity favourites = FavorisTest.openFavourites();
        checkNavigation(favourites);
        checkBackClosesTheDrawerFirst(favourites);
    }

    @Test
    public void detailNavigates() throws Exception {
        checkNavigation(DetailTest.openDetail(DetailTest.AD));
    }
}
