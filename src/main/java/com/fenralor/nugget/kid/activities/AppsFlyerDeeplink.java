/*
 * Shows the deep-link landing layout whenever the activity is created, logs each creation and
 * requests portrait orientation.
 */
package com.fenralor.nugget.kid.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.fenralor.nugget.R;

public class AppsFlyerDeeplink extends Activity {
    private static final String TAG = AppsFlyerDeeplink.class.getSimpleName();
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setContentView(R.layout.activity_deeplink);
        // Requested on every creation; if the device is in landscape, the system may recreate the
        // activity in portrait and run onCreate again.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }
}
