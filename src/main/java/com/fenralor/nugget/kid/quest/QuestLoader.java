/*
 * Reads one quest from Firebase and turns it into runnable screens. load stores the listener,
 * creates a QuestNavigator and passes this loader into the database call. onDataChange then
 * converts each raw step map into a model Step, using the builder that matches its stepType. For
 * every step a screen class is chosen from STEP_SCREENS and created by reflection. Each screen is
 * then initialized with the full screen map, its Step, the navigator and the StreamController.
 * Finally the navigator is pointed at the step keyed questId + "-1" and handed to the
 * QuestListener; failures are only logged and leave the listener uncalled.
 */
package com.fenralor.nugget.kid.quest;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fenralor.nugget.kid.base.stream.StreamController;
import com.fenralor.nugget.kid.quest.steps.AdvanceStep;
import com.fenralor.nugget.kid.quest.steps.ForwardStep;
import com.fenralor.nugget.kid.quest.steps.InventoryCostStep;
import com.fenralor.nugget.kid.quest.steps.InventoryRewardStep;
import com.fenralor.nugget.kid.quest.steps.QuestStep;
import com.fenralor.nugget.kid.quest.steps.SilentStep;
import com.fenralor.nugget.kid.quest.steps.StarCostStep;
import com.fenralor.nugget.kid.quest.steps.StarRewardStep;
import com.fenralor.nugget.model.DelayStep;
import com.fenralor.nugget.model.EndStep;
import com.fenralor.nugget.model.FirebaseUrls;
import com.fenralor.nugget.model.InventoryStep;
import com.fenralor.nugget.model.MultipleChoiceStep;
import com.fenralor.nugget.model.NextStep;
import com.fenralor.nugget.model.NotificationStep;
import com.fenralor.nugget.model.Quest;
import com.fenralor.nugget.model.RewardInventoryStep;
import com.fenralor.nugget.model.RewardStarsStep;
import com.fenralor.nugget.model.StarStep;
import com.fenralor.nugget.model.StartStep;
import com.fenralor.nugget.model.Step;
import com.fenralor.nugget.model.StepType;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the steps of a quest from Firebase and creates a screen for each of them.
 */
public class QuestLoader implements ValueEventListener {

    private static final String TAG = QuestLoader.class.getSimpleName();

    /**
     * Screen class for each step type. Each class needs a public no-argument constructor, because
     * instantiateScreens creates it through getConstructor(). NOTIFICATION and CARD share one
     * screen class. A type missing here would give instantiateScreens a null class.
     */
    private static final Map<StepType, Class<? extends QuestStep>> STEP_SCREENS = new HashMap<StepType, Class<? extends QuestStep>>() {{
        put(StepType.START, AdvanceStep.class);
        put(StepType.CHARACTER_DIALOGUE, SilentStep.class);
        put(StepType.DELAY, ForwardStep.class);
        put(StepType.NOTIFICATION, com.fenralor.nugget.kid.quest.steps.NotificationStep.class);
        put(StepType.MULTIPLE_CHOICE, com.fenralor.nugget.kid.quest.steps.MultipleChoiceStep.class);
        put(StepType.COST_STARS, StarCostStep.class);
        put(StepType.COST_INVENTORY, InventoryCostStep.class);
        put(StepType.REWARD_STARS, StarRewardStep.class);
        put(StepType.REWARD_INVENTORY, InventoryRewardStep.class);
        put(StepType.CARD, com.fenralor.nugget.kid.quest.steps.NotificationStep.class);
        put(StepType.END, com.fenralor.nugget.kid.quest.steps.EndStep.class);
    }};

    private final String questId;
    private final StreamController repository;
    /**
     * Model Step for each step key, as built by classifySteps; its key set drives both screen
     * loops in onDataChange.
     */
    private HashMap<String, Step> stepData;
    /**
     * Screen for each step key; the whole map is passed to every screen's initialize.
     */
    private HashMap<String, QuestStep> stepScreens;
    private QuestListener listener;

    /**
     * Created anew by each load and shared by all screens and the listener.
     */
    private QuestNavigator navigator;

    public QuestLoader(String questId, StreamController repository) {
        this.questId = questId;
        this.repository = repository;
    }

