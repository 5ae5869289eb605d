package com.fenralor.nugget.kid.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.rhymes.CategoryMenu;
import com.fenralor.nugget.kid.rhymes.MenuDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 37: the drawer's "invite friends" shows the invite dialog, and "More" shares its text. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class InviteDialogTest {

    @Test
    public void inviteFriendsShowsEditableInviteAndSharesIt() {
        Prefs.trySaveCountry("US");
        Prefs.setBirthYear(2015);
        Prefs.getPrefs().edit().putInt("content_view_number", 1).apply();
        CategoryMenu menu = Robolectric.buildActivity(CategoryMenu.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MenuDrawer.click(menu, "invite friends");
        shadowOf(Looper.getMainLooper()).idle();

        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(invite.isShowing());
        EditText text = invite.findViewById(R.id.invite_text);
        assertEquals("Hey! Checkout the Nugget App available on the Google Play Store!", text.getText().toString());
        assertEquals(R.drawable.invite_share,
                shadowOf(((ImageView) invite.findViewById(R.id.invite_image)).getDrawable()).getCreatedFromResId());
        text.append(" Ask me!");
        invite.findViewById(R.id.show_more).performClick();

        assertFalse(invite.isShowing());
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "Hey! Checkout the Nugget App available on the Google Play Store! Ask me!\nhttps://"));
    }
}
