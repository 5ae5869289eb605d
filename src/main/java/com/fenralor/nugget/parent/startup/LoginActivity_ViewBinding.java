/*
 * Connects the login layout's progress bar and sign-in view to the activity's fields and routes
 * sign-in clicks to onSignClick. unbind reverses all of it.
 */
package com.fenralor.nugget.parent.startup;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenralor.nugget.R;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {

  protected T target;
  private View signInButton;
  @UiThread
  public LoginActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.loginProgressBar = Utils.findRequiredViewAsType(source, R.id.login_progress_bar, "field 'loginProgressBar'", ProgressBar.class);

    target.googleSignIn = Utils.findRequiredView(source, R.id.login_with_google, "field 'googleSignIn' and method 'onSignClick'");
    signInButton = target.googleSignIn;
    // The debouncing listener drops rapid repeat clicks, so one burst of taps triggers onSignClick
    // once.
    signInButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
          target.onSignClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind returns here, because target is nulled at the end of the first.
    if (target == null) {
      return;
    }
    target.loginProgressBar = null;
    target.googleSignIn = null;
    signInButton.setOnClickListener(null);
    signInButton = null;
    target = null;
  }
}
