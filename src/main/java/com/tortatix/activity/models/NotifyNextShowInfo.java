package com.tortatix.activity.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page message notifyNextShow: data is what the page wants at its next showing; kept as given.
 */
public class NotifyNextShowInfo extends BaseInfo {
    private String next;

    public String getNext() {
        return next;
    }

    @Override
    protected void readJson(JSONObject jsonObject) throws JSONException {
        super.readJson(jsonObject);
        next = data().toString();
    }
}
