package com.fenralor.nugget.kid.cardanimations;

import android.view.View;

import com.fenralor.nugget.kid.base.BaseActivity;

public class PlainCardAnimationManager extends CardAnimationManager {
    /**
     * A card with no image views. start() does nothing, and clearAnimations() resets only the
     * shared views.
     */
    public PlainCardAnimationManager(View root, BaseActivity activity) {
        super(root, null, null, activity);
    }
}
