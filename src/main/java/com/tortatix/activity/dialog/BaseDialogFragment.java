package com.tortatix.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tortatix.activity.manager.DisplayManager;
import com.tortatix.activity.utils.Logger;
import com.tortatix.activity.widget.Browser;

/**
 * A dialog without title or frame over the game, holding one Browser. Position and size are in the
 * config's units (DisplayManager.adjustSize).
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected Browser browser;
    protected boolean offScreenLoad = false;
    /** The sensor may turn the screen (ActivityDialog's orientation listener). */
    protected boolean orientationAllowed = true;
    /** The orientation the screen keeps; Integer.MAX_VALUE = none. */
    protected int lockedOrientation = Integer.MAX_VALUE;
    /** Shown over a game engine's full-screen view: keep its system UI flags. */
    protected boolean useByEngine = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Makes the decor now: making it resets a floating window to wrap content, which
            // would undo the size that onCreateView gives.
            window.getDecorView();
        }
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    onBackKeyPressed();
                    return true;
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        browser = new Browser(getActivity());
        return browser;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (useByEngine && getDialog() != null && getDialog().getWindow() != null && getActivity() != null) {
            getDialog().getWindow().getDecorView().setSystemUiVisibility(
                    getActivity().getWindow().getDecorView().getSystemUiVisibility());
        }
    }

    protected void onBackKeyPressed() {
        try {
            dismissAllowingStateLoss();
        } catch (Exception e) {
            Logger.e("onBackKeyPressed " + e.getMessage());
        }
    }

    private Window window() {
        return getDialog() == null ? null : getDialog().getWindow();
    }

    public void setPosition(int x, int y) {
        Window window = window();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.x = DisplayManager.getInstance().adjustSize(getActivity(), x);
        lp.y = DisplayManager.getInstance().adjustSize(getActivity(), y);
        window.setAttributes(lp);
    }

    public void setSize(int width, int height) {
        Window window = window();
        if (window != null) {
            window.setLayout(Math.max(1, DisplayManager.getInstance().adjustSize(getActivity(), width)),
                    Math.max(1, DisplayManager.getInstance().adjustSize(getActivity(), height)));
        }
    }

    /**
     * Turns the game's screen: 0 portrait, 1 landscape, -1 reverse landscape. With keepLock a
     * locked other orientation wins and nothing turns.
     *
     * @return whether the screen was turned
     */
    public boolean setOrientation(int rotation, boolean keepLock) {
        Activity activity = getActivity();
        if (activity == null || (keepLock && lockedOrientation != Integer.MAX_VALUE && lockedOrientation != rotation)) {
            return false;
        }
        int requested = rotation == 0 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : rotation == 1 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        activity.setRequestedOrientation(requested);
        return true;
    }

    /**
     * Locks the screen to a rotation (as setOrientation), or unlocks it with Integer.MAX_VALUE.
     */
    public void setScreenOrientation(int rotation) {
        lockedOrientation = rotation;
        if (rotation != Integer.MAX_VALUE) {
            setOrientation(rotation, false);
        }
    }

    /**
     * A page's request: lock turns the screen and keeps it there; otherwise the sensor may turn it
     * again.
     */
    public boolean rotateByPage(int rotation, boolean lock) {
        lockedOrientation = lock ? rotation : Integer.MAX_VALUE;
        orientationAllowed = !lock;
        return setOrientation(rotation, false);
    }
}
