/*
 * Describes one media file found by the scan: path, type, duration and pixel size. It also holds
 * state filled in later, such as file size, a cropped copy and the upload result. Equality and
 * hash use only the path, so lookups such as indexOf, contains and remove match items by path
 * whatever their other fields hold.
 */
package com.tortatix.activity.media.bean;

import android.text.TextUtils;

import com.tortatix.activity.media.scanner.MediaType;

import java.io.Serializable;

/**
 * 媒体文件信息. Two items are the same when their paths are.
 */
public class MediasInfo implements Serializable {
    private final String path;
    /**
     * In milliseconds; the grid's minute:second label divides it by 60000 and by 1000.
     */
    private final int duration;
    private final MediaType type;
    private final int width;
    private final int height;
    private long fileSize;
    private String cropPath;
    private boolean checked;
    private MediaResult mediaResult;

    public MediasInfo(String path, int duration, MediaType type, int width, int height) {
        this.path = path;
        this.duration = duration;
        this.type = type;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    /** The file to show: the cropped copy once there is one. */
    public String getShowPath() {
        // An empty crop path counts as none, just as a null one does.
        return TextUtils.isEmpty(cropPath) ? path : cropPath;
    }

    public MediaType getType() {
        return type;
    }

    public boolean isVideo() {
        return type == MediaType.VIDEO;
    }

    public int getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getCropPath() {
        return cropPath;
    }

    public void setCropPath(String cropPath) {
        this.cropPath = cropPath;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public MediaResult getMediaResult() {
        return mediaResult;
    }

    public void setMediaResult(MediaResult mediaResult) {
        this.mediaResult = mediaResult;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null paths as equal, which matches hashCode giving 0 for a
        // null path.
        return o instanceof MediasInfo && TextUtils.equals(path, ((MediasInfo) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public String toString() {
        return "MediasInfo{path=" + path + ", type=" + type + ", cropPath=" + cropPath + "}";
    }
}
