package com.tortatix.activity.media.bean;

import java.io.Serializable;

/**
 * Where a picked item went once uploaded: its url, the cover of a video, and its size.
 */
public class MediaResult implements Serializable {
    private final int width;
    private final int height;
    private final String sourceUrl;
    private final String videoCover;

    public MediaResult(int width, int height, String sourceUrl, String videoCover) {
        this.width = width;
        this.height = height;
        this.sourceUrl = sourceUrl;
        this.videoCover = videoCover;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getVideoCover() {
        return videoCover;
    }
}
