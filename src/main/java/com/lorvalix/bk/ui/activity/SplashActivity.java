/*
 * Shows a full-screen logo, then opens MainActivity once a splash ad ends or the flow gives up.
 * onCreate posts a 3-second fallback message on the WeakHandler and starts the chain of
 * phone-state permission, user lookup by device id and, if the stored ad switch is on, a splash ad
 * request. The ad callbacks, the fallback in handleMsg and the onStop/onResume pair all end in
 * goToMainActivity. mHasLoaded and mForceGoMain are what keep these paths from stepping on each
 * other.
 */
package com.lorvalix.bk.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpCallBack;
import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpResponse;
import com.lorvalix.bk.HttpModule.netHelper.Request;
import com.lorvalix.bk.HttpModule.netHelper.Response.UserInfoResponse;
import com.lorvalix.bk.R;
import com.lorvalix.bk.constant.CodeId;
import com.lorvalix.bk.constant.SPKey;
import com.lorvalix.bk.event.EventMessage;
import com.lorvalix.bk.ui.base.BaseActivity;
import com.lorvalix.bk.utils.GlobalFunction;
import com.lorvalix.bk.utils.MobileInfoUtil;
import com.lorvalix.bk.utils.SpUtils;
import com.lorvalix.bk.utils.TTAdManagerHolder;
import com.lorvalix.bk.utils.WeakHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements WeakHandler.IHandler so that handleMsg receives the MSG_GO_MAIN fallback posted on
 * mHandler, which is built with this activity.
 */
public class SplashActivity extends BaseActivity implements WeakHandler.IHandler {
    //开屏广告加载超时时间
    private static final int AD_TIME_OUT = 3000;
    private static final String TAG = "SplashActivity";

    /**
     * What-code of the delayed fallback message; handleMsg reacts to no other code.
     */
    private static final int MSG_GO_MAIN = 1;

    /**
     * Set in onStop and read in onResume. If the splash is left, for example for an ad's landing
     * page or the home screen, returning to it goes straight to MainActivity instead of showing
     * the splash again.
     */
    private boolean mForceGoMain;

    /**
     * 是否加载过广告
     */
    private boolean mHasLoaded;

    /**
     * Holds the logo image first, then the ad's view in its place; goToMainActivity empties it
     * before finishing.
     */
    private FrameLayout mSplashContainer;

    /**
     * Carries the fallback message; removeCallbacksAndMessages(null) cancels it once an ad arrives
     * or onResume forces navigation.
     */
    private final WeakHandler mHandler = new WeakHandler(this);
    private TTAdNative mTTAdNative;
    private String mDeviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place when the window and content
        // view are created.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        mSplashContainer = findViewById(R.id.splash_container);
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        //用ImageView显示xml的logo
        imageView.setImageResource(R.mipmap.splash_ytt);

        // FIT_XY stretches the logo to fill the container whatever its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mSplashContainer.addView(imageView);

