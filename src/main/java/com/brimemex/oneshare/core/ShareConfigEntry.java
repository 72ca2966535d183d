package com.brimemex.oneshare.core;

/**
 * One entry of the share config.
 */
public class ShareConfigEntry {
    private final String value;

    public ShareConfigEntry(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
