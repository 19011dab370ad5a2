/*
 * Builds its view in the constructor. setUpdata fills the description, which can be done before
 * show. Only the update button reaches the caller, through the listener, and the dialog closes
 * afterwards.
 */
package com.lorvalix.bk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorvalix.bk.R;

/**
 * Offers a new version: shows its description; the update button calls the listener and
 * dismisses, "以后再说" only closes the dialog.
 */
public class DialogUpdate extends Dialog {

    private TextView tvContent;
    private OnSureClickListener onSureClickListener;

    public DialogUpdate(Context context, int theme) {
        super(context, theme);
        // Must come before setContentView, or Android throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
        tvContent = findViewById(R.id.tv_update_content);
        findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs while the dialog is still showing; with none set, the button
                // only dismisses.
                if (onSureClickListener != null) {
                    onSureClickListener.onSureClick();
                }
                dismiss();
            }
        });
        // No callback here, so the caller cannot tell a later tap from any other way of closing.
        findViewById(R.id.btn_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Puts the given text into the description view.
     */
    public void setUpdata(String content) {
        tvContent.setText(content);
    }

    public void setOnSureClickListener(OnSureClickListener onSureClickListener) {
        this.onSureClickListener = onSureClickListener;
    }

    public interface OnSureClickListener {
        void onSureClick();
    }
}
