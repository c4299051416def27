/*
 * Sets up the process-wide pieces the screens use. Fresco is initialized when the application is
 * created, so SimpleDraweeViews can load images. getTracker creates Analytics trackers lazily and
 * keeps them by TrackerName.
 */
package com.garbevik.innovationlab.apploc;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: starts Fresco for the SimpleDraweeViews and hands out one Analytics tracker per
 * name.
 */
public class Avimo extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        // A tracker is built only on the first request for a name and reused afterwards.
        // synchronized keeps two threads from both building one for the same name.
        if (!mTrackers.containsKey(trackerId)) {
            Tracker t = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }
}
