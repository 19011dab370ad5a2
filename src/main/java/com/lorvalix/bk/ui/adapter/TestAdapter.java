/*
 * Binds ImageWordModel entries into image_word_item rows, each showing a title, a read count and a
 * head image that Glide loads with the shared GlobalFunction options. Head image paths without an
 * http prefix are joined to the base URL from AppUtils before loading. The list is held by
 * reference and replaced wholesale through setDatas.
 */
package com.lorvalix.bk.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorvalix.bk.HttpModule.netHelper.Response.ImageWordModel;
import com.lorvalix.bk.R;
import com.lorvalix.bk.base.BaseAppContext;
import com.lorvalix.bk.utils.AppUtils;
import com.lorvalix.bk.utils.GlobalFunction;

import java.util.List;

public class TestAdapter extends RecyclerView.Adapter<TestAdapter.MyViewHolder>{

    private Context context;
    private List<ImageWordModel> datas;

    /**
     * The list is kept as given and must not be null, since getItemCount calls size() on it with
     * no check.
     */
    public TestAdapter(Context context,List<ImageWordModel> datas){
        this.context = context;
        this.datas = datas;
    }


    @Override
    public TestAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.image_word_item,parent,false));
    }

    @Override
    public void onBindViewHolder(TestAdapter.MyViewHolder holder, int position) {

        ImageWordModel iws = datas.get(position);
        holder.setPos(position);
        holder.tvTitle.setText(iws.getTitle());
        holder.tvViewCount.setText("阅读" + iws.getReadedNum());
        String headImg = iws.getHeadUrl();
        // relative image paths are resolved against the configured base URL
        if(!TextUtils.isEmpty(headImg) && !headImg.startsWith("http")){
            headImg = AppUtils.getBaseUrl(BaseAppContext.getApplicationContext()) + headImg;
        }
        Glide.with(context)
                .load(headImg)
                .apply(GlobalFunction.options)
                .into(holder.img);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Only the reference changes, so the caller must still notify the adapter before the
     * RecyclerView redraws.
     */
    public void setDatas(List<ImageWordModel> datas){
        this.datas = datas;
    }

    class MyViewHolder extends  RecyclerView.ViewHolder{

        private ImageView img;
        private TextView tvTitle;
        private TextView tvViewCount;
        private int pos;

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }

        public MyViewHolder(View view) {
            super(view);

            tvTitle = view.findViewById(R.id.tv_title);
            tvViewCount = view.findViewById(R.id.tv_view_count);
            img = view.findViewById(R.id.iv_img);
        }
    }
}
