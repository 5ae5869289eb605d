/*
 * Binds the feedback fragment's text field and question label into the target's fields, and wires
 * the send and close buttons to its sendFeedback and closeTextFeedbackFragment methods. unbind
 * undoes each step: it clears the fields, detaches the listeners and drops the target. It can run
 * only once, because a second call finds the target null and throws.
 */
package com.fenralor.nugget.kid.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenralor.nugget.R;

public class TextFeedbackFragment_ViewBinding<T extends TextFeedbackFragment> implements Unbinder {
  /**
   * Held until unbind so that the method can clear the fragment's fields. A null value marks the
   * bindings as already cleared.
   */
  protected T target;

  /**
   * Kept only so unbind can detach the click listener. The fragment has no field for this button.
   */
  private View sendButtonView;

  private View closeButtonView;

  @UiThread
  public TextFeedbackFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The required lookups fail at once when the id is missing from the layout, instead of leaving
    // the field null.
    target.feedbackContent = Utils.findRequiredViewAsType(source, R.id.feedback_content, "field 'feedbackContent'", EditText.class);
    target.textFeedbackFragmentQuestion = Utils.findRequiredViewAsType(source, R.id.text_feedback_fragment_question, "field 'textFeedbackFragmentQuestion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.text_feedback_send_button, "method 'sendFeedback'");
    sendButtonView = view;
    // The debouncing listener collapses rapid repeated taps, so one burst of taps sends the
    // feedback once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_feedback_close_button, "method 'closeTextFeedbackFragment'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeTextFeedbackFragment();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here, before it can dereference the view references that the
    // first call nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.feedbackContent = null;
    target.textFeedbackFragmentQuestion = null;

    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;

    this.target = null;
  }
}
