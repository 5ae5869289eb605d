/*
 * Adds the GIF button and progress bar bindings on top of the base bindings, and sends clicks on
 * both the card image and the title to showImage. Both lookups are required, so a layout without
 * the GIF footer makes the constructor throw. Unbinding is left entirely to the base class.
 */
package com.fenralor.nugget.kid.common.fullcardstream.recyclerview;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenralor.nugget.R;

public class GifCardViewHolder_ViewBinding<T extends GifCardViewHolder> extends FullCardViewHolder_ViewBinding<T> {
  /**
   * Holds the clickable views whose listeners call showImage on the target.
   */
  private View cardImageView;

  private View titleTextView;

  @UiThread
  public GifCardViewHolder_ViewBinding(final T target, View source) {
    super(target, source);

    target.gifButton = Utils.findRequiredViewAsType(source, R.id.gif_button, "field 'gifButton'", ImageView.class);
    target.gifProgressBar = Utils.findRequiredViewAsType(source, R.id.gif_progress_bar, "field 'gifProgressBar'", ProgressBar.class);
    // card_image is already bound by the base as imageViewIcon. Here it only gets its click
    // listener.
    cardImageView = Utils.findRequiredView(source, R.id.card_image, "method 'showImage'");
    cardImageView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showImage();
      }
    });
    // Title taps lead to the same showImage call as image taps.
    titleTextView = Utils.findRequiredView(source, R.id.title_text, "method 'showImage'");
    titleTextView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showImage();
      }
    });
  }
}
