/*
 * Shows one category of image-and-text items in a paged list with pull-to-refresh and load-more,
 * and mixes feed ads into the rows loaded after the first page. getData requests page `page` of
 * category `type` and appends the records to datas. It then hands control to handler, which stops
 * both refresh indicators and either redraws the list or shows a toast. For later pages,
 * loadListAd asks for five express ads and inserts null placeholder rows at random positions in
 * the latest page. bindAdListener then stores each ad in map under a running index and renders it.
 * datas and map are shared with the adapter, so pull-to-refresh clears both before fetching page 1
 * again.
 */
package com.lorvalix.bk.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.hb.dialog.dialog.LoadingDialog;
import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpCallBack;
import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpListResponse;
import com.lorvalix.bk.HttpModule.netHelper.Request;
import com.lorvalix.bk.HttpModule.netHelper.Response.ImageWordModel;
import com.lorvalix.bk.MyApp;
import com.lorvalix.bk.R;
import com.lorvalix.bk.constant.CodeId;
import com.lorvalix.bk.event.EventMessage;
import com.lorvalix.bk.ui.adapter.ImageWordAdapter;
import com.lorvalix.bk.ui.view.DividerItemDecoration;
import com.lorvalix.bk.utils.GlobalFunction;
import com.lorvalix.bk.utils.TTAdManagerHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class PWFragment extends Fragment implements View.OnClickListener {

    private String TAG = getClass().getSimpleName();
    RecyclerView mRecyclerView;
    MaterialRefreshLayout materialRefreshLayout;

    private ImageWordAdapter adapter;
    private LoadingDialog loadingDialog;

    /**
     * Category id sent with every list request; it is set only through newInstance and defaults to
     * 0.
     */
    private int type = 0;
    /**
     * Rows backing the adapter, which holds this same list instance; null entries are the ad
     * placeholders inserted by loadListAd.
     */
    private List<ImageWordModel> datas = new ArrayList<>();
    /**
     * 1-based page number; a load-more advances it before its request and the failure callback
     * steps it back.
     */
    private int page = 1;
    private int pageSize = 20;

    // 穿山甲相关
    private TTAdNative mTTAdNative;
    /**
     * Ads keyed in the order they were bound, counting across batches; cleared only by
     * pull-to-refresh.
     */
    private Map<Integer, TTNativeExpressAd> map = new HashMap<>();
    private List<TTFeedAd> mFeedAdList = new ArrayList<>();
    /**
     * Index range of the most recently loaded page within datas, recomputed each time a batch of
     * ads arrives.
     */
    private int min = 0;
    private int max = 0;

    // 是否为上拉加载更多
    private boolean isLoadMore = false;

    /**
     * The category is written straight into the field rather than into arguments, so only the
     * instance built here carries it.
     */
    public static PWFragment newInstance(int type) {
        PWFragment mPWFragment = new PWFragment();
        mPWFragment.type = type;
        return mPWFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered before any request is made; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage("努力加载中...");
        loadingDialog.show();
        // The first page is requested here, before onCreateView, while the loading dialog is
        // showing; the request callbacks close the dialog.
        getData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_item, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        materialRefreshLayout = view.findViewById(R.id.refresh_layout);

        initView();
    }

    private void initView() {

        // 下拉刷新
        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-to-refresh restarts from page 1 and empties rows and ads together, so ad
                // keys begin again at 0.
                page = 1;
                datas.clear();
                map.clear();
                getData();

                // Set after the request is issued; handler message 2 reads it but takes no action
                // on it.
                isLoadMore = false;
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // Load-more asks for the next page, whose records are appended after the existing
                // rows.
                page++;
                getData();

                isLoadMore = true;
            }
        });

        // The adapter gets the live datas list and ad map, so changes to either show after
        // notifyDataSetChanged.
        adapter = new ImageWordAdapter(getActivity(), datas, map);

        // Stable ids let RecyclerView match item views across notifyDataSetChanged calls, using
        // the adapter's item ids.
        adapter.setHasStableIds(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

    }

    // 获取图文信息
    private void getData() {
        Request.getInstance().getImageTextListByCategoryId(type, page, pageSize, new BaseHttpCallBack<BaseHttpListResponse<ImageWordModel>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseHttpListResponse<ImageWordModel> response) {

                // Code 0 with a non-empty page appends and redraws (message 0). Code 0 with an
                // empty page sends message 2, and any other code sends message 1 carrying the
                // server message for a toast.
                if (response.getCode() == 0) {

                    List<ImageWordModel> datasList = response.getRecords();
                    if (datasList != null && datasList.size() > 0) {
                        datas.addAll(datasList);
                        adapter.setDatas(datas);
                        handler.sendEmptyMessage(0);

                        // Ads are mixed only into pages after the first, and only once that page's
                        // rows are in datas, because loadListAd places them within the last
                        // pageSize rows.
                        if (page > 1) {
                            loadListAd();
                        }

                    } else {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = response.getMsg();
                        handler.sendMessage(msg);
                    }

                } else {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = response.getMsg();
                    handler.sendMessage(msg);
                }

                // The dialog is closed on every success, whatever the code.
                dismissLoadingDialog();
            }

            @Override
            public void onFail(String msg) {
                // The page that failed is asked for again by the next load-more; message 1 stops
                // the indicators.
                if (page > 1) {
                    page--;
                }
                handler.sendEmptyMessage(1);
                dismissLoadingDialog();
            }

            @Override
            public void onComplete() {
                dismissLoadingDialog();
            }
        });
    }

    // 信息流广告
    public void loadListAd() {
        // A new TTAdNative is created from the current context on each call.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getContext());
        CodeId.getInstance().getCodeId();
        float expressViewWidth = 350;
        float expressViewHeight = 350;

        // One request asks for a batch of five ads from the feed code id.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(CodeId.INFO_FLOW_CODE_ID)
                //是否支持deepLink,值为true表示支持,为false表示不支持
                .setSupportDeepLink(true)
                //模板广告期望的宽高,单位dp
                .setImageAcceptedSize(640, 320)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setAdCount(5)
                .build();
        //加载广告
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("NativeExpressAd", code + "," + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Log.e("NativeExpressAd", "ads-size=" + ads.size());
                if (ads == null || ads.isEmpty()) {

                    return;
                }
                // Example: with 60 rows after page 3, min is 40 and max is 60; after a first page
                // of 15 rows, min would be -5 and is clamped to 0.
                min = datas.size() - pageSize;
                max = datas.size();
                if (min < 0) {
                    min = 0;
                }

                // 在最近一页数据中随机插入广告占位
                for (int i = 0; i < ads.size(); i++) {
                    Random rand = new Random();
                    // nextInt(max) gives 0..max-1; taking it modulo (max - min + 1) and adding min
                    // keeps the result in min..max. With min 40 and max 60, a draw of 50 gives 50
                    // % 21 + 40 = 48.
                    int random = (rand.nextInt(max)) % (max - min + 1) + min;
                    Log.e("NativeExpressAd", "random=" + random);
                    // An index equal to the list size is skipped rather than appended; max stays
                    // fixed while nulls are inserted, so later draws stay inside the original page
                    // range.
                    if (datas != null && random < datas.size()) {
                        datas.add(random, null);
                    }
                }
                // All returned ads are bound even when some placeholder draws were skipped.
                bindAdListener(ads);
            }
        });
    }

    private void bindAdListener(List<TTNativeExpressAd> ads) {
         if (ads.size() > 0) {

             int i = 0;
             if (map.size() != 0) {
                  i = map.size();
              }

              for (int j = 0; j < ads.size(); j ++) {

                  TTNativeExpressAd ad = ads.get(j);
                  // Keys go on after the earlier batches' ads, from i to i + ads.size() - 1.
                  map.put(i + j, ad);
                  ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                      @Override
                      public void onAdClicked(View view, int type) {
                      }

                      @Override
                      public void onAdShow(View view, int type) {
                      }

                      @Override
                      public void onRenderFail(View view, String msg, int code) {
                      }

                      @Override
                      public void onRenderSuccess(View view, float width, float height) {
                      }
                  });

                  // Each ad is rendered right after it is stored; its interaction callbacks do
                  // nothing.
                  ad.render();
              }

              // Message 0 redraws the list so the placeholders and newly stored ads appear.
              handler.sendEmptyMessage(0);
        }
    }

    /**
     * Uses the looper of the thread that built the fragment. Every message first stops both
     * refresh indicators; then 0 redraws, 1 toasts msg.obj when present, and 2 does nothing
     * further.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            refreshFinish();

            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    if (msg.obj != null) {
                        GlobalFunction.showToast(getActivity(), msg.obj.toString());
                    }
                    break;
                case 2:
                    if (isLoadMore) {
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 完成下拉刷新
    private void refreshFinish() {
        // Both indicators are stopped whichever gesture started the request, since handler does
        // not track which one is running.
        materialRefreshLayout.finishRefreshLoadMore();
        materialRefreshLayout.finishRefresh();
    }

    // 接收事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage message) {

        // On this event the rows are cleared and the current page is fetched again; unlike
        // pull-to-refresh, page and map are left as they are.
        if (message.getMessage() == "Refresh_Data") {
            datas.clear();
            getData();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    // 隐藏loadingDialog
    private void dismissLoadingDialog() {
        // Checked so the calls from both onSuccess and onComplete close the dialog only once.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the register in onAttach.
        EventBus.getDefault().unregister(this);
        //leakcanary,监控当前fragment
        MyApp.getRefWatcher(getContext()).watch(this);
    }

}
