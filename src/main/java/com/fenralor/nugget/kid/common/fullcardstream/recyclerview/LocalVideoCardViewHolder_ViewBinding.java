/*
 * Wires a LocalVideoCardViewHolder to its layout after the base binding has run. It looks up the
 * video view and the pause icon by id, failing if either is absent, and attaches debounced click
 * listeners. The full-screen button and the title text both call setVideoFullScreen, while the
 * card image calls videoPause.
 */
package com.fenralor.nugget.kid.common.fullcardstream.recyclerview;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.VideoView;

import com.fenralor.nugget.R;

public class LocalVideoCardViewHolder_ViewBinding<T extends LocalVideoCardViewHolder> extends FullCardViewHolder_ViewBinding<T> {
    private View videoFullScreenButtonView;
    private View titleTextView;
    private View cardImageView;

    @UiThread
    public LocalVideoCardViewHolder_ViewBinding(final T target, View source) {
        super(target, source);
        // The view must exist and be a VideoView, so a layout without it fails here at bind time
        // rather than at the first playback call.
        target.localVideoPlayerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.local_video_player_view, "field 'localVideoPlayerView'", VideoView.class);
        target.localVideoPauseIcon = butterknife.internal.Utils.findRequiredView(source, R.id.local_video_pause, "field 'localVideoPauseIcon'");
        View view;
        view = butterknife.internal.Utils.findRequiredView(source, R.id.video_full_screen_button, "method 'setVideoFullScreen'");
        videoFullScreenButtonView = view;
        // The debouncing listener ignores a rapid repeat tap, so a double tap starts only one
        // full-screen activity.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.setVideoFullScreen();
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.title_text, "method 'setVideoFullScreen'");
        titleTextView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.setVideoFullScreen();
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.card_image, "method 'videoPause'");
        cardImageView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.videoPause();
            }
        });
    }
}
