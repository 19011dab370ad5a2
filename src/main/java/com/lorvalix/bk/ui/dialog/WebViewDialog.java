package com.lorvalix.bk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.lorvalix.bk.R;
import com.lorvalix.bk.constant.SPKey;
import com.lorvalix.bk.utils.SpUtils;

/**
 * Shows an agreement page with agree and disagree buttons; it cannot be cancelled. Agree stores
 * the consent and dismisses. Disagree calls the listener, then marks the type true, so the
 * listener sees false on the first tap and true on the later ones.
 */
public class WebViewDialog extends Dialog {

    private WebView webView;
    private Button btnNoSure;
    private boolean type = false;
    private OnNoSureClickListener onNoSureClickListener;

    public WebViewDialog(Context context) {
        super(context, R.style.MyMiddleDialogStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_web_view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        webView = findViewById(R.id.web_view);
        btnNoSure = findViewById(R.id.btn_no_sure);
        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpUtils.setParam(SPKey.USER_AGREE_AGREEMENT, true);
                dismiss();
            }
        });
        btnNoSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onNoSureClickListener != null) {
                    onNoSureClickListener.onNoSureClick();
                }
                type = true;
            }
        });
    }

    public void setUrl(String url) {
        webView.loadUrl(url);
    }

    public void setNoSureText(String text) {
        btnNoSure.setText(text);
    }

    public boolean getType() {
        return type;
    }

    public void setType(boolean type) {
        this.type = type;
    }

    public void setOnNoSureClickListener(OnNoSureClickListener onNoSureClickListener) {
        this.onNoSureClickListener = onNoSureClickListener;
    }

    public interface OnNoSureClickListener {
        void onNoSureClick();
    }
}
