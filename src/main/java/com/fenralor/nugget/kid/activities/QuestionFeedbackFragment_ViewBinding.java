/*
 * Binds the feedback fragment's question container and wires the send and close buttons, through
 * debouncing listeners, to sendFeedbackQuestionResponse and closeFeedbackQuestionFragment. All
 * three ids are required, so a layout lacking any of them throws IllegalStateException at bind
 * time. The fragment binds only in landscape, so this runs only then. unbind nulls the field and
 * detaches both listeners, and a second call throws because target is already null.
 */
package com.fenralor.nugget.kid.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenralor.nugget.R;

public class QuestionFeedbackFragment_ViewBinding<T extends QuestionFeedbackFragment> implements Unbinder {
  protected T target;

  /**
   * The two button views have no fields on the fragment; they are held here only so unbind can
   * detach their listeners.
   */
  private View sendButtonView;

  private View closeButtonView;

  @UiThread
  public QuestionFeedbackFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.feedbackQuestionLinearLayout = Utils.findRequiredViewAsType(source, R.id.feedback_question_linear_layout, "field 'feedbackQuestionLinearLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.question_feedback_send_button, "method 'sendFeedbackQuestionResponse'");
    sendButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendFeedbackQuestionResponse();
      }
    });
    view = Utils.findRequiredView(source, R.id.question_feedback_close_button, "method 'closeFeedbackQuestionFragment'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeFeedbackQuestionFragment();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.feedbackQuestionLinearLayout = null;

    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;

    this.target = null;
  }
}
