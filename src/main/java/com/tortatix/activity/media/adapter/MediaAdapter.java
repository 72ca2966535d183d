/*
 * Backs the grid of media tiles in the selector. setImages supplies the items shown, and a
 * separate selection list kept in pick order drives each tile's badge. Selection changes, whether
 * from taps or from setSelectedMedias, refresh the grid and tell the SelectionListener. Thumbnails
 * are decoded on TaskRunner threads and posted back to the UI thread.
 */
package com.tortatix.activity.media.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortatix.activity.manager.TaskRunner;
import com.tortatix.activity.media.bean.MediasInfo;
import com.tortatix.activity.media.ui.VideoPreviewActivity;
import com.tortatix.activity.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 媒体网格适配器: one tile a file, its badge showing the 1-based pick order. Tapping an image
 * tile or any badge picks or unpicks it, up to the maximum; tapping a video tile previews it.
 */
public class MediaAdapter extends BaseAdapter {

    private final Activity mActivity;
    /**
     * Items are matched by path through MediasInfo.equals, so a picked item is found in the grid
     * even when it is a different object.
     */
    private List<MediasInfo> mImages = new ArrayList<>();
    /**
     * The order of this list is the pick order. getSelectedMedias returns this live list, not a
     * copy.
     */
    private ArrayList<MediasInfo> mSelectedMedias = new ArrayList<>();
    /**
     * Starts at 0, which blocks every new pick until setMaxPickedNum runs.
     */
    private int mMaxPickedNum;
    private SelectionListener mSelectionListener;

    public MediaAdapter(Activity activity) {
        mActivity = activity;
    }

    public interface SelectionListener {
        void onSelectionChanged();
    }

    public void setSelectionListener(SelectionListener listener) {
        mSelectionListener = listener;
    }

    public void setMaxPickedNum(int maxPickedNum) {
        mMaxPickedNum = maxPickedNum;
    }

    public void setImages(List<MediasInfo> images) {
        mImages = images == null ? new ArrayList<MediasInfo>() : images;
        notifyDataSetChanged();
    }

    public List<MediasInfo> getSelectedMedias() {
        return mSelectedMedias;
    }

    public void setSelectedMedias(List<MediasInfo> selectedMedias) {
        // Copied so later toggles do not change the caller's list.
        mSelectedMedias = selectedMedias == null ? new ArrayList<MediasInfo>() : new ArrayList<>(selectedMedias);
        selectionChanged();
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public MediasInfo getItem(int position) {
        return mImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their old views, so every label, background and listener below is set
        // again for the current item.
        View view = convertView != null ? convertView
                : mActivity.getLayoutInflater().inflate(ResUtils.getLayoutId(mActivity, "wp_item_media"), parent, false);
        final MediasInfo item = getItem(position);
        ImageView thumb = view.findViewById(ResUtils.getId(mActivity, "wp_media_thumb"));
        TextView check = view.findViewById(ResUtils.getId(mActivity, "wp_media_check"));
        TextView duration = view.findViewById(ResUtils.getId(mActivity, "wp_media_duration"));

        // Example: with picks [A, B], tile B gets index 1 and shows the badge "2"; an unpicked
        // tile shows an empty badge.
        int index = mSelectedMedias.indexOf(item);
        check.setText(index >= 0 ? Integer.toString(index + 1) : "");
        check.setBackgroundResource(ResUtils.getDrawableId(mActivity, index >= 0 ? "wp_image_check_bg" : "wp_image_un_check_bg"));
        duration.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
        // Duration is in milliseconds: 125000 gives 125000 / 60000 = 2 minutes and 125 % 60 = 5
        // seconds, shown as "2:05". The text is set even when the label is hidden.
        duration.setText(String.format(Locale.US, "%d:%02d", item.getDuration() / 60000, item.getDuration() / 1000 % 60));
        loadThumbnail(thumb, item);

        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(item);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isVideo()) {
                    // The preview gets a copy of the current picks, so it cannot change this
                    // adapter's list.
                    VideoPreviewActivity.start(mActivity, new ArrayList<>(mSelectedMedias), item);
                } else {
                    toggle(item);
                }
            }
        });
        return view;
    }

    private void toggle(MediasInfo item) {
        // Unpicking is always allowed. A new pick is ignored once the limit is reached, and then
        // no refresh or callback happens.
        if (mSelectedMedias.contains(item)) {
            mSelectedMedias.remove(item);
        } else if (mSelectedMedias.size() < mMaxPickedNum) {
            mSelectedMedias.add(item);
        } else {
            return;
        }
        selectionChanged();
    }

    private void selectionChanged() {
        // Refreshing every tile renumbers the badges after a removal, because later picks move up
        // one place.
        notifyDataSetChanged();
        if (mSelectionListener != null) {
            mSelectionListener.onSelectionChanged();
        }
    }

    /** Decoded off the main thread; a recycled tile keeps only the picture of its latest item. */
    private void loadThumbnail(final ImageView thumb, final MediasInfo item) {
        // Cleared first so a recycled tile does not show the previous item's picture while
        // loading.
        thumb.setImageBitmap(null);
        // The tag records which path the tile now shows, and it is checked again before the
        // decoded bitmap is applied.
        thumb.setTag(item.getPath());
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = item.isVideo()
                        ? ThumbnailUtils.createVideoThumbnail(item.getPath(), MediaStore.Images.Thumbnails.MINI_KIND)
                        : decode(item.getPath());
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the bitmap if the tile was rebound to another path while decoding.
                        if (item.getPath().equals(thumb.getTag())) {
                            thumb.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions, not the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Scales the longer side toward 256 px. A 4000x3000 photo gives 4000 / 256 = 15, which the
        // decoder rounds down to the power of two 8, giving 500x375. Images under 512 px on the
        // longer side decode at full size.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 256);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
