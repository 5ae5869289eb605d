/*
 * Plain holder for a question's text and an optional hint, used by LinkedSpecialInfo.
 */
package com.fenralor.nugget.model;

public class Question {
    private String question;
    private String hint;

    /**
     * Leaves both fields null until they are set.
     */
    public Question() {

    }

    /**
     * Leaves the hint null.
     */
    public Question(String question) {
        this(question, null);
    }

    public Question(String question, String hint) {
        this.question = question;
        this.hint = hint;
    }


    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
