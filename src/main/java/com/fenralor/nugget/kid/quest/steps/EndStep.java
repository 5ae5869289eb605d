/*
 * Closing quest step: it builds no screen, and completing it asks the navigator to show a null
 * step instead of a further one.
 */
package com.fenralor.nugget.kid.quest.steps;

import android.app.Fragment;

import com.fenralor.nugget.kid.base.stream.StreamController;
import com.fenralor.nugget.kid.quest.QuestNavigator;
import com.fenralor.nugget.model.Step;

import java.util.HashMap;

public class EndStep extends QuestStep{
    private QuestStep nextStep;

    @Override
    public void initialize(HashMap<String, QuestStep> map, Step data, QuestNavigator qHost, StreamController sHost) {
        super.initialize(map,data,qHost, sHost);
        // No successor is looked up in the map; onComplete passes null to showScreen directly.
        nextStep = null;
    }

    @Override
    public Fragment createFragment() {
        return null;
    }

    @Override
    public void onComplete() {
        controller.showScreen(null);
    }

    @Override
    public void onExit() {

    }
}
