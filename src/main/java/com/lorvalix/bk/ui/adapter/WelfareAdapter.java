/*
 * Shows welfare items as welfare_item rows with an image, a title, an integral cost and an
 * exchanged count, and runs the exchange flow when a row is tapped. A tap asks the server whether
 * the stored user may exchange that item. Code 0 leads to a confirm dialog, then a DialogRechange
 * form whose name, address, phone and email go to exchange(). Any other code opens a shared tips
 * dialog that posts "show_dialog_on_welfare" on EventBus when confirmed. A successful exchange
 * passes the new integral total to the OnIntegralChange listener and posts it as
 * "change_integral", while a loading dialog covers the request.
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
import com.hb.dialog.dialog.LoadingDialog;
import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpCallBack;
import com.lorvalix.bk.HttpModule.netHelper.Request;
import com.lorvalix.bk.HttpModule.netHelper.Response.CanChangeWelfareResponse;
import com.lorvalix.bk.HttpModule.netHelper.Response.ExchangeResponse;
import com.lorvalix.bk.HttpModule.netHelper.Response.WelfareInfoModel;
import com.lorvalix.bk.R;
import com.lorvalix.bk.constant.SPKey;
import com.lorvalix.bk.event.EventMessage;
import com.lorvalix.bk.ui.dialog.DialogRechange;
import com.lorvalix.bk.ui.dialog.DialogTips;
import com.lorvalix.bk.ui.fragment.LikeFragment;
import com.lorvalix.bk.utils.GlobalFunction;
import com.lorvalix.bk.utils.SpUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WelfareAdapter extends RecyclerView.Adapter<WelfareAdapter.MyViewHolder> implements View.OnClickListener{

    private Context context;
    private LayoutInflater mInflater;
    private List<WelfareInfoModel> items;

    /**
     * Holds the loading dialog of the most recent exchange call, and dissmissDialog closes only
     * the one referenced here.
     */
    private LoadingDialog loadingDialog;
    private LikeFragment frag;
    public OnIntegralChange onIntegralChange;

    /**
     * Created on the first failed check and reused for later ones, with its listener and text set
     * again each time.
     */
    private DialogTips dialogTips;

    /**
     * Items are read by position from this list, which must not be null since getItemCount calls
     * size() on it directly.
     */
    public WelfareAdapter(Context context, List<WelfareInfoModel> items) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setFrag(LikeFragment frag) {
        this.frag = frag;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.welfare_item,parent,false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        //加载图像，分类标题，积分，已兑换数量
        holder.setPos(position);
        WelfareInfoModel info = items.get(position);
        holder.tvType.setText(info.getTitle());
        holder.tvScore.setText(info.getIntegral()+"积分");
        holder.tvExchangeNum.setText("已兑" + info.getExchangeNum() + "+");
        Glide.with(context).load(info.getMainUrl()).apply(GlobalFunction.options).into(holder.ivImg);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {

    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        private ImageView ivImg;
        private TextView tvType;
        private TextView tvScore;
        private TextView tvExchangeNum;
        private int pos;

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }

        public MyViewHolder(View view) {
            super(view);
            ivImg = view.findViewById(R.id.img);
            tvType = view.findViewById(R.id.tv_type);
            tvScore = view.findViewById(R.id.tv_score);
            tvExchangeNum = view.findViewById(R.id.tv_exchange_num);
            // The listener is attached once per holder but reads pos at tap time, so after
            // recycling it uses the last bound position. For example, a holder created for row 0
            // and rebound to row 5 exchanges items.get(5).
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //要去兑换商品
                    isCanChange(items.get(pos));
                }
            });
        }

        /**
         * The user id comes from shared preferences, with 0 as the default when none is stored.
         * Only onSuccess acts, so a failed request leaves the user with no dialog or message.
         */
        private void isCanChange(final WelfareInfoModel model){
            //先请求确认可以去兑换物品
            int uid = (int) SpUtils.getParam(context, SPKey.USER_ID,0);
            Request.getInstance()
                    .canExchangeWelfare(uid, model.getWelfareId(),
                            new BaseHttpCallBack<CanChangeWelfareResponse>() {
                                @Override
                                public void onSuccess(CanChangeWelfareResponse response) {
                                    // The dialogs act on the model of the row that was tapped,
                                    // whichever row the holder shows when the response arrives.
                                    if(response.getCode() == 0){
                                        //去兑换
                                        showDialog(model);
                                    }else{
                                        //提示去看广告
                                        if(dialogTips == null){
                                            dialogTips = new DialogTips(context, R.style.MyMiddleDialogStyle);
                                        }

                                        // The isShowing check keeps a repeated tap from showing
                                        // the same shared dialog again while it is open.
                                        if(!dialogTips.isShowing()){
                                            dialogTips.show();
                                        }
                                        dialogTips.setOnTipDialogSureClick(new DialogTips.OnTipDialogSureClick() {
                                            @Override
                                            public void onTipDialogSureClick() {
                                                EventMessage eventMessage = new EventMessage();
                                                eventMessage.setMessage("show_dialog_on_welfare");
                                                // Hands the ad prompt to whichever EventBus
                                                // subscriber handles this message, and the adapter
                                                // does nothing further here.
                                                EventBus.getDefault().post(eventMessage);
                                            }
                                        });
                                        dialogTips.setContentText("积分不足，无法兑换; " +
                                                " 是否观看广告获取积分");
                                    }
                                }

                                @Override
                                public void onFail(String msg) {

                                }

                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
        }

        /**
         * Uses a fresh DialogTips rather than the shared one, so the confirm prompt and the ad
         * prompt keep separate listeners. Its sure click opens the form dialog, and the form's own
         * sure click reads the four fields and calls exchange.
         */
        private void showDialog(final WelfareInfoModel model){
            final DialogTips dt = new DialogTips(context, R.style.MyMiddleDialogStyle);
            dt.show();
            dt.setOnTipDialogSureClick(new DialogTips.OnTipDialogSureClick() {
                @Override
                public void onTipDialogSureClick() {
                    final DialogRechange dialogRechange = new DialogRechange(context, R.style.MyMiddleDialogStyle);
                    dialogRechange.show();
                    dialogRechange.setTitle(model.getTitle());
                    dialogRechange.setOnSureClickListener(new DialogRechange.OnSureClickListener() {
                        @Override
                        public void onSureClick() {
                            //去交换
                            String name = dialogRechange.getName();
                            String address = dialogRechange.getAddress();
                            String phone = dialogRechange.getPhone();
                            String email = dialogRechange.getEmail();
                            // The field values are read when the form's sure button is pressed,
                            // not when the dialog opens.
                            exchange(model.getWelfareId(), name,address,phone, email);
                        }
                    });
                }
            });

            // A null title falls back to the prompt without the item name.
            if(model.getTitle() != null){
                dt.setContentText("是否立即兑换*" + model.getTitle() + "*");
            }else{
                dt.setContentText("是否立即兑换");
            }
        }
    }

    /**
     * Public, so it can also be called outside the dialog chain. Every call makes a new loading
     * dialog and stores it in loadingDialog.
     */
    public void exchange(long welfareId,String name,String address,String phone,String email){
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage("正在兑换...");
        loadingDialog.show();
        int userId = (int)SpUtils.getParam(context,SPKey.USER_ID,0);
        // The request takes address before name, the reverse of this method's parameter order.
        Request.getInstance().exchange(userId, welfareId, address, name, phone, email, new BaseHttpCallBack<ExchangeResponse>() {
            @Override
            public void onSuccess(ExchangeResponse response) {
                // Code 0 means the exchange went through, and getNewIntegral is treated as the
                // user's total after it. The listener is called first, then the same total is
                // posted under the "change_integral" key.
                if(response.getCode() == 0){
                    int newIntegral = response.getNewIntegral();
                    //改变积分UI
                    if(onIntegralChange != null){
                        onIntegralChange.onIntrgralChange(newIntegral);
                    }
                    //修改完后，也要发送消息
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.setMessage("change_integral");
                    eventMessage.putValue("change_integral",newIntegral);
                    EventBus.getDefault().post(eventMessage);
                    GlobalFunction.showToast(context,"兑换成功");
                }else{
                    GlobalFunction.showToast(context,"兑换失败");
                }

                // onSuccess, onFail and onComplete all dismiss the loading dialog, so it closes
                // whichever of them the request layer calls.
                dissmissDialog();
            }

            @Override
            public void onFail(String msg) {
                dissmissDialog();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {
                dissmissDialog();
            }
        });
    }

    /**
     * Receives the user's new integral total after a successful exchange.
     */
    public interface OnIntegralChange{
        public void onIntrgralChange(int curTotalIntegral);
    }

    public void setOnIntegralChange(OnIntegralChange onIntegralChange) {
        this.onIntegralChange = onIntegralChange;
    }

    private void dissmissDialog(){
        // The null check covers calls made before any exchange has created a dialog.
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    private void onIntegralChange(){

    }
}
