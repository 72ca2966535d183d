/*
 * Container that lets the user drag the player around the screen with one finger and reports a tap
 * to subclasses. The touch listener from init records the DOWN point. It turns MOVE events past a
 * small slop into new left and top margins, clamped so the box stays inside maxWidth by maxHeight.
 * On UP it calls TouchClick if no drag happened. Subclasses must call setParams with the box size
 * for the clamping to be right, and can switch dragging off with setCanDrag.
 */
package com.tortatix.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * 播放器父容器
 */
public class DragPlayerView extends RelativeLayout {

    /**
     * 是否可以拖动
     */
    private boolean mIsCanDrag = true;
    /**
     * Bounds the view is kept inside; init fills them with the screen size, and setParams can
     * replace them.
     */
    private int maxWidth, maxHeight;
    /**
     * Size of the box used for clamping; both stay 0 until setParams is called.
     */
    private int width, height;
    private Context mContext;

    public DragPlayerView(Context context) {
        super(context);
        init(context);
    }

    /**
     * 屏幕高度
     */
    private int getMaxHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        return dm.heightPixels;
    }

    /**
     * 屏幕宽度
     */
    private int getMaxWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        return dm.widthPixels;
    }

    public DragPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * 是否在拖动中
     */
    private boolean isDrag = false;
    private boolean isCanDrag = false;
    private float downX, downY;
    /**
     * Distance in pixels a finger must move from the DOWN point before a drag starts.
     */
    int mTouchSlop = 3;

    /**
     * Reads the screen size once at construction, so a later rotation does not update the bounds
     * unless setParams is called.
     */
    private void init(Context context) {
        setOnTouchListener(mOnTouchListener);
        maxWidth=getMaxWidth(context);
        maxHeight=getMaxHeight(context);
    }

    private OnTouchListener mOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the event unhandled here, so the view's own touch handling
            // gets it instead.
            if (!mIsCanDrag) {
                return false;
            }

            Log.d("wp_", "OnUpdateInfo onTouchEvent event =" + event.getAction());
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // Each gesture starts as a possible click until a move passes the slop.
                    isDrag = false;
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // getX is relative to this view, so once the view has followed the finger the
                    // offset from the unchanged downX is again only the latest step.
                    float movingX = event.getX() - downX;
                    float movingY = event.getY() - downY;

                    Log.d("DragPlayerView", "OnUpdateInfo onTouchEvent width =" + width + ", height = " + height);

                    // The slop applies only until the drag starts; after that every step moves.
                    if (isDrag || Math.abs(movingX) > mTouchSlop || Math.abs(movingY) > mTouchSlop) {
                        // Example: maxWidth 1080, width 400 and a computed left of 700 give right
                        // 1100, so right clamps to 1080 and left becomes 680. The top and bottom
                        // are clamped the same way.
                        int l = (int) (getLeft() + movingX);
                        int r = l + width;
                        int t = (int) (getTop() + movingY);
                        int b = t + height;

                        if (l < 0) {
                            l = 0;
                            r = l + width;
                        } else if (r > maxWidth) {
                            r = maxWidth;
                            l = r - width;
                        }

                        if (t < 0) {
                            t = 0;
                            b = t + height;
                        } else if (b > maxHeight) {
                            b = maxHeight;
                            t = b - height;
                        }

                        Log.d("wp_", "OnUpdateInfo onTouchEvent l =" + l + ", t = " + t + ", r = " + r + ", b = " + b);

                        // The parent must give margin params (RelativeLayout or FrameLayout); the
                        // position is applied through the margins.
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
                        params.leftMargin = l;
                        params.topMargin = t;
                        DragPlayerView.this.setLayoutParams(params);

                        isDrag = true;
                    } else {
                        // Moves under the slop before any drag leave the gesture a click.
                        isDrag = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!isDrag){
                        // 点击
                        TouchClick();
                    }
                    // falls through
                case MotionEvent.ACTION_CANCEL:
                    // Clears any pressed state left from the gesture.
                    setPressed(false);
                    break;
            }
            // Every event is consumed while dragging is on, so taps reach subclasses only through
            // TouchClick.
            return true;
        }
    };

    /**
     * Hook for subclasses; runs on UP when no move went past the slop.
     */
    protected void TouchClick() {

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    protected void setCanDrag(boolean canDrag) {
        this.mIsCanDrag = canDrag;
    }

    /**
     * Must be called before dragging for the clamping to use the real box size; it also replaces
     * the screen bounds read in init.
     */
    protected void setParams(int width, int height, int maxWidth, int maxHeight) {
        this.width = width;
        this.height = height;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

}
