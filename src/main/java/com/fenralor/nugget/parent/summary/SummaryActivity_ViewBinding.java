/*
 * Connects SummaryActivity's annotated view fields and its feedback click handler to the inflated
 * layout, and undoes that on unbind. The constructor looks up each view by id, failing if one is
 * missing or of the wrong type, and assigns it to the matching activity field. It also routes
 * feedback button clicks through a debouncing listener to sendFeedBack. unbind reverses all of
 * this once, clearing the fields, detaching the listener and dropping the target.
 */
package com.fenralor.nugget.parent.summary;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenralor.nugget.R;

public class SummaryActivity_ViewBinding<T extends SummaryActivity> implements Unbinder {
    protected T target;

    /**
     * Kept so that unbind can detach the click listener, which holds a reference to the target.
     */
    private View feedbackButton;

    @UiThread
    public SummaryActivity_ViewBinding(T target, View source) {
        this.target = target;
        target.recyclerViewSummary = Utils.findRequiredViewAsType(source,
                R.id.recycler_view_summary, "field 'recyclerViewSummary'", RecyclerView.class);
        target.summaryToolbar = Utils.findRequiredViewAsType(source,
                R.id.summary_toolbar, "field 'summaryToolbar'", Toolbar.class);
        target.kidName = Utils.findRequiredViewAsType(source,
                R.id.kid_name_toolbar, "field 'kidName'", TextView.class);
        target.kidImage = Utils.findRequiredViewAsType(source,
                R.id.kid_image_toolbar, "field 'kidImage'", ImageView.class);
        target.infoParent = Utils.findRequiredViewAsType(source,
                R.id.info_parent, "field 'infoParent'", ImageView.class);
        target.summaryProgressBar = Utils.findRequiredViewAsType(source,
                R.id.summary_progress_bar, "field 'summaryProgressBar'", ProgressBar.class);
        target.noDataAvailable = Utils.findRequiredViewAsType(source,
                R.id.no_data_available, "field 'noDataAvailable'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.feedback_button, "method 'sendFeedBack'");
        feedbackButton = view;
        // The debouncing listener filters rapid repeat clicks before calling sendFeedBack.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sendFeedBack();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target is nulled at the end of unbind, so a second call throws instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.recyclerViewSummary = null;
        target.summaryToolbar = null;
        target.kidName = null;
        target.kidImage = null;
        target.infoParent = null;
        target.summaryProgressBar = null;
        target.noDataAvailable = null;

        feedbackButton.setOnClickListener(null);
        feedbackButton = null;

        this.target = null;
    }
}
