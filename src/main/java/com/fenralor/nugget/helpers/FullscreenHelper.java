package com.fenralor.nugget.helpers;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Puts an activity's window into sticky immersive full screen.
 */
public class FullscreenHelper {

    /**
     * Hides the status and navigation bars of the activity's window; a swipe shows them for a
     * moment. Called again after focus returns or a dialog closes, as the flags are then cleared.
     * Before KitKat nothing is changed.
     */
    public static void enterImmersiveMode(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
