/*
 * Plain holder for one school's two answers and a modification timestamp. Unlike the other records
 * here it has no DataItem2 header and implements no interface, and every setter stores its value
 * unchecked.
 */
package com.fenralor.nugget.model;

public class SchoolAnswers  {

  private String schoolUid;
  private String answer1;
  private String answer2;
  private long modifiedTs;

  public SchoolAnswers() {

  }

  public String getSchoolUid() {
    return schoolUid;
  }

  public void setSchoolUid(String schoolUid) {
    this.schoolUid = schoolUid;
  }


  public String getAnswer1() {
    return answer1;
  }

  public void setAnswer1(String answer1) {
    this.answer1 = answer1;
  }

  public String getAnswer2() {
    return answer2;
  }

  public void setAnswer2(String answer2) {
    this.answer2 = answer2;
  }

  public long getModifiedTs() {
    return modifiedTs;
  }

  public void setModifiedTs(long modifiedTs) {
    this.modifiedTs = modifiedTs;
  }
}
