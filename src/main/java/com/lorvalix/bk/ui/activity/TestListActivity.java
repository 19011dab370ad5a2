/*
 * Shows one category of image-and-text entries in a vertical RecyclerView with dividers. onCreate
 * creates the empty list and the adapter that shares it, then starts the request. When a reply
 * comes back with code 0 and at least one record, the records are appended to that shared list and
 * the adapter is told to redraw.
 */
package com.lorvalix.bk.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpCallBack;
import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpListResponse;
import com.lorvalix.bk.HttpModule.netHelper.Request;
import com.lorvalix.bk.HttpModule.netHelper.Response.ImageWordModel;
import com.lorvalix.bk.R;
import com.lorvalix.bk.ui.adapter.TestAdapter;
import com.lorvalix.bk.ui.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class TestListActivity extends Activity {
    private RecyclerView recycler_view;
    private TestAdapter adapter;
    /**
     * The same list object goes to the adapter's constructor and again to setDatas, so appending
     * here is what the adapter shows.
     */
    private List<ImageWordModel> datas = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_list);
        recycler_view = findViewById(R.id.recycler_view);
        datas = new ArrayList<>();
        adapter = new TestAdapter(this, datas);
        // Started before the RecyclerView is configured; results reach the screen later through
        // datas and notifyDataSetChanged.
        getData();
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        recycler_view.setItemAnimator(new DefaultItemAnimator());
        recycler_view.setAdapter(adapter);
        // 添加分割线
        recycler_view.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    private void getData() {
        // The request is fixed to the arguments 22, 0 and 100.
        Request.getInstance().getImageTextListByCategoryId(22, 0, 100, new BaseHttpCallBack<BaseHttpListResponse<ImageWordModel>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseHttpListResponse<ImageWordModel> listResponse) {
                // Only code 0 with a non-null, non-empty records list changes anything; failures
                // and empty replies leave the list as it was.
                if (listResponse.getCode() == 0) {
                    List<ImageWordModel> list = listResponse.getRecords();
                    if (list != null && list.size() > 0) {
                        // addAll appends, so a second successful call would place its records
                        // after the existing ones rather than replace them.
                        datas.addAll(list);
                        adapter.setDatas(datas);
                        adapter.notifyDataSetChanged();
                    }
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
}
