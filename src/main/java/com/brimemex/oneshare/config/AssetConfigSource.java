package com.brimemex.oneshare.config;

import android.content.Context;

import com.brimemex.oneshare.core.ShareConfigEntry;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the share config from the app's assets: the file is the game name followed by the given
 * suffix, e.g. "demo" and "_123_share.config" give "demo_123_share.config", a JSON object of
 * key/value pairs such as {"Wechat_AppId": "wx..."}. A missing or broken file throws; an empty
 * one leaves the config null.
 */
public class AssetConfigSource implements ShareConfigSource {
    private final Context context;
    private final String gameName;
    private Map<String, ShareConfigEntry> config;

    public AssetConfigSource(Context context, String gameName) {
        this.context = context;
        this.gameName = gameName;
    }

    @Override
    public void load(String fileName) throws Exception {
        try (Reader reader = new InputStreamReader(context.getAssets().open(gameName + fileName), StandardCharsets.UTF_8)) {
            JsonObject json = new Gson().fromJson(reader, JsonObject.class);
            if (json == null) {
                config = null;
                return;
            }
            config = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                config.put(e.getKey(), new ShareConfigEntry(e.getValue().getAsString()));
            }
        }
    }

    @Override
    public Map<String, ShareConfigEntry> getConfig() {
        return config;
    }
}
