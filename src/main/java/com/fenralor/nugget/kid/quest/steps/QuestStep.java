/*
 * Base for every quest step. initialize stores the navigator as controller and the stream
 * controller as session and may run only once per instance. start clears the navigator's screen.
 * Each subclass shown calls super.initialize first, so controller and session are set before its
 * own lookups.
 */
package com.fenralor.nugget.kid.quest.steps;

import android.app.Fragment;
import android.support.annotation.CallSuper;

import com.fenralor.nugget.kid.base.stream.StreamController;
import com.fenralor.nugget.kid.quest.QuestNavigator;
import com.fenralor.nugget.model.Step;

import java.util.HashMap;

public abstract class QuestStep {
    /**
     * A second initialize on the same instance throws IllegalStateException.
     */
    private boolean initialized = false;
    protected StreamController session;
    protected QuestNavigator controller;

    protected QuestStep() {
    }

    @CallSuper
    public void initialize(HashMap<String, QuestStep> map, Step data, QuestNavigator qHost, StreamController sHost) {
        if(initialized) {
            throw new IllegalStateException("Already Initialized");
        }
        session = sHost;
        controller = qHost;
        initialized = true;
    }

    @CallSuper
    public final void start() {
        controller.clearScreen();
    }

    public abstract Fragment createFragment();

    public abstract void onComplete();

    public abstract void onExit();
}
