package com.fenralor.nugget.kid.base.background.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

// Intercepts every touch so the background layers cannot be scrolled by the user.
public class TouchBlocker implements RecyclerView.OnItemTouchListener {
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Claiming every event keeps it from the RecyclerView's own scrolling, and the empty
        // onTouchEvent then drops it.
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
