/*
 * Two file helpers: one leaves a fresh empty file with its parent folders made, the other maps a
 * file or content Uri to a filesystem path; failures come back as false or null.
 */
package com.tortatix.activity.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/**
 * 文件路径工具
 */
public class FileUtils {

    /**
     * 建好父目录, 留下一个新的空文件
     */
    public static boolean prepareFile(File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // If the folders cannot be made, createNewFile throws and false is returned.
                parent.mkdirs();
            }
            if (file.exists()) {
                // Removing the old file first makes createNewFile create an empty one.
                file.delete();
            }
            return file.createNewFile();
        } catch (IOException e) {
            Logger.e("prepareFile e = " + e.getMessage());
            return false;
        }
    }

    /** The file behind a file:// Uri, or behind a content:// Uri that has one; else null. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Asks only for the DATA column; a provider without it may throw or give no row, and
            // both end in null.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                Logger.e("FileUtils", "getPath " + uri + ": " + e);
            }
        }
        return null;
    }
}
