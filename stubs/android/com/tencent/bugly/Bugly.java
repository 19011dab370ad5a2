// Stand-in for the Tencent Bugly crash-reporting SDK: keeps the settings, reports nothing.
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

public class Bugly {

    private static String appId;
    private static boolean debug;

    public static void init(Context context, String appId, boolean debug) {
        Bugly.appId = appId;
        Bugly.debug = debug;
        Log.i("Bugly", "crash reporting is off in this build (appId=" + appId + ", debug=" + debug + ")");
    }
}
