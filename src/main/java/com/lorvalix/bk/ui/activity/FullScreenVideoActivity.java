/*
 * Requests a vertical full-screen video ad as soon as the activity is created, and reads the type
 * and prizeId extras from its intent. The load listener keeps the returned ad and attaches an
 * interaction listener whose close handler acts on type. It also attaches a download listener that
 * logs progress and tracks whether an active download was reported. Playback starts from the cache
 * callback, after which the ad field is cleared. A load error only shows the SDK's message as a
 * toast.
 */
package com.lorvalix.bk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.hb.dialog.dialog.LoadingDialog;
import com.lorvalix.bk.R;
import com.lorvalix.bk.constant.CodeId;
import com.lorvalix.bk.event.EventMessage;
import com.lorvalix.bk.utils.GlobalFunction;
import com.lorvalix.bk.utils.TTAdManagerHolder;

import org.greenrobot.eventbus.EventBus;

/**
 * Loads a vertical full-screen video ad and shows it once cached. When the ad closes, it may post
 * an event carrying prizeId or open the article's details, then finishes.
 */
public class FullScreenVideoActivity extends Activity {

    private TTAdNative mTTAdNative;
    private TTFullScreenVideoAd mttFullVideoAd;
    private LoadingDialog loadingDialog;
    /**
     * Matched in onAdClose against "luck_drwa" and "iamge_word".
     */
    private String type;
    /**
     * Defaults to 0 when the intent has no prizeId extra.
     */
    private int prizeId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_video);
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getApplicationContext());
        // The request is sent before type and prizeId are read below.
        loadAd(CodeId.FULL_SCREEN_VIDEO_CODE_ID, TTAdConstant.VERTICAL);
        type = getIntent().getStringExtra("type");
        prizeId = getIntent().getIntExtra("prizeId", 0);
    }

    private void loadAd(String codeId, int orientation) {
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setOrientation(orientation) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build();

        //调用广告请求接口
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Only a toast is shown; the activity stays open with no ad.
                GlobalFunction.showToast(FullScreenVideoActivity.this, message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                //请求广告成功后，保存广告对象并设置交互和下载监听
                mttFullVideoAd = ad;
                // Attached here so that onAdClose can act on type once the ad is closed.
                mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    @Override
                    public void onAdClose() {
                        // A lucky draw posts its event, an article opens its details; any other
                        // type simply closes.
                        if (type.equals("luck_drwa")) {
                            // The event carries the message "luck_draw" and the prizeId under the
                            // same key, for any subscriber on the default bus.
                            EventMessage eventMessage = new EventMessage();
                            eventMessage.setMessage("luck_draw");
                            eventMessage.putValue("prizeId", prizeId);
                            EventBus.getDefault().post(eventMessage);
                        } else if (type.equals("iamge_word")) {
                            Intent it = new Intent(FullScreenVideoActivity.this, DetailsActivity.class);
                            // Passes this activity's own content extra on to the details screen,
                            // along with a fixed title.
                            it.putExtra("content", getIntent().getStringExtra("content"));
                            it.putExtra("title", "详情");
                            startActivity(it);
                        }
                        // Finishes in every case.
                        finish();
                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
                ad.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        // Going idle resets the flag, so the next active download is treated as
                        // new.
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName,
                                                 String appName) {
                        // Each download callback logs its byte counts and names under the DML tag.
                        Log.d("DML", "onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

                        // Only the first progress callback after idle flips the flag; later ones
                        // just log.
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName,
                                                 String appName) {
                        Log.d("DML", "onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName,
                                                 String appName) {
                        Log.d("DML", "onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Log.d("DML", "onInstalled==" + ",fileName=" + fileName + ",appName=" + appName);
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
                //视频缓存完成后直接展示广告
                mttFullVideoAd.showFullScreenVideoAd(FullScreenVideoActivity.this, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
                mttFullVideoAd = null;
            }
        });
    }

    /**
     * Set on the first active-download report and cleared when the download goes idle.
     */
    private boolean mHasShowDownloadActive = false;

    private void dismissLoadingDialog() {
        // Does nothing when no dialog exists or it is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
