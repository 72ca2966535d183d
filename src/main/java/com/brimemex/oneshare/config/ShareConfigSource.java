package com.brimemex.oneshare.config;

import com.brimemex.oneshare.core.ShareConfigEntry;

import java.util.Map;

/**
 * A source of the share config: load reads it, getConfig gives its entries by key.
 */
public interface ShareConfigSource {
    void load(String fileName) throws Exception;

    Map<String, ShareConfigEntry> getConfig();
}
