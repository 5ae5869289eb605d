/*
 * Wires a QuestNotificationFragment to its layout. The constructor fills the picture and text
 * fields and attaches two click listeners: one on the notification layout for onClickChoice and
 * one on the cross button for onClickCross. unbind reverses this. The two clickable views are kept
 * here rather than on the fragment, so that unbind can detach their listeners.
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

public class QuestNotificationFragment_ViewBinding<T extends QuestNotificationFragment> implements Unbinder {
  protected T target;

  private View notificationLayoutView;

  private View crossButtonView;

  @UiThread
  public QuestNotificationFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.notificationPic = Utils.findRequiredViewAsType(source, R.id.notification_pic_holder, "field 'notificationPic'", ImageView.class);
    target.notificationTextView = Utils.findRequiredViewAsType(source, R.id.notification_text_holder, "field 'notificationTextView'", TextView.class);
    // The layout has no fragment field; only its click is bound.
    view = Utils.findRequiredView(source, R.id.notification_layout, "method 'onClickChoice'");
    notificationLayoutView = view;
    notificationLayoutView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickChoice();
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
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.notificationPic = null;
    target.notificationTextView = null;

    // Listeners are detached so the views no longer call into the fragment.
    notificationLayoutView.setOnClickListener(null);
    notificationLayoutView = null;
    crossButtonView.setOnClickListener(null);
    crossButtonView = null;

    this.target = null;
  }
}
