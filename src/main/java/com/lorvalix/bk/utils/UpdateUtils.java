/*
 * Reads the installed versionCode, for comparing against an available update. Also queues an APK
 * download with the system DownloadManager, which shows a notification when it completes.
 */
package com.lorvalix.bk.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

public class UpdateUtils {

    /**
     * The installed versionCode, 0 if it cannot be read.
     */
    public static int appVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Hands the APK download to the system DownloadManager.
     */
    public static void downloadApp(String url, Context context) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle("应用更新");
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Saved as bk.apk in the app-specific Downloads directory under external storage.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "bk.apk");
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once; the download runs in the system service, and the returned id is
        // not kept.
        manager.enqueue(request);
    }
}
