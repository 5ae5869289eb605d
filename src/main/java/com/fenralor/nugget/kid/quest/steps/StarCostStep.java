/*
 * Yes/no step that lets the user spend stars. It shows QuestYesNoOptionFragment with a cost
 * message and receives the answer as OptionListener. On yes it compares the score stored in Prefs
 * with the cost; when the score is enough it animates and saves a negative change, then shows
 * successStep. A no goes to refusedStep and a short score goes to notEnoughStep, both through the
 * navigator.
 */
package com.fenralor.nugget.kid.quest.steps;

import android.app.Fragment;
import android.content.res.Resources;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.base.stream.StreamController;
import com.fenralor.nugget.kid.common.fullcardstream.cards.FirebaseSaver;
import com.fenralor.nugget.kid.quest.QuestNavigator;
import com.fenralor.nugget.kid.quest.fragments.QuestYesNoOptionFragment;
import com.fenralor.nugget.model.Step;
import com.fenralor.nugget.model.StarStep;

import java.util.HashMap;

public class StarCostStep extends QuestStep implements OptionListener {

    private StarStep starStep;
    private QuestStep successStep;
    private QuestStep refusedStep;
    private QuestStep notEnoughStep;

    @Override
    public void initialize(HashMap<String, QuestStep> map, Step data, QuestNavigator qHost, StreamController sHost) {
        super.initialize(map, data, qHost, sHost);

        starStep = (StarStep) data;
        notEnoughStep = map.get(starStep.getNotEnoughNextStep());
        refusedStep = map.get(starStep.getRefusedNextStep());
        successStep = map.get(starStep.getSuccessNextStep());
    }

    @Override
    public Fragment createFragment() {
        final Resources r = AppManager.getInstance().getResources();
        // The star count is supplied as a format argument to the stars_cost_text resource.
        String text = r.getString(R.string.stars_cost_text,starStep.getNumOfStar());

        // A fixed identifier is passed as the first argument in place of a value from the step
        // data.
        return QuestYesNoOptionFragment.newInstance("starspend_rx1rsf",text,this);
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onResult(Result result) {
        switch(result) {
            case SUCCESS:
                int cost = starStep.getNumOfStar();
                // Reads the locally stored score. It must be at least the cost, so a score of 5 against
                // a cost of 5 goes to successStep.
                if(Prefs.getUserStarScore()>=cost) {
                    // The negated cost goes to both calls, so a cost of 5 is sent as -5 to the
                    // on-screen score and to FirebaseSaver. Both run before the screen change.
                    session.animateScore(-cost);
                    FirebaseSaver.saveStar(-cost);
                    controller.showScreen(successStep);
                } else {
                    controller.showScreen(notEnoughStep);
                }
                break;
            case REFUSED:
                // A refusal changes no score.
                controller.showScreen(refusedStep);
                break;
        }
    }
}
