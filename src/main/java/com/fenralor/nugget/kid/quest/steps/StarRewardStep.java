/*
 * Reward step that announces earned stars in QuestNotificationFragment and advances on dismissal.
 * onComplete does the awarding: it animates the score, saves the stars through FirebaseSaver and
 * plays the star animation. onDismiss only shows nextStep through the navigator.
 */
package com.fenralor.nugget.kid.quest.steps;

import android.app.Fragment;

import com.fenralor.nugget.kid.base.stream.StreamController;
import com.fenralor.nugget.kid.common.fullcardstream.cards.FirebaseSaver;
import com.fenralor.nugget.kid.quest.QuestNavigator;
import com.fenralor.nugget.kid.quest.fragments.QuestNotificationFragment;
import com.fenralor.nugget.model.RewardStarsStep;
import com.fenralor.nugget.model.Step;

import java.util.HashMap;

public class StarRewardStep extends QuestStep implements DismissListener {
    private RewardStarsStep data;
    private QuestStep nextStep;

    @Override
    public void initialize(HashMap<String, QuestStep> map, Step data, QuestNavigator qHost, StreamController sHost) {
        super.initialize(map,data, qHost, sHost);

        this.data = (RewardStarsStep) data;
        nextStep = map.get(this.data.getNextStep());
    }

    @Override
    public Fragment createFragment() {
        StringBuilder sb = new StringBuilder();
        // With getNumOfStar() of 3 the text reads "Congrats! You received 3 stars". It is fixed
        // English, not a string resource.
        sb.append("Congrats! You received ")
                .append(data.getNumOfStar())
                .append(" stars");


        // A fixed identifier is passed as the first argument in place of a value from the step
        // data.
        return QuestNotificationFragment.newInstance("starpop_5_ykjsm7", sb.toString(),this);
    }

    @Override
    public void onComplete() {
        // The same positive count goes to the on-screen score and to FirebaseSaver, so 3 stars
        // adds 3 to each.
        int stars = data.getNumOfStar();
        session.animateScore(stars);
        FirebaseSaver.saveStar(stars);
        session.playStarAnimation();
    }

    @Override
    public void onExit() {

    }


    @Override
    public void onDismiss() {
        controller.showScreen(nextStep);
    }
}
