/*
 * QuestLoader calls it when steps and screens are built, passing the navigator.
 */
package com.fenralor.nugget.kid.quest;

public interface QuestListener {
    void onQuestReady(final QuestNavigator quest);
}
