/*
 * Shows a user's message thread in a single-column list and lets the user post new messages.
 * onCreate fetches the first page of messages for the stored user id. Each pull-to-refresh asks
 * for the next page and appends it to the shared datas list that the adapter renders. Sending
 * posts the typed text and, on a zero result code, appends a local entry stamped with the device
 * time instead of reloading. A keyboard listener pulls the list up by the keyboard height while
 * the keyboard is open and puts it back when it closes, scrolling to the newest entry each time.
 */
package com.lorvalix.bk.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.hb.dialog.dialog.LoadingDialog;
import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpCallBack;
import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpListResponse;
import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpResponse;
import com.lorvalix.bk.HttpModule.HttpBase.BaseResultResponse;
import com.lorvalix.bk.HttpModule.netHelper.Request;
import com.lorvalix.bk.HttpModule.netHelper.Response.LeavingMessageListResponse;
import com.lorvalix.bk.R;
import com.lorvalix.bk.constant.SPKey;
import com.lorvalix.bk.ui.adapter.CustomerServiceAdapter;
import com.lorvalix.bk.ui.base.BaseActivity;
import com.lorvalix.bk.utils.GlobalFunction;
import com.lorvalix.bk.utils.KeyBoardHelper;
import com.lorvalix.bk.utils.SpUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomerServiceActivity extends BaseActivity implements View.OnClickListener {

    private MaterialRefreshLayout materialRefreshLayout;
    private RecyclerView mRecyclerView;
    private CustomerServiceAdapter adapter;
    private ImageView ivHeaderBack;
    private TextView tvHeaderRight;
    private EditText etContent;
    private TextView tvSend;
    /**
     * Page size and 1-based page number sent with each list request; pageNum only grows, so with
     * size 10 the third load asks for page 3 of ten entries.
     */
    private int pageSize = 10;
    private int pageNum = 1;
    private TextView tvTitle;
    private Request request;
    /**
     * Backing list shared with the adapter; server pages and sent messages are only ever appended
     * to it, and nothing in this class removes entries.
     */
    private List<LeavingMessageListResponse> datas = new ArrayList<>();
    private LoadingDialog loadingDialog;
    private KeyBoardHelper boardHelper;
    /**
     * List height recorded each time the keyboard opens.
     */
    private int bottomHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // request must be set before getData, which uses it straight away.
        request = Request.getInstance();
        // The success callback writes to adapter, so initView must already have created it by the
        // time a response arrives.
        getData();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_customer_service);
        mRecyclerView = findViewById(R.id.recycler_view);
        materialRefreshLayout = findViewById(R.id.refresh_layout);
        ivHeaderBack = findViewById(R.id.iv_header_back);
        etContent = findViewById(R.id.et_content);
        tvSend = findViewById(R.id.tv_send);
        tvTitle = findViewById(R.id.title);
        tvHeaderRight = findViewById(R.id.tv_right);

        ivHeaderBack.setVisibility(View.VISIBLE);
        ivHeaderBack.setOnClickListener(this);
        tvHeaderRight.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        tvTitle.setText(R.string.exchange_list);
        tvHeaderRight.setText(R.string.my_exchange_list);

        // Load-more is turned off, so paging happens only through pull-to-refresh.
        materialRefreshLayout.setLoadMore(false);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-to-refresh moves on to the next page rather than reloading the first one,
                // and its results are appended after what is already shown.
                pageNum++;
                getData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
            }

        });
        adapter = new CustomerServiceAdapter(this, datas);
        // A grid with a single span lays items out as a plain vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The helper is started here and stopped in onDestroy; its listener is the field declared
        // at the end of the class.
        boardHelper = new KeyBoardHelper(this);
        boardHelper.onCreate();
        boardHelper.setOnKeyBoardStatusChangeListener(onKeyBoardStatusChangeListener);
    }

    private void getData() {
        // A new dialog is created on every load and dismissed in onComplete.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("努力加载中...");
        loadingDialog.show();
        // With no stored id, the default 0 is sent as the user id.
        int userId = (Integer) SpUtils.getParam(SPKey.USER_ID, 0);
        request.getLeavingMessageList(userId, pageNum, pageSize, new BaseHttpCallBack<BaseHttpListResponse<BaseResultResponse<LeavingMessageListResponse>>>() {
            @Override
            public void onSuccess(BaseHttpListResponse<BaseResultResponse<LeavingMessageListResponse>> response) {
                // A non-zero code or an empty page leaves the list unchanged, and the refresh
                // spinner is still stopped in onComplete.
                if (response.getCode() == 0 && response.getResult().getList().size() > 0) {
                    datas.addAll(response.getResult().getList());
                    adapter.setData(datas);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(String message) {

            }

            @Override
            public void onComplete() {
                // Stops both the refresh and the load-more indicators.
                refreshFinish();
                loadingDialog.dismiss();
            }

            @Override
            public void onStart() {

            }
        });
    }

    private void refreshFinish() {
        materialRefreshLayout.finishRefreshLoadMore();
        materialRefreshLayout.finishRefresh();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_send:
                // The field is cleared once the message is sent; a failed message stays in it.
                sendMessage();
                break;
            case R.id.iv_header_back:
                finish();
                break;
            case R.id.tv_right:
                startActivity(new Intent(this, MyExchangeRecordActivity.class));
                break;
            default:
                break;
        }
    }

    private void sendMessage() {
        // The text is read once here and captured by the callback, so edits made while the request
        // runs do not change the local entry.
        String content = etContent.getText().toString();
        int userId = (Integer) SpUtils.getParam(SPKey.USER_ID, 0);
        request.leavingMessage(userId, content, new BaseHttpCallBack<BaseHttpResponse>() {
            @Override
            public void onSuccess(BaseHttpResponse response) {
                if (response.getCode() == 0) {
                    // On success the message is added locally rather than by reloading, with
                    // lmType 1 and the device's current time in yyyy-MM-dd HH:mm:ss form.
                    LeavingMessageListResponse listResponse = new LeavingMessageListResponse();
                    listResponse.setContent(content);
                    listResponse.setLmType(1);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String currentDate = sdf.format(new Date(System.currentTimeMillis()));
                    listResponse.setCreateTime(currentDate);
                    datas.add(listResponse);
                    adapter.setData(datas);
                    // With four messages shown, the new one lands at index 4 and is animated in
                    // alone instead of redrawing the whole list.
                    adapter.notifyItemInserted(datas.size() - 1);
                    mRecyclerView.scrollToPosition(datas.size() - 1);
                    etContent.setText("");
                } else {
                    // A non-zero code shows the server's own message as a toast.
                    GlobalFunction.showToast(response.getMsg());
                }
            }

            @Override
            public void onFail(String message) {
                // Network failures show a fixed toast instead of a server message.
                GlobalFunction.showToast("网络异常，请稍后再试");
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onStart() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the keyboard helper that initView started.
        boardHelper.onDestory();
    }

    private KeyBoardHelper.OnKeyBoardStatusChangeListener onKeyBoardStatusChangeListener = new KeyBoardHelper.OnKeyBoardStatusChangeListener() {

        public void OnKeyBoardPop(int keyboardHeight) {
            // Records the list height before the margin is changed.
            bottomHeight = mRecyclerView.getHeight();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mRecyclerView.getLayoutParams();
            // A negative top margin equal to the keyboard height pulls the list up by that many
            // pixels, so an 800-pixel keyboard gives a topMargin of -800.
            params.topMargin = -keyboardHeight;
            mRecyclerView.setLayoutParams(params);
            // Keeps the latest message in view after the shift.
            mRecyclerView.scrollToPosition(datas.size() - 1);
        }

        public void OnKeyBoardClose(int oldKeyboardHeight) {
            // Makes sure the list is visible before its margin is restored.
            if (mRecyclerView.getVisibility() != View.VISIBLE) {
                mRecyclerView.setVisibility(View.VISIBLE);
            }
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mRecyclerView.getLayoutParams();
            // The layout params are reapplied only when the margin was actually changed, which
            // avoids a needless layout pass.
            if (params.topMargin != 0) {
                params.topMargin = 0;
                mRecyclerView.setLayoutParams(params);
            }
            mRecyclerView.scrollToPosition(datas.size() - 1);
        }

    };


}
