/*
 * Holds the step that Quest builds for END records: only the shared BasicStep fields, with a next
 * step that stays null whichever constructor or setter is used. Quest.addToStepHash stores it
 * without adding any key to the set of referenced next steps, so nothing follows it.
 */
package com.fenralor.nugget.model;

public class EndStep implements Step {

    private String    nextStep;
    private BasicStep stepBase;

    public EndStep() {
        super();
    }

    public EndStep(RequestParams record) {
        super();
        stepBase = new BasicStep(record);
        setNextStep(null);
    }

    public EndStep(String stepNo, String stepType, String mainPicId, String mainText, String characterId, String bubbleText) {
        super();
        stepBase = new BasicStep(stepNo, stepType, mainPicId, mainText, characterId, bubbleText);
        setNextStep(null);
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

    /**
     * Returns null without reading the field, so no value can ever be exposed as this step's
     * successor.
     */
    public String getNextStep() {
        return null;
    }
    public void setNextStep(String nextStep) {
        // Ignores its argument and always stores null, so callers cannot give an end step a
        // successor.
        this.nextStep = null;
    }
}
