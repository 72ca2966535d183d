/*
 * Wraps one shared Gson: both parse methods turn any failure into a logged null, while toJson lets
 * errors through.
 */
package com.tortatix.activity.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson 工具, 解析失败时返回 null
 */
public class JsonUtils {

    /**
     * Gson is thread-safe, so this single static instance serves every caller.
     */
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            Logger.e("JsonUtils fromJson e = " + e.getMessage());
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            Logger.e("JsonUtils fromJson e = " + e.getMessage());
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
