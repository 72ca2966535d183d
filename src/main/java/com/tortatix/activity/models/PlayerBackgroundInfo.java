/*
 * Reads a setPlayerBackground message into playerId and color, both strings and empty when absent;
 * the color text is not checked here.
 */
package com.tortatix.activity.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page message setPlayerBackground: data {playerId, color (#RRGGBB)}.
 */
public class PlayerBackgroundInfo extends BaseInfo {
    public String playerId;
    public String color;

    @Override
    protected void readJson(JSONObject jsonObject) throws JSONException {
        super.readJson(jsonObject);
        playerId = data().optString("playerId");
        color = data().optString("color");
    }
}
