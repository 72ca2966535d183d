/*
 * Parses the ajax page message. readJson lets BaseInfo read the common fields, then takes the url,
 * method, signature key and params from its data object. Params go into a TreeMap, so they iterate
 * sorted by name.
 */
package com.tortatix.activity.models;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Page message ajax: data {url, method (GET or POST), params {..}, signatureKey}.
 */
public class AjaxInfo extends BaseInfo {
    private String url;
    private String method;
    private String signatureKey;
    private final Map<String, String> params = new TreeMap<>();

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getSignatureKey() {
        return signatureKey;
    }

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    protected void readJson(JSONObject jsonObject) throws JSONException {
        super.readJson(jsonObject);
        JSONObject data = data();
        url = data.optString("url");
        // A missing method defaults to POST, while a missing url or signatureKey becomes an empty
        // string through optString.
        method = data.optString("method", "POST");
        signatureKey = data.optString("signatureKey");
        JSONObject p = data.optJSONObject("params");
        if (p != null) {
            Iterator<String> keys = p.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns numbers and booleans into their text form. The map is never
                // cleared, so a repeated readJson adds to the same entries.
                params.put(key, p.optString(key));
            }
        }
    }
}
