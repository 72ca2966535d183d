/*
 * Wraps a TXVodPlayer and its TXCloudVideoView in a draggable view, with an inflated overlay of
 * controls on top: title, seek bar, time text, play button, lock, rate and definition pickers, and
 * a float-window mask. Events from the SDK listener drive mCurrentState, the seek bar, the time
 * label and the play icon. User taps call pause, resume, seek or startPlay, and results are
 * reported to the PlayerListener. Overlays hide themselves through delayed runnables on the view's
 * handler, and each repost cancels the pending copy of the same runnable.
 * mCurrentControllerListBean is created by the first startPlay and holds the current address and
 * rate that the pickers and retry rely on.
 */
package com.tortatix.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tortatix.player.PlayerUtil;
import com.tortatix.player.common.IPlayer;
import com.tortatix.player.common.PlayerListener;
import com.tortatix.player.model.VideoBaseControllerBean;
import com.tortatix.player.model.VideoControllerListBean;
import com.tortatix.player.widget.vod.FloatWindowVodView;
import com.tortatix.player.widget.vod.IVodBtnClickListener;
import com.tortatix.player.widget.vod.IVodClickListener;
import com.tortatix.player.widget.vod.IVodFloatWindowClickListener;
import com.tortatix.player.widget.vod.VodShowView;

/**
 * 点播播放器
 */
