/*
 * The fragment registers with EventBus in onAttach and unregisters in onDetach, so it gets events
 * whenever it is attached, even while it has no view. When the view is created, it shows the
 * stored points, binds the prize list, adds the goods child fragment once and fetches prizes.
 * Point changes go through changeIntegral: the value is stored and then posted, and
 * onEventMainThread stores it again and shows it. Events also start a draw for a given prize, or
 * play the video and request a credit.
 */
package com.lorvalix.bk.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpCallBack;
import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpListResponse;
import com.lorvalix.bk.HttpModule.netHelper.Request;
import com.lorvalix.bk.HttpModule.netHelper.Response.CreateRandomIntegralInfoResponse;
import com.lorvalix.bk.HttpModule.netHelper.Response.ExchangeResponse;
import com.lorvalix.bk.HttpModule.netHelper.Response.PrizeInfoModel;
import com.lorvalix.bk.R;
import com.lorvalix.bk.constant.SPKey;
import com.lorvalix.bk.event.EventMessage;
import com.lorvalix.bk.ui.activity.ExchangeListActivity;
import com.lorvalix.bk.ui.activity.FullScreenVideoActivity;
import com.lorvalix.bk.ui.adapter.IntergralDrawAdapter;
import com.lorvalix.bk.utils.GlobalFunction;
import com.lorvalix.bk.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 福利: the user's points, the lucky-draw prizes and the goods to exchange (LikeFragment).
 */
public class WelfareFragment extends Fragment implements View.OnClickListener {

    private TextView tvIntegral;
    private TextView tvNotice;
    private TextView tvExchange;
    private RecyclerView mRecyclerView;
    private IntergralDrawAdapter adapter;
    /**
     * The adapter holds this same list, so it is only changed in place.
     */
    private List<PrizeInfoModel> datas = new ArrayList<>();

    public static WelfareFragment newInstance() {
        WelfareFragment fragment = new WelfareFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering a second time without unregistering makes EventBus throw, so this is paired
        // with unregister in onDetach rather than with view callbacks.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_welfare, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvIntegral = view.findViewById(R.id.tv_integral);
        tvNotice = view.findViewById(R.id.tv_notice);
        tvExchange = view.findViewById(R.id.tv_exchange);
        mRecyclerView = view.findViewById(R.id.recycler_view_draw);

        tvNotice.setOnClickListener(this);
        tvExchange.setOnClickListener(this);
        // Shows the stored total, or 0 if none is stored yet, until an event brings a new one.
        tvIntegral.setText(String.valueOf(SpUtils.getParam(SPKey.USER_INTEGRAL, 0)));

        adapter = new IntergralDrawAdapter(getActivity(), datas);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(adapter);

        // The goods to exchange; the fragment is kept by the child manager across view re-creation.
        if (getChildFragmentManager().findFragmentById(R.id.fl_goods) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_goods, LikeFragment.newInstance(0))
                    .commit();
        }

        // Runs on every view creation, so prizes are fetched again each time the view is rebuilt.
        getPrizeList();
    }

    private void getPrizeList() {
        // Asks for page 1 with size 10, so at most the first ten prizes are fetched.
        Request.getInstance().getPrizeList(1, 10, new BaseHttpCallBack<BaseHttpListResponse<PrizeInfoModel>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseHttpListResponse<PrizeInfoModel> response) {
                if (response.getCode() == 0) {
                    List<PrizeInfoModel> list = response.getRecords();
                    // Clearing before adding replaces the rows, so reloading after a view rebuild
                    // doesn't duplicate prizes. A non-zero code leaves the old rows as they are.
                    datas.clear();
                    if (list != null) {
                        datas.addAll(list);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(String message) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Enters the stored user in the prize's draw.
     */
    private void luckDraw(int prizeId) {
        // Falls back to user ID 0 when none is stored; the cast expects an Integer.
        int userId = (int) SpUtils.getParam(SPKey.USER_ID, 0);
        Request.getInstance().luckDraw(userId, prizeId, new BaseHttpCallBack<ExchangeResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ExchangeResponse response) {
                // The server's message is shown whatever the code, so failures reach the user too.
                GlobalFunction.showToast(response.getMsg());
                if (response.getCode() == 0) {
                    // Points change only on code 0, using the total the server returns.
                    changeIntegral(response.getNewIntegral());
                }
            }

            @Override
            public void onFail(String message) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Plays the video ad and credits the watch.
     */
    private void watchVideo() {
        Intent it = new Intent(getActivity(), FullScreenVideoActivity.class);
        it.putExtra("type", "welfare");
        // The video screen is only started here; the credit request below is sent right away, not
        // after the video ends.
        startActivity(it);

        int userId = (int) SpUtils.getParam(SPKey.USER_ID, 0);
        // Sends the stored user ID and 2 as the arguments.
        Request.getInstance().createRandomIntegral(userId, 2, new BaseHttpCallBack<CreateRandomIntegralInfoResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(CreateRandomIntegralInfoResponse response) {
                // The total from the reply is applied as it comes, with no check of its code.
                changeIntegral(response.getNewIntegral());
            }

            @Override
            public void onFail(String message) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    // Stores the new total and tells every points display, this one included.
    private void changeIntegral(int newIntegral) {
        // Storing first means the value is already saved before the event goes out to any handler
        // that reads it back.
        SpUtils.setParam(SPKey.USER_INTEGRAL, newIntegral);
        EventMessage msg = new EventMessage();
        msg.setMessage("change_integral");
        msg.putValue("change_integral", newIntegral);
        // Every registered subscriber receives this, including this fragment's own
        // onEventMainThread.
        EventBus.getDefault().post(msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage message) {
        if ("change_integral".equals(message.getMessage()) || "user_login".equals(message.getMessage())) {
            // This page is always there, so it stores the new total for every change (an
            // exchange or a read only post it). A user looked up late brings stored points.
            Object integral = message.getValue("change_integral", SpUtils.getParam(SPKey.USER_INTEGRAL, 0));
            SpUtils.setParam(SPKey.USER_INTEGRAL, integral);
            // tvIntegral is still null when an event arrives after attach but before the view
            // exists. The stored value is updated anyway, and onViewCreated shows it later.
            if (tvIntegral != null) {
                tvIntegral.setText(String.valueOf(integral));
            }
        } else if ("luck_draw".equals(message.getMessage())) {
            // A missing prizeId gives 0; the cast expects an Integer value.
            luckDraw((int) message.getValue("prizeId", 0));
        } else if ("show_dialog_on_welfare".equals(message.getMessage())) {
            watchVideo();
        }
    }

    @Override
    public void onClick(View v) {
        // The intent is built before the switch. The default case returns, so clicks from any
        // other view start nothing.
        Intent intent = new Intent(getActivity(), ExchangeListActivity.class);
        switch (v.getId()) {
            case R.id.tv_notice:
                intent.putExtra("type", "notice");
                break;
            case R.id.tv_exchange:
                intent.putExtra("type", "exchange");
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Matches the register in onAttach; attaching again registers again.
        EventBus.getDefault().unregister(this);
    }
}
