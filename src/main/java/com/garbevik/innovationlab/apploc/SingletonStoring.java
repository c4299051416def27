/*
 * Holds all state in static fields, so every screen and thread in the process sees the same values
 * and they outlive any activity; the INSTANCE constant carries none of it. Tests have to reset
 * these fields between runs.
 */
package com.garbevik.innovationlab.apploc;

import java.util.Vector;

/**
 * State shared by the screens: the search type, position and filters, and the loaded ads. A 0
 * bound means no bound and an empty estate means every type.
 */
public enum SingletonStoring {
    INSTANCE;

    public static AdDAO mDAO = new AdDAO();
    /**
     * Ads holds the loaded list and FAds the favourites' ads. Vector makes each single call
     * synchronized.
     */
    public static Vector<Ad> Ads = new Vector<>();
    public static Vector<Ad> FAds = new Vector<>();
    public static boolean favorite;
    /**
     * The filter screen shows this as kilometres, "25 km" by default.
     */
    public static int radius = 25;
    public static long maxprice, minprice, surface_max, surface_min;
    public static String mEstate = "";
    private static String mType = "rent";
    private static String mPersistlng;

    public static String getmType() {
        return mType;
    }

    public static void setmType(String type) {
        mType = type;
    }

    /** The stored position as "lat,lng" text, or null before MapActivity stored one. */
    public static String getmPersistlng() {
        return mPersistlng;
    }

    public static void setmPersistlng(String latlng) {
        mPersistlng = latlng;
    }

    public static void setRadius(int r) {
        radius = r;
    }
}
