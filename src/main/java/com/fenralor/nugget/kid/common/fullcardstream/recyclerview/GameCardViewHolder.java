/*
 * Game card holder. bind loads the card image and clears the launched flag. Tapping the image or
 * title opens the game URL in a browser, a portrait web view or a landscape web view, and marks
 * the game launched. When the card is hidden after a launch and had been on screen at least 20000
 * ms, a view history entry goes to Firebase and an analytics event is logged. The time counts from
 * onShown, not from the launch.
 */
package com.fenralor.nugget.kid.common.fullcardstream.recyclerview;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.ImageLoader;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.base.BaseActivity;
import com.fenralor.nugget.kid.cardanimations.CardAnimationManager;
import com.fenralor.nugget.kid.cardanimations.GameCardAnimationManager;
import com.fenralor.nugget.kid.common.fullcardstream.cards.CardSlot;
import com.fenralor.nugget.kid.common.fullcardstream.cards.FirebaseSaver;
import com.fenralor.nugget.kid.content.HistoryRecorder;
import com.fenralor.nugget.kid.rhymes.LandscapeWebViewActivity;
import com.fenralor.nugget.kid.rhymes.PortraitWebViewActivity;
import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.Game;
import com.fenralor.nugget.model.StringUtils;
import com.fenralor.nugget.model.TagIndex;
import com.fenralor.nugget.model.ViewHistory;

class GameCardViewHolder extends FullCardViewHolder {
  private static final String TAG = GameCardViewHolder.class.getSimpleName();

  /** Set once the game has been launched; only then is viewing logged. **/
  private boolean launched = false;

  @BindView(R.id.game_button)
  ImageView gameButton;

  GameCardViewHolder(View view, BaseActivity activity) {
    super(view, activity);


  }

  /**
   * Requires both a launch and enough time. For example, 25000 against 20000 with launched true
   * gives true, and the same with launched false gives false.
   */
  @VisibleForTesting
  static boolean isPlayedLongEnough(int duration, int threshold, boolean launched) {
    return launched && (duration >= threshold);
  }

  @Override
  protected CardAnimationManager createAnimationManager() {
    // The base constructor calls this after binding, so gameButton and imageViewIcon are already
    // set.
    return new GameCardAnimationManager(cardView, gameButton, imageViewIcon, activity);
  }

  @Override
  public void bind(CardSlot.CardData data) {
    super.bind(data);
    // Reset for each bind so a recycled holder cannot report a launch made on its previous card.
    launched = false;

    String gifUrl = data.getUrl();
    String gifPath = data.getImagePath();
    // Loads the image from the card's local path or its URL through ImageLoader.
    ImageLoader.loadImage(activity, imageViewIcon, gifPath, gifUrl);
  }

  @Override
  public void onHidden() {
    super.onHidden();
    // Clears any colour filter left on the card image before the holder is reused.
    imageViewIcon.setColorFilter(Color.TRANSPARENT);
    handler.removeCallbacksAndMessages(null);
    // Calls this class's own private onStart, because the base method of that name is private and
    // not overridden.
    onStart();
  }

  private void onStart() {
    // Elapsed milliseconds since onShown. For example, shown at 1000000 and hidden at 1030000
    // gives 30000, which passes the 20000 threshold.
    int duration = (int) (CatalogUtils.getCurrentTimestampMs() - startTimestamp);

    if (isPlayedLongEnough(duration, 20000, launched)) {

      // History is stored under Prefs.getUserId, while the moderation paths in the base class use
      // the profile id.
      String userId = Prefs.getUserId();
      String dataId = card.getVideoId();

      FirebaseSaver.recordHistory(userId,
          new ViewHistory(userId,
              dataId,
              card.getTitle(),
              card.getType().getDataTypeStr(),
              TagIndex.getNewIndexFromList(card.getTags()),
              duration,
              100,
              false,
              false,
              false));

      Bundle bundle = new Bundle();
      bundle.putString("Data_Id", card.getVideoId());
      bundle.putInt("Duration", duration);
      // The title is clipped to 12 characters for the analytics event.
      bundle.putString("Title", StringUtils.clipString(card.getTitle(), 12));
      app.logEvent("Game_Card_Viewed",  bundle);
    }
  }

  @OnClick({R.id.card_image, R.id.title_text})
  void playGame() {
    // An empty URL makes the tap do nothing, and launched stays false.
    if (StringUtils.isNotEmpty(card.getUrl())) {
      launched = true;
      // The cast throws ClassCastException if the card's data is not a Game.
      Game game = (Game) card.getData();

      Bundle bundle = new Bundle();
      bundle.putString("Data_Id",  card.getVideoId());
      app.logEvent("Game_Card_Clicked", bundle);
      HistoryRecorder.recordOfflineHistory(activity, card.getVideoId());

      // On API levels below 21, unless offline use is allowed, the URL goes to an external
      // ACTION_VIEW activity instead of the in-app web views.
      if (Build.VERSION.SDK_INT < 21 && !activity.isOfflineAllowed()) {
        Log.i(TAG, "Launching in default browser for below Lollipop.");
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(card.getUrl()));
        activity.startActivity(browserIntent);
      } else if (game.getPortrait()) {
        Intent intent = PortraitWebViewActivity.createIntent(activity, card.getUrl());
        activity.startActivity(intent);
      } else {
        // Landscape games pass null as the extra argument.
        Intent intent = LandscapeWebViewActivity.createIntent(activity, card.getUrl(), null);
        activity.startActivity(intent);
      }
    }
  }
}
