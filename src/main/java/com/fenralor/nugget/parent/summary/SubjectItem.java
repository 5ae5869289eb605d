package com.fenralor.nugget.parent.summary;

/**
 * One subject tile of the summary card: its icon, label, number of titles viewed and time viewed.
 */
class SubjectItem {
    private final int imageRes;
    private final String title;
    private final int numViewed;
    private final int timeViewed;

    SubjectItem(int imageRes, String title, int numViewed, int timeViewed) {
        this.imageRes = imageRes;
        this.title = title;
        this.numViewed = numViewed;
        this.timeViewed = timeViewed;
    }

    int getImageRes() {
        return imageRes;
    }

    String getTitle() {
        return title;
    }

    int getNumViewed() {
        return numViewed;
    }

    int getTimeViewed() {
        return timeViewed;
    }
}
