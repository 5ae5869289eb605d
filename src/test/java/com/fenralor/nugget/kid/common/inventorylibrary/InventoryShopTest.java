/*
 * Tests the star-priced inventory shop opened from HomeActivity. Static helpers seed catalogue
 * items under inventory_database, find a grid cell by its title, read a TextView's text, and read
 * an owned count back from the database. The test seeds three items, waits for the profile to
 * load, pre-owns two red balls and sets 120 stars. It then opens the shop, buys the golden bell,
 * is refused the magic hat, and exits. After each step it checks Prefs, the database and the
 * views, so the star score, owned counts and labels must agree.
 */
package com.fenralor.nugget.kid.common.inventorylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenralor.nugget.StoredValue;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.activities.HomeActivity;
import com.fenralor.nugget.model.CountedItem;
import com.fenralor.nugget.model.InventoryItem;
import com.google.firebase.database.FirebaseDatabase;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The inventory button opens the shop; stars buy an item, too few are refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class InventoryShopTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The id InventoryItem derives from the image path is used both as the child key and as the
     * inventoryId field, so the two agree; the rarity sets the star price.
     */
    static void seedItem(String cloudinaryId, String title, int rarity) {
        Map<String, Object> item = new HashMap<>();
        item.put("inventoryId", InventoryItem.getInventoryIdFromUrl(cloudinaryId));
        item.put("cloudinaryId", cloudinaryId);
        item.put("title", title);
        item.put("rarityScore", rarity);
        FirebaseDatabase.getInstance().getReference("inventory_database")
                .child(InventoryItem.getInventoryIdFromUrl(cloudinaryId)).setValue(item);
    }

    /**
     * Only the grid's attached children are scanned, so the result is null when no laid-out cell
     * has that title.
     */
    static View cell(RecyclerView grid, String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (title.equals(((TextView) cell.findViewById(R.id.inventory_title)).getText().toString())) {
                return cell;
            }
        }
        return null;
    }

    static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    /**
     * A missing node counts as 0, so an item never bought reads the same as one stored with count
     * 0.
     */
    static long storedCount(String path) {
        CountedItem item = StoredValue.read(path, CountedItem.class);
        return item == null ? 0 : item.getCount();
    }

    @Test
    public void enoughStarsBuyAnItemAndTooFewAreRefused() throws Exception {
        seedItem("inventory/golden_bell", "Golden bell", 2);
        seedItem("inventory/magic_hat", "Magic hat", 3);
        seedItem("inventory/red_ball", "Red ball", 1);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Up to 1000 rounds of idle plus a 20 ms sleep, about 20 s, until the profile is loaded;
        // the user id for the inventory path is read only after this wait.
        for (int i = 0; i < 1000 && !"winky".equals(Prefs.getProfileId()); i++) {
            idle();
            Thread.sleep(20);
        }
        String inventory = "users/" + Prefs.getUserId() + "/inventory/";
        // Pre-owning 2 red balls checks that the grid shows an existing count before any purchase.
        FirebaseDatabase.getInstance().getReference(inventory + InventoryItem.getInventoryIdFromUrl("inventory/red_ball"))
                .setValue(new CountedItem(2L));
        // 120 covers the bell's 100 and leaves 20, which is short of the hat's 150.
        Prefs.setUserStarScore(120);

        activity.findViewById(R.id.inventory_lib_button).performClick();
        idle();
        Fragment shop = activity.getFragmentManager().findFragmentById(R.id.fragment_holder);
        assertTrue(shop instanceof InventoryLibraryFragment);
        // Opening the shop hides the card list as INVISIBLE, so its layout space is kept.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.full_card_recycler_view).getVisibility());
        RecyclerView grid = activity.findViewById(R.id.inventory_items_grid_view);
        // The grid holds exactly the three seeded items.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("2", text(cell(grid, "Red ball"), R.id.inventory_count));
        View bell = cell(grid, "Golden bell");
        assertEquals("100", text(bell, R.id.required_stars_num));

        // 120 stars buy the bell (rarity 2: 100 stars)
        bell.findViewById(R.id.inventory_grid_item_image).performClick();
        // idleFor advances the clock 3 s so delayed steps of the purchase run, which a plain idle
        // would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // 120 minus 100 leaves 20, which must show in Prefs and in the star counter, alongside a
        // stored count of 1 and the "1 owned" label.
        assertEquals(20, Prefs.getUserStarScore());
        assertEquals("20", ((TextView) activity.findViewById(R.id.star_score_text)).getText().toString());
        assertEquals("1 owned", text(bell, R.id.inventory_count));
        assertEquals(View.VISIBLE, bell.findViewById(R.id.inventory_count).getVisibility());
        assertEquals(1, storedCount(inventory + InventoryItem.getInventoryIdFromUrl("inventory/golden_bell")));

        // 20 stars do not buy the hat (rarity 3: 150 stars)
        cell(grid, "Magic hat").findViewById(R.id.inventory_grid_item_image).performClick();
        // Idling lets the refusal toast be shown before it is read.
        idle();
        // A refused buy shows not_enough_stars_msg and leaves the score at 20 and the hat's stored
        // count at 0.
        assertEquals(activity.getString(R.string.not_enough_stars_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(20, Prefs.getUserStarScore());
        assertEquals(0, storedCount(inventory + InventoryItem.getInventoryIdFromUrl("inventory/magic_hat")));

        // Exiting must remove the fragment and make the card list visible again.
        activity.findViewById(R.id.inventory_lib_exit_button).performClick();
        idle();
        assertNull(activity.getFragmentManager().findFragmentById(R.id.fragment_holder));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.full_card_recycler_view).getVisibility());
    }
}
