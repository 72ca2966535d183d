package com.tortatix.activity.utils;

/**
 * Placeholder for the SDK's hidden-string decoder: it decodes nothing and hands its input back.
 */
public class StringCodec {

    public static String decode(String value) {
        return value;
    }
}
