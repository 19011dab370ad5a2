/*
 * Builds the view in the constructor with the shared middle-dialog style. Its only button hands
 * the tap to the caller and closes the dialog.
 */
package com.lorvalix.bk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.lorvalix.bk.R;

/**
 * The daily sign-in reward; the receive button calls the listener and dismisses.
 */
public class ReceiveWelfareDialog extends Dialog {

    private OnReceiveClickListener onReceiveClickListener;

    public ReceiveWelfareDialog(Context context) {
        super(context, R.style.MyMiddleDialogStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_receive_welfare);
        findViewById(R.id.btn_receive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while the dialog is still showing.
                if (onReceiveClickListener != null) {
                    onReceiveClickListener.onReceiveClick();
                }
                dismiss();
            }
        });
    }

    public void setOnReceiveClickListener(OnReceiveClickListener onReceiveClickListener) {
        this.onReceiveClickListener = onReceiveClickListener;
    }

    public interface OnReceiveClickListener {
        void onReceiveClick();
    }
}
