/*
 * Checks the birth year dialog that the home menu shows when a country is saved and the content
 * view count is 1. While the picker shows the "---" placeholder, OK is disabled. A forced click
 * only raises a toast, keeps the dialog open and leaves the saved year at 0. Three taps on the
 * down arrow select a year, which OK then saves before closing the dialog.
 */
package com.fenralor.nugget.kid.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.rhymes.CategoryMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home menu asks for the birth year; OK on "---" is refused, a chosen year is saved. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class BirthYearDialogTest {

    @Test
    public void okRefusedOnPlaceholderAndChosenYearSaved() {
        // The test relies on this prefs state to make the menu open the dialog during setup.
        Prefs.trySaveCountry("US");
        Prefs.getPrefs().edit().putInt("content_view_number", 1).apply();
        Robolectric.buildActivity(CategoryMenu.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        NumberPicker picker = dialog.findViewById(R.id.year_picker);
        View ok = dialog.findViewById(R.id.button_ok);
        assertEquals("---", picker.getDisplayedValues()[picker.getValue()]);
        assertFalse(ok.isEnabled());
        // performClick runs the click listener even on a disabled view, so this line exercises the
        // refusal path rather than doing nothing.
        ok.performClick();
        assertEquals("Please select year", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // 0 is the value expected while no year has been saved.
        assertEquals(0, Prefs.getBirthYear());

        // Starting from the placeholder, three steps down must land on 2002, the year asserted
        // after OK.
        dialog.findViewById(R.id.arrow_down).performClick();
        dialog.findViewById(R.id.arrow_down).performClick();
        dialog.findViewById(R.id.arrow_down).performClick();
        assertTrue(ok.isEnabled());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2002, Prefs.getBirthYear());
        assertFalse(dialog.isShowing());
    }
}
