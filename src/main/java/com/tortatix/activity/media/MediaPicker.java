/*
 * Builds a picker by chaining setters on one MediaOptions; start then opens ImageSelectorActivity
 * with those options as an extra. The listener cannot travel in the intent, so start stores it
 * statically on the activity class first.
 */
package com.tortatix.activity.media;

import android.app.Activity;
import android.content.Intent;

import com.tortatix.activity.media.bean.MediasInfo;
import com.tortatix.activity.media.scanner.MediaType;
import com.tortatix.activity.media.ui.ImageSelectorActivity;

import java.util.List;

/**
 * 媒体选择器: collects the options, then opens the selector screen; the picked items (or null
 * when the user closes it) go to the listener.
 */
public class MediaPicker {

    private final MediaOptions mOptions = new MediaOptions();
    private OnSelectorListener mListener;

    public static MediaPicker create() {
        return new MediaPicker();
    }

    public MediaPicker setMaxPickedNum(int maxPickedNum) {
        mOptions.maxPickedNum = maxPickedNum;
        return this;
    }

    public MediaPicker setMediaType(MediaType mediaType) {
        mOptions.mMediaType = mediaType;
        return this;
    }

    public MediaPicker crop(boolean crop) {
        mOptions.isCrop = crop;
        return this;
    }

    public MediaPicker setVideoLimitSize(long videoLimitSize) {
        mOptions.videoLimitSize = videoLimitSize;
        return this;
    }

    /**
     * Only one listener is kept; a second call replaces the first.
     */
    public MediaPicker addSelectorListener(OnSelectorListener listener) {
        mListener = listener;
        return this;
    }

    public void start(Activity activity) {
        // Set before launching, so the listener is already in place when the screen starts.
        ImageSelectorActivity.setListener(mListener);
        activity.startActivity(new Intent(activity, ImageSelectorActivity.class).putExtra("imagePicker_options", mOptions));
    }

    public interface OnSelectorListener {
        void onResult(List<MediasInfo> list);
    }
}
