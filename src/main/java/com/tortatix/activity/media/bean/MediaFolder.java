/*
 * Groups scanned media under a folder name, with a cover image path and an item count, for listing
 * in FolderPopup. The count is set separately rather than computed from images. images starts as
 * an empty list, so getImages has a list before setImages is called.
 */
package com.tortatix.activity.media.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体文件夹: a directory's media, or "全部" for all of them.
 */
public class MediaFolder {
    private String name;
    private String path;
    private String firstImagePath;
    private int imageNum;
    private List<MediasInfo> images = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public int getImageNum() {
        return imageNum;
    }

    public void setImageNum(int imageNum) {
        this.imageNum = imageNum;
    }

    public List<MediasInfo> getImages() {
        return images;
    }

    public void setImages(List<MediasInfo> images) {
        this.images = images;
    }
}
