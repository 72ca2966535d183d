package com.tortatix.activity.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page message "updateWebViewProperty": data {x, y, width, height} in the config's units, and
 * scalePercent for the live view.
 */
public class WebViewPropertyInfo extends BaseInfo {
    public int x;
    public int y;
    public int width;
    public int height;
    public float scalePercent;

    @Override
    protected void readJson(JSONObject jsonObject) throws JSONException {
        super.readJson(jsonObject);
        x = data().optInt("x");
        y = data().optInt("y");
        width = data().optInt("width");
        height = data().optInt("height");
        scalePercent = (float) data().optDouble("scalePercent", 100);
    }
}
