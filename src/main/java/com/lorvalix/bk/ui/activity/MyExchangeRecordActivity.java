/*
 * Lists exchange records ten per page. super.onCreate runs initView, which builds the views and
 * binds the adapter to datas. onCreate then asks for page 1 and shows a loading dialog.
 * Pull-to-refresh resets to page 1 and clears the list; load-more moves to the next page. Each
 * reply appends its rows to datas and notifies the adapter. Every callback closes the dialog and
 * stops both refresh indicators.
 */
package com.lorvalix.bk.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.hb.dialog.dialog.LoadingDialog;
import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpCallBack;
import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpListResponse;
import com.lorvalix.bk.HttpModule.netHelper.Request;
import com.lorvalix.bk.HttpModule.netHelper.Response.ExchangeRecordListModel;
import com.lorvalix.bk.HttpModule.netHelper.Response.ExchangeRecordModel;
import com.lorvalix.bk.R;
import com.lorvalix.bk.constant.SPKey;
import com.lorvalix.bk.ui.adapter.IntegralRecordAdapter;
import com.lorvalix.bk.ui.base.BaseActivity;
import com.lorvalix.bk.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的兑换: the user's exchange records, paged with pull-to-refresh and load-more.
 */
public class MyExchangeRecordActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private MaterialRefreshLayout materialRefreshLayout;
    private ImageView ivHeaderBack;
    private TextView tvTitle;
    private IntegralRecordAdapter adapter;
    private LoadingDialog loadingDialog;
    /**
     * The adapter holds this same list object, so it is only changed in place with clear and
     * addAll. Assigning a new list would leave the adapter showing the old one.
     */
    private List<ExchangeRecordModel> datas = new ArrayList<>();
    /**
     * 1-based number of the page to request next; with size 10, page 3 covers records 21 to 30.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView has already run inside super.onCreate, so the adapter and refresh layout exist
        // before this first request.
        getData();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("努力加载中...");
        loadingDialog.show();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_my_exchange_record);
        mRecyclerView = findViewById(R.id.recycler_view);
        materialRefreshLayout = findViewById(R.id.refresh_layout);
        ivHeaderBack = findViewById(R.id.iv_header_back);
        tvTitle = findViewById(R.id.title);
        ivHeaderBack.setVisibility(View.VISIBLE);
        ivHeaderBack.setOnClickListener(this);
        tvTitle.setText(R.string.my_exchange_list);

        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Going back to page 1 and clearing first keeps the fresh first page from being
                // appended after the old rows.
                pageNum = 1;
                datas.clear();
                getData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // After pages 1 and 2, this makes the next request page 3.
                pageNum++;
                getData();
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new IntegralRecordAdapter(this, datas);
        mRecyclerView.setAdapter(adapter);
    }

    private void getData() {
        // Reads the stored user ID with 0 as the fallback; the cast expects an Integer to be
        // stored.
        int userId = (int) SpUtils.getParam(this, SPKey.USER_ID, 0);
        // Arguments are the user ID, the page number and the page size of 10.
        Request.getInstance().getExchangeRecordList(userId, pageNum, 10, new BaseHttpCallBack<BaseHttpListResponse<ExchangeRecordListModel>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseHttpListResponse<ExchangeRecordListModel> response) {
                dismissLoadingDialog();
                refreshFinish();
                // Rows are appended only when the code is 0. A null or empty list adds nothing, so
                // loading past the last page leaves the list as it was.
                if (response.getCode() == 0) {
                    List<ExchangeRecordModel> list = response.getResult().getList();
                    if (list != null && list.size() > 0) {
                        datas.addAll(list);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String message) {
                dismissLoadingDialog();
                refreshFinish();
            }

            @Override
            public void onComplete() {
                // The same cleanup runs in every callback; doing it again is harmless, because the
                // dialog is dismissed only while showing.
                dismissLoadingDialog();
                refreshFinish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_header_back) {
            finish();
        }
    }

    /**
     * Both indicators are stopped because getData does not record whether a refresh or a load-more
     * started it.
     */
    private void refreshFinish() {
        materialRefreshLayout.finishRefreshLoadMore();
        materialRefreshLayout.finishRefresh();
    }

    private void dismissLoadingDialog() {
        // The dialog is created only after the first getData call in onCreate, so it can still be
        // null here.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
