/*
 * Screenless quest step driven by DelayStep data that, when completed, asks the navigator to show
 * the step that data names. The successor is resolved from the map once, during initialize, so
 * that step must already be in the map by then.
 */
package com.fenralor.nugget.kid.quest.steps;

import android.app.Fragment;

import com.fenralor.nugget.kid.base.stream.StreamController;
import com.fenralor.nugget.kid.quest.QuestNavigator;
import com.fenralor.nugget.model.DelayStep;
import com.fenralor.nugget.model.Step;

import java.util.HashMap;

public class ForwardStep extends QuestStep{

    private DelayStep data;
    private QuestStep nextStep;

    @Override
    public void initialize(HashMap<String, QuestStep> map, Step data, QuestNavigator qHost, StreamController sHost) {
        super.initialize(map, data, qHost, sHost);

        // The cast throws ClassCastException unless the step data is a DelayStep.
        this.data = (DelayStep) data;
        nextStep = map.get(this.data.getNextStep());
    }

    @Override
    public Fragment createFragment() {
        return null;
    }

    @Override
    public void onComplete() {
        controller.showScreen(nextStep);
    }

    @Override
    public void onExit() {

    }
}
