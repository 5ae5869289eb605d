/*
 * Binds the category menu's views to fields of a CategoryMenu target and wires their click
 * handlers, in the ButterKnife view-binding style. The constructor looks up each required view by
 * resource id in the source view, casts it to ImageView or TextView and stores it on the target.
 * For clickable views it also keeps its own reference and attaches a debouncing listener that
 * calls the matching target method. unbind reverses this: it clears the target's fields, detaches
 * every listener it attached and drops its references, so the binding must not be used again
 * afterwards.
 */
package com.fenralor.nugget.kid.rhymes;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.fenralor.nugget.R;

public class CategoryMenu_ViewBinding<T extends CategoryMenu> implements Unbinder {
    /**
     * The CategoryMenu whose fields are filled; it stays referenced until unbind.
     */
    protected T target;

    /**
     * Each view field below keeps a clicked view so unbind can remove its listener after the
     * target's field is cleared.
     */
    private View viewBackButton;

    private View viewAppExitButton;

    private View viewAppMenuButton;

    private View viewLearnByTopicButton;

    private View viewPaymentFullScreenBg;

    private View viewCatMenuSubscribeNow;

    private View viewTrialAndFreeImage;

    private View viewLeftArrow;

    private View viewRightArrow;

    @UiThread
    public CategoryMenu_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Each clickable view follows the same four steps: find it, cast it and assign it to the
        // target, remember it here, then attach the listener.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.back_button, "field 'backButton' and method 'goBack'");
        target.backButton = butterknife.internal.Utils.castView(view, R.id.back_button, "field 'backButton'", ImageView.class);
        viewBackButton = view;
        // DebouncingOnClickListener suppresses clicks that follow another one in quick succession,
        // so a rapid double tap calls goBack once.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goBack();
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.app_exit_button, "field 'appExitButton' and method 'confirmAppExit'");
        target.appExitButton = butterknife.internal.Utils.castView(view, R.id.app_exit_button, "field 'appExitButton'", ImageView.class);
        viewAppExitButton = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.confirmAppExit();
            }
        });
        // The logo and main banner get no click handler, so no view reference is kept for them and
        // unbind only nulls the target fields.
        target.logoBanner = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.category_main_logo, "field 'logoBanner'", ImageView.class);
        target.mainBanner = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.category_main_banner, "field 'mainBanner'", ImageView.class);
        view = butterknife.internal.Utils.findRequiredView(source, R.id.app_menu_button, "field 'appMenuButton' and method 'toggleNavDrawer'");
        target.appMenuButton = butterknife.internal.Utils.castView(view, R.id.app_menu_button, "field 'appMenuButton'", ImageView.class);
        viewAppMenuButton = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toggleNavDrawer();
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.learn_by_topic_button, "field 'learnByTopicButton' and method 'onClickLearnByTopicButton'");
        target.learnByTopicButton = butterknife.internal.Utils.castView(view, R.id.learn_by_topic_button, "field 'learnByTopicButton'", ImageView.class);
        viewLearnByTopicButton = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLearnByTopicButton();
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.main_payment_fullscreen_bg, "field 'paymentFullScreenBg' and method 'onClickPaymentFullBg'");
        target.paymentFullScreenBg = butterknife.internal.Utils.castView(view, R.id.main_payment_fullscreen_bg, "field 'paymentFullScreenBg'", ImageView.class);
        viewPaymentFullScreenBg = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickPaymentFullBg();
            }
        });
        // The only binding cast to TextView; the layout element must be a TextView or castView
        // fails.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.cat_menu_subscribe_now, "field 'catMenuSubscribeNow' and method 'subscribeNow'");
        target.catMenuSubscribeNow = butterknife.internal.Utils.castView(view, R.id.cat_menu_subscribe_now, "field 'catMenuSubscribeNow'", TextView.class);
        viewCatMenuSubscribeNow = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.subscribeNow();
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.trial_and_free_imgview, "field 'trialAndFreeImageView' and method 'onTrialImageClick'");
        target.trialAndFreeImageView = butterknife.internal.Utils.castView(view, R.id.trial_and_free_imgview, "field 'trialAndFreeImageView'", ImageView.class);
        viewTrialAndFreeImage = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTrialImageClick();
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.category_menu_left_arrow, "field 'leftArrow' and method 'scrollListLeft'");
        target.leftArrow = butterknife.internal.Utils.castView(view, R.id.category_menu_left_arrow, "field 'leftArrow'", ImageView.class);
        viewLeftArrow = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.scrollListLeft();
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.category_menu_right_arrow, "field 'rightArrow' and method 'scrollListRight'");
        target.rightArrow = butterknife.internal.Utils.castView(view, R.id.category_menu_right_arrow, "field 'rightArrow'", ImageView.class);
        viewRightArrow = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.scrollListRight();
            }
        });
    }

    @Override
    public void unbind() {
        // Returns early once unbound, because target is set to null at the end of the first call.
        if (target == null) {
            return;
        }
        // Nulls the target's view fields so the target holds no views after unbinding.
        target.backButton = null;
        target.appExitButton = null;
        target.logoBanner = null;
        target.mainBanner = null;
        target.appMenuButton = null;
        target.learnByTopicButton = null;
        target.paymentFullScreenBg = null;
        target.catMenuSubscribeNow = null;
        target.trialAndFreeImageView = null;
        target.leftArrow = null;
        target.rightArrow = null;

        // Listeners are removed before the references are dropped, because each anonymous listener
        // holds the target, and a view that outlives the binding would otherwise keep calling into
        // it.
        viewBackButton.setOnClickListener(null);
        viewBackButton = null;
        viewAppExitButton.setOnClickListener(null);
        viewAppExitButton = null;
        viewAppMenuButton.setOnClickListener(null);
        viewAppMenuButton = null;
        viewLearnByTopicButton.setOnClickListener(null);
        viewLearnByTopicButton = null;
        viewPaymentFullScreenBg.setOnClickListener(null);
        viewPaymentFullScreenBg = null;
        viewCatMenuSubscribeNow.setOnClickListener(null);
        viewCatMenuSubscribeNow = null;
        viewTrialAndFreeImage.setOnClickListener(null);
        viewTrialAndFreeImage = null;
        viewLeftArrow.setOnClickListener(null);
        viewLeftArrow = null;
        viewRightArrow.setOnClickListener(null);
        viewRightArrow = null;

        // Set last so the early-return check above treats this binding as done.
        target = null;
    }
}
