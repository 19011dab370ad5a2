// Stand-in for the ad SDK's splash ad: a solid-colour "广告" view whose 3 s countdown ends in onAdTimeOver.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TTSplashAd {

    /** How long the placeholder splash ad stays before onAdTimeOver. */
    static final long COUNTDOWN_MS = 3000;

    private final TextView splashView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTSplashAd(Context context) {
        splashView = new TextView(context);
        splashView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        splashView.setBackgroundColor(Color.parseColor("#3F51B5"));
        splashView.setTextColor(Color.WHITE);
        splashView.setTextSize(32);
        splashView.setGravity(Gravity.CENTER);
        splashView.setText("广告");
    }

    public View getSplashView() {
        return splashView;
    }

    /**
     * The ad counts as shown once its listener is set: onAdShow now, onAdTimeOver after the
     * countdown. Taking the view off the screen stops the countdown.
     */
    public void setSplashInteractionListener(final AdInteractionListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(splashView, getInteractionType());
            }
        });
        final Runnable timeOver = new Runnable() {
            @Override
            public void run() {
                listener.onAdTimeOver();
            }
        };
        handler.postDelayed(timeOver, COUNTDOWN_MS);
        splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(timeOver);
            }
        });
    }

    /** 2: opens a page (not a download ad). */
    public int getInteractionType() {
        return 2;
    }

    /** Never called back: these ads download nothing. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
