/*
 * Switches SoLoader to test mode before Avimo's own onCreate runs, so anything that start-up loads
 * already sees it.
 */
package com.garbevik.innovationlab.apploc;

import com.facebook.soloader.SoLoader;

/** Robolectric runs the app under this: SoLoader finds no native library folder there. */
public class TestAvimo extends Avimo {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
