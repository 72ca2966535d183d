/*
 * Reads a log message into a level and a text.
 */
package com.tortatix.activity.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page message log: data {level (d, i, e), msg}.
 */
public class LogInfo extends BaseInfo {
    private String level;
    private String msg;

    public String getLevel() {
        return level;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    protected void readJson(JSONObject jsonObject) throws JSONException {
        super.readJson(jsonObject);
        // A missing level defaults to d, so {msg:"hi"} reads as level d and msg hi; a missing msg
        // is "".
        level = data().optString("level", "d");
        msg = data().optString("msg");
    }
}
