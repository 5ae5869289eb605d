/*
 * Holds a quest step that waits before moving on: the shared BasicStep fields, the key of the
 * following step and a delay in hours. It is built either from a request record or from explicit
 * values. The delay is validated and parsed the same way on both paths, and every Step accessor
 * forwards to stepBase.
 */
package com.fenralor.nugget.model;

public class DelayStep implements Step {

  private String    nextStep;
  private float     delayInHours;
  /**
   * Holds the fields common to every step type. The Step getters and setters below read and write
   * it, and setDelayInHours uses its step number in the error message.
   */
  private BasicStep stepBase;

	public DelayStep() {
    super();
  }

  public DelayStep(RequestParams record) {
    super();
    stepBase = new BasicStep(record);
    String questId = record.getStr("id");
    setNextStep(BasicStep.generateNextStep(record.getInt("next_step"), stepBase.stepNumber, questId));
    setDelayInHours(record.getStr("delay"));
  }

  public DelayStep(String nextStep, String stepNo, String stepType, String mainPicId, String mainText, String characterId, String bubbleText, float delayInHours) {
    stepBase = new BasicStep(stepNo, stepType, mainPicId, mainText, characterId, bubbleText);
    setNextStep(nextStep);
    // The float is turned back into a String so it passes through the same emptiness check and
    // StringUtils.getCleanFloat parse as record input.
    setDelayInHours(String.valueOf(delayInHours));
  }

  public float getDelayInHours() {
    return delayInHours;
  }
  public void setDelayInHours(String delay) {
    // A delay that StringUtils does not count as non-empty is rejected with an
    // IllegalArgumentException naming this step, so stepBase must already be set.
    if (!StringUtils.isNotEmpty(delay)) {
      throw new IllegalArgumentException("Invalid delay value: " + stepBase.getStepNo());
    }
    this.delayInHours = StringUtils.getCleanFloat(delay);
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
    public void setNextStep(String nextStep) {
        this.nextStep = nextStep;
    }
}
