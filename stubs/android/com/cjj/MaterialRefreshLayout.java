// Stand-in for the MaterialRefreshLayout library: pull-to-refresh / load-more around one list, with a plain ProgressBar.
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Pulling down while the list is at its top starts a refresh; pulling up while it is at its end
 * starts a load-more (if enabled). A ProgressBar shows at the top / bottom until the matching
 * finish call. No new pull is taken while one is running.
 */
public class MaterialRefreshLayout extends FrameLayout {

    private final int touchSlop;
    private final ProgressBar refreshBar;
    private final ProgressBar loadMoreBar;
    private MaterialRefreshListener listener;
    private boolean loadMore;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshBar = new ProgressBar(context);
        loadMoreBar = new ProgressBar(context);
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void finishRefresh() {
        refreshing = false;
        refreshBar.setVisibility(GONE);
    }

    public void finishRefreshLoadMore() {
        loadingMore = false;
        loadMoreBar.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                // Taking the gesture away from the list once a pull is recognised.
                return checkPull(ev.getY());
            default:
                return false;
        }
    }

    /** Gets the gesture when the list did not take it, or after onInterceptTouchEvent took it. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                checkPull(ev.getY());
                break;
            default:
                break;
        }
        return true;
    }

    /** Starts a refresh or load-more if the move from downY is a pull at the list's top / end. */
    private boolean checkPull(float y) {
        View list = getList();
        if (list == null || refreshing || loadingMore) {
            return false;
        }
        float dy = y - downY;
        if (dy > touchSlop && !list.canScrollVertically(-1)) {
            refreshing = true;
            show(refreshBar, Gravity.TOP);
            if (listener != null) {
                listener.onRefresh(this);
            }
            return true;
        }
        if (loadMore && dy < -touchSlop && !list.canScrollVertically(1)) {
            loadingMore = true;
            show(loadMoreBar, Gravity.BOTTOM);
            if (listener != null) {
                listener.onRefreshLoadMore(this);
            }
            return true;
        }
        return false;
    }

    private void show(ProgressBar bar, int gravity) {
        if (bar.getParent() == null) {
            addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    gravity | Gravity.CENTER_HORIZONTAL));
        } else {
            // Drawn above the list.
            bar.bringToFront();
        }
        bar.setVisibility(VISIBLE);
    }

    /** The wrapped list: the first child that is not one of the progress bars. */
    private View getList() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != refreshBar && child != loadMoreBar) {
                return child;
            }
        }
        return null;
    }
}
