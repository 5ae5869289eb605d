/*
 * Binds ProfileSelectionFragment's annotated fields and click methods to the views of the layout
 * that onCreateView inflates and passes to ButterKnife.bind. Each view is looked up as required by
 * id, and five views get debounced click listeners that call the fragment's handler methods.
 * unbind reverses the work: it nulls the fragment's fields, detaches the listeners and clears
 * target, so a second unbind throws IllegalStateException.
 */
package com.fenralor.nugget.kid.startup;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenralor.nugget.R;

public class ProfileSelectionFragment_ViewBinding<T extends ProfileSelectionFragment> implements Unbinder {
  protected T target;

  /**
   * Keeps each clickable view so that unbind can detach its listener after the fragment's own
   * fields are nulled.
   */
  private View googleSignInView;

  private View anonymousSignInView;

  private View girlIconContainerView;

  private View signedInContinueView;

  private View boyIconContainerView;

  @UiThread
  public ProfileSelectionFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup is required and typed; the quoted text names the field in the error raised when
    // the view is missing.
    target.editDate = Utils.findRequiredViewAsType(source, R.id.edit_date, "field 'editDate'", EditText.class);
    target.dateFormat = Utils.findRequiredViewAsType(source, R.id.date_format, "field 'dateFormat'", TextView.class);
    target.selectedAgeView = Utils.findRequiredViewAsType(source, R.id.selected_number, "field 'selectedAgeView'", TextView.class);
    // One view serves both as the googleSignIn field and as the trigger for signInWithGoogle.
    view = Utils.findRequiredView(source, R.id.google_signin, "field 'googleSignIn' and method 'signInWithGoogle'");
    target.googleSignIn = view;
    googleSignInView = view;
    // DebouncingOnClickListener lets quick repeat taps through only once, so one tap starts one
    // sign-in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signInWithGoogle();
      }
    });
    view = Utils.findRequiredView(source, R.id.anonymous_signin, "field 'anonymousSignIn' and method 'signInAnonymous'");
    target.anonymousSignIn = view;
    anonymousSignInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signInAnonymous();
      }
    });
    view = Utils.findRequiredView(source, R.id.signedIn_continue, "field 'signedInContinue' and method 'continueFromAgeSelection'");
    // The raw view is cast because the signedInContinue field is declared as a Button.
    target.signedInContinue = Utils.castView(view, R.id.signedIn_continue, "field 'signedInContinue'", Button.class);
    signedInContinueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.continueFromAgeSelection();
      }
    });
    target.signInButtonLayout = Utils.findRequiredViewAsType(source, R.id.signin_button_layout, "field 'signInButtonLayout'", LinearLayout.class);
    target.loginProgressBar = Utils.findRequiredViewAsType(source, R.id.login_progress_bar, "field 'loginProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.girl_icon_container, "field 'girlIconContainer' and method 'selectGirlProfile'");
    target.girlIconContainer = Utils.castView(view, R.id.girl_icon_container, "field 'girlIconContainer'", LinearLayout.class);
    girlIconContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked view so that the fragment can set its alpha and store it as
        // selectedIcon.
        target.selectGirlProfile(p0);
      }
    });
    // The boy container has no field, only a click binding; the fragment sees it only through the
    // handler's parameter.
    view = Utils.findRequiredView(source, R.id.boy_icon_container, "method 'selectBoyProfile'");
    boyIconContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectBoyProfile(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A cleared target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.editDate = null;
    target.dateFormat = null;
    target.selectedAgeView = null;
    target.googleSignIn = null;
    target.anonymousSignIn = null;
    target.signedInContinue = null;
    target.signInButtonLayout = null;
    target.loginProgressBar = null;
    target.girlIconContainer = null;

    // Detaching the listeners stops the views from keeping a reference to the fragment after
    // unbinding.
    googleSignInView.setOnClickListener(null);
    googleSignInView = null;
    anonymousSignInView.setOnClickListener(null);
    anonymousSignInView = null;
    signedInContinueView.setOnClickListener(null);
    signedInContinueView = null;
    girlIconContainerView.setOnClickListener(null);
    girlIconContainerView = null;
    boyIconContainerView.setOnClickListener(null);
    boyIconContainerView = null;

    this.target = null;
  }
}
