/*
 * Turns a list of message entries into chat-style rows. Each bind sets the creation time and,
 * depending on the entry's type, shows either the customer-side block or the user-side block with
 * the message text. The list is held by reference, and setData swaps it without notifying, so the
 * caller has to refresh the RecyclerView itself.
 */
package com.lorvalix.bk.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalix.bk.HttpModule.netHelper.Response.LeavingMessageListResponse;
import com.lorvalix.bk.R;

import java.util.List;

/**
 * Typed with MyViewHolder, so onBindViewHolder needs no cast.
 */
public class CustomerServiceAdapter extends RecyclerView.Adapter<CustomerServiceAdapter.MyViewHolder> {
    private Context mContext;
    private List<LeavingMessageListResponse> datas;

    public CustomerServiceAdapter(Context mContext, List<LeavingMessageListResponse> datas) {
        this.mContext = mContext;
        this.datas = datas;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated in the list, so the item root's layout_* attributes apply.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_customer_service, parent, false);
        return new MyViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        LeavingMessageListResponse data = datas.get(position);
        holder.tvTime.setText(data.getCreateTime());
        // lmType 2 selects the customer block; every other value, unknown ones included, falls to
        // the user block. Both branches set both visibilities because a recycled holder keeps the
        // state left by its previous row.
        if (data.getLmType() == 2) {
            holder.llCustomer.setVisibility(View.VISIBLE);
            holder.tvCustomerContent.setText(data.getContent());
            holder.llUser.setVisibility(View.GONE);
        } else {
            holder.llUser.setVisibility(View.VISIBLE);
            holder.llCustomer.setVisibility(View.GONE);
            holder.tvUserContent.setText(data.getContent());
        }
    }

    @Override
    public int getItemCount() {
        // Counts whatever list is currently held, including one swapped in by setData.
        return datas.size();
    }

    /**
     * Replaces only the reference; nothing is notified here, so the RecyclerView keeps the old
     * rows until notifyDataSetChanged or a similar call is made.
     */
    public void setData(List<LeavingMessageListResponse> datas) {
        this.datas = datas;
    }

    /**
     * Holds both the customer and the user block of a row; onBindViewHolder makes exactly one of
     * them visible.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout llCustomer;
        private final LinearLayout llUser;
        private final TextView tvUserContent;
        private final TextView tvCustomerContent;
        private final ImageView ivUserIcon;
        private final ImageView ivCustomerIcon;
        private final TextView tvTime;

        public MyViewHolder(View itemView) {
            super(itemView);
            llCustomer = itemView.findViewById(R.id.ll_customer);
            llUser = itemView.findViewById(R.id.ll_user);
            tvUserContent = itemView.findViewById(R.id.tv_user_content);
            tvCustomerContent = itemView.findViewById(R.id.tv_customer_content);
            ivUserIcon = itemView.findViewById(R.id.iv_user_icon);
            ivCustomerIcon = itemView.findViewById(R.id.iv_customer_icon);
            tvTime = itemView.findViewById(R.id.tv_time);
        }
    }
}
