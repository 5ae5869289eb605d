/*
 * Drives the picture-book reader end to end in landscape. It starts the reader for the parent book
 * and idles the main looper so the page setup posted during start runs. It then checks the pager's
 * page count and first image, turns one page with the right arrow and leaves through the exit
 * button. pageImage compares pages by the drawable resource id each image was built from, not by
 * bitmap content.
 */
package com.fenralor.nugget.kid.ibookplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.fenralor.nugget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class IbookPlayerTest {

    /**
     * Asks the pager's adapter for the fragment at this position, creating it if needed, and
     * returns the resource id its page image drawable was created from.
     */
    private static int pageImage(IbookPlayerActivity reader, ViewPager pager, int position) {
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        ImageView image = page.getView().findViewById(R.id.page_image);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void parentBookShowsPagesInOrderAndArrowTurnsThePage() {
        // Robolectric's media player plays any sound it is given a length for: the book's music
        // and page-flip sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // as ContentHelper.openParentBook starts it from the drawer's "for parents"
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IbookPlayerActivity.class)
                .putExtra("data_id", "parent_book");
        IbookPlayerActivity reader = Robolectric.buildActivity(IbookPlayerActivity.class, intent).setup().get();
        // The pager's adapter and current item are read only after this idle, so work posted while
        // the activity was set up has already run.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = reader.findViewById(R.id.ibook_viewpager);

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.parent_book_page_1, pageImage(reader, pager, 0));

        reader.findViewById(R.id.right_arrow).performClick();
        // The arrow's page turn is settled by idling before the current item is read, so 1 means
        // exactly one page forward from 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.parent_book_page_2, pageImage(reader, pager, 1));

        // No idle follows this click: the assertion expects finish to have been requested during
        // the click handler itself.
        reader.findViewById(R.id.book_exit_btn).performClick();
        assertTrue(reader.isFinishing());
    }
}
