/*
 * Binds a feed in which content rows lead to reading and ad rows host native express ad views. A
 * content row shows its title, read count and head image. Clicking it either opens a confirm
 * dialog that leads to FullScreenVideoActivity, or, when the stored ad switch is off, requests a
 * random integral and opens DetailsActivity. Both paths report a read, and the reply updates that
 * row's count and redraws the list. Ad rows take their ad from map by key and get a dislike
 * handler that removes both the key and the row, plus a per-holder download listener. items and
 * map are stored as given and changed here, so the caller must keep null rows and map keys in
 * step.
 */
package com.lorvalix.bk.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.hb.dialog.dialog.ConfirmDialog;
import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpCallBack;
import com.lorvalix.bk.HttpModule.netHelper.Request;
import com.lorvalix.bk.HttpModule.netHelper.Response.AddReadNumResponse;
import com.lorvalix.bk.HttpModule.netHelper.Response.CreateRandomIntegralInfoResponse;
import com.lorvalix.bk.HttpModule.netHelper.Response.ImageWordModel;
import com.lorvalix.bk.R;
import com.lorvalix.bk.base.BaseAppContext;
import com.lorvalix.bk.constant.SPKey;
import com.lorvalix.bk.event.EventMessage;
import com.lorvalix.bk.ui.activity.DetailsActivity;
import com.lorvalix.bk.ui.activity.FullScreenVideoActivity;
import com.lorvalix.bk.ui.dialog.DislikeDialog;
import com.lorvalix.bk.utils.AppUtils;
import com.lorvalix.bk.utils.GlobalFunction;
import com.lorvalix.bk.utils.SpUtils;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Feed adapter that mixes content rows with native express ad rows. A null entry in items marks an
 * ad slot, and the n-th ad slot from the top shows the ad map holds under key n.
 */
public class ImageWordAdapter extends RecyclerView.Adapter {

    /**
     * getItemViewType only ever returns NORMAL or VIDEO, and onCreateViewHolder gives the four ad
     * types the same layout, so all ad rows share one holder pool.
     */
    private static final int ITEM_VIEW_TYPE_NORMAL = 0;
    private static final int ITEM_VIEW_TYPE_GROUP_PIC_AD = 1;
    private static final int ITEM_VIEW_TYPE_SMALL_PIC_AD = 2;
    private static final int ITEM_VIEW_TYPE_LARGE_PIC_AD = 3;
    private static final int ITEM_VIEW_TYPE_VIDEO = 4;
    private static final int ITEM_VIEW_TYPE_VERTICAL_IMG = 5;
    /**
     * One buffer is reused for every read-count text and is emptied at the start of each bind, so
     * a number never gets appended to the previous row's number.
     */
    private final StringBuffer sb;
    private List<ImageWordModel> items;
    private Context mContext;
    private LayoutInflater mInflater;
    private int clickItem;
    //存储的是adview的索引
    private Map<Integer, TTNativeExpressAd> map;

    /**
     * Keyed weakly by holder, and holds only the listener most recently bound to that holder, so
     * listeners left from earlier binds can tell they are stale. An entry goes away once its
     * holder is no longer reachable.
     */
    private Map<AdViewHolder, TTAppDownloadListener> mTTAppDownloadListenerMap = new WeakHashMap<>();

