/*
 * Follows the share flow end to end. shareLink shares an item from the home menu built in setUp,
 * picks the invite dialog's "More", and takes the last line of the text handed on as the link.
 * open resolves that link as a browsable VIEW intent, requires it to land on CategoryMenu, and
 * starts a fresh menu with it. That menu either starts the item's stream or shows an update toast.
 * For an invite link from ShareHelper.invite, the test instead checks that the subscription screen
 * shows the invite offer.
 */
package com.fenralor.nugget.kid.rhymes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.EditText;

import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.common.ShareHelper;
import com.fenralor.nugget.kid.services.LoadJsonDataToDbService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A shared item's link opens its stream; a link to an item missing here asks to update; an
 * invite link makes the subscription screen offer the discount.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SharedLinkTest {

    /**
     * The menu that shares; the send intents it starts carry the links.
     */
    private CategoryMenu sharer;

    @Before
    public void loadCatalogueAndOpenMenu() {
        Prefs.trySaveCountry("US");
        Prefs.setBirthYear(2015);
        Prefs.getPrefs().edit().putInt("content_view_number", 1).apply();
        // The catalogue is loaded synchronously before the menu is built, so shared ids can be
        // found in the database.
        Robolectric.buildIntentService(LoadJsonDataToDbService.class, LoadJsonDataToDbService
                .createIntent(RuntimeEnvironment.getApplication(), true, false, false)).create().handleIntent();
        sharer = Robolectric.buildActivity(CategoryMenu.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linkToItemInDatabaseOpensItsStreamScrolledToIt() {
        Intent stream = open(shareLink("ibook_the_four_seasons")).getNextStartedActivity();
        assertEquals(CategoryStream.class.getName(), stream.getComponent().getClassName());
        // The stream gets its category and the id to scroll to as extras.
        assertEquals("educational_books", stream.getStringExtra("category"));
        assertEquals("ibook_the_four_seasons", stream.getStringExtra("scroll_to_dataId"));
    }

    @Test
    public void linkToItemNotInDatabaseAsksForUpdate() {
        org.robolectric.shadows.ShadowActivity opened = open(shareLink("ibook_not_in_this_catalogue"));
        // The unknown id starts nothing and shows the update toast instead.
        assertNull(opened.getNextStartedActivity());
        assertEquals("Shared data not found; Please Update.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void promoInviteLinkOffersTheDiscountOnTheSubscriptionScreen() {
        ShareHelper.invite(sharer, "Join me!", null);
        // The started intent wraps the send intent in EXTRA_INTENT, and that inner intent holds
        // the text.
        Intent send = shadowOf(sharer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String[] lines = send.getStringExtra(Intent.EXTRA_TEXT).split("\n");
        CategoryMenu invited = Robolectric.buildActivity(CategoryMenu.class, new Intent(RuntimeEnvironment
                .getApplication(), CategoryMenu.class).setData(Uri.parse(lines[lines.length - 1]))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        invited.findViewById(R.id.cat_menu_subscribe_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the subscribe tap, fragment_container holds the subscription screen whose views
        // are checked.
        View screen = invited.getFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.invite_offer_image).getVisibility());
        // A prefix check, because the price follows the "$".
        assertTrue(((TextView) screen.findViewById(R.id.one_year_btn)).getText().toString().startsWith("1 Year: $"));
    }

    /** Shares the item as a player's share button does and sends it with the invite dialog's "More". */
    private String shareLink(String dataId) {
        // Sharing shows the invite dialog with its default text rather than sending at once.
        ShareHelper.share(dataId, "educational_books", "ibook", "", sharer);
        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(invite.isShowing());
        assertEquals("Hey! Checkout this in the Nugget App!", ((EditText) invite.findViewById(R.id.invite_text)).getText().toString());
        invite.findViewById(R.id.show_more).performClick();
        Intent send = shadowOf(sharer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String[] lines = send.getStringExtra(Intent.EXTRA_TEXT).split("\n");
        // The link is the text's last line, after the message lines.
        return lines[lines.length - 1];
    }

    private org.robolectric.shadows.ShadowActivity open(String link) {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity matches the manifest's intent filters, so a link that no filter routes
        // to CategoryMenu fails here.
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0).activityInfo;
        assertEquals(CategoryMenu.class.getName(), target.name);
        // Makes the intent explicit so buildActivity starts CategoryMenu with the link as its
        // data.
        launch.setClassName(target.packageName, target.name);
        CategoryMenu menu = Robolectric.buildActivity(CategoryMenu.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(menu);
    }
}
