/*
 * Floating-window overlay for video playback. It inflates a layout found by name through ViewId
 * and sends taps on its close, restore and play buttons to one IVodFloatWindowClickListener. The
 * owner can update the play icon and a progress bar. Taps are ignored until
 * setIVodFloatWindowClickListener supplies a listener. The play icon changes from two sides: the
 * listener's clickPlayBtn result after a tap, or setPlayStatus called from outside.
 */
package com.tortatix.player.widget.vod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tortatix.player.widget.ViewId;

public class FloatWindowVodView extends FrameLayout {

    private IVodFloatWindowClickListener mIVodFloatWindowClickListener;
    private ImageView mIVPlay;
    private ProgressBar mPBFloatWindow;

    public FloatWindowVodView(Context context) {
        super(context);
        init();
    }

    public FloatWindowVodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatWindowVodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Each constructor calls this. The inflate call attaches the layout to this view first, so the
     * findViewById lookups that follow can find the child views.
     */
    private void init() {
        inflate(getContext(), ViewId.getResLayoutId(getContext(), "wp_vod_float_window_view"), this);

        findViewById(ViewId.getResViewId(getContext(), "wp_iv_close")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIVodFloatWindowClickListener != null) {
                    mIVodFloatWindowClickListener.close();
                }
            }
        });
        findViewById(ViewId.getResViewId(getContext(), "wp_iv_float_window_restore")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIVodFloatWindowClickListener != null) {
                    mIVodFloatWindowClickListener.cancelFloatWindow();
                }
            }
        });

        mIVPlay = findViewById(ViewId.getResViewId(getContext(), "wp_iv_float_play"));
        mIVPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIVodFloatWindowClickListener != null) {
                    // A true return shows the same start icon that setPlayStatus(false) shows;
                    // false shows the pause icon.
                    if (mIVodFloatWindowClickListener.clickPlayBtn()) {
                        mIVPlay.setImageResource(ViewId.getResDrawableId(getContext(), "wp_act_play_start"));
                    } else {
                        mIVPlay.setImageResource(ViewId.getResDrawableId(getContext(), "wp_act_play_pause"));
                    }
                }
            }
        });

        mPBFloatWindow = findViewById(ViewId.getResViewId(getContext(), "wp_pb_float_progress"));
    }

    public void setIVodFloatWindowClickListener(IVodFloatWindowClickListener listener) {
        mIVodFloatWindowClickListener = listener;
    }

    public void setPlayStatus(boolean playing) {
        if (!playing) {
            mIVPlay.setImageResource(ViewId.getResDrawableId(getContext(), "wp_act_play_start"));
        } else {
            mIVPlay.setImageResource(ViewId.getResDrawableId(getContext(), "wp_act_play_pause"));
        }
    }

    /**
     * The value is read against the bar's max, which comes from the layout or is 100 by default.
     */
    public void setProgress(int progress) {
        mPBFloatWindow.setProgress(progress);
    }
}
