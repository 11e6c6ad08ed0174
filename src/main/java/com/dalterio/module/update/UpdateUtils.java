/*
 * Helpers for the update flow: they format sizes for the progress text, derive a file name from
 * the download URL, launch the package installer for a downloaded file, and show UpdateDialog with
 * its animations.
 */
package com.dalterio.module.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateUtils {

    /**
     * Picks the largest unit the size reaches and divides with integer division, so fractions
     * drop: 1536 gives "1KB", and 1048575 gives "1023KB".
     */
    public static String formatSize(long size) {
        String suffix;
        if (size >= 1024 * 1024 * 1024) {
            suffix = "GB";
            size /= 1024 * 1024 * 1024;
        } else if (size >= 1024 * 1024) {
            suffix = "MB";
            size /= 1024 * 1024;
        } else if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
        } else {
            suffix = "B";
        }
        return size + suffix;
    }

    public static String buildFileName(Context context, String url) {
        // Keeps the text after the last slash; a URL ending in a slash leaves it empty, and the
        // timestamp name below is used.
        url = url.substring(url.lastIndexOf("/") + 1);
        String fileName;
        if (!TextUtils.isEmpty(url)) {
            String neddName = url;
            //清除特殊字符
            neddName = neddName.replaceAll("[^\\w]", "");
            //清除apk字样
            neddName = neddName.replaceAll("apk", "");
            fileName = neddName + ".apk";
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            fileName = format.format(new Date()) + "_update.apk";
        }
        return fileName;
    }

    public static void installApk(Context context, File apk) {
        // A null or missing file returns without starting anything.
        if(!isFileValid(apk)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = null;
        // From API 24 a file URI cannot be handed to another app, so a FileProvider URI with read
        // permission is used; the authority must match a declared provider, or getUriForFile
        // throws.
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(apk);
        } else {
            String authority = context.getApplicationContext().getPackageName()+".rastar.fileprovider";
            uri = FileProvider.getUriForFile(context.getApplicationContext(), authority, apk);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        context.getApplicationContext().grantUriPermission(context.getApplicationContext().getPackageName(), uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // setFlags above replaces all flags, so NEW_TASK is added after it; the flag is needed
        // when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    private static boolean isFileValid(File file) {
        return !(file == null || !file.exists());
    }

    public static void showUpdateDialog(Context context, boolean isForce, String downUrl, String content, UpdateDialog.DismissCallback callback) {
        UpdateDialog dialog = new UpdateDialog(context, isForce, downUrl, content, callback);
        dialog.showAnim(new BounceBottomEnter()).dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
    }
}
