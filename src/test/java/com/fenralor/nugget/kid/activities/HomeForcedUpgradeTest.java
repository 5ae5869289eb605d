/*
 * Writes an upgrade config naming version 319 as obsolete, starts HomeActivity on a wifi network
 * and checks that the forced-upgrade dialog sends the user to the store and finishes the screen.
 * The config is written before the activity starts so its version check finds it.
 */
package com.fenralor.nugget.kid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The upgrade-control node marks this version (319) obsolete, so the app must upgrade. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class HomeForcedUpgradeTest {

    @Test
    public void anObsoleteVersionForcesTheUpgrade() throws Exception {
        Map<String, Object> config = new HashMap<>();
        config.put("obsoleteAppVersion", 319);
        // The package name is padded with spaces, and the store link must still hold it trimmed.
        config.put("mandatoryUpgradePkgUrl", " com.example.newer ");
        FirebaseDatabase.getInstance().getReference("app_version_config").setValue(config);

        // a fast (wifi) network, else the check is skipped with a slow-network warning
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are the detailed state, the network type (wifi), the subtype, whether it
        // is available, and the state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The version check runs on an asynchronous database read, so the test polls until a
        // dialog exists.
        HomeStreamTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(com.fenralor.nugget.R.string.force_upgrade_title),
                shadowOf(dialog).getTitle().toString());
        // The neutral button is the one that starts the upgrade; idling lets its click handler
        // run.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.newer", store.getDataString());
        assertTrue(activity.isFinishing());
    }
}
