/*
 * Holds one progress summary row: a formatted title, viewed counts and viewed times for learn and
 * fun, and per-category ViewStats maps for each. showHistorySummary builds it from progress stats.
 */
package com.fenralor.nugget.parent.summary;

import com.fenralor.nugget.model.ViewStats;

import java.util.HashMap;
import java.util.Map;

class SummaryViewData extends SummaryState {
    private final String title;
    private final int learnNumViewed;
    private final int learnTimeViewed;
    private final int funNumViewed;
    private final int funTimeViewed;
    private Map<String, ViewStats> learnCategories;
    private Map<String, ViewStats> funCategories;

    /**
     * The fun map must be a HashMap, while the learn map may be any Map. Both are stored by
     * reference, not copied, and the two map fields are not final.
     */
    SummaryViewData(String title,
                    int learnNumViewed, int learnTimeViewed,
                    int funNumViewed, int funTimeViewed,
                    Map<String, ViewStats> learnCategories,
                    HashMap<String, ViewStats> funCategories) {

        this.title = title;
        this.learnNumViewed = learnNumViewed;
        this.learnTimeViewed = learnTimeViewed;
        this.funNumViewed = funNumViewed;
        this.funTimeViewed = funTimeViewed;
        this.learnCategories = learnCategories;
        this.funCategories = funCategories;
    }

    Map<String, ViewStats> getLearnCategories() {
        return learnCategories;
    }

    Map<String, ViewStats> getFunCategories() {
        return funCategories;
    }

    String getTitle() {
        return title;
    }

    int getLearnNumViewed() {
        return learnNumViewed;
    }

    int getLearnTimeViewed() {
        return learnTimeViewed;
    }

    int getFunNumViewed() {
        return funNumViewed;
    }

    int getFunTimeViewed() {
        return funTimeViewed;
    }
}
