/*
 * The test records a one-time pack purchase and sets the country, birth year and view count. It
 * then builds and tears down a first CategoryMenu, which reads the owned purchases, and checks
 * that the session has access. A second menu must hide the subscribe-now button, and opening
 * "purchase" from the drawer must show NewSubscriptionFragment in its subscribed state with no
 * plan buttons.
 */
package com.fenralor.nugget.kid.subscription.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.PaidStore;
import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.rhymes.CategoryMenu;
import com.fenralor.nugget.kid.rhymes.MenuDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** With the store set paid by this test: the purchase screen shows the subscribed state. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SubscribedStateTest {

    @Test
    public void paidPackShowsSubscribedScreenWithoutPlans() {
        // The purchase is recorded before any menu is built, because the first menu reads the
        // store.
        PaidStore.recordPurchase("GPA.0000-test", "ss_sku_buy_once_pack", System.currentTimeMillis());
        Prefs.trySaveCountry("US");
        Prefs.setBirthYear(2015);
        Prefs.getPrefs().edit().putInt("content_view_number", 1).apply();
        // The first home menu reads the owned purchases from the store.
        Robolectric.buildActivity(CategoryMenu.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The next steps depend on this access: a session without it would show the plans.
        assertTrue(AppManager.getInstance().getUserSession().hasAccess());

        CategoryMenu menu = Robolectric.buildActivity(CategoryMenu.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The check is exact, so the button must be INVISIBLE; GONE would fail it.
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.cat_menu_subscribe_now).getVisibility());
        MenuDrawer.click(menu, "purchase");
        shadowOf(Looper.getMainLooper()).idle();

        // The screen is a platform android.app.Fragment, so it is found through
        // getFragmentManager.
        Fragment screen = menu.getFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(screen instanceof NewSubscriptionFragment);
        View view = screen.getView();
        assertEquals("Subscribed", ((TextView) view.findViewById(R.id.subscribed_textview)).getText().toString());
        assertEquals("Cancel anytime", ((TextView) view.findViewById(R.id.cancel_anytime_txt)).getText().toString());
        // A hidden button group means no plans are offered to a subscribed user.
        assertEquals(View.GONE, view.findViewById(R.id.subscription_btn_group).getVisibility());
    }
}
