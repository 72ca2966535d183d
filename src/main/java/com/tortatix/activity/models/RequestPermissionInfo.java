package com.tortatix.activity.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page message requestPermission: data {permission}: "record" for the microphone, else photos.
 */
public class RequestPermissionInfo extends BaseInfo {
    private String permission;

    public String getPermission() {
        return permission;
    }

    @Override
    protected void readJson(JSONObject jsonObject) throws JSONException {
        super.readJson(jsonObject);
        permission = data().optString("permission");
    }
}
