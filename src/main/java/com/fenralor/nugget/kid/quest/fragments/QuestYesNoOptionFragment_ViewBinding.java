/*
 * Attaches a QuestYesNoOptionFragment to its layout. The picture and text views go into the
 * fragment's fields. The correct, incorrect and cross buttons get click listeners that call
 * onClickCorrect, onClickIncorrect and onClickCross. Only the buttons are held here, since they
 * have no fragment fields and unbind needs them to detach the listeners; unbind clears everything
 * and may run once.
 */
package com.fenralor.nugget.kid.quest.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenralor.nugget.R;

public class QuestYesNoOptionFragment_ViewBinding<T extends QuestYesNoOptionFragment> implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the binding as cleared.
   */
  protected T target;

  private View correctButtonView;

  private View incorrectButtonView;

  private View crossButtonView;

  @UiThread
  public QuestYesNoOptionFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mainPic = Utils.findRequiredViewAsType(source, R.id.quest_two_option_main_pic, "field 'mainPic'", ImageView.class);
    target.mainTextView = Utils.findRequiredViewAsType(source, R.id.quest_two_option_main_text_view, "field 'mainTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.quest_two_option_correct_button, "method 'onClickCorrect'");
    correctButtonView = view;
    // Debounced: a rapid second tap is ignored until the first click has been processed, so one
    // tap yields one onResult call.
    correctButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCorrect();
      }
    });
    view = Utils.findRequiredView(source, R.id.quest_two_option_incorrect_button, "method 'onClickIncorrect'");
    incorrectButtonView = view;
    incorrectButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickIncorrect();
      }
    });
    view = Utils.findRequiredView(source, R.id.quest_cross_button, "method 'onClickCross'");
    crossButtonView = view;
    crossButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCross();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second call, since target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mainPic = null;
    target.mainTextView = null;

    // Removing the listeners stops the buttons calling into a fragment whose view fields were just
    // cleared.
    correctButtonView.setOnClickListener(null);
    correctButtonView = null;
    incorrectButtonView.setOnClickListener(null);
    incorrectButtonView = null;
    crossButtonView.setOnClickListener(null);
    crossButtonView = null;

    this.target = null;
  }
}
