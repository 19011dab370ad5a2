// Stand-in for the hb dialog library's ConfirmDialog: logo, title, message, and cancel/ok buttons.
package com.hb.dialog.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConfirmDialog extends Dialog {

    private final ImageView logoView;
    private final TextView titleView;
    private final TextView msgView;
    private final Button okButton;
    private OnBtnClickListener clickListener;

    public ConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);

        // Hidden until a logo is set.
        logoView = new ImageView(context);
        logoView.setVisibility(View.GONE);
        int logoSize = (int) (48 * density);
        root.addView(logoView, new LinearLayout.LayoutParams(logoSize, logoSize));

        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.parseColor("#222222"));
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);

        msgView = new TextView(context);
        msgView.setTextColor(Color.parseColor("#555555"));
        msgView.setGravity(Gravity.CENTER);
        msgView.setPadding(0, padding / 2, 0, padding);
        root.addView(msgView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancelButton = new Button(context);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (clickListener != null) {
                    clickListener.cancel();
                }
            }
        });
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        okButton = new Button(context);
        okButton.setText("确定");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (clickListener != null) {
                    clickListener.ok();
                }
            }
        });
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    public ConfirmDialog setLogoImg(int resId) {
        logoView.setImageResource(resId);
        logoView.setVisibility(View.VISIBLE);
        return this;
    }

    public ConfirmDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public ConfirmDialog setMsg(String msg) {
        msgView.setText(msg);
        return this;
    }

    public ConfirmDialog setOkButtonText(String text) {
        okButton.setText(text);
        return this;
    }

    public void setClickListener(OnBtnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnBtnClickListener {
        void ok();

        void cancel();
    }
}
