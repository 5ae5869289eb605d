/*
 * Opens the invite dialog from CategoryMenu's drawer and checks how its editable text is shared.
 * openMenu seeds Prefs and builds the menu. openInvite clicks the drawer item, idles and takes the
 * latest dialog, so anything that should affect the dialog must be set up before it is called. One
 * test checks the default text and image, edits the text and presses "More", expecting the dialog
 * to close and a chooser around a send intent. The other registers a text/plain handler and
 * expects its app icon to send the edited text straight to that package.
 */
package com.fenralor.nugget.kid.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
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

/** The drawer's "invite friends" shows the invite dialog, and "More" shares its text. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class InviteDialogTest {

    private static CategoryMenu openMenu() {
        Prefs.trySaveCountry("US");
        Prefs.setBirthYear(2015);
        Prefs.getPrefs().edit().putInt("content_view_number", 1).apply();
        CategoryMenu menu = Robolectric.buildActivity(CategoryMenu.class).setup().get();
        // Idling lets work posted during setup finish before the drawer is used.
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    private static Dialog openInvite(CategoryMenu menu) {
        MenuDrawer.click(menu, "invite friends");
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog returns the most recently shown dialog, which is the invite when the
        // click opened one.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void inviteFriendsShowsEditableInviteAndSharesIt() {
        CategoryMenu menu = openMenu();
        Dialog invite = openInvite(menu);
        assertTrue(invite.isShowing());
        EditText text = invite.findViewById(R.id.invite_text);
        assertEquals("Hey! Checkout the Nugget App available on the Google Play Store!", text.getText().toString());
        // getCreatedFromResId confirms the image was loaded from invite_share.
        assertEquals(R.drawable.invite_share,
                shadowOf(((ImageView) invite.findViewById(R.id.invite_image)).getDrawable()).getCreatedFromResId());
        // Appending text shows that sharing reads the EditText's current content and not the
        // default string.
        text.append(" Ask me!");
        invite.findViewById(R.id.show_more).performClick();

        assertFalse(invite.isShowing());
        // The chooser is the next started activity, and its EXTRA_INTENT holds the send intent it
        // wraps.
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // startsWith is used because only the link's scheme is pinned, not the rest of it.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "Hey! Checkout the Nugget App available on the Google Play Store! Ask me!\nhttps://"));
    }

    @Test
    public void anAppIconSharesTheEditedText() {
        CategoryMenu menu = openMenu();
        // A resolve entry for a chat app's contact picker, registered for ACTION_SEND with
        // text/plain, gives the package manager a handler to return.
        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.packageName = "com.whatsapp";
        whatsapp.activityInfo.name = "com.whatsapp.ContactPicker";
        shadowOf(menu.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), whatsapp);
        // The handler is registered before openInvite so it is known when the dialog is shown.
        Dialog invite = openInvite(menu);

        ((EditText) invite.findViewById(R.id.invite_text)).append(" Ask me!");
        invite.findViewById(R.id.app_icon1).performClick();

        // The icon starts the send intent directly, with no chooser, so its component names the
        // registered package.
        Intent send = shadowOf(menu).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getComponent().getPackageName());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "Hey! Checkout the Nugget App available on the Google Play Store! Ask me!\nhttps://"));
    }
}
