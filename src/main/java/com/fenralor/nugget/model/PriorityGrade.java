/*
 * Grades ranks and maps grade strings to the enum. fromRankScore buckets ranks as 0–2 VERY_GOOD,
 * 3–6 GOOD, 7–10 AVERAGE and 11–50 SO_SO. Any other rank gives null. fromString matches the
 * strings without regard to case.
 */
package com.fenralor.nugget.model;

public enum PriorityGrade
{
    VERY_GOOD("very-good"),
    GOOD("good"),
    AVERAGE("average"),
    /**
     * Its empty string means fromString("") returns SO_SO, while fromString(null) returns the
     * default.
     */
    SO_SO("");

    public final static int VERY_GOOD_MAX_PRIORITY = 2;
    public final static int GOOD_MAX_PRIORITY = 6;
    public final static int AVERAGE_MAX_PRIORITY = 10;

    private final String dataGradeStr;

    PriorityGrade(String gradeStr)
    {
        this.dataGradeStr = gradeStr;
    }

    public String getDataGradeStr()
    {
        return this.dataGradeStr;
    }

    public static PriorityGrade fromString(String gradeStr, PriorityGrade defaultGrade)
    {
        PriorityGrade grade = defaultGrade;
        if (gradeStr != null)
        {
            for (PriorityGrade gradeType : PriorityGrade.values())
            {
                if (gradeStr.equalsIgnoreCase(gradeType.dataGradeStr))
                {
                    grade = gradeType;
                    break;
                }
            }
        }
        return grade;
    }

    public static PriorityGrade fromString(String gradeStr)
    {
        return fromString(gradeStr, null);
    }

    public static PriorityGrade fromRankScore(int rank)
    {
        PriorityGrade grade = null;

        // Equals 50, the highest rank that still gets a grade.
        final int MAX_PR = PriorityGrade.AVERAGE_MAX_PRIORITY + 40;

        // Ranks outside 0..MAX_PR get no grade
        if(rank >= 0 && rank <= MAX_PR)
        {

            if (rank <= PriorityGrade.VERY_GOOD_MAX_PRIORITY) {
                grade = PriorityGrade.VERY_GOOD;
            } else if (rank <= PriorityGrade.GOOD_MAX_PRIORITY) {
                grade = PriorityGrade.GOOD;
            } else if (rank <= PriorityGrade.AVERAGE_MAX_PRIORITY) {
                grade = PriorityGrade.AVERAGE;
            } else {
                // For example, rank 25 is past 10 but within 50, so it lands here.
                grade = PriorityGrade.SO_SO;
            }
        }

        return grade;
    }
}
