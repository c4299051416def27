/*
 * In tests that list it as a shadow, every isGooglePlayServicesAvailable call returns the static
 * sResult, so one assignment changes the answer for the whole app.
 */
package com.garbevik.innovationlab.apploc;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Answers what a phone would: SUCCESS where Play Services is installed, unless a test says otherwise. */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {
    static int sResult = ConnectionResult.SUCCESS;

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return sResult;
    }
}
