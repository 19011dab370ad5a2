/*
 * Lists lucky draw entries, each row showing an image, a shortened create time, the title, a
 * status text and the integral. onBindViewHolder fills the row from its model: it trims characters
 * off the end of the time strings and picks the status text by code, with -1 showing when this
 * round is drawn. setData swaps the list without notifying the view.
 */
package com.lorvalix.bk.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorvalix.bk.HttpModule.netHelper.Response.LuckDrawInfoModel;
import com.lorvalix.bk.R;
import com.lorvalix.bk.utils.GlobalFunction;

import java.util.List;

public class LuckyDrawAdapter extends RecyclerView.Adapter<LuckyDrawAdapter.ViewHolder> {

    private Context context;
    private List<LuckDrawInfoModel> datas;

    public LuckyDrawAdapter(Context context, List<LuckDrawInfoModel> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public LuckyDrawAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lucky_draw, parent, false);
        return new LuckyDrawAdapter.ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(LuckyDrawAdapter.ViewHolder holder, int position) {
        LuckDrawInfoModel model = datas.get(position);
        Glide.with(context).load(model.getHeadUrl()).apply(GlobalFunction.options).into(holder.ivLucky);
        // Drops the last 3 characters. A date with hh:mm:ss, 19 characters, becomes 16 and ends at
        // the minutes. A string shorter than 3 characters makes substring throw.
        holder.tvTime.setText(model.getCreateTime().substring(0, model.getCreateTime().length() - 3));
        holder.tvDetails.setText(model.getTitle());
        //0 未中奖  1 中奖  -1 显示本轮开奖时间
        if (model.getStatus() == 0) {
            holder.tvStatus.setText("未中奖");
        } else if (model.getStatus() == 1) {
            holder.tvStatus.setText("中奖");
        } else if (model.getStatus() == -1) {
            // Drops the last 8 characters of endTime: a 19-character end time keeps its first 11,
            // the date and a space.
            holder.tvStatus.setText(model.getEndTime().substring(0, model.getEndTime().length() - 8) + "开奖");
        }
        // Concatenation turns the integral into text, since an int passed to setText would be read
        // as a resource id.
        holder.tvIntegral.setText(model.getIntegral() + "积分");
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Takes a raw List, so elements are not checked until onBindViewHolder reads them as
     * LuckDrawInfoModel. It also does not notify the adapter.
     */
    public void setData(List datas) {
        this.datas = datas;
    }

    /**
     * Static, so it keeps no reference to the adapter. Its views are looked up once when it is
     * created and reused on every bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivLucky;
        TextView tvTime, tvDetails, tvIntegral, tvStatus;
        public ViewHolder(View itemView) {
            super(itemView);
            ivLucky = itemView.findViewById(R.id.iv_lucky);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvDetails = itemView.findViewById(R.id.tv_details);
            tvIntegral = itemView.findViewById(R.id.tv_integral);
            tvStatus = itemView.findViewById(R.id.tv_status);
        }
    }
}
