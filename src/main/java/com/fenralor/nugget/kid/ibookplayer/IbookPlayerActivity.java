/*
 * Plays one picture book full-screen. onCreate resolves the book directory from the intent's
 * data_id, parses book.json into sorted pages and hands them to a view pager. Each page change
 * plays a flip sound and that page's narration, then updates the arrows and hand pointer. Three
 * MediaPlayers follow the lifecycle: they are paused in onPause, restarted in onResume and
 * released in onDestroy. The id 'parent_book' takes the JSON, the background music and the page
 * images from bundled assets and resources.
 */
package com.fenralor.nugget.kid.ibookplayer;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.AnimationHelper;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.FullscreenHelper;
import com.fenralor.nugget.kid.content2.OfflineFolders;
import com.fenralor.nugget.kid.rhymes.NsdkBaseActivity;
import com.fenralor.nugget.model.DataType;
import com.fenralor.nugget.model.StringUtils;
import com.fenralor.nugget.util.ContentParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IbookPlayerActivity extends NsdkBaseActivity {
  private static final String TAG = IbookPlayerActivity.class.getSimpleName();
  private MediaPlayer pagePlayer;
  private MediaPlayer pageFlipPlayer;
  private MediaPlayer backgroundPlayer;
  /**
   * A directory path ending in '/', from getBookDirectory. It is prefixed to relative audio paths
   * and to the book.json path, while the raw data_id goes to the adapter.
   */
  private String bookId;
  /**
   * The sorted page list shared with the adapter. It stays null when the book fails to parse, and
   * the arrow and audio helpers check for that.
   */
  private List<RankedItem> pages;

  @BindView(R.id.ibook_viewpager) ViewPager ibookViewPager;
  @BindView(R.id.left_arrow) ImageView leftArrow;
  @BindView(R.id.right_arrow) ImageView rightArrow;
  @BindView(R.id.hand_pointer) ImageView handPointer;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ibook_player);
    ButterKnife.bind(this);

    FullscreenHelper.enterImmersiveMode(this);
    String dataId = getIntent().getStringExtra("data_id");
    // bookId must be set before readBookJson, which builds a downloaded book's file path from this
    // field rather than from its argument.
    bookId = getBookDirectory(dataId);
    String bookJsonString = readBookJson(dataId);
    // parseBook returns null both for malformed JSON and for the empty string a failed read gives.
    // In that case nothing below runs and no adapter or players exist.
    BookData bookData = parseBook(bookJsonString);
    if (bookData != null) {
      pages = new ArrayList<>();
      pages = bookData.getPages();
      // Sorts in place with RankedItem's natural ordering, because parseBook adds pages in JSON
      // key-iteration order. The adapter and playPageAudio both index this same sorted list.
      Collections.sort(pages);
      // The adapter gets the raw dataId, not the directory, because it compares the id to
      // 'parent_book' and calls getBookDirectory itself.
      BookPagerAdapter adapter = new BookPagerAdapter(
          getSupportFragmentManager(),
          this,
          dataId,
          pages);
      ibookViewPager.setAdapter(adapter);
      ibookViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
          // Runs for swipes and arrow taps alike. It plays the flip sound, switches the narration,
          // refreshes both arrows and hides the hint.
          pageFlipPlayer.start();
          playPageAudio(position);
          hideHandPointer();
          updateLeftArrow(position);
          updateRightArrow(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
      });

      // Only on the first page is the hand-pointer hint shown and the left arrow hidden; later
      // positions are handled by the listener.
      if (ibookViewPager.getCurrentItem() == 0) {
        leftArrow.setVisibility(View.GONE);
        handPointer.setVisibility(View.VISIBLE);
      } else {
        leftArrow.setVisibility(View.VISIBLE);
        handPointer.setVisibility(View.GONE);
      }

      Animation translate = AnimationUtils.loadAnimation(this, R.anim.translate);
      translate.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
          // The hint hides itself when its translate animation ends, or earlier through
          // hideHandPointer on a page change.
          handPointer.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
      });
      handPointer.startAnimation(translate);

      // For example, a background ogg of 'bg.ogg' yields the book directory followed by 'bg.ogg'.
      String backgroundAudioPath = bookId + getAudioPath(bookData.getBackgroundAudio());

      try {
        // The parent book uses bundled music from a raw resource. Other books prepare the file
        // synchronously, and an IOException is only logged.
        if ("parent_book".equals(dataId)) {
          backgroundPlayer = MediaPlayer.create(this, R.raw.background_music);
        } else {
          backgroundPlayer = new MediaPlayer();
          backgroundPlayer.setDataSource(this, Uri.parse(backgroundAudioPath));
          backgroundPlayer.prepare();
        }
      } catch (IOException e) {
        ContentHelper.logError(TAG, "Cannot play background audio for book. ", e);
      }
      // Loops at half volume, under the page-flip sound's full volume. Playback starts in
      // onResume, which follows onCreate.
      backgroundPlayer.setLooping(true);
      backgroundPlayer.setVolume(0.5f, 0.5f);

      pageFlipPlayer = MediaPlayer.create(this, R.raw.page_flip_mp3);
      pageFlipPlayer.setVolume(1, 1);

      // Created even when the first page has no audio, so playPageAudio can reset it later. The
      // first page's narration starts here because the listener fires only when the selection
      // changes.
      pagePlayer = new MediaPlayer();
      if (ibookViewPager.getCurrentItem() == 0 && !pages.isEmpty()) {
        String audioPath = bookId + getAudioPath(pages.get(0).getBadge());
        try {
          pagePlayer.setDataSource(this, Uri.parse(audioPath));
          pagePlayer.prepare();
          pagePlayer.start();
        } catch (IOException e) {
          ContentHelper.logError(TAG, "Cannot play background audio for this page. ", e);
        }
      }
    }
  }

  private void hideHandPointer() {
    if (handPointer.getVisibility() == View.VISIBLE) {
      handPointer.setVisibility(View.GONE);
      handPointer.clearAnimation();
    }
  }

  private void updateLeftArrow(int position) {
    if (position == 0) {
      leftArrow.setVisibility(View.GONE);
    } else {
      leftArrow.setVisibility(View.VISIBLE);
    }
  }

  private void updateRightArrow(int position) {
    // Hidden on the last page, for example at position 4 of 5 pages, and whenever no book loaded.
    if (pages == null || position == pages.size() -1) {
      rightArrow.setVisibility(View.GONE);
    } else {
      rightArrow.setVisibility(View.VISIBLE);
    }
  }

  private void releasePlayers() {
    if (pagePlayer != null) {
      pagePlayer.release();
      pagePlayer = null;
    }

    if (backgroundPlayer != null) {
      backgroundPlayer.release();
      backgroundPlayer = null;
    }

    if (pageFlipPlayer != null) {
      pageFlipPlayer.release();
      pageFlipPlayer = null;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Resumes playback after onCreate or a pause. Without a book, backgroundPlayer is null and
    // playPageAudio returns at once because pages is null.
    if (backgroundPlayer != null) {
      backgroundPlayer.start();
    }
    if (pagePlayer != null) {
      pagePlayer.start();
    } else {
      playPageAudio(ibookViewPager.getCurrentItem());
    }
  }

  @Override
  protected void onPause() {
    // Uses isPlaying so a player that never started, or has finished, is left untouched.
    if (backgroundPlayer != null && backgroundPlayer.isPlaying()) {
      backgroundPlayer.pause();
    }
    if (pagePlayer != null && pagePlayer.isPlaying()) {
      pagePlayer.pause();
    }
    super.onPause();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      FullscreenHelper.enterImmersiveMode(this);
    }
  }

  @Override
  protected void onDestroy() {
    releasePlayers();
    super.onDestroy();
  }

  @OnClick
  public void swipeLeft() {
    AnimationHelper.bounceLong(this, leftArrow);
    // Moves back one page with a smooth scroll; on the first page only the arrow bounces. The
    // resulting page change runs the listener, which handles audio and arrows.
    int currentItem = ibookViewPager.getCurrentItem();
    int previousItem = currentItem - 1;

    if (previousItem >= 0) {
      ibookViewPager.setCurrentItem(previousItem, true);
    }
  }

  @OnClick
  public void swipeRight() {
    AnimationHelper.bounceLong(this, rightArrow);
    int currentItem = ibookViewPager.getCurrentItem();
    int nextItem = currentItem + 1;

    // For example, from index 2 of 3 pages, nextItem is 3, which is out of range, so the pager
    // stays put.
    if (pages != null && nextItem < pages.size()) {
      ibookViewPager.setCurrentItem(nextItem, true);
    }
  }

  private String readBookJson(String bid) {
    StringBuilder stringBuilder = new StringBuilder();
    try {
      InputStream is;
      if ("parent_book".equals(bid)) {
        is = getAssets().open("parent_book/book.json");
      } else {
        String bookAssetPath = bookId + "book.json";
        is = new FileInputStream(new File(bookAssetPath));
      }

      // Joins the lines without line breaks into one string. On IOException it logs and returns an
      // empty string, which parseBook turns into null.
      BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
      String line = null;
      while ((line = reader.readLine()) != null) {
        stringBuilder.append(line);
      }
      ContentHelper.closeQuietly(TAG, is, reader);
    } catch (IOException e) {
      Log.w(TAG, "Error loading json", e);
      return "";
    }
    return stringBuilder.toString();
  }

  @Nullable
  private static BookData parseBook(String bookJsonString) {
    BookData result = null;
    try {
      // Book-level strings are optional, but 'pages' and 'background_audio' are required objects
      // and each page needs an integer 'order'. Any missing one throws JSONException and the whole
      // book becomes null.
      JSONObject bookObj = new JSONObject(bookJsonString);
      String category = ContentParser.optString(bookObj, "category", "");
      String title = ContentParser.optString(bookObj, "title", "");
      String thumbnail = ContentParser.optString(bookObj, "thumbnail", "");

      JSONObject pagesObj = bookObj.getJSONObject("pages");
      List<RankedItem> pages = new ArrayList<>();
      Iterator<String> pageIds = pagesObj.keys();
      while (pageIds.hasNext()) {
        JSONObject pageObj = pagesObj.getJSONObject(pageIds.next());

        String image = ContentParser.optString(pageObj, "background_image", "");
        String pageTitle = ContentParser.optString(pageObj, "title", "");
        int order = pageObj.getInt("order");

        BookAudio pageAudio = null;
        // Page narration is optional; a page without it keeps null audio, which playPageAudio
        // skips.
        if (pageObj.has("background_audio")) {
          pageAudio = parseBackgroundAudio(pageObj.getJSONObject("background_audio"));
        }

        String key = ContentParser.optString(pageObj, "key", "");
        pages.add(new RankedItem(image, pageTitle, order, pageAudio, key));
      }

      BookAudio backgroundAudio = parseBackgroundAudio(bookObj.getJSONObject("background_audio"));
      String key = ContentParser.optString(bookObj, "key", "");
      String backgroundColor = ContentParser.optString(bookObj, "background_color", "");
      result = new BookData(category, title, thumbnail, pages, backgroundAudio, key, backgroundColor);
    } catch (JSONException e) {
      ContentHelper.logError(TAG, "Exception loading book", e);
    }
    return result;
  }

  /**
   * A missing key stays null, so getAudioPath can fall back from ogg to mp3.
   */
  private static BookAudio parseBackgroundAudio(JSONObject bAudioObj) {
    String ogg = null;
    if (bAudioObj.has("ogg")) {
      ogg = ContentParser.optString(bAudioObj, "ogg", "");
    }

    String mp3 = null;
    if (bAudioObj.has("mp3")) {
      mp3 = ContentParser.optString(bAudioObj, "mp3", "");
    }
    return new BookAudio(mp3, ogg);
  }

  String getAudioPath(BookAudio backgroundAudio) {
    if (backgroundAudio == null) {
      return null;
    }

    String audioPath;
    String backgroundOgg = backgroundAudio.getOgg();
    // For example, an empty ogg with mp3 'p1.mp3' returns 'p1.mp3'. With neither set, the result
    // is null.
    if (StringUtils.isNotEmpty(backgroundOgg)) {
      audioPath = backgroundAudio.getOgg();
    } else {
      audioPath = backgroundAudio.getMp3();
    }
    return audioPath;
  }

  String getBookDirectory(String dataId) {
    String offlineIbookDirectory = OfflineFolders.offlineFolder(DataType.IBOOK);
    // The path ends with '/', so callers append file names directly. It is package-visible so the
    // adapter can call it.
    return getExternalFilesDir(null) + offlineIbookDirectory + dataId + "/";
  }

  private void playPageAudio(int position) {
    if (pages == null || pages.size() <= position) {
      // invalid state
      return;
    }

    BookAudio audio = pages.get(position).getBadge();
    // Returns before reset, so a page without narration leaves pagePlayer as it was.
    if (audio == null) {
      return;
    }
    String audioPath = bookId + getAudioPath(audio);
    try {
      // reset puts the reused player back in the idle state that setDataSource requires, and
      // prepare loads synchronously before start. Errors only print a stack trace.
      pagePlayer.reset();
      pagePlayer.setDataSource(this, Uri.parse(audioPath));
      pagePlayer.prepare();
      pagePlayer.start();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @OnClick void exitGame() {
    AnimationHelper.bounceShort(this, findViewById(R.id.book_exit_btn));
    onBackPressed();
  }
}
