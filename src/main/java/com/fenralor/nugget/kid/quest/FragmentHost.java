/*
 * QuestNavigator hands each step's fragment here, or reports a cleared screen.
 */
package com.fenralor.nugget.kid.quest;

import android.app.Fragment;

public interface FragmentHost {
    void onFragmentShown(Fragment fragment);

    void onScreenCleared();
}
