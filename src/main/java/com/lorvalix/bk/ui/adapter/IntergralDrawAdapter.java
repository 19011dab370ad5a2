/*
 * Lists prizes, and each row shows the name, days left, integral cost, image and progress ratio.
 * The row's button either starts FullScreenVideoActivity with the prize id when the stored ad
 * switch is on, or posts a "luck_draw" EventMessage with the prize id right away. The clicked row
 * is remembered in clickPosition, so the caller can later ask for its prize id or position through
 * getPrizeId and getSelectItemPosition.
 */
package com.lorvalix.bk.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorvalix.bk.HttpModule.netHelper.Response.PrizeInfoModel;
import com.lorvalix.bk.R;
import com.lorvalix.bk.constant.SPKey;
import com.lorvalix.bk.event.EventMessage;
import com.lorvalix.bk.ui.activity.FullScreenVideoActivity;
import com.lorvalix.bk.utils.GlobalFunction;
import com.lorvalix.bk.utils.SpUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class IntergralDrawAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context mContext;
    private List<PrizeInfoModel> datas;
    /**
     * Starts at 0, so before any click getPrizeId returns the first row's prize. On an empty list
     * it throws IndexOutOfBoundsException instead.
     */
    private int clickPosition;

    public IntergralDrawAdapter(Context context, List<PrizeInfoModel> models) {
        mContext = context;
        datas = models;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_intergral_draw, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        PrizeInfoModel model = datas.get(position);
        viewHolder.setData(model);
        // A new listener is set on every bind and captures that bind's position and model, so a
        // recycled button acts on the row it currently shows.
        viewHolder.btnGo2Draw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPosition = position;
                //判断是否开启广告
                if ((boolean) SpUtils.getParam(SPKey.AD_SWITCH, false)) {
                    //开启状态  播放广告
                    Intent it = new Intent(mContext, FullScreenVideoActivity.class);
                    // The activity is told which flow started it and which prize to draw for once
                    // the video ends.
                    it.putExtra("type", "luck_drwa");
                    it.putExtra("prizeId", model.getPrizeId());
                    mContext.startActivity(it);

                } else {
                    //直接参加抽奖
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.setMessage("luck_draw");
                    eventMessage.putValue("prizeId", model.getPrizeId());
                    EventBus.getDefault().post(eventMessage);

                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName, tvTime, tvIntergral, btnGo2Draw;
        private ImageView imageView;
        private ProgressBar progreeBar;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvIntergral = itemView.findViewById(R.id.tv_chuang_intergral);
            imageView = itemView.findViewById(R.id.im_img);
            btnGo2Draw = itemView.findViewById(R.id.btn_go2draw);
            progreeBar = itemView.findViewById(R.id.progreeBar);
        }

        public void setData(PrizeInfoModel model) {
            tvName.setText(model.getTitle());
            // Example: 3 days left renders as 剩余3天开奖.
            tvTime.setText("剩余" + model.getSurplusDayNum() + "天开奖");
            tvIntergral.setText(model.getIntegral() + "积分");
            Glide.with(mContext).load(model.getHeadUrl()).apply(GlobalFunction.options).into(imageView);
            // Integer.valueOf turns the ratio into an int. ProgressBar clamps the value to its
            // range, 0 to the layout's max (100 by default).
            progreeBar.setProgress(Integer.valueOf(model.getRatio()));
        }
    }

    /**
     * Replaces the list only. clickPosition is not reset, so it may point past the end of a
     * shorter new list.
     */
    public void setData(List<PrizeInfoModel> datas) {

        this.datas = datas;
    }

    /**
     * Reads the prize at the last clicked position, so it reflects the current list, not the one
     * that was on screen when the click happened.
     */
    public int getPrizeId() {
        PrizeInfoModel prizeInfoModel = datas.get(clickPosition);
        return prizeInfoModel.getPrizeId();
    }

    public int getSelectItemPosition() {
        return clickPosition;
    }
}
