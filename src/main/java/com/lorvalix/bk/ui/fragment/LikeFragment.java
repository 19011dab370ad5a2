/*
 * Shows a two-column grid of welfare items for one category id, fetched ten at a time.
 * Pull-to-refresh returns to page 1 and clears the list. Load-more moves to the next page and
 * switches itself off until an answer arrives. The network callbacks only append data or pass a
 * message to the handler. The handler ends both refresh animations, turns load-more back on, and
 * then either refreshes the grid or shows a toast.
 */
package com.lorvalix.bk.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpCallBack;
import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpListResponse;
import com.lorvalix.bk.HttpModule.netHelper.Request;
import com.lorvalix.bk.HttpModule.netHelper.Response.WelfareInfoModel;
import com.lorvalix.bk.MyApp;
import com.lorvalix.bk.R;
import com.lorvalix.bk.ui.adapter.WelfareAdapter;
import com.lorvalix.bk.utils.GlobalFunction;

import java.util.ArrayList;
import java.util.List;

public final class LikeFragment extends Fragment implements View.OnClickListener {
    private String TAG = getClass().getSimpleName();

    /**
     * Category id sent with every list request; it is set through newInstance and is 0 otherwise.
     */
    private int type = 0;
    RecyclerView mRecyclerView;
    MaterialRefreshLayout materialRefreshLayout;
    private WelfareAdapter adapter;
    /**
     * The same list object is handed to WelfareAdapter, so adding to or clearing it here changes
     * what the adapter shows once notified.
     */
    private List<WelfareInfoModel> datas = new ArrayList<>();

    /**
     * One-based number of the page most recently requested.
     */
    private int page = 1;
    private int pageSize = 10;

    public static LikeFragment newInstance(int type) {
        LikeFragment fragment = new LikeFragment();
        fragment.type = type;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_item, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        materialRefreshLayout = view.findViewById(R.id.refresh_layout);

        initView();
    }

    private void initView() {
        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Clearing before the new request leaves the grid empty while page 1 loads.
                page = 1;
                datas.clear();
                adapter.notifyDataSetChanged();
                getData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // For example, from page 2 a load-more first turns load-more off, then requests
                // page 3.
                materialRefreshLayout.setLoadMore(false);
                page++;
                getData();
            }
        });


        adapter = new WelfareAdapter(getActivity(), datas);
        adapter.setFrag(this);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The first request for page 1 runs only after the adapter is attached, so its results
        // have a grid to appear in.
        getData();
    }

    private void getData() {


        Request.getInstance().getWelfareListByCategoryId(type, page, pageSize, new BaseHttpCallBack<BaseHttpListResponse<WelfareInfoModel>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onFail(String error) {
                // The page that failed is asked for again by the next load-more.
                if (page > 1) {
                    page--;
                }
                GlobalFunction.showToast("网络异常，请稍后再试");
                // Sends what 1 with no obj, so the handler only ends the animations, and the toast
                // above is the only message shown.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onSuccess(BaseHttpListResponse<WelfareInfoModel> data) {
                // Code 0 with null or empty records adds nothing but still notifies, so the grid
                // stays as it was. Any other code passes the server's msg as the message object.
                if (data.getCode() == 0) {
                    List<WelfareInfoModel> list = data.getRecords();
                    if (list != null && list.size() > 0)
                        datas.addAll(list);

                    handler.sendEmptyMessage(0);
                } else {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = data.getMsg();
                    handler.sendMessage(msg);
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
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both finish calls run for every message, whichever gesture started the load.
            materialRefreshLayout.finishRefreshLoadMore();//完成上拉加载
            materialRefreshLayout.finishRefresh();
            // Load-more is off while a page loads, and on again once it is done.
            materialRefreshLayout.setLoadMore(true);

            switch (msg.what) {
                case 0:
                    // Appends arrive before this notify, so the whole grid redraws with the new
                    // page added at the end.
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    if (msg.obj != null)
                        GlobalFunction.showToast(getActivity(), msg.obj.toString());
                    break;
                case 2:
                    GlobalFunction.showToast("兑换成功请注意查收");
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApp.getRefWatcher(getContext()).watch(this);
    }

    @Override
    public void onClick(View v) {


    }


}
