/*
 * Builds its layout and views in the constructor, so the setters and getters work before show. The
 * sure button calls the listener first and dismisses afterwards, so the listener can read the
 * entered fields through the getters. Nothing is validated or trimmed here.
 */
package com.lorvalix.bk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvalix.bk.R;

/**
 * Collects name, address, phone and email for exchanging a good; sure calls the listener and
 * dismisses.
 */
public class DialogRechange extends Dialog {

    private TextView tvTitle;
    private EditText etName;
    private EditText etAddress;
    private EditText etPhone;
    private EditText etEmail;
    private OnSureClickListener onSureClickListener;

    public DialogRechange(Context context, int theme) {
        super(context, theme);
        // requestWindowFeature has to come before setContentView; called later, Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rechange);
        tvTitle = findViewById(R.id.tv_title);
        etName = findViewById(R.id.et_name);
        etAddress = findViewById(R.id.et_address);
        etPhone = findViewById(R.id.et_phone);
        etEmail = findViewById(R.id.et_email);
        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, sure only closes the dialog.
                if (onSureClickListener != null) {
                    onSureClickListener.onSureClick();
                }
                dismiss();
            }
        });
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public String getName() {
        // Returns the current text as typed, untrimmed; an empty field gives an empty string.
        return etName.getText().toString();
    }

    public String getAddress() {
        return etAddress.getText().toString();
    }

    public String getPhone() {
        return etPhone.getText().toString();
    }

    public String getEmail() {
        return etEmail.getText().toString();
    }

    public void setOnSureClickListener(OnSureClickListener onSureClickListener) {
        this.onSureClickListener = onSureClickListener;
    }

    public interface OnSureClickListener {
        void onSureClick();
    }
}
