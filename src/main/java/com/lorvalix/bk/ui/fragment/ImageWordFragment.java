/*
 * Shows a tabbed pager of categories loaded from the server, with one page fragment per category
 * and an empty-state tip when there are none. Creating the view sets up a gesture detector, starts
 * the category request, and builds tabs at once from whatever mTabInfo already holds. When the
 * request succeeds, the result is stored and the tabs are built again. A scroll gesture on the
 * root view shows a loading dialog and repeats the request, and the request's completion dismisses
 * that dialog.
 */
package com.lorvalix.bk.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hb.dialog.dialog.LoadingDialog;
import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpCallBack;
import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpListResponse;
import com.lorvalix.bk.HttpModule.netHelper.Request;
import com.lorvalix.bk.HttpModule.netHelper.Response.CategoryInfoResponse;
import com.lorvalix.bk.MyApp;
import com.lorvalix.bk.R;
import com.lorvalix.bk.listener.MyOnGestureListener;
import com.lorvalix.bk.ui.adapter.FmPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class ImageWordFragment extends Fragment implements View.OnClickListener, MyOnGestureListener.OnScrollListener {
    private final static String TAG = "ImageWordFragment";
    private LinearLayout llContainer;
    private TextView tvTip;
    private Request request;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FmPagerAdapter pagerAdapter;
    //手势监听
    private GestureDetector gestureDetector;
    private ArrayList<CategoryInfoResponse> mTitellist;

    /**
     * Written by the network callback and read by initView, so each build reflects only data that
     * arrived before initView runs.
     */
    private BaseHttpListResponse<CategoryInfoResponse> mTabInfo;
    private LoadingDialog loadingDialog;

    public static ImageWordFragment newInstance() {
        return new ImageWordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.home, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = view.findViewById(R.id.tablayout);
        viewPager = view.findViewById(R.id.viewpager);
        llContainer = view.findViewById(R.id.ll_container);
        tvTip = view.findViewById(R.id.tv_tip);

        MyOnGestureListener listener = new MyOnGestureListener();
        listener.setOnScrollListener(this);
        // The listener reports back to this fragment through setOnScrollListener, which makes
        // onScroll below the reload trigger.
        gestureDetector = new GestureDetector(getActivity(), listener);

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning the detector's result means the root view consumes a touch only when
                // the detector handles it.
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });


        // getData only starts the request, so the initView call on the next line runs before any
        // answer arrives. On a first view mTabInfo is still null, so the empty tip shows until the
        // callback builds again.
        getData();
        initView();
    }

    private void getData() {
        getTabInfo();

    }

    private void initView() {

        // A fresh list is made on each call, so a rebuild starts only from the latest records.
        mTitellist = new ArrayList<>();
        if (mTabInfo != null) {

            if (mTitellist != null && mTitellist.size() > 0) {
                mTitellist.clear();
            }

            for (CategoryInfoResponse model : mTabInfo.getRecords()) {
                mTitellist.add(model);
                tabLayout.addTab(tabLayout.newTab().setText(model.getTitle()));
            }
        }

        // With no records, whether mTabInfo is null or holds an empty list, the container is
        // hidden and the tip is shown; with records, the reverse.
        if (mTitellist.size() > 0) {
            llContainer.setVisibility(View.VISIBLE);
            tvTip.setVisibility(View.GONE);
        } else {
            llContainer.setVisibility(View.GONE);
            tvTip.setVisibility(View.VISIBLE);
        }

        List<Fragment> fragments = new ArrayList<>();
        int strlength = mTitellist.size();
        // Fragments are created in mTitellist order, so page i carries category i's id; for
        // example, three records give three PWFragments.
        for (int i = 0; i < strlength; i++) {
            fragments.add(PWFragment.newInstance(mTitellist.get(i).getCategoryId()));
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        //设置未选中和选中时标题文字颜色
        tabLayout.setTabTextColors(getResources().getColor(android.R.color.darker_gray), getResources()
                .getColor(R.color.colorPrimaryDark));
        // The adapter works through the child fragment manager, so the page fragments belong to
        // this fragment rather than to the activity.
        pagerAdapter = new FmPagerAdapter(getChildFragmentManager(), mTitellist, fragments);
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        //根据 ViewPager 设置 TabLayout
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {


    }


    private void getTabInfo() {
        // The category list is always requested with 0 as the first argument, and each success
        // replaces mTabInfo entirely.
        Request.getInstance().getTabListCategory(0, new BaseHttpCallBack<BaseHttpListResponse<CategoryInfoResponse>>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {
                // Dismisses only a dialog that exists and is showing, so a completion with no
                // scroll beforehand does nothing here.
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFail(String error) {

            }

            @Override
            public void onSuccess(BaseHttpListResponse<CategoryInfoResponse> data) {
                mTabInfo = data;
                // A fragment left before the answer has no screen to fill; its next view asks again.
                if (isAdded()) {
                    initView();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("image-work", "============onResume========");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After destroy, the fragment is handed to the app's ref watcher so it can be checked for
        // being retained.
        MyApp.getRefWatcher(getContext()).watch(this);
    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    return;
            }
        }
    };

    @Override
    public void onScroll() {
        // The dialog is created on the first scroll and reused after that; its message is set
        // again before each show.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.setMessage("加载中，请稍后");
        loadingDialog.show();
        getData();

    }

}
