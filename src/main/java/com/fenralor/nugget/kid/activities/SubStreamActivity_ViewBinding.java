/*
 * Binds the substream screen's views on top of the base activity binding, which super binds first.
 * The not-connected message becomes a field. The go-online message becomes a field whose tap calls
 * goToPreviousActivity, and the inventory and back buttons are wired for clicks only. Every lookup
 * is required, so a layout lacking any of these ids throws IllegalStateException at bind time.
 * Clicks go through debouncing listeners, so quick repeated taps call the activity once.
 */
package com.fenralor.nugget.kid.activities;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenralor.nugget.R;
import com.fenralor.nugget.kid.base.BaseActivity_ViewBinding;

public class SubStreamActivity_ViewBinding<T extends SubStreamActivity> extends BaseActivity_ViewBinding<T> {
    private View goOnlineMessageView;

    private View inventoryButtonView;

    private View backButtonView;

    @UiThread
    public SubStreamActivity_ViewBinding(final T target, View source) {
        super(target, source);

        View view;
        target.notConnectedMessage = Utils.findRequiredViewAsType(source, R.id.not_connected_message, "field 'notConnectedMessage'", TextView.class);
        // The go-online message and the back button both call goToPreviousActivity, so either one
        // leaves this screen.
        view = Utils.findRequiredView(source, R.id.go_online_message, "field 'goOnlineMessage' and method 'goToPreviousActivity'");
        target.goOnlineMessage = Utils.castView(view, R.id.go_online_message, "field 'goOnlineMessage'", TextView.class);
        goOnlineMessageView = view;
        goOnlineMessageView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goToPreviousActivity();
            }
        });
        // The inventory button has no field on this activity; only its click is wired, to
        // inventoryButtonClick.
        view = Utils.findRequiredView(source, R.id.inventory_lib_button, "method 'inventoryButtonClick'");
        inventoryButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.inventoryButtonClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.sub_stream_back_button, "method 'goToPreviousActivity'");
        backButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goToPreviousActivity();
            }
        });
    }
}
