/*
 * Quest step that offers several answers, each leading to its own step. initialize turns the
 * data's choice map into choiceSteps under the same keys. MultipleChoiceFragment receives this
 * step, so it can call selectChoice with a chosen key, which shows the mapped step through the
 * navigator.
 */
package com.fenralor.nugget.kid.quest.steps;

import android.app.Fragment;

import com.fenralor.nugget.kid.base.stream.StreamController;
import com.fenralor.nugget.kid.quest.QuestNavigator;
import com.fenralor.nugget.kid.quest.fragments.MultipleChoiceFragment;
import com.fenralor.nugget.model.Choice;
import com.fenralor.nugget.model.Step;

import java.util.HashMap;
import java.util.Map;

public class MultipleChoiceStep extends QuestStep{
    /**
     * Fully qualified because the model class has the same simple name as this class.
     */
    private com.fenralor.nugget.model.MultipleChoiceStep data;
    private HashMap<String, QuestStep> choiceSteps = new HashMap<String, QuestStep>();
    /**
     * Holds the same navigator that the inherited controller field receives in initialize.
     */
    private QuestNavigator host;

    @Override
    public Fragment createFragment() {

        return MultipleChoiceFragment.newInstance(data.getMainPicId(),
                data.getMainText(),
                data.getChoiceHashMap(),
                data.getHint(),
                this);
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void initialize(HashMap<String, QuestStep> map, Step data, QuestNavigator qHost, StreamController sHost) {
        super.initialize(map, data, qHost, sHost);

        this.data = (com.fenralor.nugget.model.MultipleChoiceStep) data;
        for(Map.Entry<String, Choice> entry : this.data.getChoiceHashMap().entrySet()) {
            String nextStepId = entry.getValue().getNextStep();
            // A next-step id absent from the map stores null under that choice key.
            choiceSteps.put(entry.getKey(), map.get(nextStepId));
        }

        this.host = qHost;
    }

    public void selectChoice(String answerId) {
        // An answerId not in choiceSteps yields null, which is passed to showScreen as is.
        host.showScreen(choiceSteps.get(answerId));
    }
}
