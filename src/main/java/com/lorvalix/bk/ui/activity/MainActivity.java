/*
 * Hosts the app's three-tab main screen, where a bottom bar and a ViewPager stay in step and the
 * page title follows the selected tab. On start it asks the server whether this device has signed
 * in today and has a bound account. It stores both flags in preferences and swaps the third page
 * between a binding page and a personal page to match. It also requests runtime permissions,
 * fetches the user record and checks for a newer app version. A shared fragments list, the
 * adapter's FragmentManager and EventBus messages such as "change_fragment_view" tie these
 * asynchronous results back to the pager.
 */
package com.lorvalix.bk.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import com.tencent.bugly.Bugly;
import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpCallBack;
import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpResponse;
import com.lorvalix.bk.HttpModule.netHelper.Request;
import com.lorvalix.bk.HttpModule.netHelper.Response.AppInfoResponse;
import com.lorvalix.bk.HttpModule.netHelper.Response.IsSignInResponse;
import com.lorvalix.bk.HttpModule.netHelper.Response.SignInResponse;
import com.lorvalix.bk.HttpModule.netHelper.Response.UserInfoResponse;
import com.lorvalix.bk.R;
import com.lorvalix.bk.constant.SPKey;
import com.lorvalix.bk.event.EventMessage;
import com.lorvalix.bk.model.TabEntity;
import com.lorvalix.bk.ui.base.BaseFragmentActivity;
import com.lorvalix.bk.ui.dialog.DialogUpdate;
import com.lorvalix.bk.ui.dialog.ReceiveWelfareDialog;
import com.lorvalix.bk.ui.dialog.WebViewDialog;
import com.lorvalix.bk.ui.fragment.AccountBindingFragment;
import com.lorvalix.bk.ui.fragment.ImageWordFragment;
import com.lorvalix.bk.ui.fragment.PersonalFragment;
import com.lorvalix.bk.ui.fragment.UserCenterFragment;
import com.lorvalix.bk.ui.fragment.VideoFragment;
import com.lorvalix.bk.ui.fragment.WelfareFragment;
import com.lorvalix.bk.ui.widgets.BottomBarLayout;
import com.lorvalix.bk.utils.GlobalFunction;
import com.lorvalix.bk.utils.MobileInfoUtil;
import com.lorvalix.bk.utils.ScreenManager;
import com.lorvalix.bk.utils.SpUtils;
import com.lorvalix.bk.utils.UpdateUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RequiresApi(api = Build.VERSION_CODES.M)
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Shown pages come from the adapter's list. Selecting a bottom tab moves to the page with the
     * same index.
     */
    public ViewPager mViewPager;
    private TextView title;
    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint rather than leaving.
     */
    private long exitTime;
    private ItemPagerAdapter adapter;
    private BottomBarLayout bottomBarLayout;
    private Context context;

    /**
     * Page fragments in tab order, one per tab. After initView the adapter holds this same list
     * object, so edits made here are also seen by the adapter.
     */
    private List<Fragment> fragments;
    private ImageWordFragment imageWordFrag;
    private WelfareFragment welfareFragment;
    private PersonalFragment personalFragment;
    private AccountBindingFragment accountBindingFragment;
    private UserCenterFragment userCenterFragment;
    private VideoFragment videoFragment;
    /**
     * Scratch transaction used by the adapter's setFragments. It is reset to null after each
     * commit.
     */
    private FragmentTransaction ft;
    private List<TabEntity> tabEntityList;
    /**
     * The tab labels, titles and both icon arrays are parallel, indexed by tab position 0 to 2.
     * Each must keep the same length as tabText, which drives the loop in initView.
     */
    private String[] tabText = {"首页","福利","我的"};
    private String[] titleText = {"首页", "积分兑换", "个人中心"};
    private int[] normalIcon = {
            R.mipmap.imageword,
            R.mipmap.welfare,
            R.mipmap.icon_unselect_mine};
    private int[] selectIcon = {
            R.mipmap.imagewordcheck,
            R.mipmap.welfarecheck,
            R.mipmap.icon_selected_mine};
    private int normalTextColor = Color.parseColor("#999999");
    private int selectTextColor = Color.parseColor("#FF0033");

    private WebViewDialog agreementDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Posts the device sign-in and binding check and starts the permission flow. initView runs
        // afterwards and builds the tab bar, page list and adapter that those callbacks later
        // edit.
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        context = this;
        EventBus.getDefault().register(this);
        mViewPager = findViewById(R.id.pager_view);
        title = findViewById(R.id.title);
        bottomBarLayout = findViewById(R.id.bottom_nav);

        getIsShowReceiveDialog();
        getPermission();

        // The agreement dialog appears only while the stored agreement flag is still false, which
        // is the default when the key was never written.
        if (!(boolean) SpUtils.getParam(SPKey.USER_AGREE_AGREEMENT, false)) {
            showAgreementDialog();
        }

        initView();
    }

    private void showAgreementDialog() {
        agreementDialog = new WebViewDialog(this);
        agreementDialog.setUrl("file:///android_asset/agreement_tip_ytt.html");
        agreementDialog.show();
        // When the dialog reports getType() as true, a decline tap closes it, pops this activity
        // off the screen stack and sets the type back to false. Every decline tap then loads the
        // second agreement page and relabels the decline button.
        agreementDialog.setOnNoSureClickListener(new WebViewDialog.OnNoSureClickListener() {
            @Override
            public void onNoSureClick() {
                if (agreementDialog.getType()) {
                    agreementDialog.dismiss();
                    ScreenManager.getScreenManager().popActivity();
                    agreementDialog.setType(false);
                }
                agreementDialog.setUrl("file:///android_asset/agreement_must_agree_tip_ytt.html");
                agreementDialog.setNoSureText("不同意并退出");
            }
        });
    }

    /**
     * Asks the server about this device and refreshes the third page to match. Without a device
     * id, no request is sent and the third page stays as initView chose it from the stored binding
     * flag.
     */
    private void getIsShowReceiveDialog() {
        String mDeviceId = MobileInfoUtil.getDeviceId(getApplicationContext());
        Log.e("mDeviceId", String.valueOf(mDeviceId));
        if (mDeviceId != null && !mDeviceId.isEmpty()) {
            Request.getInstance().isNotAlreadyBinding(mDeviceId, new BaseHttpCallBack<IsSignInResponse>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(IsSignInResponse response) {
                    Log.e("thread_name", Thread.currentThread().getName());
                    //保存是否已经签到
                    SpUtils.setParam(SPKey.IS_SIGN_IN, response.getIsSign() == 1 ? true : false);

                    //设置是否已经绑定账号
                    SpUtils.setParam(SPKey.IS_BINDING, response.getIsNotAlreadyBinding() == 1 ? true : false);

                    // The welfare dialog opens only if today's sign-in has not happened (0) and
                    // the user has already accepted the agreement. A first-run user is therefore
                    // never shown both dialogs at once.
                    if (response.getIsSign() == 0 &&
                            (boolean) SpUtils.getParam(SPKey.USER_AGREE_AGREEMENT, false)) {
                        showReceiveDialog();
                    }

                    // Replaces the last page in place, so the list keeps three entries. A value of
                    // 0 gives the binding page and any other value gives the personal page. The
                    // refresh goes through the handler so that adapter.setFragments runs on the
                    // handler's thread.
                    if (response.getIsNotAlreadyBinding() == 0) {
                        fragments.remove(fragments.size() - 1);
                        accountBindingFragment = AccountBindingFragment.newInstance();
                        fragments.add(fragments.size(), accountBindingFragment);
                        handler.sendEmptyMessage(0);
                    } else {
                        fragments.remove(fragments.size() - 1);
                        personalFragment = PersonalFragment.newInstance();
                        fragments.add(fragments.size(), personalFragment);
                        handler.sendEmptyMessage(0);
                    }
                }

                @Override
                public void onFail(String error) {

                }

                @Override
                public void onComplete() {
                }
            });
        }

    }

    @Override
    protected void initView() {
        // Builds one TabEntity per label, pairing each with its normal and selected icon at the
        // same index.
        tabEntityList = new ArrayList<TabEntity>();
        for (int i = 0; i < tabText.length; i++) {
            TabEntity tabEntity = new TabEntity();
            tabEntity.setText(tabText[i]);
            tabEntity.setNormalIconId(normalIcon[i]);
            tabEntity.setSelectIconId(selectIcon[i]);
            tabEntityList.add(tabEntity);
        }
        bottomBarLayout.setNormalTextColor(normalTextColor);
        bottomBarLayout.setSelectTextColor(selectTextColor);
        bottomBarLayout.setTabList(tabEntityList);
        bottomBarLayout.setOnItemClickListener(new BottomBarLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                mViewPager.setCurrentItem(position);
            }
        });

        fragments = new ArrayList<Fragment>();
        imageWordFrag = ImageWordFragment.newInstance();
        fragments.add(imageWordFrag);
        welfareFragment = WelfareFragment.newInstance();
        fragments.add(welfareFragment);

        // Sets the starting third page from the cached binding flag, so it is right before the
        // network answer arrives. getIsShowReceiveDialog may replace it later.
        if ((boolean) SpUtils.getParam(SPKey.IS_BINDING, false)) {
            personalFragment = PersonalFragment.newInstance();
            fragments.add(personalFragment);
        } else {
            accountBindingFragment = AccountBindingFragment.newInstance();
            fragments.add(accountBindingFragment);
        }

        adapter = new ItemPagerAdapter(getSupportFragmentManager());
        adapter.setFragments(fragments);
        mViewPager.setAdapter(adapter);
        // Four is more than the three pages, so no page is destroyed for being off screen while
        // the user swipes.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the highlight and title during a drag. With an offset of 0.6 from position
                // 0, tab 1 and its title are shown before the page settles. Below 0.5 nothing
                // changes. At rest (offset 0), both branches highlight tab `position`, and the
                // else branch just covers position 0.
                if (positionOffset > 0) {
                    if (positionOffset < 0.5) {

                    } else {
                        View view = bottomBarLayout.getLinearLayout(position + 1);
                        bottomBarLayout.showTab(position + 1, view);
                        setPos(position + 1);
                    }
                } else {
                    if (position - 1 >= 0) {
                        View view = bottomBarLayout.getLinearLayout(position);
                        bottomBarLayout.showTab(position, view);
                        setPos(position);
                    } else {
                        View view = bottomBarLayout.getLinearLayout(0);
                        bottomBarLayout.showTab(0, view);
                        setPos(0);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the bottom bar right when the page changes without a drag, for example
                // after a tab click. The title here is updated only by onPageScrolled.
                View view = bottomBarLayout.getLinearLayout(position);
                bottomBarLayout.showTab(position, view);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        // Sets the first title at once, before any scroll callback has fired.
        setPos(0);
    }

    private void showReceiveDialog() {
        final ReceiveWelfareDialog dialog = new ReceiveWelfareDialog(this);
        dialog.show();
        dialog.setOnReceiveClickListener(new ReceiveWelfareDialog.OnReceiveClickListener() {
            @Override
            public void onReceiveClick() {
                requestSignIn();
            }
        });

    }

    /**
     * Sends a sign-in for the stored user id, which defaults to 0 if no user id has been saved
     * yet.
     */
    private void requestSignIn() {
        int userId = (int) SpUtils.getParam(SPKey.USER_ID, 0);
        Request.getInstance().signIn(userId, new BaseHttpCallBack<SignInResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(SignInResponse response) {
                GlobalFunction.showToast("签到成功，奖励" + response.getRandomIntegral() + "积分");
                // Stores the new sign-in state and integral total. The "change_integral" event
                // then carries the new total so that subscribers can update their displays.
                SpUtils.setParam(SPKey.IS_SIGN_IN, response.getIsSign() == 1 ? true : false);
                SpUtils.setParam(SPKey.USER_INTEGRAL, response.getNewIntegral());

                //统一做一次积分列表的变化消息通知
                EventMessage msg = new EventMessage();
                msg.setMessage("change_integral");
                msg.putValue("change_integral", response.getNewIntegral());
                EventBus.getDefault().post(msg);
            }

            @Override
            public void onFail(String error) {
                GlobalFunction.showToast("网络异常，请稍后再试");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The handler is bound to the looper of the thread that constructs the activity. Message 0
     * passes the current fragments list back into the adapter, which rebuilds every page.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    adapter.setFragments(fragments);
                    break;
            }
        }

    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {

        }
    };

    /**
     * Sets the title from titleText for any index. Case 0 and default run the same code, so pos
     * must stay within 0 to 2 or the array lookup throws.
     */
    private void setPos(int pos) {
        switch (pos) {
            case 0:
            default:
                title.setText(titleText[pos]);
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two back presses within 2000 ms pop this activity. A slower press shows the hint again
        // and restarts the window. The key is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                GlobalFunction.showToast(getApplicationContext(), "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                ScreenManager.getScreenManager().popActivity();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    private void getPermission() {
        // If all three checked permissions are already granted, it goes straight to the version
        // check. Otherwise it requests four permissions under code 123, and the result arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readPhone = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

            if (readPhone == PackageManager.PERMISSION_GRANTED &&
                    writePermission == PackageManager.PERMISSION_GRANTED &&
                    readPermission == PackageManager.PERMISSION_GRANTED) {
                getAppVersionInfo();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES,
                        Manifest.permission.READ_PHONE_STATE}, 123);
            }
        } else {
            getAppVersionInfo();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is tested. It matches WRITE_EXTERNAL_STORAGE, the first name in the
        // request array.
        if (requestCode == 123 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // After a grant, the app loads the user record, repeats the device sign-in and
                // binding check and runs the version check again.
                getUerID();
                getIsShowReceiveDialog();
                getAppVersionInfo();//检测app更新
            } else {
                // The request is repeated only while the system still offers a rationale for
                // READ_PHONE_STATE. Otherwise a toast is shown and no further request is made.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    getPermission();
                } else {
                    Toast.makeText(this, "权限未打开，部分功能无法使用", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Looks up the user by device id and caches the id, integral, ad switch and display id in
     * preferences. It then posts "user_login" so that listeners can reload with the new user.
     */
    @SuppressLint("MissingPermission")
    private void getUerID() {
        String deviceId = MobileInfoUtil.getDeviceId(getApplicationContext());

        Request.getInstance().getUserByDevice(deviceId,
                new BaseHttpCallBack<BaseHttpResponse<UserInfoResponse>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(BaseHttpResponse<UserInfoResponse> response) {
                        // Data is read and saved only when the response code is 0. Other codes are
                        // ignored with no message to the user.
                        if (response.getCode() == 0) {
                            UserInfoResponse info = response.getData();
                            //保存用户id
                            SpUtils.setParam(SPKey.USER_ID, info.getUserId());
                            //保存用户积分
                            SpUtils.setParam(SPKey.USER_INTEGRAL, info.getIntegral());
                            // The ad switch is stored as true only for the exact string "1".
                            SpUtils.setParam(SPKey.AD_SWITCH, info.getAdswitch().equals("1"));
                            SpUtils.setParam(SPKey.USER_NICK_NAME, info.getShowId());
                            Log.d("OkHttp-getUerID", String.valueOf(info.getUserId()));

                            //统一做一次登录的消息通知
                            EventMessage msg = new EventMessage();
                            msg.setMessage("user_login");
                            EventBus.getDefault().post(msg);
                        }
                    }

                    @Override
                    public void onFail(String error) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void getAppVersionInfo() {
        // Requests version info (argument 1) and opens the update dialog only when the server's
        // version code is strictly greater than the installed app's. On a successful download
        // click, the URL is read from the same response.
        Request.getInstance().getAppVersionInfo(1, new BaseHttpCallBack<BaseHttpResponse<AppInfoResponse>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(final BaseHttpResponse<AppInfoResponse> response) {
                if (response.getCode() == 0) {
                    if (response.getData() != null) {
                        AppInfoResponse info = response.getData();
                        if (info.getCode() > UpdateUtils.appVersionCode(context)) {
                            DialogUpdate dialogupdate = new DialogUpdate(context, R.style.MyMiddleDialogStyle);
                            dialogupdate.show();
                            dialogupdate.setUpdata(response.getData().getDescribtion());
                            dialogupdate.setOnSureClickListener(new DialogUpdate.OnSureClickListener() {
                                @Override
                                public void onSureClick() {
                                    UpdateUtils.downloadApp(response.getData().getDownloadUrl(), context);
                                }
                            });

                        }
                    }
                }
            }

            @Override
            public void onFail(String error) {

            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * EventBus delivers this on the main thread, so the adapter is refreshed directly rather than
     * through the handler. "change_fragment_view" always turns the third page into the personal
     * page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage msg) {
        if ("change_fragment_view".equals(msg.getMessage())) {
            fragments.remove(fragments.size() - 1);
            personalFragment = PersonalFragment.newInstance();
            fragments.add(fragments.size(), personalFragment);adapter.setFragments(fragments);
        }
    }


    /**
     * Serves pages from a replaceable list. getItemPosition returns POSITION_NONE so that each
     * notifyDataSetChanged discards and rebuilds all pages instead of reusing the old ones.
     */
    class ItemPagerAdapter extends FragmentStatePagerAdapter {
        private FragmentManager fm;
        /**
         * Starts as an empty list, so the first setFragments call has nothing to remove.
         */
        private List<Fragment> fragments = new ArrayList<Fragment>();

        public ItemPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        /**
         * Removes every fragment in the current list from the manager in one transaction and runs
         * it at once. The pages are then rebuilt from the new list. Because the activity passes
         * the same list object it has just edited, the fragments removed are those already in that
         * list.
         */
        public void setFragments(List<Fragment> fragments) {
            if (this.fragments != null) {
                ft = fm.beginTransaction();
                for (Fragment f : this.fragments) {
                    ft.remove(f);
                }
                // A commit that tolerates state loss lets the swap happen after the activity's
                // state has been saved, for example when a network callback arrives late.
                ft.commitAllowingStateLoss();
                ft = null;
                fm.executePendingTransactions();
            }
            this.fragments = fragments;
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases any video players when the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the subscription made in onCreate, so events posted after destruction are no
        // longer delivered here.
        EventBus.getDefault().unregister(this);
    }

}
