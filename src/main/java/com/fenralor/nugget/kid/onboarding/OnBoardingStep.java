/*
 * Orders the onboarding steps by chaining each to its predecessor, and the constructor derives the
 * order as the predecessor's plus one, so NOT_STARTED is 0 through END at 4.
 */
package com.fenralor.nugget.kid.onboarding;

public enum OnBoardingStep {

  NOT_STARTED(null),
  SWIPE(NOT_STARTED),
  FAVORITE(SWIPE),
  STREAM_BACK(FAVORITE),
  END(STREAM_BACK);

  private final int order;

  OnBoardingStep(OnBoardingStep previous) {
    order = previous == null ? 0 : previous.getOrder() + 1;
  }

  public static OnBoardingStep fromOrder(final int order) {
    for (OnBoardingStep step : values()) {
      if (order == step.getOrder()) {
        return step;
      }
    }

    // An unknown order falls back to NOT_STARTED.
    return NOT_STARTED;
  }

  public static OnBoardingStep fromOrderAfter(final int order) {
    // END has no successor, so getNext(END) stays END; for example, getNext(SWIPE) looks up 1+1
    // and returns FAVORITE.
    return order != END.getOrder() ? fromOrder(order + 1) : END;
  }

  public static OnBoardingStep getNext(final OnBoardingStep previous) {
    return fromOrderAfter(previous.getOrder());
  }

  public int getOrder() {
    return order;
  }
}
