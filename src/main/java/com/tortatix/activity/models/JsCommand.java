/*
 * Reads a controlVideoPlayer message: action and playerId as strings, and positions as a float
 * array sized to the array given.
 */
package com.tortatix.activity.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page message "controlVideoPlayer": data {action (play, pause, stop, position), playerId,
 * positions [marginLeft, marginTop, width, height]}.
 */
public class JsCommand extends BaseInfo {
    public String action;
    public String playerId;
    public float[] positions;

    @Override
    protected void readJson(JSONObject jsonObject) throws JSONException {
        super.readJson(jsonObject);
        action = data().optString("action");
        playerId = data().optString("playerId");
        JSONArray array = data().optJSONArray("positions");
        // positions stays null when the array is missing; passing that null to
        // VideoConfig.setPosition would throw.
        if (array != null) {
            positions = new float[array.length()];
            for (int i = 0; i < positions.length; i++) {
                // A non-numeric entry becomes NaN through optDouble, e.g. [10, "x"] gives {10.0,
                // NaN}.
                positions[i] = (float) array.optDouble(i);
            }
        }
    }
}
