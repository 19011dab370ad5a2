// Stand-in for the ad SDK's TTAdNative: "loads" placeholder ads, every callback posted to the main looper.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    /** The timeout is not needed: the placeholder ad is always there. */
    public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener, int timeout) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSplashAdLoad(new TTSplashAd(context));
            }
        });
    }

    /**
     * None of the loaders here ever calls onError or onTimeout, unlike the SDK, whose requests go
     * over the network and can fail. This loader ignores the slot and posts load, then cached.
     */
    public void loadFullScreenVideoAd(AdSlot adSlot, final FullScreenVideoAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFullScreenVideoCached();
            }
        });
    }

    public void loadNativeExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (int i = 0; i < adSlot.getAdCount(); i++) {
                    ads.add(new TTNativeExpressAd(context, adSlot.getExpressViewWidth(), adSlot.getExpressViewHeight()));
                }
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    public interface SplashAdListener {
        @MainThread
        void onError(int code, String message);

        @MainThread
        void onTimeout();

        @MainThread
        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}