    /**
     * context must be an Activity when ad rows are used, because the default dislike callback
     * casts mContext to Activity.
     */
    public ImageWordAdapter(Context context, List<ImageWordModel> items, Map<Integer, TTNativeExpressAd> map) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.items = items;
        this.map = map;
        sb = new StringBuffer();
        sb.append("");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = null;
        switch (viewType) {
            case ITEM_VIEW_TYPE_GROUP_PIC_AD:
            case ITEM_VIEW_TYPE_SMALL_PIC_AD:
            case ITEM_VIEW_TYPE_LARGE_PIC_AD:
            case ITEM_VIEW_TYPE_VIDEO:
            case ITEM_VIEW_TYPE_VERTICAL_IMG: {
                inflate = LayoutInflater.from(mContext).inflate(R.layout.listitem_ad_native_express, parent, false);
                return new AdViewHolder(inflate);
            }
            case ITEM_VIEW_TYPE_NORMAL:
            // Any view type that is not one of the ad types, including an unknown one, gets the
            // content layout.
            default: {
                inflate = LayoutInflater.from(mContext).inflate(R.layout.image_word_item, parent, false);
                return new MyViewHolder(inflate);
            }
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Emptied before any branch, so the text set below holds only this row's count.
        sb.delete(0, sb.length());
        ImageWordModel imageWordModel = items.get(position);
        if (imageWordModel != null) {
            if (holder instanceof MyViewHolder) {
                ((MyViewHolder) holder).setPos(position);
                ((MyViewHolder) holder).tvTitle.setText(imageWordModel.getTitle());
                sb.append(imageWordModel.getReadedNum());
                ((MyViewHolder) holder).tvViewCount.setText(sb);
                String headUrl = imageWordModel.getHeadUrl();
                // A relative path such as img/a.png gets the app's base URL put in front; anything
                // starting with http, which covers https, and any null or empty value go to Glide
                // unchanged.
                if (!TextUtils.isEmpty(headUrl) && !headUrl.startsWith("http")) {
                    headUrl = AppUtils.getBaseUrl(BaseAppContext.getApplicationContext()) + headUrl;
                }
                Glide.with(mContext).load(headUrl).apply(GlobalFunction.options).into(((MyViewHolder) holder).img);
            }

        } else {
            // Ads are looked up by keys 0, 1, 2, and so on, so map must be keyed by consecutive
            // integers from 0. Null rows beyond the last key are left empty. The key is the number
            // of ad rows above, so a row shows the same ad however often rows are bound.
            int mapIndex = adIndex(position);
            // Example: with rows [A, null, B, null] and only key 0 in map, row 1 gets key 0 and
            // shows it, while row 3 gets key 1, which fails 1 < 1, so it is left empty.
            if (map.size() > 0 && mapIndex < map.size()) {
                TTNativeExpressAd ad = map.get(mapIndex);
                if (null != ad && holder instanceof AdViewHolder) {
                    AdViewHolder adViewHolder = (AdViewHolder) holder;
                    bindData(adViewHolder, ad, mapIndex);
                    // videoView is null when the ad layout has no iv_listitem_express view, and
                    // then nothing is attached.
                    if (adViewHolder.videoView != null) {
                        View adView = ad.getExpressAdView();
                        // A view can have only one parent, and addView throws if the ad view is
                        // still attached elsewhere, so it is taken out of a holder that showed it
                        // before.
                        if (adView != null && adView.getParent() != adViewHolder.videoView) {
                            if (adView.getParent() != null) {
                                ((ViewGroup) adView.getParent()).removeView(adView);
                            }
                            // A recycled holder may still hold the ad view of the row it showed
                            // before, so the container is cleared before the new ad goes in.
                            adViewHolder.videoView.removeAllViews();
                            adViewHolder.videoView.addView(adView);
                        }
                    }
                }
            }
        }
    }

    /**
     * The ad key of the row at position: how many ad rows come before it.
     */
    private int adIndex(int position) {
        // Scans every row above position on each call, so binding a row costs time in proportion
        // to its position. Example: rows [A, null, B, null] give position 3 the key 1, since one
        // null row comes before it.
        int index = 0;
        for (int i = 0; i < position; i++) {
            if (items.get(i) == null) {
                index++;
            }
        }
        return index;
    }

