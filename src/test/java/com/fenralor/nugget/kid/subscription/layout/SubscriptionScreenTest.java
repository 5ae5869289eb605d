/*
 * Drives the landscape home menu through the subscription screen under Robolectric: preferences
 * are seeded, the menu activity is built, the subscribe button opens the plan fragment, and the
 * one-month plan is bought through the kid lock. After each click the main looper is idled, so
 * posted work runs before the next assertion. solveChildLock reads the lock's sum and taps its
 * answer; it is package-visible, so other tests in this package can call it.
 */
package com.fenralor.nugget.kid.subscription.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.rhymes.CategoryMenu;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Unpaid store: the home menu's subscribe button opens the plans on screen; buying the chosen one does not complete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SubscriptionScreenTest {

    @Test
    public void subscribeButtonShowsStorePricesAndPurchaseDoesNotComplete() {
        // Country and birth year are stored before setup() runs the menu's create and resume
        // steps, so those steps see them.
        Prefs.trySaveCountry("US");
        Prefs.setBirthYear(2015);
        // One item seen: no lapsed interstitial (every 10th view) on resume.
        Prefs.getPrefs().edit().putInt("content_view_number", 1).apply();
        CategoryMenu menu = Robolectric.buildActivity(CategoryMenu.class).setup().get();
        // setup() returns after resume, but work the menu posts to the main looper runs only on
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();

        TextView subscribe = menu.findViewById(R.id.cat_menu_subscribe_now);
        assertEquals(View.VISIBLE, subscribe.getVisibility());
        subscribe.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment screen = menu.getFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(screen instanceof NewSubscriptionFragment);
        View view = screen.getView();
        // Prices are compared as displayed text. The one-month label is trimmed, while the longer
        // plans are matched only by prefix, so text after the price is allowed.
        assertEquals("1 Month: $2.99", text(view, R.id.one_month_btn).trim());
        assertTrue(text(view, R.id.six_month_btn).startsWith("6 Months: $14.99"));
        assertTrue(text(view, R.id.one_year_btn).startsWith("1 Year: $24.99"));
        assertEquals("Subscribe now", text(view, R.id.subscribed_textview));

        // The plans and Subscribe lie on the screen; the one-month plan is chosen.
        for (int id : new int[] {R.id.one_month_btn, R.id.subscribed_textview}) {
            // getGlobalVisibleRect is true only if some part of the view lies on screen after
            // layout, so a plan or button pushed off the landscape screen fails here.
            assertTrue(view.findViewById(id).getGlobalVisibleRect(new Rect()));
        }
        view.findViewById(R.id.one_month_btn).performClick();

        // The kid lock comes first; solved, the store's purchase flow for that plan ends without a purchase.
        view.findViewById(R.id.subscribed_textview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        solveChildLock(ShadowDialog.getLatestDialog());
        // idleFor moves the main looper clock on by one second, so delayed steps of the purchase
        // flow also run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The cancelled purchase is checked through the analytics log lines that ShadowLog
        // captures. The line must name the default monthly SKU, which is the plan chosen above.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.contains("Purchase Cancelled")
                && log.msg.contains("sku=" + AppManager.getInstance().getUserSession().getDefaultMonthlySku())));
        // After the flow the menu is back in landscape and the plan fragment is removed. The
        // session is still unsubscribed and lapsed, and the subscribe button stays visible.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, menu.getRequestedOrientation());
        assertNull(menu.getFragmentManager().findFragmentById(R.id.fragment_container));
        assertFalse(AppManager.getInstance().getUserSession().isSubscribed());
        assertTrue(AppManager.getInstance().getUserSession().isLapsed());
        assertEquals(View.VISIBLE, subscribe.getVisibility());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads a sum such as "3+4=", drops the equals sign, splits on the plus and adds the two
     * numbers, then taps each digit of the answer. For "8+5=" the answer "13" becomes taps at
     * positions 1 and then 3. A text without a plus, or with non-numeric parts, throws.
     */
    static void solveChildLock(Dialog lock) {
        String sum = ((TextView) lock.findViewById(R.id.text_number_name)).getText().toString();
        String[] parts = sum.replace("=", "").split("\\+");
        String answer = String.valueOf(Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]));
        GridView pad = lock.findViewById(R.id.number_grid);
        for (char digit : answer.toCharArray()) {
            // Each digit is used as both grid position and item id, so position n of the pad must
            // be digit n; no view is passed, only the adapter click is fired.
            pad.performItemClick(null, digit - '0', digit - '0');
        }
    }
}
