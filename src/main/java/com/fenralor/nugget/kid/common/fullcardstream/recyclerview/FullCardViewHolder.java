/*
 * Base holder for full-screen stream cards. create inflates the shared card layout, inflates the
 * footer stub for the content type and returns the matching subclass; it returns null when the
 * activity is destroyed or any step throws. bind stores the CardData, fills the channel name and
 * tints the bubble by the card's date. onShown then tags the card, starts its animations and
 * records the start time. onHidden stops the animations and clears pending handler work, and
 * subclasses use it to measure how long the card was on screen. The optional unsafe and mismatch
 * buttons take the card out of the current stream's leaderboard path and its data path in the
 * Firebase Realtime Database, after first writing a copy elsewhere.
 */
package com.fenralor.nugget.kid.common.fullcardstream.recyclerview;

import android.content.DialogInterface;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.DateParser;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.base.BaseActivity;
import com.fenralor.nugget.kid.cardanimations.CardAnimationManager;
import com.fenralor.nugget.kid.common.fullcardstream.cards.CardSlot;
import com.fenralor.nugget.kid.common.fullcardstream.cards.FirebaseSaver;
import com.fenralor.nugget.kid.common.substreamchooser.SubStreamRegistry;
import com.fenralor.nugget.kid.content.HistoryStore;
import com.fenralor.nugget.kid.content2.ContentType;
import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.FirebaseUrls;
import com.fenralor.nugget.model.StringUtils;
import com.fenralor.nugget.model.TagCatalog;

import java.util.ArrayList;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Days;

public abstract class FullCardViewHolder extends BaseStreamViewHolder {
  private static final String TAG = FullCardViewHolder.class.getSimpleName();

  private static final Map<String, Integer> streamColors = SubStreamRegistry.getInstance().getSubStreamCounts();

  protected final AppManager app;

  @BindView(R.id.extra_info_channel_name)
  TextView extraInfoChannelName;
  @BindView(R.id.video_full_screen_button)
  ImageView videoFullScreenButton;
  @BindView(R.id.card_image)
  ImageView imageViewIcon;
  @BindView(R.id.foxy_bubble_image_holder)
  ImageView foxyBubbleImageHolder;
  @Nullable
  @BindView(R.id.unsafe_button)
  Button unsafeButton;
  @Nullable
  @BindView(R.id.mismatch_button)
  Button mismatchButton;
  protected final BaseActivity activity;
  /**
   * Set by bind. onShown, the bubble update and the button handlers all dereference it, so bind
   * must first run with non-null data.
   */
  CardSlot.CardData card;
  /**
   * False from bind or onHidden until onShown finishes. Subclasses check it before reacting to
   * taps.
   */
  protected boolean ready;
  private final HistoryStore historyStore;
  protected final View cardView;
  protected final Handler handler;
  private CardAnimationManager animationManager;
  /**
   * Milliseconds recorded at the end of onShown. Subclasses subtract it from the current time when
   * the card is hidden.
   */
  long startTimestamp;

  /**
   * ButterKnife.bind runs before createAnimationManager, so subclass managers already receive
   * bound views such as imageViewIcon.
   */
  FullCardViewHolder(View view, BaseActivity activity) {
    super(view);
    ButterKnife.bind(this, view);
    this.app = AppManager.getInstance();
    this.historyStore = app.getHistoryStore();
    this.handler = new Handler();

    this.cardView = view;
    this.activity = activity;
    animationManager = createAnimationManager();
  }

