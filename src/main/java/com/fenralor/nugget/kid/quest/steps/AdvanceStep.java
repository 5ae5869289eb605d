/*
 * Quest step with no screen of its own that, when completed, asks the navigator to show the step
 * named by its StartStep data. The successor is looked up once in initialize, so a step added to
 * the map later is not seen and nextStep stays null.
 */
package com.fenralor.nugget.kid.quest.steps;

import android.app.Fragment;

import com.fenralor.nugget.kid.base.stream.StreamController;
import com.fenralor.nugget.kid.quest.QuestNavigator;
import com.fenralor.nugget.model.StartStep;
import com.fenralor.nugget.model.Step;

import java.util.HashMap;

public class AdvanceStep extends QuestStep {

    private StartStep data;
    private QuestStep nextStep;

    @Override
    public void initialize(HashMap<String, QuestStep> map, Step data, QuestNavigator qHost, StreamController sHost) {
        super.initialize(map, data, qHost, sHost);

        // The cast throws ClassCastException unless the step data is a StartStep.
        this.data = (StartStep) data;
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
