package com.tortatix.jsbridge;

/**
 * Answer of one page message. The bridge that made it returns the text to the page.
 */
public abstract class JsCallback {

    public abstract void onResult(String result);

    /**
     * Same delivery as onResult.
     */
    public void onResponse(String response) {
        onResult(response);
    }
}
