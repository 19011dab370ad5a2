/*
 * Reads the backend base URL from the base_url string resource of the given context.
 */
package com.lorvalix.bk.utils;

import android.content.Context;

import com.lorvalix.bk.R;

public class AppUtils {

    public static String getBaseUrl(Context context) {
        return context.getString(R.string.base_url);
    }
}
