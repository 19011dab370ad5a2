/*
 * Shared helpers: one Glide RequestOptions with placeholder and error images, and short toasts.
 */
package com.lorvalix.bk.utils;

import android.content.Context;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.lorvalix.bk.R;
import com.lorvalix.bk.base.BaseAppContext;

public class GlobalFunction {

    // Glide options for network images: placeholder while loading, error image on failure
    public static RequestOptions options = new RequestOptions()
            .placeholder(R.mipmap.img_placeholder)
            .error(R.mipmap.img_error);

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses the application context from BaseAppContext, so it can be called where no Activity is
     * at hand.
     */
    public static void showToast(String msg) {
        showToast(BaseAppContext.getApplicationContext(), msg);
    }
}