    /**
     * Reads only the six fields common to every step and no next-step key.
     */
    private static Step buildDialogueStep(HashMap<String, Object> questHash) {//for END Step

        String stepNo = (String) questHash.get("stepNo");
        String stepType = (String) questHash.get("stepType");
        String mainPicId = (String) questHash.get("mainPicId");
        String mainText = (String) questHash.get("mainText");
        String characterId = (String) questHash.get("characterId");
        String bubbleText = (String) questHash.get("bubbleText");

        return new EndStep(stepNo, stepType, mainPicId, mainText, characterId, bubbleText);
    }


    private static Step buildInventoryRewardStep(HashMap<String, Object> questHash) {

        String nextStep = (String) questHash.get("nextStep");
        String stepNo = (String) questHash.get("stepNo");
        String stepType = (String) questHash.get("stepType");
        String mainPicId = (String) questHash.get("mainPicId");
        String mainText = (String) questHash.get("mainText");
        String characterId = (String) questHash.get("characterId");
        String bubbleText = (String) questHash.get("bubbleText");
        String inventoryId = (String) questHash.get("inventoryId");
        // Firebase returns whole numbers as Long. A missing or fractional inventoryNum throws
        // here, and onDataChange catches and logs the exception.
        int inventoryNum = ((Long) questHash.get("inventoryNum")).intValue();

        return new RewardInventoryStep(nextStep, stepNo, stepType, mainPicId, mainText, characterId, bubbleText, inventoryId, inventoryNum);
    }


    private static Step buildStarRewardStep(HashMap<String, Object> questHash) {

        String nextStep = (String) questHash.get("nextStep");
        String stepNo = (String) questHash.get("stepNo");
        String stepType = (String) questHash.get("stepType");
        String mainPicId = (String) questHash.get("mainPicId");
        String mainText = (String) questHash.get("mainText");
        String characterId = (String) questHash.get("characterId");
        String bubbleText = (String) questHash.get("bubbleText");
        // numOfStar follows the same Long rule as inventoryNum.
        int numOfStar = ((Long) questHash.get("numOfStar")).intValue();

        return new RewardStarsStep(nextStep, stepNo, stepType, mainPicId, mainText, characterId, bubbleText, numOfStar);
    }


    /**
     * Cost steps carry three next-step strings instead of one nextStep: success, not enough and
     * refused.
     */
    private static Step buildInventoryCostStep(HashMap<String, Object> questHash) {

        String stepNo = (String) questHash.get("stepNo");
        String stepType = (String) questHash.get("stepType");
        String mainPicId = (String) questHash.get("mainPicId");
        String mainText = (String) questHash.get("mainText");
        String characterId = (String) questHash.get("characterId");
        String bubbleText = (String) questHash.get("bubbleText");
        String inventoryId = (String) questHash.get("inventoryId");
        int inventoryNum = ((Long) questHash.get("inventoryNum")).intValue();
        String successNextStep = (String) questHash.get("successNextStep");
        String notEnoughNextStep = (String) questHash.get("notEnoughNextStep");
        String refusedNextStep = (String) questHash.get("refusedNextStep");

        return new InventoryStep(stepNo, stepType, mainPicId, mainText, characterId, bubbleText, inventoryId, inventoryNum, successNextStep, notEnoughNextStep, refusedNextStep);
    }


    private static Step buildStarCostStep(HashMap<String, Object> questHash) {

        String stepNo = (String) questHash.get("stepNo");
        String stepType = (String) questHash.get("stepType");
        String mainPicId = (String) questHash.get("mainPicId");
        String mainText = (String) questHash.get("mainText");
        String characterId = (String) questHash.get("characterId");
        String bubbleText = (String) questHash.get("bubbleText");
        // A missing or non-Long numOfStar throws here and ends the whole load in onDataChange's
        // catch.
        int numOfStar = ((Long) questHash.get("numOfStar")).intValue();
        String successNextStep = (String) questHash.get("successNextStep");
        String notEnoughNextStep = (String) questHash.get("notEnoughNextStep");
        String refusedNextStep = (String) questHash.get("refusedNextStep");

        return new StarStep(stepNo, stepType, mainPicId, mainText, characterId, bubbleText, numOfStar, successNextStep, notEnoughNextStep, refusedNextStep);
    }

