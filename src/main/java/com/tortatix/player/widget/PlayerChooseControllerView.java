/*
 * Overlay that shows a list of rate or address choices for the player on its right edge. Callers
 * fill it with setRateList, setPlayAddress and setCurrentPlayVideoInfo, then call show with a
 * type. show hands the matching list and the current bean to the adapter and makes the view
 * visible. Taps on items go to the listener passed to setItemCheckListener, and hide just makes
 * the view gone.
 */
package com.tortatix.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tortatix.player.model.VideoBaseControllerBean;
import com.tortatix.player.model.VideoControllerListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放Controller选择弹窗
 */
public class PlayerChooseControllerView extends FrameLayout {

    /**
     * Created in init, so it exists after any constructor has run.
     */
    PlayerChooseAdapter mPlayerChooseAdapter;

    /**
     * 播放地址列表
     */
    private List<VideoControllerListBean> mAddressList = new ArrayList<>();
    /**
     * 播放倍速列表
     */
    private List<VideoControllerListBean> mRateList = new ArrayList<>();

    /**
     * 当前播放视频信息
     */
    private VideoControllerListBean mCurrentBean;

    public PlayerChooseControllerView(Context context) {
        super(context);
        init();
    }

    public PlayerChooseControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayerChooseControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor runs this, so each instance inflates its own layout and adapter.
     */
    private void init() {
        inflate(getContext(), ViewId.getResLayoutId(getContext(), "wp_vod_player_setting"), this);

        ListView lv_setting = findViewById(ViewId.getResViewId(getContext(), "wp_lv_setting"));
        View fl_float_container = findViewById(ViewId.getResViewId(getContext(), "wp_fl_float_container"));

        // A fully transparent background, so the player stays visible around the list.
        setBackgroundColor(Color.parseColor("#00000000"));

        // The cast needs the container's parent to be a FrameLayout; RIGHT gravity docks the list
        // to the right edge.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fl_float_container.getLayoutParams();
        params.gravity = Gravity.RIGHT;
        fl_float_container.setLayoutParams(params);

        mPlayerChooseAdapter = new PlayerChooseAdapter(getContext());
        // The current bean is still null here, so nothing is highlighted until show runs.
        mPlayerChooseAdapter.setData(mRateList, mCurrentBean);
        lv_setting.setAdapter(mPlayerChooseAdapter);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Only stores the bean; the list shows it on the next show call.
     */
    public void setCurrentPlayVideoInfo(VideoControllerListBean currentBean) {
        this.mCurrentBean = currentBean;
    }

    public void setItemCheckListener(PlayerChooseAdapter.IPlayerChooseListener listener) {
        if (mPlayerChooseAdapter != null) {
            mPlayerChooseAdapter.setItemCheckListener(listener);
        }
    }

    /**
     * Copies the items into this view's own list; the adapter sees them only after show passes
     * that list along.
     */
    public void setPlayAddress(List<VideoControllerListBean> listBeans) {
        mAddressList.clear();
        mAddressList.addAll(listBeans);
    }

    /**
     * The adapter already holds this list object from init, but the rows refresh only when show
     * calls setData.
     */
    public void setRateList(List<VideoControllerListBean> listBeans) {
        mRateList.clear();
        mRateList.addAll(listBeans);
    }


    /**
     * 展示数据
     * @param type 0代表播放速度 1代表地址
     *
     */
    public void show(int type) {

        // Any type other than PLAY_RATE shows the address list.
        if (mPlayerChooseAdapter != null) {
            // Any type other than PLAY_RATE selects the address list.
            mPlayerChooseAdapter.setData(type == VideoBaseControllerBean.PLAY_RATE ? mRateList : mAddressList, mCurrentBean);
        }

        // Rewrites the type of the caller's current bean to the list being shown.
        if (mCurrentBean != null) {
            mCurrentBean.setType(type);
        }
        Log.d("wp_", "show mCurrent = " + mCurrentBean);
        setVisibility(VISIBLE);
    }
}
