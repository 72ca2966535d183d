/*
 * Reads a screenRotate message into an int rotation and a lock flag.
 */
package com.tortatix.activity.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page message screenRotate: data {rotation (0 portrait, 1 and -1 the landscapes), lock}.
 */
public class ScreenRotateInfo extends BaseInfo {
    private int rotation;
    private boolean lock;

    public int getRotation() {
        return rotation;
    }

    public boolean isLock() {
        return lock;
    }

    @Override
    protected void readJson(JSONObject jsonObject) throws JSONException {
        super.readJson(jsonObject);
        // Missing fields give rotation 0 and lock false; a rotation of 1.7 truncates to 1 through
        // optInt.
        rotation = data().optInt("rotation");
        lock = data().optBoolean("lock");
    }
}
