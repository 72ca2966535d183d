/*
 * Turns a createVodPlayer message into a VodInfo. Each object in items adds one entry to items,
 * urls and resolutions, so the three lists stay the same length and in the same order.
 */
package com.tortatix.activity.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page message "createVodPlayer": data {items [{url, resolution}], index, title}.
 */
public class CreateVodPlayerInfo extends BaseInfo {
    private final VodInfo vodInfo = new VodInfo();

    public VodInfo getVodInfo() {
        return vodInfo;
    }

    @Override
    protected void readJson(JSONObject jsonObject) throws JSONException {
        super.readJson(jsonObject);
        JSONObject data = data();
        JSONArray items = data.optJSONArray("items");
        // Entries that are not objects are skipped with no placeholder, so [{url:a}, "x"] yields
        // one entry; a missing items array leaves all three lists empty.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null) {
                vodInfo.items.add(item);
                vodInfo.urls.add(item.optString("url"));
                vodInfo.resolutions.add(item.optString("resolution"));
            }
        }
        vodInfo.index = data.optInt("index");
        vodInfo.title = data.optString("title");
    }
}
