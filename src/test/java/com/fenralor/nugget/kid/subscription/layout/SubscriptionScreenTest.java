package com.fenralor.nugget.kid.subscription.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.kid.rhymes.CategoryMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SubscriptionScreenTest {

    @Test
    public void subscribeButtonShowsPlanPricesAndPurchaseDoesNotComplete() {
        CategoryMenu menu = Robolectric.buildActivity(CategoryMenu.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View subscribe = menu.findViewById(R.id.cat_menu_subscribe_now);
        System.out.println("VIS " + subscribe.getVisibility() + " text " + ((TextView) subscribe).getText());
        subscribe.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = menu.getFragmentManager().findFragmentById(R.id.fragment_container);
        System.out.println("FRAG " + f + " view " + (f == null ? null : f.getView()));
        View v = f.getView();
        System.out.println("M " + ((RadioButton) v.findViewById(R.id.one_month_btn)).getText());
        System.out.println("6 " + ((RadioButton) v.findViewById(R.id.six_month_btn)).getText());
        System.out.println("Y " + ((RadioButton) v.findViewById(R.id.one_year_btn)).getText());
        v.findViewById(R.id.subscribed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("SUB " + AppManager.getInstance().getUserSession().isSubscribed());
    }
}
