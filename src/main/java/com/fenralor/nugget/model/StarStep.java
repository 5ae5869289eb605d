/*
 * A step tied to a number of stars, with three outcome keys: success, not enough and refused.
 * Display fields live in a wrapped BasicStep that every Step method forwards to, so the
 * no-argument constructor leaves that reference null and those methods usable only after one of
 * the other constructors. From request parameters the success key is the step after this one,
 * while both other keys point at next_step.
 */
package com.fenralor.nugget.model;

public class StarStep implements Step {
    private String successNextStep;
    private int numOfStar;
    private String notEnoughNextStep;
    private String refusedNextStep;
    /**
     * Owner of all shared step fields; created by both argument constructors.
     */
    private BasicStep step;

    public StarStep() {

    }

    /**
     * BasicStep is built first because stepNumber comes from it. Example: step_no 2, no_of_stars 5
     * and next_step 8 give the success key for step 3 and both other keys for step 8. A next_step
     * of 0 goes straight to Quest.getStepKeyFromNo, not through generateNextStep's follow-on rule.
     */
    public StarStep(final RequestParams requestParams) {
        this.step = new BasicStep(requestParams);
        final String stepId = requestParams.getStr("id");
        this.setNumOfStar(requestParams.getInt("no_of_stars"));
        this.setSuccessNextStep(Quest.getStepKeyFromNo(stepId, this.step.stepNumber + 1));
        this.setNotEnoughNextStep(Quest.getStepKeyFromNo(stepId, requestParams.getInt("next_step")));
        this.setRefusedNextStep(Quest.getStepKeyFromNo(stepId, requestParams.getInt("next_step")));
    }

    /**
     * Stores the given keys unchanged; the star count and next-step setters do not skip empty or
     * zero values.
     */
    public StarStep(final String stepNo, final String stepType, final String mainPicId, final String mainText, final String characterId, final String bubbleText, final int numOfStar, final String successNextStep, final String notEnoughNextStep, final String refusedNextStep) {
        this.step = new BasicStep(stepNo, stepType, mainPicId, mainText, characterId, bubbleText);
        this.setNumOfStar(numOfStar);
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

    public int getNumOfStar() {
        return this.numOfStar;
    }

    public void setNumOfStar(final int numOfStar) {
        this.numOfStar = numOfStar;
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
