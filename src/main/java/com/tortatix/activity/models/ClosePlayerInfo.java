/*
 * Reads a closeVideoPlayer message: the base fields first, then playerId from data, which is an
 * empty string when missing.
 */
package com.tortatix.activity.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page message closeVideoPlayer: data {playerId}.
 */
public class ClosePlayerInfo extends BaseInfo {
    public String playerId;

    @Override
    protected void readJson(JSONObject jsonObject) throws JSONException {
        super.readJson(jsonObject);
        playerId = data().optString("playerId");
    }
}
