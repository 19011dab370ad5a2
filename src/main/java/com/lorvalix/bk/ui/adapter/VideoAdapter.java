/*
 * Fills item_video rows from VideoInfoResponse entries. Each row's JZVideoPlayerStandard is set up
 * with the entry's video URL, its thumbnail view gets the head image through Glide, and a separate
 * TextView shows the title. The list reference can be replaced through setDatas.
 */
package com.lorvalix.bk.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.lorvalix.bk.HttpModule.netHelper.Response.VideoInfoResponse;
import com.lorvalix.bk.R;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyViewHolder> {

    private Context mContext;
    private List<VideoInfoResponse> mDatas;

    public VideoAdapter(Context context,List<VideoInfoResponse> mDatas){
        this.mContext = context;
        this.mDatas = mDatas;
    }

    @Override
    public VideoAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_video,parent,false));
    }

    @Override
    public void onBindViewHolder(VideoAdapter.MyViewHolder holder, int position) {

        VideoInfoResponse info = mDatas.get(position);
        holder.videoView.setUp(info.getVideoUrl(),
                0, "");
        // The head image goes into the player's own thumbImageView, so it is what the row shows
        // before playback starts.
        Glide.with(mContext).load(info.getHeadUrl()).into(holder.videoView.thumbImageView);
        Glide.with(mContext).load(info.getHeadUrl());
        holder.tvTitle.setText(info.getTitle());
    }

    @Override
    public int getItemCount() {
        // A null or empty list counts as zero rows, so the adapter can be attached before any data
        // arrives.
        if(mDatas != null && mDatas.size() > 0){
            return mDatas.size();
        }
        return 0;
    }

    /**
     * Swaps the reference without notifying the adapter, so the caller must trigger the redraw.
     */
    public void setDatas(List<VideoInfoResponse> datas){
        mDatas = datas;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        private JZVideoPlayerStandard videoView;
        private TextView tvTitle;
        public MyViewHolder(View view) {
            super(view);

            videoView = view.findViewById(R.id.video_view);
            tvTitle = view.findViewById(R.id.tv_title);
        }
    }

    public void destroyVideoView(){
    }
}
