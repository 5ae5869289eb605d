/*
 * A step tied to an inventory id and amount, with three outcome keys: success, not enough and
 * refused. Display fields live in a wrapped BasicStep that every Step method forwards to, so the
 * no-argument constructor leaves that reference null and those methods usable only after one of
 * the other constructors. From request parameters the success key is the step after this one,
 * while both other keys point at next_step.
 */
package com.fenralor.nugget.model;

public class InventoryStep implements Step {
    private String successNextStep;
    private String notEnoughNextStep;
    private String refusedNextStep;
    private String inventoryId;
    private int inventoryNum;
    /**
     * Owner of all shared step fields; created by both argument constructors.
     */
    private BasicStep step;

    public InventoryStep() {

    }

    /**
     * BasicStep is built first because stepNumber comes from it. Example: step_no 3 and next_step
     * 9 give the success key for step 4 and both other keys for step 9. Unlike NextStep, a
     * next_step of 0 is passed straight to Quest.getStepKeyFromNo instead of meaning the following
     * step.
     */
    public InventoryStep(final RequestParams requestParams) {
        this.step = new BasicStep(requestParams);
        final String stepId = requestParams.getStr("id");
        this.setInventoryId(requestParams.getStr("inventory_id"));
        this.setInventoryNum(requestParams.getInt("inventory_no"));
        this.setSuccessNextStep(Quest.getStepKeyFromNo(stepId, this.step.stepNumber + 1));
        this.setNotEnoughNextStep(Quest.getStepKeyFromNo(stepId, requestParams.getInt("next_step")));
        this.setRefusedNextStep(Quest.getStepKeyFromNo(stepId, requestParams.getInt("next_step")));
    }

    /**
     * Takes already-built keys and stores them unchanged; unlike the BasicStep fields, the
     * inventory and next-step setters do not skip empty values.
     */
    public InventoryStep(final String stepNo, final String stepType, final String mainPicId, final String mainText, final String characterId, final String bubbleText, final String inventoryId, final int inventoryNum, final String successNextStep, final String notEnoughNextStep, final String refusedNextStep) {
        this.step = new BasicStep(stepNo, stepType, mainPicId, mainText, characterId, bubbleText);
        this.setInventoryId(inventoryId);
        this.setInventoryNum(inventoryNum);
        this.setSuccessNextStep(successNextStep);
        this.setNotEnoughNextStep(notEnoughNextStep);
        this.setRefusedNextStep(refusedNextStep);
    }

    @Override
    public String getStepNo() {
        return this.step.getStepNo();
    }

    @Override
    public void setStepNo(final String stepNo) {
        this.step.setStepNo(stepNo);
    }

    @Override
    public String getStepType() {
        return this.step.getStepType();
    }

    @Override
    public void setStepType(final String stepType) {
        this.step.setStepType(stepType);
    }

    @Override
    public String getMainPicId() {
        return this.step.getMainPicId();
    }

    @Override
    public void setMainPicId(final String mainPicId) {
        this.step.setMainPicId(mainPicId);
    }

    @Override
    public String getMainText() {
        return this.step.getMainText();
    }

    @Override
    public void setMainText(final String mainText) {
        this.step.setMainText(mainText);
    }

    @Override
    public String getCharacterId() {
        return this.step.getCharacterId();
    }

    @Override
    public void setCharacterId(final String characterId) {
        this.step.setCharacterId(characterId);
    }

    @Override
    public String getBubbleText() {
        return this.step.getBubbleText();
    }

    @Override
    public void setBubbleText(final String bubbleText) {
        this.step.setBubbleText(bubbleText);
    }

    public String getInventoryId() {
        return this.inventoryId;
    }

    public void setInventoryId(final String inventoryId) {
        this.inventoryId = inventoryId;
    }

    public int getInventoryNum() {
        return this.inventoryNum;
    }

    public void setInventoryNum(final int inventoryNum) {
        this.inventoryNum = inventoryNum;
    }

    public String getSuccessNextStep() {
        return this.successNextStep;
    }

    public void setSuccessNextStep(final String successNextStep) {
        this.successNextStep = successNextStep;
    }

    public String getNotEnoughNextStep() {
        return this.notEnoughNextStep;
    }

    public void setNotEnoughNextStep(final String notEnoughNextStep) {
        this.notEnoughNextStep = notEnoughNextStep;
    }

    public String getRefusedNextStep() {
        return this.refusedNextStep;
    }

    public void setRefusedNextStep(final String refusedNextStep) {
        this.refusedNextStep = refusedNextStep;
    }
}
