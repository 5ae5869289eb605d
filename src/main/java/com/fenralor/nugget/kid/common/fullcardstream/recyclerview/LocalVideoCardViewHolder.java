/*
 * Card holder that plays a local video in a VideoView while its card is the shown one and pauses
 * it otherwise. Showing the card attaches it to the activity as a player, clears the thumbnail
 * background and reveals the full-screen button; hiding it reverses each step and pauses playback.
 * Playback starts through updateFoxyBubble, which acts only once the inherited ready flag is set.
 * The content callbacks onStart, onStop and onProgress let the activity start, pause and seek the
 * video.
 */
package com.fenralor.nugget.kid.common.fullcardstream.recyclerview;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenralor.nugget.R;
import com.fenralor.nugget.kid.activities.VideoFullScreenActivity;
import com.fenralor.nugget.kid.base.BaseActivity;
import com.fenralor.nugget.kid.cardanimations.CardAnimationManager;
import com.fenralor.nugget.kid.cardanimations.PlainCardAnimationManager;
import com.fenralor.nugget.kid.common.ContentCallback;
import com.fenralor.nugget.kid.common.fullcardstream.cards.CardSlot;

class LocalVideoCardViewHolder extends FullCardViewHolder implements ContentCallback {

    private final static String logTag = LocalVideoCardViewHolder.class.getSimpleName();

    @BindView(R.id.local_video_player_view)
    VideoView localVideoPlayerView;
    @BindView(R.id.local_video_pause)
    View localVideoPauseIcon;

    LocalVideoCardViewHolder(View itemView, BaseActivity activity) {
        super(itemView, activity);
    }

    @Override
    protected CardAnimationManager createAnimationManager() {
        return new PlainCardAnimationManager(cardView, activity);
    }

    @Override
    public void bind(CardSlot.CardData card) {
        super.bind(card);
        // The URI is set on every bind, so a recycled holder plays the new card's video.
        localVideoPlayerView.setVideoURI(Uri.parse(card.getUrl()));
    }

    @Override
    public void onShown() {
        super.onShown();
        this.activity.attachPlayer(this);
        localVideoPlayerView.setBackgroundResource(0);
        videoFullScreenButton.setVisibility(View.VISIBLE);
        // Playback starts on show only when the app reports no connection and the activity does
        // not require the network; in every other case the video is paused and the pause icon is
        // shown.
        if (!app.isConnected() && !activity.requiresNetwork()) {
            updateFoxyBubble();
        } else {
            this.onStop();
        }
    }

    @Override
    public void onHidden() {
        super.onHidden();
        this.activity.detachPlayer(this);
        localVideoPlayerView.setBackgroundResource(R.drawable.water_thumb);
        videoFullScreenButton.setVisibility(View.GONE);
        this.onStop();
    }

    @Override
    void onEnter() {
        super.onEnter();
        updateFoxyBubble();
    }

    @Override
    void onExit() {
        // The video is paused before the base exit handling runs.
        onStop();
        super.onExit();
    }

    public void updateFoxyBubble() {
        if (this.ready) {
            Log.v(logTag, "Video started.");
            localVideoPauseIcon.setVisibility(View.GONE);
            localVideoPlayerView.start();
        }
    }

    @Override
    public void onStart() {
        updateFoxyBubble();
    }

    @Override
    public void onStop() {
        Log.v(logTag, "Video paused.");
        localVideoPauseIcon.setVisibility(View.VISIBLE);
        localVideoPlayerView.pause();
    }

    @Override
    public void onSelect(ContentCallback.Token contentItem) {
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
    }

    @Override
    public void onProgress(int progress) {
        // The progress value goes straight to VideoView.seekTo, which takes a position in
        // milliseconds.
        this.localVideoPlayerView.seekTo(progress);
    }

    @OnClick({R.id.video_full_screen_button, R.id.title_text})
    void setVideoFullScreen() {
        if (this.ready) {
            // The current playback position is passed along so the full-screen player can continue
            // from it; when the intent is null, nothing is started.
            Intent videoFullScreen = VideoFullScreenActivity.createIntent(activity, card.getUrl(), localVideoPlayerView.getCurrentPosition());
            if (videoFullScreen != null) {
                activity.startActivityForResult(videoFullScreen, 1991);
            }
        }
    }

    @OnClick(R.id.card_image)
    void videoPause() {
        // Tapping the card image toggles between pausing and resuming; resuming still requires the
        // ready flag.
        if (localVideoPlayerView.isPlaying()) {
            onStop();
        } else {
            updateFoxyBubble();
        }
    }
}
