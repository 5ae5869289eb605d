/*
 * A question and answer pair stored as a DataRecord, with title, type and modified time kept on an
 * owned DataItem2.
 */
package com.fenralor.nugget.model;

public class Question2 implements DataRecord {

    private DataItem2 metadata;

    private String question;
    private String answer;

    /**
     * Creates blank metadata so the DataRecord methods have an object to delegate to.
     */
    public Question2() {
        metadata = new DataItem2();
    }

    /**
     * Both texts are stored only when both are non-empty; otherwise both stay null. The metadata
     * gets a null title and type with the current timestamp. The plain setters below accept any
     * value.
     */
    public Question2(String question, String answer) {
        if (StringUtils.isNotEmpty(question) && StringUtils.isNotEmpty(answer)) {
            this.question = question;
            this.answer = answer;
        }
        metadata = new DataItem2(null, null, CatalogUtils.getCurrentTimestampMs());
    }

    @Override
    public String getTitle() {
        return metadata.getTitle();
    }

    @Override
    public void setTitle(String title) {
        metadata.setTitle(title);
    }

    @Override
    public String getDataType() {
        return metadata.getDataType();
    }

    @Override
    public void setDataType(String dataType) {
        metadata.setDataType(dataType);
    }

    @Override
    public Long getModifiedTime() {
        return metadata.getModifiedTime();
    }

    @Override
    public void setModifiedTime(Long modifiedTime) {
        metadata.setModifiedTime(modifiedTime);
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
