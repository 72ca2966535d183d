/*
 * Touch surface for video playback that turns vertical drags into window-brightness or
 * music-volume changes and forwards single taps. onTouch hands events to a GestureDetector. Its
 * inner listener picks a side at finger-down, gathers vertical distance in onScroll and applies it
 * through changeAppBrightness or setVolume. Each of these reports the new level to the
 * IVodClickListener if one is set. setIsBanned stops all touch handling, while setLocked stops
 * only the drag adjustments.
 */
package com.tortatix.player.widget.vod;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class VodShowView extends RelativeLayout implements View.OnTouchListener {

    private MySimpleOnGestureListener mSimpleOnGestureListener;
    private GestureDetector mGestureDetector;
    private Window mWindow;
    private IVodClickListener mIVodClickListener;

    /**
     * When true, onScroll makes no change, though single taps still reach the listener.
     */
    private boolean isLocked = false;
    /**
     * When true, onTouch returns false before the gesture detector sees the event.
     */
    private boolean isBanned = false;

    public VodShowView(Context context) {
        super(context);
        init(context);
    }

    public VodShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VodShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        private float currentDistanceY = 0;
        /**
         * 0 when the touch starts in the left half of the view and 1 for the right half; onDown
         * fixes it for the whole gesture.
         */
        private int mode = 0;

        private MySimpleOnGestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            Log.d("wp_", "onDown");
            currentDistanceY = 0;
            mode = e.getX() < getWidth()/2f ? 0 : 1;
            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.d("wp_", "onSingleTapUp");
            if (mIVodClickListener != null) {
                mIVodClickListener.onSingleTapUp();
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.d("wp_", "onDoubleTap");
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.d("wp_", "onScroll distanceX = " + distanceX + ", distanceY = " + distanceY);
            Log.d("wp_", "onScroll e1 = " + e1.getAction() + ", e2 = " + e2.getAction());
            if (isLocked) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            // GestureDetector's distanceY is the previous y minus the current y, so dragging up
            // adds positive values and raises the level.
            currentDistanceY += distanceY;
            Log.d("wp_", "e1.getAction() = " + e1.getAction() + ", e2 = " + e2.getAction());
            if (e2.getAction() == MotionEvent.ACTION_MOVE) {
                Log.d("wp_", "e1.getX() = " + e1.getX() + ", e2 = " + e2.getX() + ", getHeight() = " + getHeight() + ", MODE = " + mode);
                // 左侧调整亮度，右侧调整音量
                if (mode == 0) {
                    // Dragging a third of the view height changes brightness by 1.0. With height
                    // 900, a 20 px drag up gives 20 / 300 ≈ 0.067, and the sum is cleared after
                    // every move.
                    float brightness = currentDistanceY / (getHeight() / 3.0f);
                    Log.d("wp_", "brightness = " + brightness + ", currentDistanceY = " + currentDistanceY);
                    changeAppBrightness(getContext(), brightness);
                    currentDistanceY = 0;
                } else {
                    int maxVolume = getMaxVolume();
                    // Volume moves in whole steps, so distance is kept until it makes one. With
                    // height 900 and maxVolume 15, 10 px gives 10 * 15 / 300 = 0.5, which
                    // truncates to 0 and is kept; 10 px more gives 1 step and clears the sum.
                    int volume = (int) (currentDistanceY * maxVolume / (getHeight() / 3));
                    if (Math.abs(volume) > 0) {
                        currentDistanceY = 0;
                    }
                    // The step count is relative, so it is added to the current volume before
                    // being clamped to 0..maxVolume.
                    volume += getVolume();
                    Log.d("wp_", "volume = " + volume + ", currentDistanceY = " + currentDistanceY + ", getMaxVolume() = " + maxVolume);
                    setVolume(volume > 0 ? Math.min(volume, maxVolume) : 0, maxVolume);
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }


    private int getVolume() {
        // 获取到系统的音频管理器
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // 获取到当前设备的当前音量
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private int getMaxVolume() {
        // 获取到系统的音频管理器
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // 获取到当前设备的最大音量
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Returns the window override in 0..1. When none is set, it returns the system setting divided
     * by 255, using 125 (about 0.49) if the setting is absent. Without setWindow, the context must
     * be an Activity for the cast to work.
     */
    private float getScreenBrightness(Context context) {
        // window是宿主activity的window，可通过宿主activity调用getWindow()返回
        if (mWindow == null) {
            mWindow = ((Activity) context).getWindow();
        }
        WindowManager.LayoutParams params = mWindow.getAttributes();
        float brightness = params.screenBrightness;
        if (brightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
            brightness = (Settings.System.getInt(getContext().getContentResolver(),
                                                 Settings.System.SCREEN_BRIGHTNESS, 125) / 255.0f);
        }
        return brightness;
    }

    /**
     * Flags 0 requests no system volume UI. The listener gets volume / maxVolume, e.g. 8 of 15 is
     * about 0.53.
     */
    private void setVolume(int volume, int maxVolume) {
        // 获取到系统的音频管理器
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // 设置当前设备的音量
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        if (mIVodClickListener != null) {
            float percent = volume*1.0f/maxVolume;
            mIVodClickListener.onVolumeChange(percent);
        }
    }

    private void init(Context context) {
        mSimpleOnGestureListener = new MySimpleOnGestureListener();
        mGestureDetector = new GestureDetector(context, mSimpleOnGestureListener);

        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isBanned) {
            return false;
        }
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Takes a relative change, adds the current brightness and clamps the sum to 0..1 before
     * setting the window override, e.g. 0.49 + 0.067 = 0.557. The listener gets the clamped value.
     */
    public void changeAppBrightness(Context context, float brightness) {
        // window是宿主activity的window，可通过宿主activity调用getWindow()返回
        if (mWindow == null) {
            mWindow = ((Activity) context).getWindow();
        }
        Log.e("wp_", "getScreenBrightness(context) = " + getScreenBrightness(context) + ", brightness = " + brightness);
        brightness =  brightness + getScreenBrightness(context);
        Log.e("wp_", "brightnessPercent = " + brightness);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.screenBrightness = Math.min(Math.max(brightness, 0.0f),1.0f);
        mWindow.setAttributes(lp);
        if (mIVodClickListener != null) {
            mIVodClickListener.onBrightnessChange(lp.screenBrightness);
        }
    }

    /**
     * Changes the system-wide setting, while changeAppBrightness only overrides this window.
     */
    private void saveScreenBrightness(int brightness) {
        Settings.System.putInt(getContext().getContentResolver(),
                               Settings.System.SCREEN_BRIGHTNESS, brightness);
    }


    public void setIVodClickListener(IVodClickListener listener) {
        mIVodClickListener = listener;
    }

    public void setIsBanned(boolean isBanned) {
        Log.d("wp_", "setIsBanned banned = " + isBanned);
        this.isBanned = isBanned;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public void setWindow(Window window) {
        mWindow = window;
    }
}
