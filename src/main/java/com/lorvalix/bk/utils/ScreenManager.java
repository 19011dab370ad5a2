/*
 * Keeps a process-wide stack of activities. Activities are pushed and removed by callers, and
 * popActivity finishes the newest one. The single instance is created lazily in the synchronized
 * getScreenManager.
 */
package com.lorvalix.bk.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Stack of the open activities.
 */
public class ScreenManager {

    private static ScreenManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    public static synchronized ScreenManager getScreenManager() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activityStack.push(activity);
    }

    public void removeActivity(Activity activity) {
        // Removes the first equal entry from anywhere in the stack; an activity that is not in the
        // stack is ignored.
        activityStack.remove(activity);
    }

    /**
     * Finishes the activity on top of the stack and removes it.
     */
    public void popActivity() {
        // On an empty stack nothing happens.
        if (!activityStack.isEmpty()) {
            Activity activity = activityStack.pop();
            activity.finish();
        }
    }
}
