/*
 * Holds the step that Quest builds for START records: the shared BasicStep fields plus the key of
 * the step that follows. Quest.addToStepHash builds it from a record and adds its next-step key to
 * the set of referenced keys. Every Step accessor forwards to stepBase.
 */
package com.fenralor.nugget.model;

public class StartStep implements Step {

  private String    nextStep;
  private BasicStep stepBase;

  public StartStep() {
      super();
  }

  public StartStep(RequestParams record) {
    super();
    stepBase = new BasicStep(record);
    String questId = record.getStr("id");
    // stepBase is built first because generateNextStep reads its stepNumber, along with the
    // record's next_step number and id.
    setNextStep(BasicStep.generateNextStep(record.getInt("next_step"), stepBase.stepNumber, questId));
  }

  public StartStep(String nextStep, String stepNo, String stepType, String mainPicId, String mainText, String characterId, String bubbleText) {
    stepBase = new BasicStep(stepNo, stepType, mainPicId, mainText, characterId, bubbleText);
    // The explicit constructor takes the key as given, with no check.
    setNextStep(nextStep);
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

  public String getNextStep() {
    return nextStep;
  }

  /**
   * Stores the key unchecked; null is accepted.
   */
  public void setNextStep(String nextStep) {
    this.nextStep = nextStep;
  }
}