    private static Step buildChoiceStep(HashMap<String, Object> questHash) {

        String stepNo = (String) questHash.get("stepNo");
        String stepType = (String) questHash.get("stepType");
        String mainPicId = (String) questHash.get("mainPicId");
        String mainText = (String) questHash.get("mainText");
        String characterId = (String) questHash.get("characterId");
        String bubbleText = (String) questHash.get("bubbleText");
        String hint = (String) questHash.get("hint");

        // The choice map is passed on as Firebase delivered it. A missing value passes as null,
        // and a value that is not a HashMap throws at this cast.
        HashMap<String, Object> choiceHashMap = (HashMap<String, Object>) questHash.get("choiceHashMap");

        return new MultipleChoiceStep(stepNo, stepType, mainPicId, mainText, characterId, bubbleText, hint, choiceHashMap);
    }

    /**
     * Also used for CARD steps, so both types read the same fields, including viewSize.
     */
    private static Step buildNotificationStep(HashMap<String, Object> questHash) {

        String nextStep = (String) questHash.get("nextStep");
        String stepNo = (String) questHash.get("stepNo");
        String stepType = (String) questHash.get("stepType");
        String mainPicId = (String) questHash.get("mainPicId");
        String mainText = (String) questHash.get("mainText");
        String characterId = (String) questHash.get("characterId");
        String bubbleText = (String) questHash.get("bubbleText");
        String viewSize = (String) questHash.get("viewSize");

        return new NotificationStep(nextStep, stepNo, stepType, mainPicId, mainText, characterId, bubbleText, viewSize);
    }

    private static Step buildDelayStep(HashMap<String, Object> questHash) {

        String nextStep = (String) questHash.get("nextStep");
        String stepNo = (String) questHash.get("stepNo");
        String stepType = (String) questHash.get("stepType");
        String mainPicId = (String) questHash.get("mainPicId");
        String mainText = (String) questHash.get("mainText");
        String characterId = (String) questHash.get("characterId");
        String bubbleText = (String) questHash.get("bubbleText");
        // Read as Number, so both whole hours (Long) and fractional hours (Double) are accepted.
        float delayInHours = ((Number) questHash.get("delayInHours")).floatValue();

        return new DelayStep(nextStep, stepNo, stepType, mainPicId, mainText, characterId, bubbleText, delayInHours);
    }


    /**
     * Produces the model NextStep, which has a single nextStep exit.
     */
    private static Step buildCharacterDialogueStep(HashMap<String, Object> questHash) {

        String nextStep = (String) questHash.get("nextStep");
        String stepNo = (String) questHash.get("stepNo");
        String stepType = (String) questHash.get("stepType");
        String mainPicId = (String) questHash.get("mainPicId");
        String mainText = (String) questHash.get("mainText");
        String characterId = (String) questHash.get("characterId");
        String bubbleText = (String) questHash.get("bubbleText");

        return new NextStep(nextStep, stepNo, stepType, mainPicId, mainText, characterId, bubbleText);
    }

    private static Step buildStartStep(HashMap<String, Object> questHash) {

        String nextStep = (String) questHash.get("nextStep");
        String stepNo = (String) questHash.get("stepNo");
        String stepType = (String) questHash.get("stepType");
        String mainPicId = (String) questHash.get("mainPicId");
        String mainText = (String) questHash.get("mainText");
        String characterId = (String) questHash.get("characterId");
        String bubbleText = (String) questHash.get("bubbleText");

        return new StartStep(nextStep, stepNo, stepType, mainPicId, mainText, characterId, bubbleText);
    }

