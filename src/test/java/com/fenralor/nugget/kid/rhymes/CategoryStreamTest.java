/*
 * Checks the category stream screen against the catalogue loaded before each test: the grid's
 * banner and cards, what a tapped card opens, and the lock shown to unpaid users. openStream
 * builds the activity for a category and idles the main looper so the grid is bound. clickCard
 * taps a card image by adapter position and idles again, so started activities and added fragments
 * exist before the assertions read them.
 */
package com.fenralor.nugget.kid.rhymes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.subscription.layout.NewSubscriptionFragment;
import com.fenralor.nugget.kid.content.ContentRepository;
import com.fenralor.nugget.kid.services.LoadJsonDataToDbService;
import com.fenralor.nugget.model.Category;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class CategoryStreamTest {

    private Application app;

    @Before
    public void loadCatalogue() {
        app = RuntimeEnvironment.getApplication();
        // handleIntent runs the service on the test thread, so the catalogue rows are in place
        // before a stream is opened.
        Robolectric.buildIntentService(LoadJsonDataToDbService.class,
                LoadJsonDataToDbService.createIntent(app, true, false, false)).create().handleIntent();
    }

    private CategoryStream openStream(Category category) {
        CategoryStream stream = Robolectric.buildActivity(CategoryStream.class,
                CategoryStream.createIntentForCategory(app, category)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return stream;
    }

    private static void clickCard(CategoryStream stream, int position) {
        RecyclerView grid = stream.findViewById(R.id.category_stream_recycler_view);
        // Null for a position that is not laid out, so clickCard only works on cards the grid has
        // bound.
        RecyclerView.ViewHolder card = grid.findViewHolderForAdapterPosition(position);
        card.itemView.findViewById(R.id.category_stream_card_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsBannerAndCardsAndOpensABundledGame() {
        CategoryStream stream = openStream(Category.ENGLISH_GAME);
        RecyclerView grid = stream.findViewById(R.id.category_stream_recycler_view);
        // banner + the two english games of the bundled catalogue
        assertEquals(3, grid.getAdapter().getItemCount());
        ImageView banner = grid.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.stream_item_header_image);
        // The banner's resource id is looked up by name at run time, so the check holds whatever
        // id the build gives cat_head_language_games.
        assertEquals(app.getResources().getIdentifier("cat_head_language_games", "drawable", app.getPackageName()),
                shadowOf(banner.getDrawable()).getCreatedFromResId());
        ImageView typeIcon = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.datatype_icon);
        assertEquals(R.drawable.datatype_icon_game, shadowOf(typeIcon.getDrawable()).getCreatedFromResId());

        // The counter is read before the tap so the test can check it rises by exactly one.
        int views = Prefs.getContentViewNumber();
        clickCard(stream, 1);
        Intent game = shadowOf(stream).getNextStartedActivity();
        assertEquals(LandscapeWebViewActivity.class.getName(), game.getComponent().getClassName());
        String id = game.getStringExtra("com.fenralor.nugget.kid.rhymes.GameWebActivity.game_id");
        assertEquals("file:///android_asset/games/" + id.substring(6) + "/index.html",
                game.getStringExtra("com.fenralor.nugget.kid.rhymes.GameWebActivity.game_url"));
        // the play is counted and goes to the offline history ("Continue" on the home menu)
        assertEquals(views + 1, Prefs.getContentViewNumber());
        // The game just played must be the first entry of the offline history.
        assertEquals(id, new ContentRepository(app).getOfflineHistory(2).get(0).getDataId());
    }

    @Test
    public void lockedItemOpensSubscriptionForUnpaidUserInRestrictedCountry() {
        // a US user past the three trial sessions still plays a free bundled game
        Prefs.trySaveCountry("US");
        Prefs.setSessionNumber(4);
        CategoryStream games = openStream(Category.ENGLISH_GAME);
        clickCard(games, 1);
        // The free bundled game still starts an activity despite the lock.
        assertNotNull(shadowOf(games).getNextStartedActivity());

        CategoryStream stream = openStream(Category.IBOOK);
        // No fragment is there before the tap, so the one found afterwards comes from the locked
        // card.
        assertNull(stream.getFragmentManager().findFragmentById(R.id.fragment_container));

        clickCard(stream, 1);
        // The locked card starts nothing; it puts NewSubscriptionFragment into fragment_container
        // instead.
        assertNull(shadowOf(stream).getNextStartedActivity());
        assertTrue(stream.getFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof NewSubscriptionFragment);
    }
}
