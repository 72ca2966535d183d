/*
 * Adapter for the settings ListView that shows either rate or address items and marks the current
 * one in red. setData swaps in the list and the current bean and refreshes the view. getView
 * compares each item with the current bean: rate items by their rate value, address items by their
 * address string. Tapping a row hands that item to the IPlayerChooseListener set through
 * setItemCheckListener.
 */
package com.tortatix.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortatix.player.model.VideoBaseControllerBean;
import com.tortatix.player.model.VideoControllerListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置
 */
public class PlayerChooseAdapter extends BaseAdapter {
    /**
     * setData replaces this reference with the caller's list rather than copying it, so later
     * changes the caller makes to that list show up at the next refresh.
     */
    private List<VideoControllerListBean> listBeans = new ArrayList<>();
    /**
     * May be null, in which case no row is highlighted.
     */
    private VideoControllerListBean mCurrentBean;
    private final Context mContext;
    private IPlayerChooseListener mIPlayerChooseListener;

    public static interface IPlayerChooseListener {
        void onClick(VideoControllerListBean bean);
    }

    static class ViewHolder {
        private TextView content;
    }

    /**
     * Text colour of the row that matches the current bean; other rows are white.
     */
    private final int COLOR_RED = Color.parseColor("#C50000");

    public PlayerChooseAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return listBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return listBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // Inflates a row only when no recycled view is offered; the holder kept in the tag saves
        // the lookup on reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            // Layout and view ids are resolved by name at run time through ViewId.
            view = LayoutInflater.from(mContext).inflate(ViewId.getResLayoutId(mContext, "wp_vod_item_player_controller"), parent, false);
            holder.content = view.findViewById(ViewId.getResViewId(mContext, "wp_tv_content"));
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        VideoControllerListBean videoControllerListBean = listBeans.get(position);

        if (videoControllerListBean.getType() == VideoBaseControllerBean.PLAY_RATE) {
            // Rates are compared with exact float equality: a current rate of 1.5 highlights the
            // 1.5 row and no other.
            if (mCurrentBean != null && mCurrentBean.rate == videoControllerListBean.rate) {
                 holder.content.setTextColor(COLOR_RED);
            } else {
                holder.content.setTextColor(Color.WHITE);
            }
        } else {
            // TextUtils.equals treats two null addresses as equal, so a null current address
            // highlights every address item whose address is also null.
            if (mCurrentBean != null && TextUtils.equals(videoControllerListBean.definitionAddressList, mCurrentBean.definitionAddressList)) {
                holder.content.setTextColor(COLOR_RED);
            } else {
                holder.content.setTextColor(Color.WHITE);
            }
        }

        Log.d("wp_", "getView bean.getType() = " + videoControllerListBean.getType());
        holder.content.setText(videoControllerListBean.content);

        // A new listener is set on every bind, and it reads listBeans at click time, so it always
        // sends the item at that position in the list held when the tap happens.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("wp_", "getView listBeans.get(position) = " + listBeans.get(position).getType());
                if (null != mIPlayerChooseListener) {
                    mIPlayerChooseListener.onClick(listBeans.get(position));
                }
            }
        });

        return view;
    }


    /**
     * The current bean is stored before the refresh so that the rebuilt rows are highlighted
     * against it.
     */
    public void setData(List<VideoControllerListBean> datas, VideoControllerListBean currentBean) {
        mCurrentBean = currentBean;
        listBeans = datas;
        notifyDataSetChanged();
    }

    public void setItemCheckListener(IPlayerChooseListener listener) {
        mIPlayerChooseListener = listener;
    }
}
