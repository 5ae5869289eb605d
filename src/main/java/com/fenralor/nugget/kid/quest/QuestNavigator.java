/*
 * Shows quest screens one at a time. Each showScreen call is posted to a Handler bound to the
 * constructing thread; it exits the screen shown before and hands the new screen's fragment to the
 * FragmentHost. The start screen set by QuestLoader is shown when the host is attached.
 */
package com.fenralor.nugget.kid.quest;

import android.app.Fragment;
import android.os.Handler;

import com.fenralor.nugget.kid.quest.steps.QuestStep;

public class QuestNavigator {
    private final String questId;
    private final Handler handler;
    private FragmentHost fragmentHost;
    private QuestStep currentScreen;
    /**
     * Last screen shown. currentScreen, by contrast, only holds the start screen.
     */
    private QuestStep pendingScreen;

    public QuestNavigator(String questId) {
        this.questId = questId;
        this.handler = new Handler();
    }

    void setListener(QuestStep screen) {
        currentScreen = screen;
    }

    public void setFragmentHost(FragmentHost fragmentHost) {
        this.fragmentHost = fragmentHost;
        // The host has to be set before any posted show runs, because the runnable calls it.
        showScreen(currentScreen);
    }

    /**
     * Exits the screen shown last and shows the given one on the handler's thread; null clears the
     * screen.
     */
    public void showScreen(final QuestStep screen) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (pendingScreen != null) {
                    pendingScreen.onExit();
                }
                pendingScreen = screen;
                if (screen != null) {
                    showFragment(screen.createFragment());
                    // onComplete runs even when createFragment returned null and nothing was
                    // shown.
                    screen.onComplete();
                }
                else {
                    fragmentHost.onScreenCleared();
                }
            }
        });
    }


    private void showFragment(Fragment fragment) {
        if (fragment != null) {
            fragmentHost.onFragmentShown(fragment);
        }

    }


    public void clearScreen() {
        showScreen(null);
    }
}
