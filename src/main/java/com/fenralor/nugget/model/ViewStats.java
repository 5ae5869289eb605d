/*
 * Counts views per content kind, with a view total and a total time. The constructor records one
 * first view. Each later view needs incrementNumViewed for the counts and incrementTimeViewed for
 * the time, since neither call updates the other. Kinds other than the three video kinds, GIF,
 * GAMES and NEWS add only to the total.
 */
package com.fenralor.nugget.model;

public class ViewStats
{
    private int totalNewsViewed;
    private int totalVideosViewed;
    private int totalNumViewed;
    private int totalTimeViewed;
    private int totalGifsViewed;
    private int totalGamesViewed;

    public ViewStats(){}

    public ViewStats(String dataType, int timeDuration)
    {
        // The string is resolved with the null-default fromString before the enum constructor
        // runs.
        this(DataType2.fromString(dataType), timeDuration);
    }

    public ViewStats(DataType2 dataType, int timeDuration)
    {
        if(DataType2.isVideoType(dataType))
        {
            this.totalVideosViewed = 1;
        }
        else
        {
            // Kinds not listed, such as TAG or LOCAL_VIDEOS, leave every per-kind counter at 0
            // while the total still becomes 1.
            switch (dataType)
            {
                case GIF:
                    this.totalGifsViewed = 1;
                    break;
                case GAMES:
                    this.totalGamesViewed = 1;
                    break;
                case NEWS:
                    this.totalNewsViewed = 1;
                    break;
            }
        }

        this.totalNumViewed = 1;
        // Stored as given, with no unit conversion or sign check.
        this.totalTimeViewed = timeDuration;
    }

    /**
     * Changes only the time and leaves every count as it is.
     */
    public static void incrementTimeViewed(ViewStats vsObj, int timeDuration)
    {
        vsObj.setTotalTimeViewed(vsObj.getTotalTimeViewed() + timeDuration);
    }

    /**
     * Adds one to the matching kind counter and one to the total; time must be added separately
     * with incrementTimeViewed.
     */
    public static void incrementNumViewed(ViewStats vsObj, String dataTypeStr)
    {
        DataType2 dataType = DataType2.fromString(dataTypeStr);
        if(DataType2.isVideoType(dataType))
        {
            vsObj.setTotalVideosViewed(vsObj.getTotalVideosViewed() + 1);
        }
        else
        {
            // LOCAL_VIDEOS reaches this switch and matches no case, so it adds only to the total.
            switch (dataType)
            {
                case GIF:
                    vsObj.setTotalGifsViewed(vsObj.getTotalGifsViewed() + 1);
                    break;
                case GAMES:
                    vsObj.setTotalGamesViewed(vsObj.getTotalGamesViewed() + 1);
                    break;
                case NEWS:
                    vsObj.setTotalNewsViewed(vsObj.getTotalNewsViewed() + 1);
                    break;
            }
        }

        vsObj.setTotalNumViewed(vsObj.getTotalNumViewed() + 1);

    }

    public int getTotalNumViewed() {
        return totalNumViewed;
    }

    public void setTotalNumViewed(int totalNumViewed) {
        this.totalNumViewed = totalNumViewed;
    }

    public int getTotalTimeViewed() {
        return totalTimeViewed;
    }

    public void setTotalTimeViewed(int totalTimeViewed) {
        this.totalTimeViewed = totalTimeViewed;
    }

    public int getTotalVideosViewed() {
        return totalVideosViewed;
    }

    public void setTotalVideosViewed(int totalVideosViewed) {
        this.totalVideosViewed = totalVideosViewed;
    }

    public int getTotalGamesViewed() {
        return totalGamesViewed;
    }

    public void setTotalGamesViewed(int totalGamesViewed) {
        this.totalGamesViewed = totalGamesViewed;
    }

    public int getTotalGifsViewed() {
        return totalGifsViewed;
    }

    public void setTotalGifsViewed(int totalGifsViewed) {
        this.totalGifsViewed = totalGifsViewed;
    }

    public int getTotalNewsViewed() {
        return totalNewsViewed;
    }

    public void setTotalNewsViewed(int totalNewsViewed) {
        this.totalNewsViewed = totalNewsViewed;
    }
}
