/*
 * The storage permission is never granted, and the test walks the splash through each refusal. It
 * accepts the explainer, checks the WRITE_EXTERNAL_STORAGE request under code 301 and feeds a
 * denial back through onRequestPermissionsResult. It then expects the RETRY/QUIT dialog with
 * nothing started. A retry and a second denial must bring the settings dialog, and QUIT must
 * finish the activity. The main looper is idled after each step, so dialogs shown by posted work
 * exist before they are read.
 */
package com.fenralor.nugget.kid.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The storage permission is refused. The splash explains, asks,
 * then offers RETRY or QUIT and goes no further; refused for good, it offers the app settings or
 * QUIT; QUIT ends the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SplashPermissionDeniedTest {

    @Test
    public void deniedPermissionOffersRetryOrQuit() {
        // setup runs the activity through create, start and resume.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the explainer, then the system request on OK
        AlertDialog explainer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(explainer);
        // OK on the explainer must lead to the system permission request.
        explainer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // Results are fed back below under this same code, 301.
        assertEquals(301, shadowOf(splash).getLastRequestedPermission().requestCode);
        // Taking the system's permission screen off the started-activity queue lets the later null
        // check see only activities started after the denial.
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen

        // Robolectric does not deliver permission results itself, so the test calls the callback
        // with a denial.
        splash.onRequestPermissionsResult(301,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals("RETRY", error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("QUIT", error.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Null means the catalogue load service was not started while the permission is missing.
        assertNull("no catalogue load", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The activity stays open, so the user can still choose RETRY.
        assertFalse(splash.isFinishing());

        // RETRY asks again; a second refusal with "never ask again" sends the user to settings
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // RETRY must issue a new request under the same code.
        assertEquals(301, shadowOf(splash).getLastRequestedPermission().requestCode);
        // Drained again for the same reason as the first request.
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        splash.onRequestPermissionsResult(301,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        // After the second denial, the dialog must offer the app settings instead of RETRY.
        assertEquals("GO TO APP SETTINGS", settings.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("QUIT", settings.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertFalse(splash.isFinishing());

        // QUIT is the negative button in both the error dialog and the settings dialog.
        settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // QUIT finishes the splash, which ends the app.
        assertTrue(splash.isFinishing());
    }
}
