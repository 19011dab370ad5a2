// Stand-in for the Pangle/bytedance ad SDK entry point: serves local placeholder ads, no network.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {

    private static final TTAdManager sAdManager = new TTAdManager();

    public static void init(Context context) {
        Log.i("TTAdSdk", "ad SDK stand-in: placeholder ads only, no network");
    }

    public static TTAdManager getAdManager() {
        return sAdManager;
    }
}
