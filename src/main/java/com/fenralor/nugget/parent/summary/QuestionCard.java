/*
 * Immutable holder for one question entry in the summary list: a title, an image, a simple and an
 * advanced question, and a read-more link.
 */
package com.fenralor.nugget.parent.summary;

class QuestionCard extends SummaryState {

    private final String title;
    private final String defaultImage;
    private final String simpleQuestion;
    private final String advancedQuestion;
    private final String readMoreUrl;

    /**
     * showActivity passes the nugget's default image as defaultImageUrl and empty strings for
     * absent questions; nothing here checks for null.
     */
    QuestionCard(String title,
                 String defaultImageUrl,
                 String simpleQuestion,
                 String advancedQuestion,
                 String readMoreUrl) {
        this.title = title;
        this.defaultImage = defaultImageUrl;
        this.simpleQuestion = simpleQuestion;
        this.advancedQuestion = advancedQuestion;
        this.readMoreUrl = readMoreUrl;
    }

    String getTitle() {
        return title;
    }

    String getDefaultImage() {
        return defaultImage;
    }

    String getSimpleQuestion() {
        return simpleQuestion;
    }

    String getAdvancedQuestion() {
        return advancedQuestion;
    }

    String getReadMoreUrl() {
        return readMoreUrl;
    }
}
