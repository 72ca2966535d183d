package com.tortatix.activity.utils;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * 建好父目录, 留下一个新的空文件
     */
    public static boolean prepareFile(File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (file.exists()) {
                file.delete();
            }
            return file.createNewFile();
        } catch (IOException e) {
            Logger.e("prepareFile e = " + e.getMessage());
            return false;
        }
    }
}
