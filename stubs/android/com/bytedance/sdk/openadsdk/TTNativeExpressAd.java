// Stand-in for the ad SDK's template (express) feed ad: a solid-colour "广告" view; render() reports onRenderSuccess.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TTNativeExpressAd {

    private final TextView adView;
    private final float width;
    private final float height;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExpressAdInteractionListener listener;

    /** width and height: the accepted size in dp from the AdSlot (0: wrap the text). */
    TTNativeExpressAd(Context context, float width, float height) {
        this.width = width;
        this.height = height;
        adView = new TextView(context);
        int h = height > 0 ? (int) (height * context.getResources().getDisplayMetrics().density) : ViewGroup.LayoutParams.WRAP_CONTENT;
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        adView.setBackgroundColor(Color.parseColor("#FFE0B2"));
        adView.setTextColor(Color.parseColor("#333333"));
        adView.setTextSize(20);
        adView.setGravity(Gravity.CENTER);
        adView.setText("广告");
    }

    public View getExpressAdView() {
        return adView;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        final ExpressAdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onRenderSuccess(adView, width, height);
            }
        });
    }

    public List<FilterWord> getFilterWords() {
        List<FilterWord> words = new ArrayList<>();
        words.add(new FilterWord("不感兴趣"));
        words.add(new FilterWord("内容重复"));
        words.add(new FilterWord("看过了"));
        return words;
    }

    /** This placeholder has no dislike button, so the dialog is never opened. */
    public void setDislikeDialog(Dialog dialog) {
    }

    /** This placeholder has no dislike button, so the callback is never called. */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    /** 2: opens a page (not a download ad). */
    public int getInteractionType() {
        return 2;
    }

    /** Never called back: these ads download nothing. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
