/*
 * Holds an error code and message and formats them as JSON text for the page.
 */
package com.tortatix.activity.models;

import org.json.JSONObject;

/**
 * 回给页面的错误
 */
public class ErrorResponse {

    private final int code;
    private final String message;

    public ErrorResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String format() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            // A null message is written as "", so the output always has both keys, e.g.
            // {"code":1,"message":""}.
            json.put("message", message == null ? "" : message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
