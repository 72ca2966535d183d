package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's player (shipped only with the Unity editor, with native
 * libunity). The view is a plain coloured surface where the game would render; messages sent to
 * the engine are kept in order and logged, and sending never throws.
 */
public class UnityPlayer extends FrameLayout {

    private static final String TAG = "UnityPlayer";

    private static final List<String[]> sMessages = Collections.synchronizedList(new ArrayList<String[]>());

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x1E, 0x3A, 0x5F));
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        try {
            sMessages.add(new String[]{gameObject, methodName, message});
            Log.d(TAG, gameObject + "." + methodName + "(" + message + ")");
        } catch (Throwable ignored) {
            // The engine's inbox never fails its caller.
        }
    }

    /** What the engine has received so far, oldest first: {gameObject, method, message}. */
    public static List<String[]> receivedMessages() {
        synchronized (sMessages) {
            return new ArrayList<>(sMessages);
        }
    }

    public static void clearReceivedMessages() {
        sMessages.clear();
    }
}
