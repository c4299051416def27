/*
 * Stand-in for Play Services' AppIndexApi, which no registry serves: there is no index to report
 * to, so start and end record nothing.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndexApi {

    public void start(GoogleApiClient client, Action action) {
    }

    public void end(GoogleApiClient client, Action action) {
    }
}
