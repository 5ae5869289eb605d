/*
 * Connects a MultipleChoiceFragment to its inflated layout for ButterKnife. The constructor looks
 * up each view by id, stores it in the fragment's fields and attaches click listeners; unbind
 * undoes all of that. The eight choice views, an image and a text for each of four choices, all
 * route clicks to onClickChoice with the tapped view, and the cross button routes to onClickCross.
 * Views that carry a listener are also kept in this object's own fields, because unbind still
 * needs them to remove the listeners after the fragment's fields are nulled.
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

public class MultipleChoiceFragment_ViewBinding<T extends MultipleChoiceFragment> implements Unbinder {
  /**
   * The bound fragment. The constructor sets it and unbind clears it, using null to detect a
   * second call.
   */
  protected T target;

  /**
   * Each listener-carrying view is held here as well as on the fragment, and unbind removes the
   * listener through this copy.
   */
  private View choice1ImageView;

  private View choice1TextClickView;

  private View choice2ImageView;

  private View choice2TextClickView;

  private View choice3ImageView;

  private View choice3TextClickView;

  private View choice4ImageView;

  private View choice4TextClickView;

  /**
   * The cross button has no field on the fragment, so this is its only reference.
   */
  private View crossButtonView;

  @UiThread
  public MultipleChoiceFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each lookup that needs both a fragment field and a listener.
    View view;
    target.questMainPic = Utils.findRequiredViewAsType(source, R.id.quest_main_pic, "field 'questMainPic'", ImageView.class);
    target.questTitleTextView = Utils.findRequiredViewAsType(source, R.id.quest_title_holder, "field 'questTitleTextView'", TextView.class);
    // The same view object becomes choice1Image on the fragment and choice1ImageView here.
    view = Utils.findRequiredView(source, R.id.choice_1_image, "field 'choice1Image' and method 'onClickChoice'");
    target.choice1Image = Utils.castView(view, R.id.choice_1_image, "field 'choice1Image'", ImageView.class);
    choice1ImageView = view;
    // ButterKnife's debouncing listener ignores further clicks until the current one has been
    // processed on the main thread, so a quick double tap reports a single choice.
    choice1ImageView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The tapped view is passed on so the fragment can read its tag.
        target.onClickChoice(v);
      }
    });
    // Text views are click targets too, bound to the same handler as the images.
    view = Utils.findRequiredView(source, R.id.choice_1_text, "field 'choice1TextView' and method 'onClickChoice'");
    target.choice1TextView = Utils.castView(view, R.id.choice_1_text, "field 'choice1TextView'", TextView.class);
    choice1TextClickView = view;
    choice1TextClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickChoice(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.choice_2_image, "field 'choice2Image' and method 'onClickChoice'");
    target.choice2Image = Utils.castView(view, R.id.choice_2_image, "field 'choice2Image'", ImageView.class);
    choice2ImageView = view;
    choice2ImageView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickChoice(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.choice_2_text, "field 'choice2TextView' and method 'onClickChoice'");
    target.choice2TextView = Utils.castView(view, R.id.choice_2_text, "field 'choice2TextView'", TextView.class);
    choice2TextClickView = view;
    choice2TextClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickChoice(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.choice_3_image, "field 'choice3Image' and method 'onClickChoice'");
    target.choice3Image = Utils.castView(view, R.id.choice_3_image, "field 'choice3Image'", ImageView.class);
    choice3ImageView = view;
    choice3ImageView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickChoice(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.choice_3_text, "field 'choice3TextView' and method 'onClickChoice'");
    target.choice3TextView = Utils.castView(view, R.id.choice_3_text, "field 'choice3TextView'", TextView.class);
    choice3TextClickView = view;
    choice3TextClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickChoice(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.choice_4_image, "field 'choice4Image' and method 'onClickChoice'");
    target.choice4Image = Utils.castView(view, R.id.choice_4_image, "field 'choice4Image'", ImageView.class);
    choice4ImageView = view;
    choice4ImageView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickChoice(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.choice_4_text, "field 'choice4TextView' and method 'onClickChoice'");
    target.choice4TextView = Utils.castView(view, R.id.choice_4_text, "field 'choice4TextView'", TextView.class);
    choice4TextClickView = view;
    choice4TextClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickChoice(v);
      }
    });
    // The hint view only gets a field and no listener.
    target.questHintTextView = Utils.findRequiredViewAsType(source, R.id.quest_hint, "field 'questHintTextView'", TextView.class);
    // Bound for its click alone; the description names only the method.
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
    // A second call throws, because target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Dropping the fragment's view fields lets the view tree be released while the fragment object
    // lives on.
    target.questMainPic = null;
    target.questTitleTextView = null;
    target.choice1Image = null;
    target.choice1TextView = null;
    target.choice2Image = null;
    target.choice2TextView = null;
    target.choice3Image = null;
    target.choice3TextView = null;
    target.choice4Image = null;
    target.choice4TextView = null;
    target.questHintTextView = null;

    // Each listener is removed before its reference is dropped, so the views stop calling into the
    // fragment.
    choice1ImageView.setOnClickListener(null);
    choice1ImageView = null;
    choice1TextClickView.setOnClickListener(null);
    choice1TextClickView = null;
    choice2ImageView.setOnClickListener(null);
    choice2ImageView = null;
    choice2TextClickView.setOnClickListener(null);
    choice2TextClickView = null;
    choice3ImageView.setOnClickListener(null);
    choice3ImageView = null;
    choice3TextClickView.setOnClickListener(null);
    choice3TextClickView = null;
    choice4ImageView.setOnClickListener(null);
    choice4ImageView = null;
    choice4TextClickView.setOnClickListener(null);
    choice4TextClickView = null;
    crossButtonView.setOnClickListener(null);
    crossButtonView = null;

    // Cleared last; from here on this binding counts as spent.
    this.target = null;
  }
}
