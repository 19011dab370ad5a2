/*
 * Shows exchange records, one row per ExchangeRecordModel. onCreateViewHolder inflates the record
 * layout, and onBindViewHolder hands the row's model to the holder, which writes the time,
 * integral, title, order code and a total line, and loads the main image with Glide. setData swaps
 * the list without notifying, so the caller has to trigger a redraw.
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
import com.lorvalix.bk.HttpModule.netHelper.Response.ExchangeRecordModel;
import com.lorvalix.bk.R;

import java.util.List;

public class IntegralRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context mContext;
    private List<ExchangeRecordModel> datas;

    public IntegralRecordAdapter(Context context, List<ExchangeRecordModel> models) {
        mContext = context;
        datas = models;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated in the list, so the layout's root layout params apply.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_integral_record, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns this adapter's ViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;
        ExchangeRecordModel model = datas.get(position);
        viewHolder.setData(model);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_if_success, tv_num, tv_details, tv_time, tv_integral_num, tv_integral, tv_integral_all;
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_if_success = itemView.findViewById(R.id.tv_if_success);
            tv_num = itemView.findViewById(R.id.tv_num);
            tv_details = itemView.findViewById(R.id.tv_details);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_integral_num = itemView.findViewById(R.id.tv_integral_num);
            tv_integral = itemView.findViewById(R.id.tv_integral);
            tv_integral_all = itemView.findViewById(R.id.tv_integral_all);
            imageView = itemView.findViewById(R.id.iv_lucky);
        }

        public void setData(ExchangeRecordModel model) {
            // Number fields are turned into text by string concatenation; setText with a bare int
            // would be taken as a resource id.
            tv_time.setText("兑换日期：" + model.getCreateTime());
            tv_integral.setText(model.getIntegral() + "");
            tv_details.setText(model.getTitle());
            tv_num.setText(model.getOrderCode());
            // The total line always states one item, and its sum is just the record's integral.
            tv_integral_all.setText("共1件商品 合计：" + model.getIntegral() + "积分");
            // Loaded without GlobalFunction.options, unlike the other adapters, so no shared
            // placeholder or transform settings apply here.
            Glide.with(mContext).load(model.getMainUrl()).into(imageView);
        }

    }

    /**
     * Replaces the list only; the caller must notify the adapter for rows to change.
     */
    public void setData(List<ExchangeRecordModel> datas) {
        this.datas = datas;
    }
}
