package com.brimemex.oneshare.core;

import android.app.Activity;

import com.brimemex.oneshare.open.ShareAction;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the share config that OneShareAPI.init loaded, for the share activity's handler.
 */
public class ShareCore {
    private static Map<String, ShareConfigEntry> config = new HashMap<>();

    /**
     * A platform's share implementation: initialize with the config, then share.
     */
    public interface ShareHandler {
        void initialize(Activity activity, Map<String, ShareConfigEntry> config);

        void share(ShareAction action);
    }

    public static void init(Map<String, ShareConfigEntry> shareConfig) {
        config = shareConfig;
    }

    static Map<String, ShareConfigEntry> getConfig() {
        return config;
    }
}
