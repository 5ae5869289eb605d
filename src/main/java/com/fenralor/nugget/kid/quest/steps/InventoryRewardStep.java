/*
 * Reward step that tells the user an item was added and moves on when the notice is dismissed.
 * createFragment builds the message from the data's item count and passes this step as the
 * DismissListener, and onDismiss shows nextStep through the navigator. onComplete only asks the
 * StreamController to play the box animation for the inventory id.
 */
package com.fenralor.nugget.kid.quest.steps;

import android.app.Fragment;

import com.fenralor.nugget.kid.base.stream.StreamController;
import com.fenralor.nugget.kid.quest.QuestNavigator;
import com.fenralor.nugget.kid.quest.fragments.QuestNotificationFragment;
import com.fenralor.nugget.model.RewardInventoryStep;
import com.fenralor.nugget.model.Step;

import java.util.HashMap;

public class InventoryRewardStep extends QuestStep implements DismissListener {
    private RewardInventoryStep data;
    private QuestStep nextStep;

    @Override
    public void initialize(HashMap<String, QuestStep> map, Step data, QuestNavigator qHost, StreamController sHost) {
        super.initialize(map,data, qHost, sHost);

        this.data = (RewardInventoryStep) data;
        nextStep = map.get(this.data.getNextStep());
    }

    @Override
    public Fragment createFragment() {
        StringBuilder sb = new StringBuilder();
        // With getInventoryNum() of 2 the text reads "Congrats! You received 2 new item for your
        // Collection. Yay!!". The wording is fixed English, not a string resource.
        sb.append("Congrats! You received ")
                .append(data.getInventoryNum())
                .append(" new item for your Collection. Yay!!");


        return QuestNotificationFragment.newInstance(data.getInventoryId(), sb.toString(),this);
    }

    @Override
    public void onComplete() {
        session.playBoxAnimation(data.getInventoryId());
    }

    @Override
    public void onExit() {

    }


    @Override
    public void onDismiss() {
        controller.showScreen(nextStep);
    }
}
