/*
 * Shows one of two paged lists, chosen by the intent's type extra. "exchange" loads exchange
 * notices and "notice" loads winning announcements, both into the same datas list. getData reads
 * the type, sets the header texts and calls the matching loader. Pull-to-refresh clears the list
 * and starts again at page 1, while load-more asks for the next page and appends it. Each
 * successful load also rebuilds the flipper from every loaded entry, and the header's right button
 * opens a screen that depends on the type.
 */
package com.lorvalix.bk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.hb.dialog.dialog.LoadingDialog;
import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpCallBack;
import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpListResponse;
import com.lorvalix.bk.HttpModule.HttpBase.BaseResultResponse;
import com.lorvalix.bk.HttpModule.netHelper.Request;
import com.lorvalix.bk.HttpModule.netHelper.Response.ExchangeNoticeModel;
import com.lorvalix.bk.HttpModule.netHelper.Response.ExchangeRecordListModel;
import com.lorvalix.bk.R;
import com.lorvalix.bk.ui.adapter.ExchangeListAdapater;
import com.lorvalix.bk.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ExchangeListActivity extends BaseActivity implements View.OnClickListener {

    private MaterialRefreshLayout materialRefreshLayout;
    private RecyclerView mRecyclerView;
    private ExchangeListAdapater adapter;
    private ImageView ivHeaderBack;
    private ViewFlipper mViewFlipper;
    private TextView tvTitle;
    private TextView tvHeaderRight;
    /**
     * Shared with the adapter; refresh clears it and load-more appends to it.
     */
    private List<ExchangeNoticeModel> datas = new ArrayList<>();
    private ExchangeRecordListModel exchangeRecordListModel = new ExchangeRecordListModel();
    private LoadingDialog loadingDialog;
    private int pageSize = 10;
    /**
     * 1-based page number; with pageSize 10, two load-mores after the first load request page 3.
     */
    private int pageNum = 1;
    /**
     * Read from the intent on every getData call and used again by onClick.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts before the dialog below is created and shown.
        getData();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("努力加载中...");
        loadingDialog.show();
    }

    private void getData() {
        // Needs initView to have set tvTitle and tvHeaderRight, since both are written here; any
        // other type sets no titles and loads nothing.
        type = getIntent().getStringExtra("type");
        if (type.equals("exchange")) {
            tvTitle.setText(R.string.exchange_list);
            tvHeaderRight.setText(R.string.my_exchange_list);
            getExchangeData();
        } else if (type.equals("notice")) {
            tvTitle.setText(R.string.notice_list);
            tvHeaderRight.setText(R.string.my_lucy_draw);
            getNoticeData();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_exchange_list);
        mRecyclerView = findViewById(R.id.recycler_view);
        materialRefreshLayout = findViewById(R.id.refresh_layout);
        ivHeaderBack = findViewById(R.id.iv_header_back);
        mViewFlipper = findViewById(R.id.marquee_view);
        tvTitle = findViewById(R.id.title);
        tvHeaderRight = findViewById(R.id.tv_right);

        ivHeaderBack.setVisibility(View.VISIBLE);
        ivHeaderBack.setOnClickListener(this);
        tvHeaderRight.setOnClickListener(this);

        // Load-more is on here, so the next page comes from the bottom gesture while
        // pull-to-refresh starts over.
        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Resets to the first page and empties the list, notifying the adapter so the old
                // rows disappear before the reload fills it again.
                pageNum = 1;
                datas.clear();
                adapter.notifyDataSetChanged();
                getData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // Advances the page and appends its results after the current ones.
                pageNum++;
                getData();
            }
        });
        adapter = new ExchangeListAdapater(this, datas);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void initNoticeView() {
        // The flipper is rebuilt from datas on every load, so each entry shows once.
        mViewFlipper.removeAllViews();
        for (ExchangeNoticeModel model : datas) {
            View view = View.inflate(this, R.layout.noticelayout, null);
            TextView tvNotice = view.findViewById(R.id.tv_notice);
            tvNotice.setText(model.getEnContent());
            mViewFlipper.addView(view);
        }
    }

    private void getExchangeData() {
        Request.getInstance().getExchangeNoticeList(pageNum, pageSize,
                new BaseHttpCallBack<BaseHttpListResponse<BaseResultResponse<ExchangeNoticeModel>>>() {
                    @Override
                    public void onSuccess(BaseHttpListResponse<BaseResultResponse<ExchangeNoticeModel>> response) {
                        // The exchange loader closes the dialog and stops the spinners in
                        // onSuccess, onFail and onComplete alike; the isShowing check in
                        // dismissLoadingDialog turns the repeated dismiss into a no-op.
                        dismissLoadingDialog();
                        refreshFinish();
                        if (response.getCode() == 0 && response.getResult().getList().size() > 0) {
                            datas.addAll(response.getResult().getList());
                            adapter.setData(datas);
                            adapter.notifyDataSetChanged();
                        }
                        // Runs even when the page was empty or the code was non-zero, rebuilding
                        // the flipper from the entries already held.
                        initNoticeView();
                    }

                    @Override
                    public void onFail(String message) {
                        dismissLoadingDialog();
                        refreshFinish();
                    }

                    @Override
                    public void onComplete() {
                        dismissLoadingDialog();
                        refreshFinish();
                    }

                    @Override
                    public void onStart() {

                    }
                });
    }

    private void getNoticeData() {
        Request.getInstance().getWinningAnnouncement(pageNum, pageSize, new BaseHttpCallBack<BaseHttpListResponse<BaseResultResponse<ExchangeNoticeModel>>>() {
            @Override
            public void onSuccess(BaseHttpListResponse<BaseResultResponse<ExchangeNoticeModel>> response) {
                // Same append rule as the exchange loader, but here the dialog and spinners are
                // cleared only in onComplete.
                if (response.getCode() == 0 && response.getResult().getList().size() > 0) {
                    datas.addAll(response.getResult().getList());
                    adapter.setData(datas);
                    adapter.notifyDataSetChanged();
                }
                initNoticeView();
            }

            @Override
            public void onFail(String message) {

            }

            @Override
            public void onComplete() {
                dismissLoadingDialog();
                refreshFinish();
            }

            @Override
            public void onStart() {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_header_back:
                finish();
                break;
            case R.id.tv_right:
                Intent intent;
                // Any type other than "exchange", including "notice", opens the lucky-draw screen.
                if (type.equals("exchange")) {
                    intent = new Intent(this, MyExchangeRecordActivity.class);

                } else {
                    intent = new Intent(this, LuckyDrawAcitivity.class);
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void refreshFinish() {
        // Stops both spinners, whichever gesture started the load.
        materialRefreshLayout.finishRefreshLoadMore();
        materialRefreshLayout.finishRefresh();
    }

    private void dismissLoadingDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
