// Stand-in for com.google.android.gms.location.LocationServices (play-services-location), called
// under its obfuscated name: hands out the fused location client.
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {

    private LocationServices() {
    }

    /** getFusedLocationProviderClient(activity) */
    public static FusedLocationProviderClient a(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
