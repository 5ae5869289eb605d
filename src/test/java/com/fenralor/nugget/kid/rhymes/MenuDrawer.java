package com.fenralor.nugget.kid.rhymes;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenralor.nugget.R;

/** Test helper: taps the home menu's drawer entry with the given title, as a user would. */
public final class MenuDrawer {

    private MenuDrawer() {
    }

    public static void click(CategoryMenu menu, String title) {
        ListView drawer = menu.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            if (title.equals(((TextView) row.findViewById(R.id.nav_item_string)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }
}
