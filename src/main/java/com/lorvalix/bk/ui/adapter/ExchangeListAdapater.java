/*
 * Binds each ExchangeNoticeModel to an item_exchange_list row by putting the model's content text
 * into tv_details. onCreateViewHolder inflates the row, onBindViewHolder casts the holder back,
 * and the holder's setData fills it. The list is held by reference and can be swapped with
 * setData, which does not notify the RecyclerView.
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

import com.lorvalix.bk.HttpModule.netHelper.Response.ExchangeNoticeModel;
import com.lorvalix.bk.R;

import java.util.List;

public class ExchangeListAdapater extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context mContext;
    private List<ExchangeNoticeModel> datas;

    public ExchangeListAdapater(Context mContext, List<ExchangeNoticeModel> datas) {
        this.mContext = mContext;
        this.datas = datas;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated in the list, so the item root's layout_* attributes apply.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exchange_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(rootView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast is valid because onCreateViewHolder only creates this ViewHolder type.
        ViewHolder hol = (ViewHolder) holder;
        ExchangeNoticeModel data = datas.get(position);
        hol.setData(data);
    }

    @Override
    public int getItemCount() {
        // Reads the size of the list currently held, so a list swapped in by setData changes the
        // count from the next layout pass.
        return this.datas.size();
    }

    /**
     * Swaps the reference only; call a notify method afterwards, or the rows already shown stay as
     * they are.
     */
    public void setData(List<ExchangeNoticeModel> datas) {
        this.datas = datas;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_details);
            imageView = itemView.findViewById(R.id.iv_head);
        }

        /**
         * Only the text is set on each bind; the iv_head view keeps whatever the layout gives it.
         */
        public void setData(ExchangeNoticeModel data) {

            textView.setText(data.getEnContent());
        }
    }
}
