/*
 * Callback that a yes/no option screen reports to with one of two outcomes, SUCCESS or REFUSED.
 */
package com.fenralor.nugget.kid.quest.steps;

public interface OptionListener {
    public enum Result {
        SUCCESS,
        REFUSED
    }
    public void onResult(Result result);
}
