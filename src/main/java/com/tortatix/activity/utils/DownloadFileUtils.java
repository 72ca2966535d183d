/*
 * Places a download in app-private external storage, else in internal storage.
 */
package com.tortatix.activity.utils;

import android.content.Context;

import java.io.File;

public class DownloadFileUtils {

    /**
     * @return 应用私有目录下的 folder/name
     */
    public static File getDownloadFile(Context context, String folder, String name) {
        File dir = context.getExternalFilesDir(folder);
        // Null when external storage is unavailable; the internal folder is not created here.
        if (dir == null) {
            dir = new File(context.getFilesDir(), folder);
        }
        return new File(dir, name);
    }
}
