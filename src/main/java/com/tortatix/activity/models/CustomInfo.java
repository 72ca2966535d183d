package com.tortatix.activity.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page message "custom": type names the request (finished-surveys, openImagePicker, getLoginData
 * or one the game knows), data is its payload.
 */
public class CustomInfo extends BaseInfo {
    private String mType;
    private JSONObject data;

    public String getmType() {
        return mType;
    }

    public JSONObject getData() {
        return data;
    }

    @Override
    protected void readJson(JSONObject jsonObject) throws JSONException {
        super.readJson(jsonObject);
        mType = jsonObject.optString("type");
        data = jsonObject.optJSONObject("data");
    }

    @Override
    public String toString() {
        return "CustomInfo{type=" + mType + ", data=" + data + "}";
    }
}
