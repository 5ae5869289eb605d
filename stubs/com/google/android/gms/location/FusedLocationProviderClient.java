// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (play-services-location).
// The app only keeps the client; it asks it for nothing.
package com.google.android.gms.location;

import android.app.Activity;

public class FusedLocationProviderClient {

    FusedLocationProviderClient(Activity activity) {
    }
}
