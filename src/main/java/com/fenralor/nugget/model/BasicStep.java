/*
 * Holds the display fields of one step and builds step keys through Quest.getStepKeyFromNo;
 * InventoryStep, NextStep and StarStep wrap an instance and forward to it. The content setters
 * keep the previous value when StringUtils.isNotEmpty rejects the input, so partial request
 * parameters never clear a field already set.
 */
package com.fenralor.nugget.model;

public class BasicStep implements Step {
    private String stepNo;
    private String stepType;
    private String mainPicId;
    private String mainText;
    private String characterId;
    private String bubbleText;
    /**
     * Set only by the RequestParams constructor; the wrapping step types read it to compute the
     * following step's key, so it stays 0 for instances built any other way.
     */
    public int stepNumber;

    public BasicStep() {

    }

    public BasicStep(final String stepNo, final String stepType, final String mainPicId, final String mainText, final String characterId, final String bubbleText) {
        this.setStepNo(stepNo);
        this.setStepType(stepType);
        this.setMainPicId(mainPicId);
        this.setMainText(mainText);
        this.setCharacterId(characterId);
        this.setBubbleText(bubbleText);
    }

    /**
     * Reads step_no first because the step key is built from the id and that number; the remaining
     * fields go through the empty-skipping setters.
     */
    public BasicStep(final RequestParams requestParams) {
        this.stepNumber = requestParams.getInt("step_no");
        this.setStepNo(Quest.getStepKeyFromNo(requestParams.getStr("id"), this.stepNumber));
        this.setStepType(requestParams.getStr("step_type"));
        this.setMainPicId(requestParams.getStr("main_pic"));
        this.setMainText(requestParams.getStr("main_text"));
        this.setBubbleText(requestParams.getStr("character_bub_text"));
        this.setCharacterId(requestParams.getStr("character_id"));
    }

    @Override
    public String getStepNo() {
        return this.stepNo;
    }

    /**
     * Unlike the other setters, stores any value, including null or empty.
     */
    @Override
    public void setStepNo(final String stepNo) {
        this.stepNo = stepNo;
    }

    @Override
    public String getStepType() {
        return this.stepType;
    }

    /**
     * Rejected input is ignored, so the field stays null if it never receives an accepted value;
     * the other content setters follow the same rule.
     */
    @Override
    public void setStepType(final String stepType) {
        if (StringUtils.isNotEmpty(stepType)) {
            this.stepType = stepType;
        }
    }

    @Override
    public String getMainPicId() {
        return this.mainPicId;
    }

    @Override
    public void setMainPicId(final String mainPicId) {
        if (StringUtils.isNotEmpty(mainPicId)) {
            this.mainPicId = mainPicId;
        }
    }

    @Override
    public String getMainText() {
        return this.mainText;
    }

    @Override
    public void setMainText(final String mainText) {
        if (StringUtils.isNotEmpty(mainText)) {
            this.mainText = mainText;
        }
    }

    @Override
    public String getCharacterId() {
        return this.characterId;
    }

    @Override
    public void setCharacterId(final String characterId) {
        if (StringUtils.isNotEmpty(characterId)) {
            this.characterId = characterId;
        }
    }

    @Override
    public String getBubbleText() {
        return this.bubbleText;
    }

    @Override
    public void setBubbleText(final String bubbleText) {
        if (StringUtils.isNotEmpty(bubbleText)) {
            this.bubbleText = bubbleText;
        }
    }

    /**
     * A nextStepNo of 0 means continue in sequence: with stepNumber 3 the key is built for step 4;
     * any other value, such as 7, is used as given.
     */
    public static String generateNextStep(final int nextStepNo, final int stepNumber, final String id) {
        String nextStep;

        if (nextStepNo == 0) {
            nextStep = Quest.getStepKeyFromNo(id, stepNumber + 1);
        }
        else {
            nextStep = Quest.getStepKeyFromNo(id, nextStepNo);
        }

        return nextStep;
    }

    public static String generateNextStep(final String stepId, final String bogusInput) {
        return stepId;
    }
}
