/*
 * Accessor contract for a step's display fields; BasicStep stores them and the other step types
 * forward to a wrapped BasicStep.
 */
package com.fenralor.nugget.model;

public interface Step {

    String getBubbleText();

    String getCharacterId();

    String getMainPicId();

    String getMainText();

    String getStepNo();

    String getStepType();

    void setBubbleText(String bubbleText);

    void setCharacterId(String characterId);

    void setMainPicId(String mainPicId);

    void setMainText(String mainText);

    void setStepNo(String stepNo);

    void setStepType(String stepType);
}
