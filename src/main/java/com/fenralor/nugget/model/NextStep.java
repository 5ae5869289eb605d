/*
 * A step with a single following step key, its display fields held in a wrapped BasicStep that
 * every Step method forwards to. The no-argument constructor leaves that BasicStep null, so those
 * methods need one of the other constructors.
 */
package com.fenralor.nugget.model;

public class NextStep implements Step {
    private String nextStep;
    private BasicStep step;

    public NextStep() {

    }

    /**
     * next_step goes through BasicStep.generateNextStep, so 0 means the step after step_no:
     * step_no 5 with next_step 0 yields the key for step 6, while next_step 2 yields the key for
     * step 2.
     */
    public NextStep(final RequestParams requestParams) {
        this.step = new BasicStep(requestParams);
        final String stepId = requestParams.getStr("id");
        this.setNextStep(BasicStep.generateNextStep(requestParams.getInt("next_step"), this.step.stepNumber, stepId));
    }

    /**
     * The key is stored as given; the parameter order puts nextStep first, before the BasicStep
     * fields.
     */
    public NextStep(final String nextStep, final String stepNo, final String stepType, final String mainPicId, final String mainText, final String characterId, final String bubbleText) {
        this.step = new BasicStep(stepNo, stepType, mainPicId, mainText, characterId, bubbleText);
        this.setNextStep(nextStep);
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

    public String getNextStep() {
        return this.nextStep;
    }

    public void setNextStep(final String nextStep) {
        this.nextStep = nextStep;
    }
}
