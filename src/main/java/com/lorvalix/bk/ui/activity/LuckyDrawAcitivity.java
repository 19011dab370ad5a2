/*
 * Shows the current user's prize draw records as a vertical list, fetched ten at a time, with pull
 * to refresh and load more. Every page request goes through getData, which sends pageNum and
 * appends the results to datas, the same list the adapter was built with. The refresh listener
 * resets pageNum and clears datas before fetching, and load more advances pageNum. A failed or
 * nonzero reply steps pageNum back. Each reply dismisses the loading dialog and ends both refresh
 * animations.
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
import com.lorvalix.bk.HttpModule.netHelper.Response.LuckDrawInfoModel;
import com.lorvalix.bk.HttpModule.netHelper.Response.LucyDrawRecordModel;
import com.lorvalix.bk.R;
import com.lorvalix.bk.constant.SPKey;
import com.lorvalix.bk.ui.adapter.LuckyDrawAdapter;
import com.lorvalix.bk.ui.base.BaseActivity;
import com.lorvalix.bk.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class LuckyDrawAcitivity extends BaseActivity implements View.OnClickListener{
    private RecyclerView mRecyclerView;
    private MaterialRefreshLayout materialRefreshLayout;
    private ImageView ivHeaderBack;
    private TextView tvTitle;
    private LuckyDrawAdapter adapter;
    private LoadingDialog loadingDialog;
    /**
     * Shared with the adapter and only ever appended to, so refresh has to clear it before page 1
     * is fetched again.
     */
    private List datas = new ArrayList<>();
    /**
     * Page index starting at 1 and sent with each request; the guarded decrements keep it from
     * going below 1.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData uses the adapter, mRecyclerView and the refresh layout, so these must already
        // exist; the dialog is created after the request is issued and stays up until a callback
        // dismisses it.
        getData();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("努力加载中...");
        loadingDialog.show();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_lucky_draw);
        mRecyclerView = findViewById(R.id.recycler_view);
        materialRefreshLayout = findViewById(R.id.refresh_layout);
        ivHeaderBack = findViewById(R.id.iv_header_back);
        tvTitle = findViewById(R.id.title);
        ivHeaderBack.setVisibility(View.VISIBLE);
        ivHeaderBack.setOnClickListener(this);
        tvTitle.setText(R.string.lucky_draw);

        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Clearing before the fetch keeps old rows from appearing twice once page 1
                // returns.
                pageNum = 1;
                datas.clear();
                getData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                pageNum ++;
                getData();
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        adapter = new LuckyDrawAdapter(this,datas);

    }

    /**
     * 获取网络数据
     */
    private void getData() {
        // The user id comes from preferences with 0 as default, and the page size is fixed at 10.
        int userId = (int) SpUtils.getParam(this, SPKey.USER_ID, 0);
        Request.getInstance().getPrizeRecordList(userId, pageNum, 10, new BaseHttpCallBack<BaseHttpListResponse<LucyDrawRecordModel>>() {
            @Override
            public void onStart() {

            }
            @Override
            public void onSuccess(BaseHttpListResponse<LucyDrawRecordModel> response) {
                dismissLoadingDialog();
                refreshFinish();
                if (response.getCode() == 0) {
                    List<LuckDrawInfoModel> list = response.getResult().getList();
                    // A null or empty page adds nothing and leaves pageNum where it is.
                    if (list != null && list.size()>0){
                        datas.addAll(list);
                        adapter.setData(datas);
                        adapter.notifyDataSetChanged();
                    }
                } else if (pageNum > 1) {
                    // The page that failed is asked for again by the next load-more.
                    pageNum--;
                }
            }

            @Override
            public void onFail(String message) {
                // For example, a load more raises pageNum from 2 to 3; if that fails it drops back
                // to 2, so the next load more asks for 3 again. Page 1 is never lowered.
                if (pageNum > 1) {
                    pageNum--;
                }
                dismissLoadingDialog();
                refreshFinish();
            }

            @Override
            public void onComplete() {
                dismissLoadingDialog();
                refreshFinish();
            }
        });
        // Attaches the same adapter on every call, right after the request is sent and before any
        // reply arrives.
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_header_back){
            finish();
        }
    }

    private void refreshFinish(){
        // Both states are ended because a reply does not know whether a refresh or a load more
        // started it.
        materialRefreshLayout.finishRefreshLoadMore();
        materialRefreshLayout.finishRefresh();
    }

    private void dismissLoadingDialog() {
        // Dismisses only while the dialog is showing, so repeated calls from several callbacks of
        // one request have effect only once.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
