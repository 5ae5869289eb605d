/*
 * Serializable option with a picture, a text and the key of the step it leads to.
 */
package com.fenralor.nugget.model;

import java.io.Serializable;
import java.util.HashMap;

public class Choice implements Serializable {
    private String pic;
    private String text;
    private String nextStep;

    public Choice() {

    }

    public Choice(final String pic, final String text, final String nextStep) {
        this.setPic(pic);
        this.setText(text);
        this.setNextStep(nextStep);
    }

    /**
     * Reads the keys pic, text and nextStep; a missing key gives null, and a non-String value
     * throws ClassCastException.
     */
    public static Choice getChoiceObject(final HashMap<String, Object> choiceHash) {
        return new Choice((String) choiceHash.get("pic"), (String) choiceHash.get("text"), (String) choiceHash.get("nextStep"));
    }

    public String getPic() {
        return this.pic;
    }

    /**
     * pic and text ignore values StringUtils.isNotEmpty rejects, whereas setNextStep stores
     * whatever it gets, including null.
     */
    public void setPic(final String pic) {
        if (StringUtils.isNotEmpty(pic)) {
            this.pic = pic;
        }
    }

    public String getText() {
        return this.text;
    }

    public void setText(final String text) {
        if (StringUtils.isNotEmpty(text)) {
            this.text = text;
        }
    }

    public String getNextStep() {
        return this.nextStep;
    }

    public void setNextStep(final String nextStep) {
        this.nextStep = nextStep;
    }
}
