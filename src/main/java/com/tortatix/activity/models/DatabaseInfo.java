/*
 * Reads a database message into action, key and value, each taken from data as a string.
 */
package com.tortatix.activity.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page message database: data {action (set, get, remove, clear), key, value}.
 */
public class DatabaseInfo extends BaseInfo {
    private String action;
    private String key;
    private String value;

    public String getAction() {
        return action;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    protected void readJson(JSONObject jsonObject) throws JSONException {
        super.readJson(jsonObject);
        // optString gives an empty string for a missing field and never null, so a get with no key
        // reads key as "", and a numeric value comes back as its text.
        action = data().optString("action");
        key = data().optString("key");
        value = data().optString("value");
    }
}