    /**
     * Must run on a thread with a Looper, because the QuestNavigator built here creates a Handler.
     * A second call replaces both the listener and the navigator.
     */
    public void load(QuestListener listener) {
        this.listener = listener;
        this.navigator = new QuestNavigator(questId);
        // Both fields are set first because onDataChange reads them; the argument is this loader,
        // which is a ValueEventListener.
        FirebaseDatabase.getInstance().b(FirebaseUrls.firebaseQuestURI(questId)).b(this);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // A missing quest, or one without a stepHash, is ignored silently: nothing is logged and
        // the listener is not called.
        Quest quest = dataSnapshot.getValue(Quest.class);
        if (quest != null && quest.getStepHash() != null) {
            try {
                this.stepData = classifySteps(quest);

                if (stepData == null) {
                    Log.e(TAG, "stepsHash is null from getClassifiedSteps");
                } else {
                    // Every screen is created before any is initialized, so each initialize call
                    // receives the complete map of screens.
                    stepScreens = new HashMap<>();
                    instantiateScreens();
                    for (String s : stepData.keySet()) {
                        // A step whose screen could not be created has no entry in stepScreens, so
                        // get returns null here and the loop ends in the catch below.
                        stepScreens.get(s).initialize(stepScreens, stepData.get(s), navigator, repository);

                    }

                    // The start screen is looked up by the key questId + "-1". If that key is
                    // absent, the navigator gets null, and attaching a FragmentHost then only
                    // clears the screen.
                    navigator.setListener(stepScreens.get(questId + "-1"));
                    if (listener != null) {
                        listener.onQuestReady(navigator);
                    }
                }
            } catch (Exception e) {
                // Any failure during conversion, creation or initialization is only logged, and
                // the listener is not called.
                Log.e(TAG, "Error", e);
            }

        }
    }


    @Override
    public void onCancelled(DatabaseError databaseError) {
        // Cancellation is only logged; the QuestListener is not told.
        Log.e(TAG, "Sync cancelled.", databaseError.toException());
    }

    private void instantiateScreens() {
        for (String s : stepData.keySet()) {
            try {
                // StepType.fromString turns the stored string back into a key of STEP_SCREENS.
                Class<? extends QuestStep> cls = STEP_SCREENS.get(StepType.fromString(stepData.get(s).getStepType()));
                Constructor<? extends QuestStep> constr = cls.getConstructor();
                QuestStep screen = constr.newInstance();
                stepScreens.put(s, screen);
            } catch (InstantiationException e) {
                Log.e(TAG, "Error", e);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Error", e);
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Error", e);
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "Error", e);
            }

        }
    }


    /**
     * Converts each raw entry of quest.getStepHash() into a model Step under the same key.
     */
    private HashMap<String, Step> classifySteps(Quest quest) {
        Object questHashObj = null;
        HashMap<String, Object> questHash = null;
        HashMap<String, Step> stepHash = null;
        Map<String, Object> stepHash1 = quest.getStepHash();
        Step step = null;
        if (stepHash1 != null) {
            stepHash = new HashMap<>();
            for (String s : stepHash1.keySet()) {
                questHashObj = stepHash1.get(s);

                if (questHashObj instanceof HashMap) {
                    questHash = (HashMap<String, Object>) questHashObj;
                } else {
                    // any entry that is not a step map invalidates the whole quest
                    return null;
                }

                // The same stepType string picks both the builder here and, later, the screen
                // class.
                StepType stepType = StepType.fromString((String) questHash.get("stepType"));
                switch (stepType) {
                    case START:
                        step = buildStartStep(questHash);
                        break;
                    case CHARACTER_DIALOGUE:
                        step = buildCharacterDialogueStep(questHash);
                        break;
                    case DELAY:
                        step = buildDelayStep(questHash);
                        break;
                    case NOTIFICATION:
                        step = buildNotificationStep(questHash);
                        break;
                    case MULTIPLE_CHOICE:
                        step = buildChoiceStep(questHash);
                        break;
                    case COST_STARS:
                        step = buildStarCostStep(questHash);
                        break;
                    case COST_INVENTORY:
                        step = buildInventoryCostStep(questHash);
                        break;
                    case REWARD_STARS:
                        step = buildStarRewardStep(questHash);
                        break;
                    case REWARD_INVENTORY:
                        step = buildInventoryRewardStep(questHash);
                        break;
                    // CARD reuses the notification builder, in line with its shared screen class.
                    case CARD:
                        step = buildNotificationStep(questHash);
                        break;
                    case END:
                        step = buildDialogueStep(questHash);
                        break;
                }

                stepHash.put(s, step);
                // Reset so that a type matched by no case stores null rather than the previous
                // step.
                step = null;
            }
        }
        // Null here only when getStepHash() returned null; an empty stepHash yields an empty map.
        return stepHash;
    }

}