    /**
     * Takes the ad with the given key out of map. The ads of the rows below move down one key, as
     * their rows move up one.
     */
    private void removeAd(int key) {
        // Example: keys {0, 1, 2} with key 1 removed become {0, 1}, with the old ad 2 now under 1.
        // The loop stops at the first missing key, so keys past a gap are not moved.
        map.remove(key);
        for (int k = key + 1; map.containsKey(k); k++) {
            map.put(k - 1, map.remove(k));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // When items is null this falls back to the default type 0, which is the content type.
        if (items != null) {
            ImageWordModel imageWordModel = items.get(position);
            if (imageWordModel == null) {
                return ITEM_VIEW_TYPE_VIDEO;
            } else {
                return ITEM_VIEW_TYPE_NORMAL;
            }
        } else {
            return super.getItemViewType(position);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, so a row's id changes whenever a row above it is removed.
        return position;
    }

    /**
     * pos is the row given to the holder at its last bind. The ok() branch reports the read and
     * then starts the video activity with the row's content URL and content. cancel() does
     * nothing, so dismissing the dialog neither counts a read nor opens anything.
     */
    private void showDialog(int pos) {
        //开始播放激励视频
        ConfirmDialog dialog = new ConfirmDialog(mContext);
        dialog.setLogoImg(R.mipmap.dialog_notice).setTitle("广告播放").setMsg("观看广告学习详细教程").setOkButtonText("播放");
        dialog.setClickListener(new ConfirmDialog.OnBtnClickListener() {
            @Override
            public void ok() {

                ImageWordModel imageWordModel = items.get(pos);
                //发送消息告诉服务器增加
                if (pos < items.size()) {
                    addReadedNum(pos, imageWordModel.getImageTextId());
                }
                Intent it = new Intent(mContext, FullScreenVideoActivity.class);
                it.putExtra("type", "iamge_word");
                it.putExtra("contentUrl", imageWordModel.getContentUrl());
                it.putExtra("content", imageWordModel.getContent());

                mContext.startActivity(it);
            }

            @Override
            public void cancel() {

            }
        });
        dialog.show();
    }

    //直接跳转详情页面
    private void go2DetailsActivity(int i) {


        // Opens the details page with the row's content and a fixed title, then reports the read.
        // The read is counted whether or not the activity is ever shown.
        ImageWordModel imageWordModel = items.get(i);
        Intent it = new Intent(mContext, DetailsActivity.class);
        it.putExtra("content", imageWordModel.getContent());
        it.putExtra("title", "详情");
        mContext.startActivity(it);
        //发送消息告诉服务器增加
        if (i < items.size()) {
            addReadedNum(i, imageWordModel.getImageTextId());
        }
    }

    class AdViewHolder extends RecyclerView.ViewHolder {

        /**
         * Container for the ad's express view. bind attaches the ad view here, replacing whatever
         * the container held before.
         */
        FrameLayout videoView;
        private FrameLayout iv_listitem_express;

        public AdViewHolder(View view) {
            super(view);
            videoView = view.findViewById(R.id.iv_listitem_express);
        }
    }


    /**
     * pos is refreshed on every bind. The click listener, which is set once when the holder is
     * created, reads it at click time, so a recycled holder opens the row it shows now.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvViewCount;
        private ImageView img;
        private int pos;

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }

        public MyViewHolder(View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tv_title);
            tvViewCount = itemView.findViewById(R.id.tv_view_count);
            img = itemView.findViewById(R.id.iv_img);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickItem = pos;
                    //判断开关
                    if ((Boolean) SpUtils.getParam(SPKey.AD_SWITCH, false)) {
                        showDialog(getPos());
                    } else {
                        createRandomIntegral();
                        go2DetailsActivity(getPos());
                    }
                }
            });
        }
    }

    private void createRandomIntegral() {
        // The user id comes from preferences, and is 0 when none is stored.
        int userId = (int) SpUtils.getParam(mContext, SPKey.USER_ID, 0);
        Request.getInstance().createRandomIntegral(userId, 1, new BaseHttpCallBack<CreateRandomIntegralInfoResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(CreateRandomIntegralInfoResponse response) {
                // On success the new integral total is broadcast on EventBus under
                // "change_integral" for whatever screen shows it. Start, complete and fail are
                // ignored, so a failed request changes nothing on screen.
                EventMessage eventMessage = new EventMessage();
                eventMessage.setMessage("change_integral");
                eventMessage.putValue("change_integral", response.getNewIntegral());
                EventBus.getDefault().post(eventMessage);
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    private void addReadedNum(int pos, int imageWordId) {
        Request.getInstance().addReadedNum(imageWordId, new BaseHttpCallBack<AddReadNumResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(AddReadNumResponse response) {
                // Only code 0 counts as success. The new count is written into the model at pos,
                // and the whole list is redrawn so the text is rebound.
                if (response.getCode() == 0) {
                    items.get(pos).setReadedNum(response.getNewReadedNum());
                    ImageWordAdapter.this.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * 设置广告的不喜欢
     **/
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle, final int mapIndex, final RecyclerView.ViewHolder holder) {
        // bindData is the only caller and passes false, so the default SDK dislike dialog is the
        // one in use. The custom path sets no dialog when the ad offers no filter words.
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }

            final DislikeDialog dislikeDialog = new DislikeDialog(mContext, words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //点击“坚决不喜欢”、直接将此条目移除
                    removeAd(mapIndex);
                    // mapIndex is the key captured at bind time; the rows bound again after the
                    // removal get their new keys. The row removed is the one the ad's holder
                    // shows now.
                    int position = holder.getAdapterPosition();
                    items.remove(position);
                    notifyItemRemoved(position);
                    // Every row is rebound after the removal so each remaining ad row recomputes
                    // its key from the shifted list.
                    notifyItemRangeChanged(0, getItemCount());
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback((Activity) mContext, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int reasonIndex, String value) {
                //用户选择不喜欢原因后，移除广告展示
                removeAd(mapIndex);
                int position = holder.getAdapterPosition();
                items.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(0, getItemCount());
            }

            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * Runs on every bind of an ad row, so the dislike callback and download listener are replaced
     * each time with the current key and holder.
     */
    private void bindData(final AdViewHolder adViewHolder, TTNativeExpressAd ad, int mapIndex) {
        // 设置dislike弹窗
        bindDislike(ad, false, mapIndex, adViewHolder);

        //下载类广告（交互类型4）绑定下载监听
        if (ad.getInteractionType() == 4) {
            bindDownloadListener(adViewHolder, ad);
        }
    }

    private void bindDownloadListener(final AdViewHolder adViewHolder, TTNativeExpressAd ad) {
        TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
            private boolean mHasShowDownloadActive = false;

            @Override
            public void onIdle() {
                if (!isValid()) {
                    return;
                }

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                }
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isValid()) {
                    return;
                }

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isValid()) {
                    return;
                }

            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (!isValid()) {
                    return;
                }

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (!isValid()) {
                    return;
                }

            }

            private boolean isValid() {
                // A later bind of the same holder puts a new listener in the map, after which
                // every callback of this one returns early.
                return mTTAppDownloadListenerMap.get(adViewHolder) == this;
            }
        };
        ad.setDownloadListener(downloadListener); // 注册下载监听器

        // Stored after registering with the ad, replacing any earlier listener for this holder and
        // making that one invalid.
        mTTAppDownloadListenerMap.put(adViewHolder, downloadListener);
    }



    /**
     * Swaps the list without notifying the view, so the caller must call a notify method. The new
     * list's null rows must match map's keys.
     */
    public void setDatas(List<ImageWordModel> items) {
        this.items = items;
    }
}
