package com.tortatix.activity.dfga;

import android.content.Context;

import java.util.HashMap;

/**
 * Where page events go: the game's delegate or the Dfga platform.
 */
public interface IDfgaInterface {
    void initAppInfo(Context context, String taskVersion);

    void uploadEvent(String eventKey, HashMap hint);
}
