/*
 * Holds a video player's url, autoplay flag and placement, first read from a createVideoPlayer
 * message and later moved by setPosition.
 */
package com.tortatix.activity.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page message "createVideoPlayer": data {url, autoPlay, width, height, marginLeft, marginTop}.
 */
public class VideoConfig extends BaseInfo {
    public String url;
    public boolean autoPlay;
    public float width;
    public float height;
    public float marginLeft;
    public float marginTop;

    /**
     * positions: marginLeft, marginTop, width, height; missing ones stay as they are.
     */
    public void setPosition(float[] positions) {
        // Each index is checked against the length, so {5, 6} moves only marginLeft and marginTop
        // and keeps the size; a null array throws.
        if (positions.length > 0) marginLeft = positions[0];
        if (positions.length > 1) marginTop = positions[1];
        if (positions.length > 2) width = positions[2];
        if (positions.length > 3) height = positions[3];
    }

    @Override
    protected void readJson(JSONObject jsonObject) throws JSONException {
        super.readJson(jsonObject);
        JSONObject data = data();
        url = data.optString("url");
        autoPlay = data.optBoolean("autoPlay");
        // Missing or non-numeric size and margin values become 0, the default passed to optDouble.
        width = (float) data.optDouble("width", 0);
        height = (float) data.optDouble("height", 0);
        marginLeft = (float) data.optDouble("marginLeft", 0);
        marginTop = (float) data.optDouble("marginTop", 0);
    }
}
