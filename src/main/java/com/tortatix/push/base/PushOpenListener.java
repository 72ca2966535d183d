/*
 * Callback a push client uses to report how opening went: success or a failure code.
 */
package com.tortatix.push.base;

/** Result of ISupportPushClient.open. */
public interface PushOpenListener {
    void openFail(int code);

    void openSuccess();
}
