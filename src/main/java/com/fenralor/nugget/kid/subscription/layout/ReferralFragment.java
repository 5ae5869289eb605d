/*
 * Shows a referral screen that asks the user to share the app. onCreateView picks one of two
 * layouts from the weeks since install, fills in referral counts, optionally starts a reveal
 * animation driven by the fragment arguments, binds views and reports which banner was shown. The
 * same arguments decide how the screen closes: with them, onExitPressed runs a hide animation and
 * onAnimationFinished removes the fragment; without them, the exit button bounces and the fragment
 * is removed at once.
 */
package com.fenralor.nugget.kid.subscription.layout;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.kid.common.AnalyticsTracker;
import com.fenralor.nugget.helpers.AnimationHelper;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.common.ShareHelper;

public class ReferralFragment extends Fragment implements AnimationHelper.AnimationEndListener {

    /**
     * Built once when the class loads, so the app name is read from ShareHelper at that moment.
     */
    private static final String shareMessage = "Hey! Checkout the " + ShareHelper.getAppName() + " App. Get promo offer using my referral link!";
    public static final String TAG = ReferralFragment.class.getSimpleName();

    @BindView(R.id.exit_fragment)
    ImageView shareButton, exitBtn;

    /**
     * Holds getArguments() from onCreateView; non-null means the screen entered with a reveal and
     * leaves with one.
     */
    private Bundle fragmentArgs = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View referralView;
        String bannerType = "Free User UI";
        int weeksSinceInstall = AppManager.getInstance().getUserSession().getWeeksSinceInstall();
        // For example, 3 weeks since install selects the weeks layout, shows "3" as free weeks and
        // tracks "Free Invite UI"; 0 or less keeps the plain layout and "Free User UI".
        if(weeksSinceInstall > 0){
            bannerType = "Free Invite UI";
            referralView = inflater.inflate(R.layout.referral_weeks_layout, container, false);
            TextView installCount = referralView.findViewById(R.id.installs_num);
            TextView subscribeCount = referralView.findViewById(R.id.subscription_num);

            TextView freeWeekNum = referralView.findViewById(R.id.free_weeks_num);
            freeWeekNum.setText(String.valueOf(weeksSinceInstall));
            installCount.setText(String.valueOf(Prefs.getReferralInstallTs()));
            subscribeCount.setText(String.valueOf(Prefs.getReferralSubscribeTs()));
        } else{
            referralView = inflater.inflate(R.layout.referral_layout, container, false);
        }
        fragmentArgs = getArguments();
        if(fragmentArgs != null){
            AnimationHelper.revealOnLayout(referralView, fragmentArgs, ContextCompat.getColor(getActivity(), R.color.referral_anim_color), 0);
        }
        // Runs after the layout choice, so both layouts must hold the ids the binding requires, or
        // the bind throws.
        ButterKnife.bind(this, referralView);
        AnalyticsTracker tracker = AppManager.getInstance().getAnalyticsTracker();
        tracker.trackPurchase(bannerType);
        return referralView;
    }

    @OnClick
    public void onShareButtonClick(){
        AnimationHelper.bounceShort(getActivity(), shareButton);
        ShareHelper.invite(getActivity(), shareMessage, null);
    }

    @OnClick
    public void onExitPressed(){
        if(fragmentArgs != null) animateExit();
        else {
            AnimationHelper.bounceShort(getActivity(), exitBtn);
            ContentHelper.removeFragment(ReferralFragment.this, getActivity());
        }
    }

    public void animateExit(){
        // Passes this as the end listener, so removal happens in onAnimationFinished once the hide
        // animation completes, not here.
        AnimationHelper.hideWithReveal(getView(), fragmentArgs, this, 0, ContextCompat.getColor(getActivity(), R.color.anim_color));
    }

    @Override
    public void onAnimationFinished() {
        ContentHelper.removeFragment(ReferralFragment.this, getActivity());
    }
}
