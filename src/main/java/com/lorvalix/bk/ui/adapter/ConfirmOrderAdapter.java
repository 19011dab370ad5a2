/*
 * RecyclerView adapter that creates one item_confirm_order row for each IntegralListInfoModel in
 * the list given to the constructor. onCreateViewHolder inflates the row, and the ViewHolder looks
 * up its seven child views once. onBindViewHolder casts the holder back to that ViewHolder and
 * passes it the model at the bound position.
 */
package com.lorvalix.bk.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalix.bk.HttpModule.netHelper.Response.IntegralListInfoModel;
import com.lorvalix.bk.R;

import java.util.List;

/**
 * Declared with the generic RecyclerView.ViewHolder type, so onBindViewHolder has to cast to the
 * inner ViewHolder.
 */
public class ConfirmOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context mContext;
    /**
     * Stored by reference, not copied: getItemCount reads the caller's list as it is at that
     * moment, so changes show after a notify call on the adapter.
     */
    private List<IntegralListInfoModel> datas;

    public ConfirmOrderAdapter(Context mContext, List<IntegralListInfoModel> datas) {
        this.mContext = mContext;
        this.datas = datas;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated in the list, so the item root's layout_width and layout_height apply.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_confirm_order, parent, false);
        ViewHolder viewHolder = new ViewHolder(rootView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast cannot fail because onCreateViewHolder only ever creates this ViewHolder type.
        ViewHolder hol = (ViewHolder) holder;
        IntegralListInfoModel data = datas.get(position);
        hol.setData(data);
    }

    @Override
    public int getItemCount() {
        return this.datas.size();
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_order_name;
        TextView tv_details;
        TextView tv_integral_num;
        TextView tv_integral;
        TextView tv_shipped;
        TextView tv_integral_all;
        ImageView order_img;

        /**
         * The lookups run once for each inflated row; a recycled row reuses these references on
         * later binds.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_order_name = itemView.findViewById(R.id.tv_order_name);
            tv_details = itemView.findViewById(R.id.tv_details);
            tv_integral_num = itemView.findViewById(R.id.tv_integral_num);
            tv_integral = itemView.findViewById(R.id.tv_integral);
            tv_shipped = itemView.findViewById(R.id.tv_shipped);
            tv_integral_all = itemView.findViewById(R.id.tv_integral_all);
            order_img = itemView.findViewById(R.id.order_img);
        }

        public void setData(IntegralListInfoModel data) {

        }
    }
}
