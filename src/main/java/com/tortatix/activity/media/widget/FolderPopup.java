/*
 * Shows the scanned folders as a full-width list in a popup window and reports the chosen folder
 * to a FolderSelectListener. setFolders swaps the backing list and refreshes the inner adapter.
 * The adapter reads mFolders directly, so the rows reflect the latest list. The popup takes focus
 * and closes on a touch outside it.
 */
package com.tortatix.activity.media.widget;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortatix.activity.media.bean.MediaFolder;
import com.tortatix.activity.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹列表弹窗: one row a folder (cover, name, count); choosing one closes it.
 */
public class FolderPopup extends PopupWindow {

    private final Activity mActivity;
    private final FolderAdapter mAdapter = new FolderAdapter();
    /**
     * The list passed to setFolders is kept, not copied, and the adapter reads it each time rows
     * are laid out.
     */
    private List<MediaFolder> mFolders = new ArrayList<>();
    private FolderSelectListener mListener;

    public interface FolderSelectListener {
        void onFolderSelected(MediaFolder folder);
    }

    public FolderPopup(Activity activity) {
        super(activity);
        mActivity = activity;
        ListView listView = new ListView(activity);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes before the listener runs. The clicked position indexes mFolders
                // directly, because the rows follow list order.
                dismiss();
                if (mListener != null) {
                    mListener.onFolderSelected(mFolders.get(position));
                }
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // An ARGB color: white at alpha F0, so slightly see-through.
        setBackgroundDrawable(new ColorDrawable(0xF0FFFFFF));
        // With focus, the popup receives key events, and together with outside touchability a
        // touch outside it closes it.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setFolders(List<MediaFolder> folders) {
        mFolders = folders;
        mAdapter.notifyDataSetChanged();
    }

    public void setFolderSelectListener(FolderSelectListener listener) {
        mListener = listener;
    }

    private class FolderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mFolders.size();
        }

        @Override
        public Object getItem(int position) {
            return mFolders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are refilled: the cover, name and count are all set again for each
            // position.
            View view = convertView != null ? convertView
                    : mActivity.getLayoutInflater().inflate(ResUtils.getLayoutId(mActivity, "wp_item_folder"), parent, false);
            MediaFolder folder = mFolders.get(position);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The cover is decoded at one eighth of each side, so 1/64 of the pixels; a 4000x3000
            // image becomes 500x375.
            options.inSampleSize = 8;
            ((ImageView) view.findViewById(ResUtils.getId(mActivity, "wp_folder_cover")))
                    .setImageBitmap(BitmapFactory.decodeFile(folder.getFirstImagePath(), options));
            ((TextView) view.findViewById(ResUtils.getId(mActivity, "wp_folder_name"))).setText(folder.getName());
            ((TextView) view.findViewById(ResUtils.getId(mActivity, "wp_folder_count"))).setText(String.valueOf(folder.getImageNum()));
            return view;
        }
    }
}
