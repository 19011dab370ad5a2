/*
 * Returns the telephony device id when READ_PHONE_STATE is granted and the call gives a value. In
 * every other case it returns Settings.Secure.ANDROID_ID.
 */
package com.lorvalix.bk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class MobileInfoUtil {

    /**
     * The TelephonyManager device id; ANDROID_ID where that is unavailable.
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            // Checking the permission first avoids the SecurityException that getDeviceId throws
            // without it.
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    deviceId = tm.getDeviceId();
                }
            }
        } catch (Exception e) {
            // newer Android refuses the device id to ordinary apps
            deviceId = null;
        }
        // Covers null and "" alike: no permission, no TelephonyManager, an exception or an empty
        // id all fall back to ANDROID_ID.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }
}
