/*
 * Adds the game button binding on top of the base bindings, and sends clicks on both the card
 * image and the title to playGame. unbind runs the base unbind first, then clears this level's
 * field and listeners.
 */
package com.fenralor.nugget.kid.common.fullcardstream.recyclerview;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenralor.nugget.R;

public class GameCardViewHolder_ViewBinding<T extends GameCardViewHolder> extends FullCardViewHolder_ViewBinding<T> {
  /**
   * Kept separately because the base unbind nulls its own copy of the target.
   */
  private T target;

  private View cardImageView;

  private View titleTextView;

  @UiThread
  public GameCardViewHolder_ViewBinding(final T target, View source) {
    super(target, source);
    this.target = target;

    target.gameButton = Utils.findRequiredViewAsType(source, R.id.game_button, "field 'gameButton'", ImageView.class);
    // card_image is also bound by the base as imageViewIcon. Here it only gets its click listener.
    cardImageView = Utils.findRequiredView(source, R.id.card_image, "method 'playGame'");
    cardImageView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playGame();
      }
    });
    titleTextView = Utils.findRequiredView(source, R.id.title_text, "method 'playGame'");
    titleTextView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playGame();
      }
    });
  }

  @Override
  public void unbind() {
    // Captured before super.unbind clears the base target. A second unbind throws inside
    // super.unbind before reaching the lines below.
    T target = this.target;
    super.unbind();
    this.target = null;

    target.gameButton = null;

    cardImageView.setOnClickListener(null);
    cardImageView = null;
    titleTextView.setOnClickListener(null);
    titleTextView = null;
  }
}
