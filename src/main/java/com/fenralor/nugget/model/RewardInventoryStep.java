/*
 * Holds a quest step's inventory reward: the item id, a positive count, the key of the following
 * step and the shared BasicStep fields. Both filled constructors build stepBase first and then run
 * the validating setters. A bad id or count therefore stops construction with an
 * IllegalArgumentException that names the step.
 */
package com.fenralor.nugget.model;

public class RewardInventoryStep implements Step {

  private String    nextStep;
  private String    inventoryId;
  private int       inventoryNum;
  private BasicStep stepBase;

  public RewardInventoryStep() {
      super();
  }

  public RewardInventoryStep(RequestParams record) {
    super();
    stepBase = new BasicStep(record);
    String questId = record.getStr("id");
    setNextStep(BasicStep.generateNextStep(record.getInt("next_step"), stepBase.stepNumber, questId));
    setInventoryId(record.getStr("inventory_id"));
    // The count is read from the inventory_no field, and a value of 0 or less is rejected by
    // setInventoryNum.
    setInventoryNum(record.getInt("inventory_no"));
  }


  public RewardInventoryStep(String nextStep, String stepNo, String stepType, String mainPicId, String mainText, String characterId, String bubbleText, String inventoryId, int inventoryNum) {
    stepBase = new BasicStep(stepNo, stepType, mainPicId, mainText, characterId, bubbleText);
    setNextStep(nextStep);
    setInventoryId(inventoryId);
    setInventoryNum(inventoryNum);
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

  public String getInventoryId() {
    return inventoryId;
  }

  public void setInventoryId(String inventoryId) {
    // Rejects an id that StringUtils does not count as non-empty. The message uses stepBase, which
    // must already be set.
    if (!StringUtils.isNotEmpty(inventoryId)) {
      throw new IllegalArgumentException("Inventory id is not proper: " + stepBase.getStepNo());
    }
    this.inventoryId = inventoryId;
  }

  public int getInventoryNum() {
    return inventoryNum;
  }

  public void setInventoryNum(int inventoryNum) {
    // Only counts of 1 or more pass: 1 is stored, while 0 or -3 throw.
    if (inventoryNum <= 0) {
      throw new IllegalArgumentException("Number of inventory items must be positive and more than 0: " + stepBase.getStepNo());
    }
    this.inventoryNum = inventoryNum;
  }

  public String getNextStep() {
    return nextStep;
  }

  public void setNextStep(String nextStep) {
    this.nextStep = nextStep;
  }
}
