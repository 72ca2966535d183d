/*
 * Carries the picker settings into the selector screen as a Serializable intent extra. By default
 * one item of any type is picked.
 */
package com.tortatix.activity.media;

import com.tortatix.activity.media.scanner.MediaType;

import java.io.Serializable;

/**
 * 选择器参数. Limits of 0 mean none.
 */
public class MediaOptions implements Serializable {
    public MediaType mMediaType = MediaType.ALL;
    public boolean isContainGif;
    public long videoLimitDuration;
    public long videoLimitSize;
    public boolean isCrop;
    public int maxPickedNum = 1;
}
