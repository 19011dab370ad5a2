// Stand-in for the ad SDK's template (express) feed ad: a solid-colour "广告" view with a "×" that offers the
// filter words to the dislike callback; render() reports onRenderSuccess.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TTNativeExpressAd {

    private final FrameLayout adView;
    private final float width;
    private final float height;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExpressAdInteractionListener listener;
    private Activity dislikeActivity;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;

    /** width and height: the accepted size in dp from the AdSlot (0: wrap the text). */
    TTNativeExpressAd(Context context, float width, float height) {
        this.width = width;
        this.height = height;
        adView = new FrameLayout(context);
        int h = height > 0 ? (int) (height * context.getResources().getDisplayMetrics().density) : ViewGroup.LayoutParams.WRAP_CONTENT;
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        adView.setBackgroundColor(Color.parseColor("#FFE0B2"));
        TextView text = new TextView(context);
        text.setTextColor(Color.parseColor("#333333"));
        text.setTextSize(20);
        text.setGravity(Gravity.CENTER);
        text.setText("广告");
        adView.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView dislike = new TextView(context);
        dislike.setTextColor(Color.parseColor("#333333"));
        dislike.setTextSize(20);
        dislike.setPadding(24, 0, 24, 0);
        dislike.setText("×");
        dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDislike();
            }
        });
        adView.addView(dislike, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /** The "×": lists the filter words; the one chosen goes to the dislike callback, cancelling to onCancel. */
    private void showDislike() {
        final TTAdDislike.DislikeInteractionCallback callback = dislikeCallback;
        if (callback == null) {
            return;
        }
        List<FilterWord> words = getFilterWords();
        final String[] names = new String[words.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = words.get(i).getName();
        }
        new AlertDialog.Builder(dislikeActivity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSelected(which, names[which]);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancel();
                    }
                })
                .show();
    }

    public View getExpressAdView() {
        return adView;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Here render posts onRenderSuccess whenever a listener is set, and it never calls
     * onRenderFail. The SDK renders the template from ad data and can fail. With no listener set
     * beforehand, render does nothing.
     */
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

    /**
     * Here this is a fixed list of three words, built anew on each call. The SDK returns the words
     * that came with each ad.
     */
    public List<FilterWord> getFilterWords() {
        List<FilterWord> words = new ArrayList<>();
        words.add(new FilterWord("不感兴趣"));
        words.add(new FilterWord("内容重复"));
        words.add(new FilterWord("看过了"));
        return words;
    }

    /** The app's own dislike dialog is not opened by this placeholder; its "×" uses the callback. */
    public void setDislikeDialog(Dialog dialog) {
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeActivity = activity;
        dislikeCallback = callback;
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
