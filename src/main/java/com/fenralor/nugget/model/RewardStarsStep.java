/*
 * Holds a quest step's star reward: a count that must be above zero, the key of the following step
 * and the shared BasicStep fields. Both filled constructors build stepBase before calling the
 * setters, because the next-step key and the count's error message read from it.
 */
package com.fenralor.nugget.model;

public class RewardStarsStep implements Step {

  private String    nextStep;
  private int       numOfStar;
  private BasicStep stepBase;

  public RewardStarsStep() {
      super();
  }

  public RewardStarsStep(RequestParams record) {
    super();
    stepBase = new BasicStep(record);
    String questId = record.getStr("id");
    // The next-step key is built from the record's next_step number, this step's stepNumber and
    // the record id.
    setNextStep(BasicStep.generateNextStep(record.getInt("next_step"), stepBase.stepNumber, questId));
    // The count comes from the no_of_stars field and is checked by setNumOfStar.
    setNumOfStar(record.getInt("no_of_stars"));
  }

  public RewardStarsStep(String nextStep, String stepNo, String stepType, String mainPicId, String mainText, String characterId, String bubbleText, int numOfStar) {
    stepBase = new BasicStep(stepNo, stepType, mainPicId, mainText, characterId, bubbleText);
    setNextStep(nextStep);
    // An explicit count goes through the same check as a record value.
    setNumOfStar(numOfStar);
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

  public int getNumOfStar() {
    return numOfStar;
  }

  public void setNumOfStar(int numOfStar) {
    // Zero and negative counts throw, so 0 is rejected and 1 is the smallest count stored.
    if (numOfStar <= 0) {
      throw new IllegalArgumentException("Number of stars must be greater than 0: " + stepBase.getStepNo());
    }
    this.numOfStar = numOfStar;
  }
}
