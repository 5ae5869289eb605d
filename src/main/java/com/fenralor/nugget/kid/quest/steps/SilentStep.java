/*
 * Screenless step that reads NextStep data and resolves its successor from the map during
 * initialize. createFragment returns null, and onComplete and onExit have empty bodies.
 */
package com.fenralor.nugget.kid.quest.steps;

import android.app.Fragment;

import com.fenralor.nugget.kid.base.stream.StreamController;
import com.fenralor.nugget.kid.quest.QuestNavigator;
import com.fenralor.nugget.model.NextStep;
import com.fenralor.nugget.model.Step;

import java.util.HashMap;

public class SilentStep extends QuestStep {
    private NextStep step;
    private QuestStep nextStep;

    @Override
    public void initialize(HashMap<String, QuestStep> map, Step data, QuestNavigator qHost, StreamController sHost) {
        super.initialize(map,data, qHost, sHost);

        // The cast throws ClassCastException unless the step data is a NextStep.
        step = (NextStep) data;
        nextStep = map.get(step.getNextStep());
    }

    @Override
    public Fragment createFragment() {
        return null;
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onExit() {

    }
}
