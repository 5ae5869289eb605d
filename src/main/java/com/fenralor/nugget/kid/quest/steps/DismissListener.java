/*
 * Implemented by steps that pass themselves to QuestNotificationFragment and advance in onDismiss.
 */
package com.fenralor.nugget.kid.quest.steps;

public interface DismissListener {
    public void onDismiss();
}
