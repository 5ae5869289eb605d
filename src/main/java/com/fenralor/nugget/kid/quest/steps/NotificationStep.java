/*
 * Step that shows a picture and a text from its data in QuestNotificationFragment and advances
 * when the user dismisses it. The successor is resolved from the map once in initialize, and
 * onDismiss asks the navigator to show it.
 */
package com.fenralor.nugget.kid.quest.steps;

import android.app.Fragment;

import com.fenralor.nugget.kid.base.stream.StreamController;
import com.fenralor.nugget.kid.quest.QuestNavigator;
import com.fenralor.nugget.kid.quest.fragments.QuestNotificationFragment;
import com.fenralor.nugget.model.Step;

import java.util.HashMap;

public class NotificationStep extends QuestStep implements DismissListener {
    /**
     * Fully qualified because the model class has the same simple name as this class.
     */
    private com.fenralor.nugget.model.NotificationStep data;
    private QuestStep nextStep;

    @Override
    public void initialize(HashMap<String, QuestStep> map, Step data, QuestNavigator qHost, StreamController sHost) {
        super.initialize(map,data, qHost, sHost);

        this.data = (com.fenralor.nugget.model.NotificationStep) data;
        nextStep = map.get(this.data.getNextStep());
    }

    @Override
    public Fragment createFragment() {
        // Passing this step as the DismissListener is what lets onDismiss move the quest on.
        return QuestNotificationFragment.newInstance(data.getMainPicId(),data.getMainText(),this);
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onExit() {

    }


    @Override
    public void onDismiss() {
        controller.showScreen(nextStep);
    }
}
