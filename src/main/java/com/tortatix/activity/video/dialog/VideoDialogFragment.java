/*
 * Shows a full-screen dialog that plays one URL in a WMVodPlayer. newInstance puts the URL into
 * the arguments, onCreate reads it and sets a frameless style, onCreateView sizes the window to
 * the screen and builds the player inside a RelativeLayout, and onActivityCreated starts playback
 * once the player exists. The immersive window setup lives in createDialog, which runs from
 * onCreateDialog on API 24 and up and from onCreateView below that. The player is released by the
 * close button, closeDialog or onDestroy, whichever comes first.
 */
package com.tortatix.activity.video.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tortatix.activity.manager.DisplayManager;
import com.tortatix.player.PlayerUtil;
import com.tortatix.player.widget.WMVodPlayer;
import com.tortatix.player.widget.vod.IVodBtnClickListener;

public class VideoDialogFragment extends DialogFragment {

    /**
     * Created in onCreateView and set to null after release, so closing twice, or closing and then
     * destroying, releases it only once.
     */
    private WMVodPlayer player;

    private String url;

    /**
     * Returns null when no dialog is available. requestFeature only takes effect before the
     * dialog's content view is set, which DialogFragment does after onCreateView returns, so both
     * call sites are early enough.
     */
    private Dialog createDialog(Bundle savedInstanceState) {
        Dialog dialog;
        // Above M means API 24 and up, the same range in which onCreateDialog calls this; below it
        // the fragment's existing dialog is used.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            dialog = super.onCreateDialog(savedInstanceState);
        } else {
            dialog = getDialog();
        }
        if (dialog == null) return null;
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            final View decorView = window.getDecorView();
            // Hides the navigation and status bars; sticky immersive lets a swipe show them for a
            // moment without leaving immersive mode.
            final int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // When the status bar comes back, seen as the FULLSCREEN bit clearing, the
                    // same flags are applied again to hide the bars.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(uiOptions);
                    }
                }
            });
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        return dialog;
    }

    public static VideoDialogFragment newInstance(String url) {
        VideoDialogFragment instance = new VideoDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        instance.setArguments(arguments);
        return instance;
    }

    /**
     * False when the fragment has no dialog yet or no longer has one.
     */
    public boolean isShowing() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * Releases the player before dismissing; dismissAllowingStateLoss lets this run even after the
     * activity has saved its state.
     */
    public void closeDialog() {
        if (player != null) {
            player.release();
            player = null;
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // url was read in onCreate and the player made in onCreateView, both before this callback;
        // with no url an empty toast shows and nothing plays.
        if (url != null) {
            PlayerUtil.getInstance().startPlay(player, url, "", "", null);
        } else {
            Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, -1);
        // Requires arguments, as set by newInstance and restored by the framework when the
        // fragment is recreated.
        url = getArguments().getString("url");
        // Initialised here because onCreateView reads the screen width and height from
        // DisplayManager.
        DisplayManager.getInstance().init(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Below API 24 the dialog is set up in onCreateView instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return super.onCreateDialog(savedInstanceState);
        }
        return createDialog(savedInstanceState);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // On API 28 and up the window draws under a translucent status bar and into short-edge
        // display cutouts.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getDialog().getWindow().setAttributes(lp);
        }


        // Below API 24 the dialog window is set up here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            createDialog(savedInstanceState);
        }
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window takes the full screen size reported by DisplayManager, so the player's
        // MATCH_PARENT params fill the screen.
        lp.width = DisplayManager.getInstance().getScreenWidth();
        lp.height = DisplayManager.getInstance().getScreenHeight();
        dialogWindow.setAttributes(lp);
        Log.d("", "window 1 = " + dialogWindow + "" + dialogWindow.getContext());

        player = PlayerUtil.getInstance().createVodPlayer(getActivity());
        player.setWindow(dialogWindow);
        // The close button closes the whole dialog; floatWindow is empty, so that request is
        // ignored.
        player.setVodCloseClickListener(new IVodBtnClickListener() {
            @Override
            public void close() {
                closeDialog();
            }

            @Override
            public void floatWindow(boolean show) {

            }
        });

        RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        playerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        playerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.addView(player, playerParams);

        return relativeLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
