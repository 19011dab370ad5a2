/*
 * Holds the application context in a static field; getApplicationContext returns null until init
 * has run.
 */
package com.lorvalix.bk.base;

import android.content.Context;

public class BaseAppContext {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sContext;
    }
}
