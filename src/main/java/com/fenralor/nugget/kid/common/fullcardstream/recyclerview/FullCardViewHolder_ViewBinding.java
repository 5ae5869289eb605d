/*
 * Connects a FullCardViewHolder's fields to views found under the card root, and sends clicks on
 * the optional unsafe and mismatch buttons to confirmDelete and mismatchItem. The four required
 * lookups throw if their view is missing, while the two buttons may be absent. unbind reverses
 * every assignment and listener, and can run only once.
 */
package com.fenralor.nugget.kid.common.fullcardstream.recyclerview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenralor.nugget.R;

public class FullCardViewHolder_ViewBinding<T extends FullCardViewHolder> implements Unbinder {
  /**
   * Non-null from construction until unbind. A second unbind finds it null and throws.
   */
  protected T target;

  /**
   * Kept only when the button exists, so unbind knows whether a listener must be detached.
   */
  private View unsafeButtonView;

  private View mismatchButtonView;

  @UiThread
  public FullCardViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.imageViewIcon = Utils.findRequiredViewAsType(source, R.id.card_image, "field 'imageViewIcon'", ImageView.class);
    target.extraInfoChannelName = Utils.findRequiredViewAsType(source, R.id.extra_info_channel_name, "field 'extraInfoChannelName'", TextView.class);
    target.foxyBubbleImageHolder = Utils.findRequiredViewAsType(source, R.id.foxy_bubble_image_holder, "field 'foxyBubbleImageHolder'", ImageView.class);
    target.videoFullScreenButton = Utils.findRequiredViewAsType(source, R.id.video_full_screen_button, "field 'videoFullScreenButton'", ImageView.class);
    // castView passes a missing view through as null, so the field becomes null and no listener is
    // attached.
    view = source.findViewById(R.id.unsafe_button);
    target.unsafeButton = Utils.castView(view, R.id.unsafe_button, "field 'unsafeButton'", Button.class);
    if (view != null) {
      unsafeButtonView = view;
      // The debouncing listener ignores further clicks until its posted reset runs on the main
      // thread, so a quick double tap opens one dialog.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.confirmDelete();
        }
      });
    }
    view = source.findViewById(R.id.mismatch_button);
    target.mismatchButton = Utils.castView(view, R.id.mismatch_button, "field 'mismatchButton'", Button.class);
    if (view != null) {
      mismatchButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.mismatchItem();
        }
      });
    }
  }

  /**
   * Call it once only: the fields are nulled, the listeners detached, and target cleared last.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageViewIcon = null;
    target.extraInfoChannelName = null;
    target.foxyBubbleImageHolder = null;
    target.videoFullScreenButton = null;
    target.unsafeButton = null;
    target.mismatchButton = null;

    // The null checks match the optional lookups in the constructor.
    if (unsafeButtonView != null) {
      unsafeButtonView.setOnClickListener(null);
      unsafeButtonView = null;
    }
    if (mismatchButtonView != null) {
      mismatchButtonView.setOnClickListener(null);
      mismatchButtonView = null;
    }

    this.target = null;
  }
}
