/*
 * At process start the Application stores its context for static access, installs LeakCanary and
 * keeps its RefWatcher, then initializes the ad SDK holder.
 */
package com.lorvalix.bk;

import android.app.Application;
import android.content.Context;

import com.lorvalix.bk.base.BaseAppContext;
import com.lorvalix.bk.utils.TTAdManagerHolder;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

public class MyApp extends Application {

    private RefWatcher refWatcher;

    @Override
    public void onCreate() {
        super.onCreate();
        BaseAppContext.init(this);
        refWatcher = LeakCanary.install(this);
        //穿山甲广告SDK初始化
        TTAdManagerHolder.init(this);
    }

    public static RefWatcher getRefWatcher(Context context) {
        // The cast only succeeds when the manifest names MyApp as the application; any other
        // Application class throws ClassCastException here.
        MyApp application = (MyApp) context.getApplicationContext();
        return application.refWatcher;
    }
}
