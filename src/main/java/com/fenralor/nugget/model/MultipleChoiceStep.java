/*
 * Holds a quest step that offers several choices, each a Choice stored under a key with its own
 * next-step key, plus a hint and the shared BasicStep fields. Choices come either from four fixed
 * choice slots in a request record or from a map of per-choice maps. Both paths end in addChoice,
 * which writes into choiceHashMap.
 */
package com.fenralor.nugget.model;

import java.util.HashMap;
import java.util.Map;

public class MultipleChoiceStep implements Step {

  private String                   hint;
  private BasicStep                stepBase;

  /** Map<choiceKey, Choice> */
  private HashMap<String, Choice> choiceHashMap;

  public MultipleChoiceStep() {
      super();
  }

  public MultipleChoiceStep(RequestParams record)
  {
    super();
    stepBase = new BasicStep(record);
    // The map must exist before addChoicesFromRecord runs, because addChoice writes straight into
    // it.
    choiceHashMap = new HashMap<>();
    setHint(record.getStr("hint"));
    addChoicesFromRecord(record, this);
  }

  public MultipleChoiceStep(String stepNo, String stepType, String mainPicId, String mainText, String characterId, String bubbleText, String hint, HashMap<String, Object> choices ) {

    choiceHashMap = new HashMap<>();
    stepBase = new BasicStep(stepNo, stepType, mainPicId, mainText, characterId, bubbleText);
    setHint(hint);
    setupChoiceOptions(this, choices);

  }

  public static void setupChoiceOptions(MultipleChoiceStep newContent, HashMap<String, Object> choices) {
    for (Map.Entry<String, Object> entry : choices.entrySet()) {
      // Each value must itself be a HashMap<String, Object>; any other type fails this cast with a
      // ClassCastException. The entry key is kept as the choice key.
      HashMap<String, Object> choiceMap = (HashMap<String, Object>) entry.getValue();
      Choice choice = Choice.getChoiceObject(choiceMap);
      addChoice(newContent, entry.getKey(), choice);
    }
  }

  public static void addChoice(MultipleChoiceStep newContent, String key, Choice choice) {
    // A key that is already present is overwritten, so the last choice given for a key wins.
    newContent.choiceHashMap.put(key, choice);
  }

  private static void addChoicesFromRecord(RequestParams record, MultipleChoiceStep newContent) {
    String questId = record.getStr("id");
    String choice1Pic = record.getStr("choice_1_pic");
    String choice1Text = record.getStr("choice_1_text");
    // Next-step keys are formed for all four slots before any slot is checked. The record
    // therefore needs a non-empty id even when some slots are blank, or getStepKeyFromNo throws.
    String choice1NextStepNo = Quest.getStepKeyFromNo(questId, record.getInt("choice_1_next_step"));

    String choice2Pic = record.getStr("choice_2_pic");
    String choice2Text = record.getStr("choice_2_text");
    String choice2NextStepNo = Quest.getStepKeyFromNo(questId, record.getInt("choice_2_next_step"));

    String choice3Pic = record.getStr("choice_3_pic");
    String choice3Text = record.getStr("choice_3_text");
    String choice3NextStepNo = Quest.getStepKeyFromNo(questId, record.getInt("choice_3_next_step"));

    String choice4Pic = record.getStr("choice_4_pic");
    String choice4Text = record.getStr("choice_4_text");
    String choice4NextStepNo = Quest.getStepKeyFromNo(questId, record.getInt("choice_4_next_step"));

    // only choices with a picture or text are added
    if (!choice1Pic.equals("") || !choice1Text.equals("")) {
      // Keys follow the slot number, so gaps are possible: with only slots 1 and 3 filled, the map
      // holds choice1 and choice3.
      addChoice(newContent, "choice1", new Choice(choice1Pic, choice1Text, choice1NextStepNo));
    }

    if (!choice2Pic.equals("") || !choice2Text.equals("")) {
      addChoice(newContent, "choice2", new Choice(choice2Pic, choice2Text, choice2NextStepNo));
    }

    if (!choice3Pic.equals("") || !choice3Text.equals("")) {
      addChoice(newContent, "choice3", new Choice(choice3Pic, choice3Text, choice3NextStepNo));
    }

    if (!choice4Pic.equals("") || !choice4Text.equals("")) {
      addChoice(newContent, "choice4", new Choice(choice4Pic, choice4Text, choice4NextStepNo));
    }
  }

  public HashMap<String, Choice> getChoiceHashMap() {
    return choiceHashMap;
  }
  public void setChoiceHashMap(HashMap<String, Choice> choiceHashMap) {
    // Replaces the whole map object, so later addChoice calls write into the map passed here.
    this.choiceHashMap = choiceHashMap;
  }

  public String getHint() {
    return hint;
  }
  public void setHint(String hint) {
    this.hint = hint;
  }

    @Override
    public String getStepNo() {
        return stepBase.getStepNo();
    }

    @Override
    public void setStepNo(String stepNo) {
        stepBase.setStepNo(stepNo);
    }

    @Override
    public String getStepType() {
        return stepBase.getStepType();
    }

    @Override
    public void setStepType(String stepType) {
        stepBase.setStepType(stepType);
    }

    @Override
    public String getMainPicId() {
        return stepBase.getMainPicId();
    }

    @Override
    public void setMainPicId(String mainPicId) {
        stepBase.setMainPicId(mainPicId);
    }

    @Override
    public String getMainText() {
        return stepBase.getMainText();
    }

    @Override
    public void setMainText(String mainText) {
        stepBase.setMainText(mainText);
    }

    @Override
    public String getCharacterId() {
        return stepBase.getCharacterId();
    }

    @Override
    public void setCharacterId(String characterId) {
        stepBase.setCharacterId(characterId);
    }

    @Override
    public String getBubbleText() {
        return stepBase.getBubbleText();
    }

    @Override
    public void setBubbleText(String bubbleText) {
        stepBase.setBubbleText(bubbleText);
    }

}