public class WMVodPlayer extends DragPlayerView
    implements View.OnClickListener, IPlayer {

    /**
     * Values of mCurrentState. startPlay, stopPlay, pause, resume and release set them, and so do
     * player events. ERROR follows a nonzero start or stop code or an error event.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_COMPLETED = 3;

    /**
     * View tags that onClick reads to choose resume, pause or retry.
     */
    public static final int TAG_START_BTN = 1;
    public static final int TAG_PAUSE_BTN = 2;
    public static final int TAG_REPLAY_BTN = 3;

    private VodShowView mContainerView;
    private TextView mTVDuration;
    private TextView mTVTextContent;
    private TXVodPlayer mTXVodPlayer;
    private TXCloudVideoView mTXCloudVideoView;
    private ImageView mIVPlayBtn;
    private SeekBar mSeekBar;
    /**
     * True while the user holds the seek-bar thumb. It stops progress events from moving the thumb
     * and stops mainViewRunnable from hiding the overlays.
     */
    private boolean isDragging = false;
    private View mLLHeaderInfo;
    private View mRLPlayInfo;
    private TextView mTVVideoStatus;
    private ImageView mIVLock;
    private ImageView mIVFloatWindow;
    /**
     * When set, a tap shows only the lock icon and not the header or play-info bars, and the
     * container is told it is locked.
     */
    private boolean mIsLock = false;
    /**
     * Set while the view is shrunk to the float box. It keeps the loading text from appearing
     * there.
     */
    private boolean mIsFloatWindow = false;
    private IVodBtnClickListener mVodCloseClickListener;
    private LinearLayout mLLChangeStatus;
    private ImageView mIVStatusIcon;
    private ProgressBar mPBStatusProgress;
    /**
     * Callbacks from the float-window mask: restore full size, toggle playback, or close the
     * player.
     */
    private IVodFloatWindowClickListener mIVodFloatWindowClickListener =
        new IVodFloatWindowClickListener() {
            @Override
            public void cancelFloatWindow() {
                mLLHeaderInfo.setVisibility(VISIBLE);
                mRLPlayInfo.setVisibility(VISIBLE);

                mIsFloatWindow = false;
                postMainViewRunnable(false);
                if (mVodCloseClickListener != null) {
                    mVodCloseClickListener.floatWindow(false);
                }
                // Undoes the float-window sizing. Margins return to zero and the size returns to
                // MATCH_PARENT. The cast assumes the parent gives margin-capable layout params.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)getLayoutParams();
                layoutParams.topMargin = 0;
                layoutParams.leftMargin = 0;
                layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                setLayoutParams(layoutParams);
                // Dragging is turned off and the container gestures are re-enabled, mirroring what
                // the float-window button turned on.
                setCanDrag(false);
                mContainerView.setIsBanned(false);
                mFloatWindowVodMaskView.setVisibility(GONE);
            }

            @Override
            public boolean clickPlayBtn() {
                // After completion, a thumb below 95 resumes from that percent, and 95 or more
                // restarts from zero. For example, progress 60 on a 200 s video seeks to 120, and
                // progress 100 seeks to 0.
                if (mCurrentState == STATE_COMPLETED) {
                    if (mSeekBar.getProgress() < 95) {
                        mTXVodPlayer.seek(mSeekBar.getProgress() * mTXVodPlayer.getDuration() / 100);
                    } else {
                        mTXVodPlayer.seek(0);
                    }
                } else if (mCurrentState == STATE_PLAYING) {
                    pause(false);
                    mIVPlayBtn.setImageDrawable(mPauseBtnDrawable);
                } else if (mCurrentState == STATE_PAUSED) {
                    mIVPlayBtn.setImageDrawable(mPlayBtnDrawable);
                    resume(false);
                }
                // Tells the mask whether playback is now stopped. It returns true after a pause,
                // and also after a seek from COMPLETED, because that branch leaves the state
                // unchanged.
                return mCurrentState != STATE_PLAYING;
            }

            @Override
            public void close() {
                // Same steps as the back button: stop, notify, then detach from the parent so the
                // view disappears.
                Log.d("wp_", "close getParent() = " + getParent());
                stopPlay();
                if (mVodCloseClickListener != null) {
                    mVodCloseClickListener.close();
                }
                // The parent can be null if the view was already removed, so the removal is
                // guarded.
                if (getParent() != null) {
                    ((ViewGroup)(getParent())).removeView(WMVodPlayer.this);
                }
            }
        };
    private FloatWindowVodView mFloatWindowVodMaskView;
    private Drawable mPlayBtnDrawable;
    private Drawable mPauseBtnDrawable;
    private PlayerListener mPlayerListener;

    /**
     * The seek bar works in percent of duration, because setMax(100) is applied in initButtons.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener =
        new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only logs. Seeking waits for onStopTrackingTouch, so dragging does not issue a
                // seek per step.
                Log.d("wp_", "onProgressChanged progress = " + progress + ", fromUser = " + fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Freezes progress updates and overlay hiding until the thumb is released.
                isDragging = true;
                Log.d("wp_", "onStartTrackingTouch");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isDragging = false;

                Log.d("wp_",
                    "onStopTrackingTouch isplaying = " +
                        isPlaying() + ", seekBar = " +
                        seekBar.getProgress() + ", mTXVodPlayer.getDuration() = " +
                        mTXVodPlayer.getDuration());
                // Progress is a percentage of getDuration(), so 40 on a 300 s video seeks to 120.
                // Releasing the thumb also resumes playback, state and listener, if it was not playing.
                mTXVodPlayer.seek(mTXVodPlayer.getDuration() * seekBar.getProgress() / 100);
                if (!isPlaying()) {
                    resume(false);
                }

                // Restarts the 4 s hide timer so the overlays stay up for a while after the drag.
                postMainViewRunnable(false);
            }
        };

    /**
     * State shared by the click handlers, the SDK event listener and the float-window callbacks.
     */
    private int mCurrentState = STATE_IDLE;
    private TextView mTVTextTitle;
    private TextView mTVTextRate;
    private TextView mTVDefinition;
    private TextView mTVRateTips;

    private PlayerChooseControllerView mControllerView;
    private VideoControllerListBean mCurrentControllerListBean;

    /**
     * Handles a pick from the rate or definition list. It dereferences mCurrentControllerListBean,
     * so startPlay must have run at least once.
     */
    private PlayerChooseAdapter.IPlayerChooseListener mIPlayerChooseListener =
        new PlayerChooseAdapter.IPlayerChooseListener() {
            @Override
            public void onClick(VideoControllerListBean videoControllerListBean) {
                // 0: play rate, 1: definition
                if (videoControllerListBean.getType() == VideoBaseControllerBean.PLAY_RATE) {
                    // Rate pick: label, player rate and tip text change together. The tip then
                    // hides itself after 2 s.
                    mTVTextRate.setText(videoControllerListBean.content);
                    setPlayRate(videoControllerListBean.rate);
                    mTVRateTips.setText(videoControllerListBean.content);
                    mTVRateTips.setVisibility(VISIBLE);
                    postRateInfoRunnable();
                    // Records the rate so the picker can mark it as current the next time it
                    // opens.
                    mCurrentControllerListBean.rate = videoControllerListBean.rate;
                } else if (videoControllerListBean.getType() == VideoBaseControllerBean.PLAY_URL) {

                    Log.d("wp_", "definitionAddressList = " + videoControllerListBean.definitionAddressList);
                    Log.d("wp_",
                        "mCurrentControllerListBean.definitionAddressList = " +
                            mCurrentControllerListBean.definitionAddressList);
                    // Picking the address already playing does nothing but close the picker.
                    if (!TextUtils.equals(videoControllerListBean.definitionAddressList,
                        mCurrentControllerListBean.definitionAddressList)) {
                        mTVDefinition.setText(videoControllerListBean.content);
                        mTVVideoStatus.setVisibility(VISIBLE);
                        mTVVideoStatus.setText("切换中,请稍后...");
                        // Keeps the playback position across the switch. Progress 40 on a 300 s
                        // video gives 0.4 × 300 = 120.0.
                        float time = (1.0f * mSeekBar.getProgress() / 100) * mTXVodPlayer.getDuration();
                        Log.d("wp_", "setStartTime time = " + time);
                        // Set before startPlay so that the new stream begins at the old position.
                        mTXVodPlayer.setStartTime(time);

                        startPlay(videoControllerListBean.definitionAddressList);
                        // Updated after startPlay, which leaves an existing record alone, so the
                        // new address is stored here.
                        mCurrentControllerListBean.definitionAddressList =
                            videoControllerListBean.definitionAddressList;
                    }
                }

                // The picker closes for either type, including a repeated pick.
                mControllerView.hide();
            }
        };

    public WMVodPlayer(final Context context) {
        this(context, null);
    }

    public WMVodPlayer(final Context context, final AttributeSet attrs) {
        // A defStyle of -1 is passed to the superclass.
        this(context, attrs, -1);
    }

    public WMVodPlayer(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Builds the video surface and the overlay in the constructor, so the views and listeners
        // exist before any public method is called.
        init();
    }

    private ImageView getLockView() {
        ImageView imageView = new ImageView(getContext());
        // A 28 dp square icon, right-aligned and vertically centred, with a right margin of half
        // its size (14 dp).
        int size = Util.dip2px(getContext(), 28);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.rightMargin = size / 2;
        imageView.setLayoutParams(layoutParams);

        imageView.setImageResource(ViewId.getResDrawableId(getContext(), "wp_act_play_unlock"));
        return imageView;
    }

    /**
     * Formats a count as [hh:]mm:ss, with hours only when nonzero. For example, 3725 gives 1 h, 2
     * min, 5 s, which becomes "01:02:05", and 65 becomes "01:05".
     */
    private String getPlayTime(int time) {
        long hour = time / 3600;
        long minutes = time % 3600 / 60;
        long seconds = time % 60;
        StringBuilder duration = new StringBuilder();

        Log.d("wp_", "hour = " + hour + ", minutes = " + minutes + ", seconds = " + seconds);
        // Hours of 100 or more are printed with all their digits and no padding.
        if (hour > 0) {
            if (hour < 10) {
                duration.append(0);
            }
            duration.append(hour);
            duration.append(":");
        }
        if (minutes < 10) {
            duration.append(0);
        }
        duration.append(minutes);
        duration.append(":");

        if (seconds < 10) {
            duration.append(0);
        }
        duration.append(seconds);

        return duration.toString();
    }

    private void init() {
        // Clears any children first. The video view is then added before the mask, so the controls
        // draw above the video.
        removeAllViews();
        initPlayer();
        initButtons();
    }

    private void initButtons() {
        setBackgroundColor(Color.BLACK);

        // The mask layout holds all the controls looked up below. Its resource ids are resolved by
        // name at runtime.
        View view = View.inflate(getContext(), ViewId.getResLayoutId(getContext(), "wp_vod_player_mask"), null);
        addView(view);

        mIVLock = getLockView();
        addView(mIVLock);

        mContainerView = view.findViewById(ViewId.getResViewId(getContext(), "wp_player_container"));
        mIVPlayBtn = view.findViewById(ViewId.getResViewId(getContext(), "wp_iv_play"));

        mTVDuration = view.findViewById(ViewId.getResViewId(getContext(), "wp_tv_duration"));

        mLLHeaderInfo = view.findViewById(ViewId.getResViewId(getContext(), "wp_ll_header"));

        mRLPlayInfo = view.findViewById(ViewId.getResViewId(getContext(), "wp_rl_play_info"));

        mTVTextContent = view.findViewById(ViewId.getResViewId(getContext(), "wp_tv_content"));
        mTVVideoStatus = view.findViewById(ViewId.getResViewId(getContext(), "wp_tv_video_status"));

        mSeekBar = view.findViewById(ViewId.getResViewId(getContext(), "wp_sb_progress"));

        mTVTextTitle = view.findViewById(ViewId.getResViewId(getContext(), "wp_tv_title"));
        mLLChangeStatus = view.findViewById(ViewId.getResViewId(getContext(), "wp_ll_change_status"));
        mIVStatusIcon = view.findViewById(ViewId.getResViewId(getContext(), "wp_iv_change_status"));
        mPBStatusProgress = view.findViewById(ViewId.getResViewId(getContext(), "wp_pb_change_progress"));
        mIVFloatWindow = view.findViewById(ViewId.getResViewId(getContext(), "wp_iv_float_window"));

        mTVTextRate = view.findViewById(ViewId.getResViewId(getContext(), "wp_tv_rate"));
        mTVDefinition = view.findViewById(ViewId.getResViewId(getContext(), "wp_tv_definition"));
        mTVRateTips = view.findViewById(ViewId.getResViewId(getContext(), "wp_tv_rate_tips"));

        mFloatWindowVodMaskView = view.findViewById(ViewId.getResViewId(getContext(), "wp_fl_float_window_mask"));
        // Lets the float mask call back into this player for cancel, play and close.
        mFloatWindowVodMaskView.setIVodFloatWindowClickListener(mIVodFloatWindowClickListener);

        mTVTextRate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A 100 ms hide starts the overlays fading while the picker covers the view.
                postMainViewRunnable(true);
                showControllerView(VideoBaseControllerBean.PLAY_RATE);
            }
        });

        mTVDefinition.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                postMainViewRunnable(true);
                showControllerView(VideoBaseControllerBean.PLAY_URL);
            }
        });

        // Back stops playback, tells the close listener, and removes this view from its parent.
        view.findViewById(ViewId.getResViewId(getContext(), "wp_iv_back"))
            .setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Log.d("wp_", "close getParent() = " + getParent());
                    stopPlay();
                    if (mVodCloseClickListener != null) {
                        mVodCloseClickListener.close();
                    }
                    if (getParent() != null) {
                        ((ViewGroup)(getParent())).removeView(WMVodPlayer.this);
                    }
                }
            });

        mIVFloatWindow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Enters float mode. The listener is notified, dragging is enabled, and container
                // gestures are banned.
                mIsFloatWindow = true;
                if (mVodCloseClickListener != null) {
                    mVodCloseClickListener.floatWindow(true);
                }
                setCanDrag(true);
                mContainerView.setIsBanned(true);

                // Uses the measured full size before shrinking, so the box is placed relative to
                // the area the player filled.
                int currentWidth = getMeasuredWidth();
                int currentHeight = getMeasuredHeight();
                Log.d("wp_",
                    "currentWidth= " + currentWidth + ", currentHeight = " + currentHeight);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)getLayoutParams();
                // A 280×158 dp box, placed 106 dp above the bottom edge and 6 dp from the right
                // edge of the former size.
                int height = Util.dip2px(getContext(), 158);
                int width = Util.dip2px(getContext(), 280);
                layoutParams.topMargin =
                    currentHeight - height - Util.dip2px(getContext(), 106);
                layoutParams.leftMargin =
                    currentWidth - width - Util.dip2px(getContext(), 6);
                layoutParams.height = height;
                layoutParams.width = width;
                // Box size and former size are passed to the drag base class.
                setParams(width, height, currentWidth, currentHeight);

                setLayoutParams(layoutParams);
                mFloatWindowVodMaskView.setVisibility(VISIBLE);
                // The volume, rate and status layers are hidden so none of them stays stuck inside
                // the small box.
                mLLChangeStatus.setVisibility(GONE);
                mTVRateTips.setVisibility(GONE);
                mTVVideoStatus.setVisibility(GONE);
                postMainViewRunnable(true);
            }
        });

        // Gestures on the video area: tap toggles the controls, and vertical drags report volume
        // or brightness.
        mContainerView.setIVodClickListener(new IVodClickListener() {
            @Override
            public void onSingleTapUp() {
                // The lock icon's visibility stands for "controls shown", since it is shown and
                // hidden together with the bars.
                boolean isVisible = mIVLock.getVisibility() == VISIBLE;
                if (!isVisible) {
                    if (!mIsLock) {
                        mLLHeaderInfo.setVisibility(VISIBLE);
                        mRLPlayInfo.setVisibility(VISIBLE);
                    }
                    mIVLock.setVisibility(VISIBLE);
                }
                // If the controls were visible, the tap hides them in 100 ms. Otherwise they were
                // just shown and hide after 4 s.
                postMainViewRunnable(isVisible);
            }

            @Override
            public void onVolumeChange(final float volume) {
                Log.d("wp_", "mContainerView volume = " + volume);
                // A volume of exactly 0 shows the mute icon, and any other value shows the
                // high-volume icon.
                if (volume == 0.0f) {
                    mIVStatusIcon.setImageResource(
                        ViewId.getResDrawableId(getContext(), "wp_act_play_volume_mute"));
                } else {
                    mIVStatusIcon.setImageResource(
                        ViewId.getResDrawableId(getContext(), "wp_act_play_volume_high"));
                }
                // The value is scaled to the bar's percent: 0.35 becomes 35, and the cast drops
                // any fraction.
                mPBStatusProgress.setProgress((int)(volume * 100));
                mLLChangeStatus.setVisibility(VISIBLE);
                // The volume or brightness layer hides 2 s after the last change.
                postStatusRunnable();
            }

            @Override
            public void onBrightnessChange(final float brightness) {
                Log.d("wp_", "mContainerView brightness = " + brightness);
                mIVStatusIcon.setImageResource(
                    ViewId.getResDrawableId(getContext(), "wp_act_play_brightness"));
                mPBStatusProgress.setProgress((int)(brightness * 100));
                mLLChangeStatus.setVisibility(VISIBLE);
                postStatusRunnable();
            }
        });

        // mPlayBtnDrawable is shown while playing and mPauseBtnDrawable while paused, stopped or
        // in error.
        mPlayBtnDrawable = getContext().getResources().getDrawable(
            ViewId.getResDrawableId(getContext(), "wp_act_play_pause"));
        mPauseBtnDrawable = getContext().getResources().getDrawable(
            ViewId.getResDrawableId(getContext(), "wp_act_play_start"));
        mIVPlayBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Same rule as the float mask's clickPlayBtn. Here the mask's play icon is also
                // kept in step.
                if (mCurrentState == STATE_COMPLETED) {
                    if (mSeekBar.getProgress() < 95) {
                        mTXVodPlayer
                            .seek(mSeekBar.getProgress() * mTXVodPlayer.getDuration() / 100);
                    } else {
                        mTXVodPlayer.seek(0);
                    }
                } else if (mCurrentState == STATE_PLAYING) {
                    pause(false);
                    mIVPlayBtn.setImageDrawable(mPauseBtnDrawable);
                    // The mask's status is updated so the float box shows the same state as the
                    // full controls.
                    mFloatWindowVodMaskView.setPlayStatus(false);
                } else if (mCurrentState == STATE_PAUSED) {
                    resume(false);
                    mIVPlayBtn.setImageDrawable(mPlayBtnDrawable);
                    mFloatWindowVodMaskView.setPlayStatus(true);
                }
            }
        });

        mIVLock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Toggles the lock. Locking hides the controls after 100 ms, and unlocking shows
                // them and hides them after 4 s.
                mIsLock = !mIsLock;
                mContainerView.setLocked(mIsLock);
                if (!mIsLock) {
                    mLLHeaderInfo.setVisibility(VISIBLE);
                    mRLPlayInfo.setVisibility(VISIBLE);
                }
                mIVLock.setImageResource(
                    mIsLock ? ViewId.getResDrawableId(getContext(), "wp_act_play_lock")
                        : ViewId.getResDrawableId(getContext(), "wp_act_play_unlock"));

                // Passing mIsLock as the delay flag gives the quick hide when locking.
                postMainViewRunnable(mIsLock);
            }
        });

        mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        // Percent scale, which all the progress math in this class assumes.
        mSeekBar.setMax(100);
    }

    private void initPlayer() {
        // The render surface fills the view, centred, and is added first so it sits beneath the
        // mask.
        mTXCloudVideoView = new TXCloudVideoView(getContext());
        ViewId.setViewId(mTXCloudVideoView, ViewId.VodPlayerId.ID_PLAYER);
        Log.d("wp_", "window 2 = " + mTXCloudVideoView.getWindowId());

        RelativeLayout.LayoutParams layoutParams =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTXCloudVideoView.setLayoutParams(layoutParams);
        addView(mTXCloudVideoView);

        // One player per view, bound to the surface above. release() clears both.
        mTXVodPlayer = new TXVodPlayer(getContext());
        //设置播放器渲染 View
        mTXVodPlayer.setPlayerView(mTXCloudVideoView);

        mTXVodPlayer.setVodListener(new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(final TXVodPlayer txVodPlayer,
                                    int event,
                                    final Bundle bundle) {
                Log.e("wp_", "event = " + event);
                // Events -2301 and -2305 are treated as fatal. They report onError, set ERROR, and
                // return before the switch.
                if (event == -2301 || event == -2305) {
                    if (mPlayerListener != null) {
                        mPlayerListener.onError("failed due to error event " + event);
                    }
                    mCurrentState = STATE_ERROR;
                    mIVPlayBtn.setImageDrawable(mPauseBtnDrawable);
                    mFloatWindowVodMaskView.setPlayStatus(false);
                    return;
                }

                // Codes not listed below are only logged.
                switch (event) {
                    case 2014:
                        mTVVideoStatus.setVisibility(GONE);
                        break;

                    case 2004:
                        if (mPlayerListener != null) {
                            mPlayerListener.onStart();
                        }
                        // Marks playback as started, clears the status text, and posts the 4 s
                        // overlay hide.
                        mCurrentState = STATE_PLAYING;
                        mTVVideoStatus.setVisibility(GONE);
                        mIVPlayBtn.setImageDrawable(mPlayBtnDrawable);
                        mFloatWindowVodMaskView.setPlayStatus(true);
                        postMainViewRunnable(false);
                        break;

                    // Progress update: moves the seek bar, the buffered mark, the mask progress
                    // and the time text.
                    case 2005:
                        Log.e("wp_",
                            "bundle.getInt(TXLiveConstants.EVT_PLAY_PROGRESS) = " +
                                bundle.getInt("EVT_PLAY_PROGRESS") +
                                ", isPlaying = " +
                                isPlaying());
                        Log.e("wp_",
                            "bundle.getInt(TXLiveConstants.EVT_PLAY_DURATION) = " +
                                bundle.getInt("EVT_PLAY_DURATION"));

                        Log.d("wp_",
                            "mainViewRunnable mContainerView = " +
                                mContainerView.getVisibility() + ", isPlaying() = " +
                                isPlaying());
                        // While not playing, nothing moves, except that a completed video pins
                        // both bars at 100.
                        if (!isPlaying()) {
                            if (mCurrentState == STATE_COMPLETED) {
                                mSeekBar.setProgress(100);
                                mFloatWindowVodMaskView.setProgress(100);
                            }
                            return;
                        }

                        // The code treats progress and duration as seconds, and the playable
                        // amount as milliseconds.
                        int canPlayTime = bundle.getInt("EVT_PLAYABLE_DURATION_MS");
                        int currentPlayTime = bundle.getInt("EVT_PLAY_PROGRESS");
                        int durationTime = bundle.getInt("EVT_PLAY_DURATION");

                        // Current 120 with duration 300 gives 100 × 120 / 300 = 40. A zero
                        // duration gives 0 and avoids division by zero.
                        int seekProgress =
                            durationTime == 0 ? 0 : (100 * currentPlayTime / durationTime);
                        // While the thumb is held, the bar keeps the user's position and the mask
                        // still updates.
                        if (!isDragging) {
                            if (durationTime != 0) {
                                mSeekBar.setProgress(seekProgress);
                            }
                        }
                        // Milliseconds are converted to whole seconds first: 90000 ms on a 300 s
                        // video gives 100 × 90 / 300 = 30.
                        int time = durationTime == 0 ? 0 : (100 * (canPlayTime / 1000) / (durationTime));
                        mSeekBar.setSecondaryProgress(time);
                        mFloatWindowVodMaskView.setProgress(seekProgress);
                        Log.d("wp_", "time = " + time + ", seekProgress = " + seekProgress);
                        Log.d("wp_",
                            "canPlayTime = " + canPlayTime + ", currentPlayTime = " +
                                currentPlayTime + ", durationTime = " + durationTime);

                        // Shows, for example, "02:00/05:00" for 120 and 300.
                        mTVDuration.setText(
                            getPlayTime(currentPlayTime) + "/" + getPlayTime(durationTime));

                        mIVPlayBtn.setImageDrawable(mPlayBtnDrawable);

                        break;

                    // Loading: the listener is told, and the text is shown only outside the float
                    // box.
                    case 2007:
                        if (mPlayerListener != null) {
                            mPlayerListener.onLoading();
                        }
                        if (!mIsFloatWindow) {
                            mTVVideoStatus.setVisibility(VISIBLE);
                            mTVVideoStatus.setText("加载中,请稍后...");
                        }
                        break;

                    // End reached: COMPLETED makes the next play tap seek instead of resume.
                    case 2006:
                        if (mPlayerListener != null) {
                            mPlayerListener.onComplete();
                        }
                        mCurrentState = STATE_COMPLETED;
                        mIVPlayBtn.setImageDrawable(mPauseBtnDrawable);
                        mFloatWindowVodMaskView.setPlayStatus(false);
                        break;
                }
            }

            @Override
            public void onNetStatus(final TXVodPlayer txVodPlayer, final Bundle bundle) {

            }
        });
    }

    private void postMainViewRunnable(boolean isDirectMove) {
        // A true flag hides the controls in 100 ms, and false keeps them for 4 s.
        postRunnable(mainViewRunnable, isDirectMove ? 100 : 4000);
    }

    private void postRateInfoRunnable() {
        postRunnable(mRateInfoRunnable, 2000);
    }

    private void postRunnable(Runnable runnable, long delay) {
        // Before the view is attached there is no handler, so nothing is scheduled and the overlay
        // stays as it is.
        if (getHandler() != null) {
            getHandler().removeCallbacks(runnable);
            getHandler().postDelayed(runnable, delay);
        }
    }

    /**
     * Hides the rate tip, which postRateInfoRunnable schedules 2 s after a rate pick.
     */
    private Runnable mRateInfoRunnable = new Runnable() {
        @Override
        public void run() {
            mTVRateTips.setVisibility(GONE);
        }
    };

    private void postStatusRunnable() {
        postRunnable(mStatusRunnable, 2000);
    }

    /**
     * Hides the volume or brightness layer, scheduled 2 s after the last change.
     */
    private Runnable mStatusRunnable = new Runnable() {
        @Override
        public void run() {
            mLLChangeStatus.setVisibility(GONE);
        }
    };

    // Hides the control overlays unless the seek bar is being dragged
    private final Runnable mainViewRunnable = new Runnable() {
        @Override
        public void run() {
            // During a drag nothing is hidden and nothing is rescheduled. onStopTrackingTouch
            // posts a new hide.
            if (!isDragging) {
                mLLHeaderInfo.setVisibility(GONE);
                mRLPlayInfo.setVisibility(GONE);
                mIVLock.setVisibility(GONE);
                mFloatWindowVodMaskView.setVisibility(GONE);
            }
            Log.d("wp_",
                "mainViewRunnable mContainerView = " + mContainerView.getVisibility() +
                    ", isDragging = " + isDragging);
        }
    };

    /**
     * Needs mCurrentControllerListBean, which the first startPlay records.
     */
    private void retry() {
        stopPlay();
        // Restarts from the recorded address. Without a prior startPlay the field is null and this
        // dereference fails.
        startPlay(mCurrentControllerListBean.definitionAddressList);
    }

    /**
     * Creates the picker on first use, full size and on top of the overlay, then shows the
     * requested list type.
     */
    private void showControllerView(int controllerType) {
        if (mControllerView == null) {
            mControllerView = new PlayerChooseControllerView(getContext());
            RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            addView(mControllerView, layoutParams);
            // The address and rate lists come from PlayerUtil only when the picker is created.
            // Later changes to those lists are not read.
            mControllerView.setPlayAddress(PlayerUtil.getInstance().getAddressList());
            mControllerView.setRateList(PlayerUtil.getInstance().getNewRateList());
            mControllerView.setItemCheckListener(mIPlayerChooseListener);
            mControllerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mControllerView.hide();
                }
            });
        }
        // Refreshed on every show so the picker marks the current rate and address.
        mControllerView.setCurrentPlayVideoInfo(mCurrentControllerListBean);
        mControllerView.show(controllerType);
    }

    @Override
    protected void TouchClick() {
        // Tap in float mode: if the mask is visible it hides in 100 ms, otherwise it becomes
        // visible.
        if (mFloatWindowVodMaskView.getVisibility() == VISIBLE) {
            postMainViewRunnable(true);
        } else {
            mFloatWindowVodMaskView.setVisibility(VISIBLE);
        }
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    @Override
    public boolean isPlaying() {
        // A released player reports not playing.
        return mTXVodPlayer != null ? mTXVodPlayer.isPlaying() : false;
    }

    @Override
    public void onClick(final View view) {
        // Every view routed here must carry an Integer tag. A null tag fails when unboxed.
        int id = (int)view.getTag();
        switch (id) {
            case TAG_START_BTN: // 开始播放
                resume(false);
                break;

            case TAG_PAUSE_BTN: // 暂停播放
                pause(false);
                break;

            case TAG_REPLAY_BTN: // 重新播放
                retry();
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the player's own pending hide runnables, so none runs after the view leaves the
        // window. The handler is the window's, so other views' posts stay.
        if (getHandler() != null) {
            getHandler().removeCallbacks(mainViewRunnable);
            getHandler().removeCallbacks(mRateInfoRunnable);
            getHandler().removeCallbacks(mStatusRunnable);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void pause(boolean onlyAudio) {
        // Pause is skipped on a released player, but the listener and state still change below.
        if (mTXVodPlayer != null) {
            mTXVodPlayer.pause();
        }
        if (mPlayerListener != null) {
            mPlayerListener.onPause();
        }
        // Set without checking whether the SDK pause succeeded.
        mCurrentState = STATE_PAUSED;
    }

    @Override
    public void release() {
        // Stops and destroys the SDK objects. Afterwards startPlay and stopPlay return -1.
        if (mTXVodPlayer != null) {
            mTXVodPlayer.stopPlay(true);
        }
        if (mTXCloudVideoView != null) {
            mTXCloudVideoView.onDestroy();
        }
        // Both are cleared so the null checks in other methods treat the player as released.
        mTXVodPlayer = null;
        mTXCloudVideoView = null;
        mCurrentState = STATE_IDLE;
    }

    @Override
    public void resume(boolean onlyVideo) {
        if (mTXVodPlayer != null) {
            mTXVodPlayer.resume();
        }
        if (mPlayerListener != null) {
            mPlayerListener.onResume();
        }
        // Set even if the player was released, in which case no playback resumes.
        mCurrentState = STATE_PLAYING;
    }

    @Override
    public void setMute(boolean mute) {
        if (mTXVodPlayer != null) {
            mTXVodPlayer.setMute(mute);
        }
    }

    public void setPlayRate(float rate) {
        // Rates outside 0.5 to 2 are ignored without any callback, so the label can still change.
        if (mTXVodPlayer != null && rate <= 2 && rate >= 0.5) {
            Log.e("wp_", "setPlayRate rate = " + rate);
            mTXVodPlayer.setRate(rate);
        }
    }

    @Override
    public void setPlayerListener(PlayerListener playerListener) {
        mPlayerListener = playerListener;
    }

    @Override
    public void setRenderRotation(int rotation) {
        int renderRotation;
        // Snaps to the quarter turn at or below the angle: 135 becomes 90 and 300 becomes 270.
        // Negative angles and angles of 360 or more become 0.
        if (rotation < 90) {
            renderRotation = 0;
        } else if (rotation < 180) {
            renderRotation = 90;
        } else if (rotation < 270) {
            renderRotation = 180;
        } else if (rotation < 360) {
            renderRotation = 270;
        } else {
            renderRotation = 0;
        }

        if (mTXVodPlayer != null) {
            mTXVodPlayer.setRenderRotation(renderRotation);
        }
    }

    /**
     * Sets the title and the definition label text only. The playing address is not changed.
     */
    public void setTitle(String title, String definition) {
        mTVTextTitle.setText(title);
        mTVDefinition.setText(definition);
    }

    public void setVodCloseClickListener(IVodBtnClickListener vodCloseClickListener) {
        mVodCloseClickListener = vodCloseClickListener;
    }

    /**
     * Passed to the container view, which uses it for its gesture handling.
     */
    public void setWindow(Window window) {
        if (mContainerView != null) {
            mContainerView.setWindow(window);
        }
    }

    @Override
    public int startPlay(String url) {
        // -1 stands for a released player. The first start, even a failed one, records the url as
        // the default definition at rate 1.0. Later starts keep that record, so a definition switch
        // updates the address itself.
        int code = mTXVodPlayer != null ? mTXVodPlayer.startPlay(url) : -1;
        // On success onStart fires here, and it can fire again when the 2004 event arrives.
        if (mPlayerListener != null) {
            if (code == 0) {
                mPlayerListener.onStart();
            } else {
                mPlayerListener.onError("start play failed due to error code " + code);
            }
        }
        if (code == 0) {
            mCurrentState = STATE_PLAYING;
        } else {
            mCurrentState = STATE_ERROR;
        }
        if (mCurrentControllerListBean == null) {
            VideoControllerListBean.Builder builder =
                new VideoControllerListBean.Builder(VideoBaseControllerBean.PLAY_URL);
            builder.setDefinitionAddressList(url);
            builder.setContent("默认");
            builder.setRate(1.0f);
            mCurrentControllerListBean = builder.build();
        }
        return code;
    }

    @Override
    public int stopPlay() {
        // Releases the stream but keeps the player. -1 means the player was released.
        int code = mTXVodPlayer != null ? mTXVodPlayer.stopPlay(true) : -1;

        if (mPlayerListener != null) {
            if (code == 0) {
                mPlayerListener.onStop();
            } else {
                mPlayerListener.onError("stop play failed due to error code " + code);
            }
        }

        // A successful stop returns to IDLE, and any other code gives ERROR.
        mCurrentState = code == 0 ? STATE_IDLE : STATE_ERROR;
        return code;
    }
}
