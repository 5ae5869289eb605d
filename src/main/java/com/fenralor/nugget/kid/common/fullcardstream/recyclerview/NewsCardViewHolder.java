/*
 * Card holder for a news item: it shows the item's image and an emotion icon chosen from the
 * card's emotion label, and once ready it opens the image full screen when tapped. When the card
 * is hidden, it works out how long the card was viewed from the inherited startTimestamp. If that
 * time is at least 5000, it saves a view history record and logs an analytics event. onShown and
 * onHidden defer to the base holder, then show or hide the emotion icon.
 */
package com.fenralor.nugget.kid.common.fullcardstream.recyclerview;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.ImageLoader;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.model.ViewHistory;
import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.StringUtils;
import com.fenralor.nugget.model.TagIndex;
import com.fenralor.nugget.kid.activities.ImageFullScreenActivity;
import com.fenralor.nugget.kid.base.BaseActivity;
import com.fenralor.nugget.kid.cardanimations.CardAnimationManager;
import com.fenralor.nugget.kid.cardanimations.NewsCardAnimationManager;
import com.fenralor.nugget.kid.common.fullcardstream.cards.CardSlot;
import com.fenralor.nugget.kid.common.fullcardstream.cards.FirebaseSaver;

import java.util.HashMap;
import java.util.Map;

class NewsCardViewHolder extends FullCardViewHolder {

    private final static String logTag = NewsCardViewHolder.class.getSimpleName();

    // Emotion label -> drawable resource id
    private static final Map<String, Integer> emotionIcons = new HashMap<String, Integer>() {
        {
            // Several labels share one drawable, and labels match exactly, including their
            // trailing punctuation, so "Nice" without the comma finds nothing.
            put("Nice,", R.drawable.news_emotion_nice);
            put("Awesome.", R.drawable.new_emotion_yay);
            put("YAY!", R.drawable.new_emotion_yay);
            put("Oops,", R.drawable.news_emotion_why);
            put("Why?", R.drawable.news_emotion_why);
            put("Wow!", R.drawable.news_emotion_wow);
            put("OMG!", R.drawable.news_emotion_wow);
            put("Did you know?", R.drawable.news_emotion_wow);
        }
    };

    @BindView(R.id.latest_news)
    ImageView latestNews;
    @BindView(R.id.news_emotion)
    ImageView newsEmotion;

    NewsCardViewHolder(View itemView, BaseActivity activity) {
        super(itemView, activity);
    }

    @VisibleForTesting
    static boolean isAtLeast(int duration, int threshold) {
        // The check is inclusive: a duration of 5000 with a threshold of 5000 gives true, while
        // 4999 gives false.
        return duration >= threshold;
    }

    @Override
    protected CardAnimationManager createAnimationManager() {
        return new NewsCardAnimationManager(cardView, latestNews, newsEmotion, activity);
    }

    @Override
    public void bind(CardSlot.CardData card) {
        super.bind(card);
        String imagePath = card.getImagePath();
        String emotion = card.getEmotion();
        setEmotionIcon(newsEmotion, emotion);
        latestNews.setVisibility(View.VISIBLE);
        // The image loads into the inherited imageViewIcon; latestNews is only made visible here.
        ImageLoader.loadImage(activity, imageViewIcon, null, imagePath);
    }

    @Override
    public void onShown() {
        super.onShown();
        newsEmotion.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHidden() {
        super.onHidden();
        newsEmotion.setVisibility(View.INVISIBLE);
        // Drops every message and callback still queued on the inherited handler before the view
        // is recorded.
        handler.removeCallbacksAndMessages(null);
        this.onStart();
    }

    private void onStart() {
        // Elapsed time since startTimestamp, cast to int; e.g. a start of 10000 and a current
        // timestamp of 17500 give 7500, which passes the 5000 check and is recorded.
        final int duration = (int) (CatalogUtils.getCurrentTimestampMs() - startTimestamp);
        if (isAtLeast(duration, 5000)) {
            final String userId = Prefs.getUserId();
            // The same duration feeds both the saved history record and the analytics bundle
            // below.
            ViewHistory history = new ViewHistory(userId, card.getVideoId(), card.getTitle(), card.getType().getDataTypeStr(), TagIndex.getNewIndexFromList(card.getTags()), duration, 100, false, false, false);
            FirebaseSaver.recordHistory(userId, history);

            Bundle params = new Bundle();
            params.putString("Data_Id", card.getVideoId());
            params.putInt("Duration", duration);
            params.putString("Title", StringUtils.clipString(card.getTitle(), 12));
            app.logEvent("News_Card_Viewed", params);
        }
    }

    private void setEmotionIcon(ImageView frontFeelImg, String dataEmotion) {
        Integer resId = emotionIcons.get(dataEmotion);
        // An unknown or null label falls back to resource 0, which leaves the ImageView with no
        // image instead of keeping the previous card's icon.
        int iconResId = resId != null ? resId : 0;
        frontFeelImg.setImageResource(iconResId);
    }

    @OnClick({R.id.card_image, R.id.title_text})
    void showNews() {
        // Taps that arrive before the holder is ready are ignored.
        if (this.ready) {
            Intent intent = ImageFullScreenActivity.newIntent(activity, null, card.getImagePath(), card.getTitle());
            activity.startActivity(intent);
        }
    }
}