        //超时未加载广告则跳转到主页面
        mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, AD_TIME_OUT);
        // The ad is only requested after the permission answer and the user lookup, while the
        // 3-second fallback keeps running, so a slow answer or lookup still ends in MainActivity.
        getPermission();
    }

    @Override
    protected void onResume() {
        //判断是否该跳转到主页面
        if (mForceGoMain) {
            // Cancelling pending messages first stops the fallback from starting MainActivity a
            // second time after this navigation.
            mHandler.removeCallbacksAndMessages(null);
            goToMainActivity();
        }
        super.onResume();
    }

    /**
     * 加载开屏广告
     */
    private void loadSplashAd() {
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        //创建开屏广告请求参数AdSlot
        CodeId.getInstance().getCodeId();
        // The slot accepts deep-link ads and asks for a 1080×1920 image; the same AD_TIME_OUT is
        // also passed to loadSplashAd as its own load timeout.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(CodeId.SPLASH_CODE_ID) //获取广告ID
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        //请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            @MainThread
            public void onError(int code, String message) {
                // Setting mHasLoaded makes handleMsg skip its own navigation when the fallback
                // message fires after this one.
                mHasLoaded = true;
                goToMainActivity();
            }

            @Override
            @MainThread
            public void onTimeout() {
                // Same as onError: mark loaded so the fallback does not open MainActivity again.
                mHasLoaded = true;
                goToMainActivity();
            }

            @Override
            @MainThread
            public void onSplashAdLoad(TTSplashAd ad) {
                mHasLoaded = true;
                // Once an ad has arrived the fallback is cancelled, so from here leaving the
                // splash depends on this callback and the ad's skip or time-over callbacks.
                mHandler.removeCallbacksAndMessages(null);
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                if (view != null) {
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.addView(view);
                } else {
                    // With no view there is nothing to show, so navigation happens at once.
                    goToMainActivity();
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onAdSkip() {
                        // Skip and time-over are the exits while the ad is on screen; each one
                        // starts MainActivity and finishes the splash.
                        goToMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        goToMainActivity();
                    }
                });
                // 4: 下载类广告
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }
                    });
                }
            }
        }, AD_TIME_OUT);
    }

    private Request request;

    /**
     * From Android 6.0 (M) READ_PHONE_STATE is a runtime permission. If it is missing, a request
     * with code 1 is made and onRequestPermissionsResult continues the flow; otherwise, and on
     * older versions where it is granted at install, the user lookup runs directly.
     */
    private void getPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(SplashActivity.this,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                //申请READ_PHONE_STATE权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            } else {
                getUerID();
            }
        } else {
            getUerID();
        }
    }

    @SuppressLint("MissingPermission")
    private void getUerID() {
        // This device id is the only input to the user lookup below.
        String deviceId = MobileInfoUtil.getDeviceId(this.getApplicationContext());
        Request.getInstance().getUserByDevice(deviceId, new BaseHttpCallBack<BaseHttpResponse<UserInfoResponse>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(BaseHttpResponse<UserInfoResponse> userIdResponseBaseHttpResponse) {
                UserInfoResponse userInfoResponse;
                // Only code 0 counts as success; any other code, and onFail, leave the preferences
                // untouched and load no ad, so the fallback message does the navigation.
                if (userIdResponseBaseHttpResponse.getCode() == 0) {
                    userInfoResponse = userIdResponseBaseHttpResponse.getData();
                    //将userId存入
                    SpUtils.setParam(SPKey.USER_ID, userInfoResponse.getUserId());
                    SpUtils.setParam(SPKey.USER_INTEGRAL, userInfoResponse.getIntegral());
                    // The switch is stored as a boolean: true only when the server value equals
                    // "1", false otherwise.
                    SpUtils.setParam(SPKey.AD_SWITCH, userInfoResponse.getAdswitch().equals("1") ? true : false);
                    SpUtils.setParam(SPKey.USER_NICK_NAME, userInfoResponse.getShowId());
                    Log.d("OkHttp-getUerID", String.valueOf(userInfoResponse.getUserId()));
                    if ((boolean) SpUtils.getParam(SPKey.AD_SWITCH, false)) {
                        loadSplashAd();//加载开屏广告/这个代码要放在存储用户信息后面，用来判断是否现实广告
                    }
                    //重新加载我的界面的用户信息
                    EventMessage eventMessage = new EventMessage();
                    // Posts "user_login" on the default EventBus so subscribers can pick up the
                    // user data just stored.
                    eventMessage.setMessage("user_login");
                    EventBus.getDefault().post(eventMessage);
                }
            }

            @Override
            public void onFail(String errorMsg) {
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Case 1 matches the request code used in getPermission. An empty grantResults array,
        // which Android returns when the request was interrupted, is ignored.
        switch (requestCode) {
            // requestCode即所声明的权限属性常量
            case 1:
                //判断对权限弹出窗口的操作
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        getUerID();
                    } else {
                        //判读是否拒绝
                        boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);
                        // The rationale check is true after a plain denial, so the request is
                        // shown again; once the user has chosen not to be asked again it is false,
                        // so only the toast appears and no user lookup runs.
                        if (showRequestPermission) {
                            getPermission();
                        } else {
                            Toast.makeText(SplashActivity.this, "权限未打开，部分功能无法使用", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到主页面
     */
    private void goToMainActivity() {
        // Several callbacks can reach this; each call starts MainActivity and finishes the splash.
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        mSplashContainer.removeAllViews();
        finish();
    }

    private void showToast(String msg) {
        GlobalFunction.showToast(this, msg);
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_GO_MAIN:
                // Navigates only if no ad callback has set mHasLoaded. For example, if the lookup
                // takes 5 s, the message fires at 3 s with the flag still false, so MainActivity
                // starts.
                if (!mHasLoaded) {
                    goToMainActivity();
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop sets the flag, including the one after goToMainActivity finishes this activity;
        // it only matters if the activity is resumed again.
        mForceGoMain = true;
    }
}