  /**
   * Returns null instead of throwing. This covers a destroyed activity, inflation failures and
   * unsupported types alike, because the IllegalArgumentException below is caught and reported
   * with the rest.
   */
  public static FullCardViewHolder create(ContentType cardType, ViewGroup parent, BaseActivity activity) {

    if (activity.isDestroyed()){
      return null;
    }

    try {
      // attachToRoot is false because the RecyclerView attaches the row itself.
      View rowRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.full_card_item, parent, false);

      switch (cardType) {
        // News cards use the layout as it is, with no footer stub.
        case NEWS:
          return new NewsCardViewHolder(rowRoot, activity);
        case GIF:
          // The footer stub is inflated before the holder is built, so that the footer's views
          // exist when the constructor binds views.
          ViewStub gifFooterStub = (ViewStub) ButterKnife.findById(rowRoot, R.id.gif_stub);
          gifFooterStub.inflate();
          return new GifCardViewHolder(rowRoot, activity);
        case LOCAL_VIDEO:
          ViewStub localVideoFooterStub = (ViewStub) ButterKnife.findById(rowRoot, R.id.local_video_stub);
          localVideoFooterStub.inflate();
          return new LocalVideoCardViewHolder(rowRoot, activity);
        case GAME:
          ViewStub gameFooterStub = (ViewStub) ButterKnife.findById(rowRoot, R.id.game_stub);
          gameFooterStub.inflate();
          return new GameCardViewHolder(rowRoot, activity);
        default:
          throw new IllegalArgumentException("CardType " + cardType + " not supported.");
      }
    } catch (Exception e) {
      // Every failure in this method is sent to Firebase crash reporting before null is returned.
      FirebaseCrash.report(e);
      return null;
    }
  }

  /**
   * A destroyed activity leaves the holder untouched. Null data is stored as the card but leaves
   * the views showing their previous content.
   */
  public void bind(CardSlot.CardData data) {

    if (activity.isDestroyed()){
      return;
    }

    ready = false;
    this.card = data;
    if (data != null) {
      String channelName = data.getChannelName2();
      String title = data.getTitle();

      if (StringUtils.isNotEmpty(channelName)) {
        extraInfoChannelName.setText(channelName);
      } else {
        // The text is cleared explicitly so a recycled holder does not keep the previous card's
        // channel name.
        extraInfoChannelName.setText("");
      }

      updateFoxyBubble();
    }
  }

  protected abstract CardAnimationManager createAnimationManager();

  private void onStart() {
  }

  /**
   * Subclasses must call this through super. It needs a bound non-null card.
   */
  @CallSuper
  public void onShown() {
    if (activity.isDestroyed()){
      return;
    }

    if (getAdapterPosition() != 1) {

    }
    TagCatalog.getInstance().tagClassified((ArrayList) card.getTags());
    // The animations start before ready becomes true, so taps during setup are still ignored.
    animationManager.start();

    if (card.isResurface()) {
      onStart();
    }

    startTimestamp = CatalogUtils.getCurrentTimestampMs();
    // Set last so ready only becomes true once every step above has run.
    ready = true;
  }

  /**
   * Subclasses must call this through super. Removing all handler callbacks stops delayed work
   * posted for this card from running after it leaves the screen.
   */
  @CallSuper
  public void onHidden() {
    ready = false;
    handler.removeCallbacksAndMessages(null);
    animationManager.clearAnimations();
    foxyBubbleImageHolder.setVisibility(View.INVISIBLE);
    // The activity is told the scroll settled on every hide, whichever card is leaving.
    activity.onScrollSettled();
  }

  @CallSuper
  void onEnter() {
  }

  @CallSuper
  void onExit() {
  }

  /**
   * Runs only when the unsafe button exists in the layout. Only the positive choice goes on to
   * remove the card.
   */
  @Optional
  @OnClick(R.id.unsafe_button)
  void confirmDelete() {
    new AlertDialog.Builder(activity)
        .setTitle(R.string.title_delete_entry)
        .setMessage(R.string.delete_entry)
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            onStop();
          }
        })
        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // do nothing
          }
        })
        .setIcon(android.R.drawable.ic_dialog_alert)
        .show();
  }

  // Removes the card from the stream, copies its data to the unsafe list and deletes the original data.
  private void onStop() {
    // The profile id and the stream settings from Prefs choose which leaderboard entry is removed.
    String userId = Prefs.getProfileId();
    removeFromLeaderboard(Prefs.getStreamType(), Prefs.getStreamId(), userId);

    String type = "";
    String firebaseDataURI = FirebaseUrls.firebaseDataURI(card.getVideoId(), card.getType());
    DatabaseReference dataDatabaseRef =
        FirebaseDatabase.getInstance().b(firebaseDataURI);

    String firebaseUnsafeURI =
        FirebaseUrls.firebaseUnsafeDataURI(card.getVideoId(), card.getType());
    // The unsafe copy of the card data is written before the original data path is removed.
    FirebaseSaver.writeValue(FirebaseDatabase.getInstance().b(firebaseUnsafeURI),
        card.getData(), firebaseUnsafeURI);
    FirebaseSaver.removeValue(dataDatabaseRef, "Removing data:" + type);

  }

  /**
   * Unlike delete, this acts with no confirmation. It stores the card's data type string under a
   * per-user mismatch path keyed by the card id, then removes the original data.
   */
  @Optional
  @OnClick(R.id.mismatch_button)
  void mismatchItem() {
    String userId = Prefs.getProfileId();
    removeFromLeaderboard(Prefs.getStreamType(), Prefs.getStreamId(), userId);

    String firebaseDataURI = FirebaseUrls.firebaseDataURI(card.getVideoId(), card.getType());
    DatabaseReference dataDatabaseRef =
        FirebaseDatabase.getInstance().b(firebaseDataURI);

    String firebaseMismatchURI =
        FirebaseUrls.firebaseMismatchDataURI(userId, card.getVideoId());
    FirebaseSaver.writeValue(FirebaseDatabase.getInstance().b(firebaseMismatchURI),
        card.getType().getDataTypeStr(), firebaseMismatchURI);
    FirebaseSaver.removeValue(dataDatabaseRef, "Removing data from database");
  }

  /**
   * "Mixed" and "Daily" choose user-scoped paths, and only "Daily" also uses the stream id. Any
   * other value falls back to the tag leaderboard path. A null stream type throws
   * NullPointerException from the string switch.
   */
  private void removeFromLeaderboard(String streamType, String streamId, String userId) {
    String firebaseURI;
    switch (streamType) {
      case "Mixed":
        firebaseURI = FirebaseUrls.firebaseLeaderMixedStreamURI(userId, card.getVideoId());
        break;
      case "Daily":
        firebaseURI = FirebaseUrls.firebaseLeaderDailyMixedStreamURI(userId, streamId, card.getVideoId());
        break;
      default:
        firebaseURI = FirebaseUrls.firebaseTagLeaderStreamURI(card.getVideoId(), userId);
    }
    removeFromStream(firebaseURI);
  }

  private void removeFromStream(String uri) {
    DatabaseReference tagLeaderDatabaseRef =
        FirebaseDatabase.getInstance().b(uri);
    FirebaseSaver.removeValue(tagLeaderDatabaseRef, "remove from stream");
  }

  /**
   * Chooses the bubble tint. A resurfaced card stays yellow. A date equal to today's value from
   * CatalogUtils turns pink. A date one calendar day before the app start time turns blue. Any
   * other non-zero date turns orange. A zero date on a card that is not resurfaced keeps yellow.
   */
  private void updateFoxyBubble() {
    String message = null;
    @ColorRes int colorRes = R.color.bubble_animation_background_yellow;
    DateTime dateTime = DateParser.parseDate(card.getDate());
    tryClick:
    if (card.isResurface())
    {
      message = app.getResources().getString(R.string.foxy_text_watch_again);
    } else if (card.getDate() != 0) {
      if (card.getDate() == CatalogUtils.getIndiaTimeAsYYYYMMDDInt()) {
        message = String.format(activity.getResources().getString(R.string.todays_message), card.getOccurrence());
        colorRes = R.color.bubble_animation_background_pink;
        // The labelled break skips the day-difference computation once today's case has matched.
        break tryClick;
      }

      // Both ends are cut to the start of the day, so only calendar days count. For example, an
      // app start on a Wednesday evening and a card dated Tuesday morning give -1, which is blue.
      Days days = Days.daysBetween(app.getStartTime().withTimeAtStartOfDay(), dateTime.withTimeAtStartOfDay());
      if (days.getDays() == -1) {
        message = String.format(activity.getResources().getString(R.string.yesterdays_message), card.getOccurrence());
        colorRes = R.color.bubble_animation_background_blue;
      } else {
        message = String.format(activity.getResources().getString(R.string.day_specific_message), dateTime.dayOfWeek().getAsText(), card.getOccurrence());
        colorRes = R.color.bubble_animation_background_orange;
      }
    }

    // Only the colour filter is applied to the bubble image.
    foxyBubbleImageHolder.setColorFilter(ContextCompat.getColor(activity, colorRes));
  }

}
