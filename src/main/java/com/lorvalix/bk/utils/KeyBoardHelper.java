/*
 * Detects the soft keyboard on every global layout by comparing the screen height with the bottom
 * of the decor view's visible frame. The gap is kept in blankHeight. A gap above a quarter of the
 * screen height reports a pop. Dropping back to a quarter or less from above it reports a close.
 * onCreate attaches the listener and onDestory detaches it, so callbacks come only between the two
 * calls.
 */
package com.lorvalix.bk.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the window's visible height to tell when the soft keyboard opens or closes.
 */
public class KeyBoardHelper {

    private final Activity activity;
    /**
     * Read once in the constructor from the display metrics; a later rotation does not update it.
     */
    private int screenHeight;
    /**
     * The last measured gap between the screen bottom and the visible frame; 0 at start means the
     * keyboard is taken as closed.
     */
    private int blankHeight = 0;
    private OnKeyBoardStatusChangeListener onKeyBoardStatusChangeListener;

    public interface OnKeyBoardStatusChangeListener {
        void OnKeyBoardPop(int keyboardHeight);

        void OnKeyBoardClose(int oldKeyboardHeight);
    }

    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // Example: with a 1920 screen and a visible bottom of 1100, the gap is 820, which is
            // above 480, so it is reported as a pop.
            int newBlankHeight = screenHeight - rect.bottom;
            // An unchanged gap means nothing to report; skipping it keeps repeated layout passes
            // from repeating callbacks.
            if (newBlankHeight == blankHeight) {
                return;
            }
            // While the keyboard is open, a change to another large gap, for example 820 to 900,
            // reports a pop again with the new height.
            if (newBlankHeight > screenHeight / 4) {
                // 键盘弹出
                blankHeight = newBlankHeight;
                if (onKeyBoardStatusChangeListener != null) {
                    onKeyBoardStatusChangeListener.OnKeyBoardPop(newBlankHeight);
                }
            } else if (blankHeight > screenHeight / 4) {
                // 键盘收起
                int oldBlankHeight = blankHeight;
                // The close reports the previous, open height rather than the new small gap.
                blankHeight = newBlankHeight;
                if (onKeyBoardStatusChangeListener != null) {
                    onKeyBoardStatusChangeListener.OnKeyBoardClose(oldBlankHeight);
                }
            } else {
                // Small changes while the keyboard is closed only update the stored gap.
                blankHeight = newBlankHeight;
            }
        }
    };

    public KeyBoardHelper(Activity activity) {
        this.activity = activity;
        this.screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
    }

    public void onCreate() {
        View content = activity.getWindow().getDecorView();
        content.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    public void onDestory() {
        View content = activity.getWindow().getDecorView();
        content.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    public void setOnKeyBoardStatusChangeListener(OnKeyBoardStatusChangeListener onKeyBoardStatusChangeListener) {
        this.onKeyBoardStatusChangeListener = onKeyBoardStatusChangeListener;
    }
}
