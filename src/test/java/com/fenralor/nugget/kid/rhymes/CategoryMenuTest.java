/*
 * Runs the home menu activity in landscape and checks its tile list, scrolling arrows, topic
 * sub-menu, side drawer and exit confirmation. openMenu can fill the database by running the
 * catalogue load service synchronously; it then starts the menu for an intent, keeps the
 * controller for later lifecycle calls and idles the main looper. click, drawFrames and
 * drawerEntry stand in for a finger tap, for the frame passes the drawer animation needs, and for
 * finding a drawer row by its label. Started activities are read back from the activity's shadow,
 * and analytics events from log lines tagged FirebaseAnalytics.
 */
package com.fenralor.nugget.kid.rhymes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.content.HistoryRecorder;
import com.fenralor.nugget.kid.ibookplayer.IbookPlayerActivity;
import com.fenralor.nugget.kid.services.LoadJsonDataToDbService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Jobs 5, 6, 7 and 25: the home menu after the catalogue load, its tiles, the topic sub-menu, the
 * drawer and the exit button. Each test loads the bundled catalogue into its own fresh database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class CategoryMenuTest {

    /** The controller of the menu the last openMenu started. */
    private ActivityController<CategoryMenu> controller;

    @Test
    public void homeMenuShowsTilesAndStreamRowsFromTheDb() {
        CategoryMenu menu = openMenu(new Intent(), true);
        RecyclerView tiles = menu.findViewById(R.id.category_list_view);
        RecyclerView.Adapter<?> adapter = tiles.getAdapter();

        // English Game, Math Game, Latest, Offline Rhyme, Learning Videos, Educational Books,
        // Jigsaw, Coloring Book, IBook, Discover
        assertEquals(10, adapter.getItemCount());
        // Position 0 reports a different view type from the tiles at positions 2 and 9.
        assertEquals(1001, adapter.getItemViewType(0));
        assertEquals(1002, adapter.getItemViewType(2));
        assertEquals(1002, adapter.getItemViewType(9));

        // something played: on the next resume a Continue row comes second
        HistoryRecorder.recordOfflineHistory(menu, "jigsaw_lion");
        // The Continue row is expected only after a pause and resume, and at that point the count
        // goes from 10 to 11.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, adapter.getItemCount());
        assertEquals(1002, adapter.getItemViewType(1));
        // A child count above zero shows the list was actually laid out, not only that its adapter
        // holds items.
        assertTrue(tiles.getChildCount() > 0);
        // the session started and its event reached analytics
        assertTrue(analyticsLog().contains("event App_Session_ "));

        // a category tile opens its stream
        click(tiles.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.stream_card_view));
        // With Continue inserted at position 1, Math Game moves from 1 to 2, so the tile clicked
        // just above opens the math_game stream.
        Intent stream = shadowOf(menu).getNextStartedActivity();
        assertEquals(CategoryStream.class.getName(), stream.getComponent().getClassName());
        assertEquals("math_game", stream.getStringExtra("category"));
        // A category tile passes an empty module string, not null.
        assertEquals("", stream.getStringExtra("module"));
    }

    @Test
    public void arrowsScrollTheTiles() {
        CategoryMenu menu = openMenu(new Intent(), true);
        RecyclerView tiles = menu.findViewById(R.id.category_list_view);
        LinearLayoutManager layout = (LinearLayoutManager) tiles.getLayoutManager();
        // The left arrow stays hidden while the first item is at the start of the list.
        assertEquals(0, layout.findFirstVisibleItemPosition());
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.category_menu_left_arrow).getVisibility());

        click(menu.findViewById(R.id.category_menu_right_arrow));
        // Two seconds of looper time let the smooth scroll finish before the first visible
        // position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int scrolledTo = layout.findFirstVisibleItemPosition();
        assertTrue(scrolledTo > 0);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.category_menu_left_arrow).getVisibility());

        click(menu.findViewById(R.id.category_menu_left_arrow));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Only a move back toward the start is required, not a full return to position 0.
        assertTrue(layout.findFirstVisibleItemPosition() < scrolledTo);
    }

    @Test
    public void emptyCatalogueLeavesOutTheStreamRows() {
        CategoryMenu menu = openMenu(new Intent(), false);
        RecyclerView tiles = menu.findViewById(R.id.category_list_view);
        // Without the catalogue the two stream rows are left out, so 10 rows become 8, and
        // position 2 now has the view type of position 0.
        assertEquals(8, tiles.getAdapter().getItemCount());
        assertEquals(1001, tiles.getAdapter().getItemViewType(2));
    }

    @Test
    public void learnByTopicOpensTheModulesMenu() {
        CategoryMenu menu = openMenu(new Intent(), true);
        click(menu.findViewById(R.id.learn_by_topic_button));
        Intent topics = shadowOf(menu).getNextStartedActivity();
        assertEquals(CategoryMenu.class.getName(), topics.getComponent().getClassName());
        // The topic menu is the same activity class, told apart by the "modules" value of the
        // Category extra; note the capital C, unlike the stream's category extra.
        assertEquals("modules", topics.getStringExtra("Category"));

        // The captured intent is replayed through openMenu without loading again; the catalogue
        // loaded earlier in this test is still in the database.
        CategoryMenu modules = openMenu(topics, false);
        RecyclerView tiles = modules.findViewById(R.id.category_list_view);
        // The sub-menu shows 15 topic tiles and replaces the exit and drawer buttons with a back
        // button.
        assertEquals(15, tiles.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, modules.findViewById(R.id.back_button).getVisibility());
        assertEquals(View.GONE, modules.findViewById(R.id.app_exit_button).getVisibility());
        assertEquals(View.GONE, modules.findViewById(R.id.app_menu_button).getVisibility());

        // the first topic tile opens the stream of its module
        click(tiles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.stream_card_view));
        Intent stream = shadowOf(modules).getNextStartedActivity();
        assertEquals(CategoryStream.class.getName(), stream.getComponent().getClassName());
        assertEquals("shapes", stream.getStringExtra("module"));
    }

    @Test
    public void drawerOpensParentsBookTopicsAndLockedContact() {
        CategoryMenu menu = openMenu(new Intent(), true);
        DrawerLayout drawer = menu.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        click(menu.findViewById(R.id.app_menu_button));
        // The click only starts the slide; drawFrames runs the draw passes that move the drawer
        // fully open.
        drawFrames(menu.getWindow().getDecorView());
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));

        ListView entries = menu.findViewById(R.id.left_drawer);
        // Each entry's result is read right after its click, so the started-activity queue holds
        // one intent per step.
        click(drawerEntry(entries, "for parents"));
        Intent book = shadowOf(menu).getNextStartedActivity();
        assertEquals(IbookPlayerActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("parent_book", book.getStringExtra("data_id"));

        click(drawerEntry(entries, "learn by topics"));
        assertEquals("modules", shadowOf(menu).getNextStartedActivity().getStringExtra("Category"));

        click(drawerEntry(entries, "contact us"));
        shadowOf(Looper.getMainLooper()).idle();
        // Contact us opens a sum dialog instead of starting an activity at once, so no intent is
        // queued yet.
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        assertEquals("Contact Us", ((TextView) lock.findViewById(R.id.quiz_title)).getText().toString());
        assertEquals(null, shadowOf(menu).getNextStartedActivity());

        // the parent answers the sum; with a mail app installed the support mail is written
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "com.example.mail.Compose";
        shadowOf(menu.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("*/*"), mailApp);
        // The question reads like "3+4=": removing '=' and splitting on '+' gives the two addends,
        // so here the answer would be "7".
        String[] sum = ((TextView) lock.findViewById(R.id.text_number_name)).getText().toString()
                .replace("=", "").split("\\+");
        String answer = String.valueOf(Integer.parseInt(sum[0]) + Integer.parseInt(sum[1]));
        drawFrames(menu.getWindow().getDecorView());
        GridView pad = lock.findViewById(R.id.number_grid);
        for (char digit : answer.toCharArray()) {
            // Each digit is clicked at the grid position equal to its value, which assumes keys 0
            // to 9 sit at positions 0 to 9; for an answer of 12 the clicks are 1, then 2.
            pad.performItemClick(null, digit - '0', digit - '0');
        }
        // One second of looper time lets the dialog check the typed answer and close before the
        // mail intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(lock.isShowing());
        Intent mail = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject carries the school user uuid, and the body is checked only for its app
        // version line.
        assertEquals("Reference: " + Prefs.getSchoolUserUuid(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Version: 5.3.19 (Build 319)"));
        // the entry's tap closed the drawer, and writing the mail leaves it closed
        drawFrames(menu.getWindow().getDecorView());
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));

        // Feedback opens its own sum dialog under a different title; the test only checks that it
        // shows and does not answer it.
        click(drawerEntry(entries, "feedback"));
        Dialog feedbackLock = ShadowDialog.getLatestDialog();
        assertEquals("We need your feedback",
                ((TextView) feedbackLock.findViewById(R.id.quiz_title)).getText().toString());
    }

    @Test
    public void exitButtonAsksThenOkLogsOut() {
        CategoryMenu menu = openMenu(new Intent(), true);
        click(menu.findViewById(R.id.app_exit_button));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertFalse(menu.isFinishing());

        // Only the positive button of the confirmation finishes the menu; the exit button alone
        // leaves it running, as checked above.
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isFinishing());
        assertTrue(analyticsLog().contains("event Exit_App "));
    }

    /** Optionally loads the bundled catalogue, then starts the menu (landscape) for the intent. */
    private CategoryMenu openMenu(Intent intent, boolean loadCatalogue) {
        // Each call replaces controller, so later lifecycle steps act on the menu most recently
        // opened.
        Application app = RuntimeEnvironment.getApplication();
        if (loadCatalogue) {
            // handleIntent runs the service on this thread, so the database is full before the
            // menu starts.
            Robolectric.buildIntentService(LoadJsonDataToDbService.class,
                    LoadJsonDataToDbService.createIntent(app, true, false, false)).create().handleIntent();
        }
        // setClass points any intent at the menu, including an empty new Intent() or one captured
        // from getNextStartedActivity.
        intent.setClass(app, CategoryMenu.class);
        controller = Robolectric.buildActivity(CategoryMenu.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Clicks like a finger does and lets the main looper run what the click posted. */
    private static void click(View view) {
        // Asserting the return value makes a view with no click listener fail the test instead of
        // passing silently.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws the view for a second of frames: the drawer slides on draw passes, which Robolectric
     * does not run by itself.
     */
    private static void drawFrames(View view) {
        // The bitmap takes the decor view's current size, so the view must already be laid out;
        // createBitmap throws on a width or height of zero.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms each come to about one second of animation.
        for (int frame = 0; frame < 60; frame++) {
            view.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** The drawer row with this title, as the list shows it. */
    private static View drawerEntry(ListView entries, String title) {
        // Only rows the list currently holds as children are searched, so an entry scrolled out of
        // view ends in the AssertionError below.
        for (int i = 0; i < entries.getChildCount(); i++) {
            View row = entries.getChildAt(i);
            TextView label = row.findViewById(R.id.nav_item_string);
            if (title.equals(label.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    /**
     * Joins every message logged under the analytics tag into one string, so callers can look for
     * an event name with contains.
     */
    private static String analyticsLog() {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }
}
