package com.tortatix.push;

/**
 * Public front of the push SDK: the callbacks a game hands in. The game opens push through
 * OpenPushAssist and keeps its settings in PushState.
 */
public class PushAgent {

    /** Result of OpenPushAssist.openPush. */
    public interface OnPushOpenCallBack {
        void openFail(int code);

        void openSuccess();
    }

    /** Set on PushState by the game to hear of notification clicks. */
    public interface PushSDKNotificationClickListener {
    }
}
