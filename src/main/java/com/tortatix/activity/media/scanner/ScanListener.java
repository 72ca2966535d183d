package com.tortatix.activity.media.scanner;

import com.tortatix.activity.media.bean.MediaFolder;

import java.util.List;

/**
 * 扫描结果回调, called on the scanner's thread.
 */
public interface ScanListener {
    void onScanComplete(List<MediaFolder> folders);
}
