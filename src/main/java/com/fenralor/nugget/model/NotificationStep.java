/*
 * Holds a quest step that shows a notification and then moves on to one next step, with a view
 * size and the shared BasicStep fields. Quest builds it from records with the small size for
 * notifications and the large size for cards. getNewNotEnoughNotification makes an extra small one
 * that sits in front of a cost step's not-enough target.
 */
package com.fenralor.nugget.model;

public class NotificationStep implements Step {

  private String    viewSize;
  private String    nextStep;
  private BasicStep stepBase;

  public NotificationStep() {
      super();
  }

  /**
   * Sets only the shared fields; nextStep and viewSize stay null until they are set, as
   * getNewNotEnoughNotification does.
   */
  public NotificationStep(String stepNo, String stepType, String mainPicId, String mainText, String characterId, String bubbleText) {
    super();
    stepBase = new BasicStep(stepNo, stepType, mainPicId, mainText, characterId, bubbleText);
  }

  public NotificationStep(RequestParams record, String size) {
    super();
    stepBase = new BasicStep(record);
    String questId = record.getStr("id");
    setViewSize(size);
    // stepBase is built first because its stepNumber is one input to the next-step key, along with
    // the record's next_step number and id.
    setNextStep(BasicStep.generateNextStep(record.getInt("next_step"), stepBase.stepNumber, questId));
  }

  public NotificationStep(String nextStep, String stepNo, String stepType, String mainPicId, String mainText, String characterId, String bubbleText, String viewSize) {
    stepBase = new BasicStep(stepNo, stepType, mainPicId, mainText, characterId, bubbleText);
    setNextStep(nextStep);
    setViewSize(viewSize);
  }

  public static NotificationStep getNewNotEnoughNotification(int stepNo, String nextStep, String questId ) {
    // the new step key is offset by 1000 from the original step number
    String newStepNo = Quest.getStepKeyFromNo(questId, stepNo + 1000);
    // The new key is passed as the step number. The type is Notification, with a fixed message and
    // empty picture, character and bubble values. The caller's target becomes this step's next
    // step.
    NotificationStep newStep = new NotificationStep(newStepNo, "Notification", "", "Oops! You do not have sufficient resources", "", ""); 
    newStep.setNextStep(nextStep);
    newStep.setViewSize("small");
    return newStep;
  }

  public String getViewSize() {
      return viewSize;
  }

  public void setViewSize(String viewSize) {
      this.viewSize = viewSize;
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
