/*
 * Holder for animated GIF and still-picture cards. bind decides from the URL extension whether the
 * card is a picture, then loads it with a progress bar. Tapping the image or title opens it full
 * screen, but only once the card is ready. When the card is hidden after at least 5000 ms on
 * screen, a history entry is recorded and an analytics event is logged with type Pic or Gif.
 */
package com.fenralor.nugget.kid.common.fullcardstream.recyclerview;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.ImageLoader;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.activities.ImageFullScreenActivity;
import com.fenralor.nugget.kid.base.BaseActivity;
import com.fenralor.nugget.kid.cardanimations.CardAnimationManager;
import com.fenralor.nugget.kid.cardanimations.ImageCardAnimationManager;
import com.fenralor.nugget.kid.common.fullcardstream.cards.CardSlot;
import com.fenralor.nugget.kid.common.fullcardstream.cards.FirebaseSaver;
import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.GifItem;
import com.fenralor.nugget.model.StringUtils;
import com.fenralor.nugget.model.TagIndex;
import com.fenralor.nugget.model.ViewHistory;

import java.util.Locale;

class GifCardViewHolder extends FullCardViewHolder {
  private static final String TAG = GifCardViewHolder.class.getSimpleName();

  @BindView(R.id.gif_button)
  ImageView gifButton;
  @BindView(R.id.gif_progress_bar)
  ProgressBar gifProgressBar;

  /**
   * Set in each bind from the card URL. It chooses the Card_Type label in the analytics event.
   */
  private boolean isPic;

  GifCardViewHolder(View view, BaseActivity activity) {
    super(view, activity);
  }

  /**
   * Unlike the game check, this needs no launch. For example, 4999 against 5000 gives false and
   * 5000 gives true.
   */
  @VisibleForTesting
  static boolean isPlayedLongEnough(int duration, int threshold) {
    return (duration >= threshold);
  }

  @Override
  protected CardAnimationManager createAnimationManager() {
    // The base constructor calls this before any bind, so isPic still holds its initial value
    // here.
    return new ImageCardAnimationManager(cardView, gifButton, isPic, activity);
  }

  @Override
  public void bind(CardSlot.CardData data) {
    super.bind(data);
    // Lowercasing with Locale.ROOT lets an upper-case extension such as .JPG match whatever the
    // device locale. A null URL throws here.
    isPic = GifItem.isJpgPngBmp(data.getUrl().toLowerCase(Locale.ROOT));

    String gifUrl = data.getUrl();
    String gifPath = data.getImagePath();
    ImageLoader.loadImageWithProgress(activity, imageViewIcon, gifPath, gifUrl, gifProgressBar);
  }

  @Override
  public void onHidden() {
    super.onHidden();
    handler.removeCallbacksAndMessages(null);
    // Runs this class's own private onStart, since the base one is private.
    onStart();
  }

  private void onStart() {
    // Milliseconds since onShown. For example, 6000 passes the 5000 threshold.
    int duration = (int) (CatalogUtils.getCurrentTimestampMs() - startTimestamp);

    if (isPlayedLongEnough(duration, 5000)) {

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
      if (isPic) {
        bundle.putString("Card_Type", "Pic");
      } else {
        bundle.putString("Card_Type", "Gif");
      }
      bundle.putString("Data_Id", card.getVideoId());
      bundle.putInt("Duration", duration);
      bundle.putString("Title", StringUtils.clipString(card.getTitle(), 12));
      app.logEvent("Gif_Pic_Card_Viewed", bundle);
    }
  }

  @OnClick({R.id.card_image, R.id.title_text})
  void showImage() {
    // Taps before onShown completes, or after onHidden, do nothing.
    if (ready) {
      Intent intent = ImageFullScreenActivity.newIntent(activity,
              card.getImagePath(),
              card.getUrl(),
              card.getTitle());
      activity.startActivity(intent);
    }
  }
}
