/*
 * Helpers for app files. The download folder falls back to internal storage, a MIME type is looked
 * up by file extension, and view intents share a file through the app's FileProvider with read
 * permission. A UserVo converts to and from JSON with Gson. openFileIntent builds on getFileIntent
 * and adds the flag needed to start an activity from outside one.
 */
package com.sm.lib.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.zendanix.doit.event.UserVo;

import java.io.File;

/**
 * Files of the app: the download folder, intents that open a file, and the saved user as JSON.
 */
public class FileUtils {

    public static File getDownloadDir(Context context) {
        // Null when external storage is not available; the internal files folder is used instead.
        File dir = context.getExternalFilesDir("download");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        // mkdirs returns false when the folder already exists, so its result is not checked.
        dir.mkdirs();
        return dir;
    }

    public static String getMimeType(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        // The extension is lowercased, so "A.PDF" maps the same as "a.pdf". A name with no dot
        // gets no lookup.
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase());
        // Covers a platform map that has no apk entry. This check is case-sensitive.
        if (type == null && fileName != null && fileName.endsWith(".apk")) {
            type = "application/vnd.android.package-archive";
        }
        // Falls back to the wildcard type, for example for "notes" or a null name.
        return type != null ? type : "*/*";
    }

    /**
     * An intent that views the file, for a PendingIntent started outside an activity.
     */
    public static Intent openFileIntent(Context context, File file, String mimeType) {
        Intent intent = getFileIntent(context, file, mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent getFileIntent(Context context, File file, String mimeType) {
        // The authority is the package name plus ".fileprovider" and must match the provider
        // declared for the app. getUriForFile throws IllegalArgumentException for a file outside
        // the provider's configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static String toJson(Object object) {
        return object == null ? null : new Gson().toJson(object);
    }

    public static UserVo fromJson(String json) {
        return json == null ? null : new Gson().fromJson(json, UserVo.class);
    }
}
