package com.lorvalix.bk.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

    private OnScrollListener onScrollListener;

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // true so the detector goes on to report the scroll
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceY < 0: the finger moves down (a pull)
        if (distanceY < 0 && onScrollListener != null) {
            onScrollListener.onScroll();
            return true;
        }
        return false;
    }

    public interface OnScrollListener {
        void onScroll();
    }
}
