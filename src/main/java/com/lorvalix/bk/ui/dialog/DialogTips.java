/*
 * Builds the view in the constructor, so the text setters can be used before or after show. The
 * order differs from the other dialogs here: each button dismisses first and then calls its
 * listener, so a listener can open another dialog or finish the activity after this one is already
 * gone. Closing by back key or an outside touch calls neither listener.
 */
package com.lorvalix.bk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorvalix.bk.R;

/**
 * A tip with a content text and a sure and a cancel button. Both buttons dismiss the dialog,
 * then call their listener where one is set.
 */
public class DialogTips extends Dialog {

    private TextView tvContent;
    private Button btnSure;
    private Button btnCancel;
    private OnTipDialogSureClick onTipDialogSureClick;
    private OnTipDialogCancelClick onTipDialogCancelClick;

    public DialogTips(Context context, int theme) {
        super(context, theme);
        // requestWindowFeature must precede setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tips);
        tvContent = findViewById(R.id.tv_content);
        btnSure = findViewById(R.id.btn_sure);
        btnCancel = findViewById(R.id.btn_cancel);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the listener never sees this dialog still
                // on screen.
                dismiss();
                if (onTipDialogSureClick != null) {
                    onTipDialogSureClick.onTipDialogSureClick();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Only this button reaches the cancel listener; other ways of closing the dialog
                // skip it.
                if (onTipDialogCancelClick != null) {
                    onTipDialogCancelClick.onTipDialogCancelClick();
                }
            }
        });
    }

    /**
     * Replaces the layout's content text; the sure and cancel labels have setters of their own
     * below.
     */
    public void setContentText(String text) {
        tvContent.setText(text);
    }

    public void setSureBtnText(String text) {
        btnSure.setText(text);
    }

    public void setCancelBtnText(String text) {
        btnCancel.setText(text);
    }

    public void setOnTipDialogSureClick(OnTipDialogSureClick onTipDialogSureClick) {
        this.onTipDialogSureClick = onTipDialogSureClick;
    }

    public void setOnTipDialogCancelClick(OnTipDialogCancelClick onTipDialogCancelClick) {
        this.onTipDialogCancelClick = onTipDialogCancelClick;
    }

    public interface OnTipDialogSureClick {
        void onTipDialogSureClick();
    }

    public interface OnTipDialogCancelClick {
        void onTipDialogCancelClick();
    }
}
