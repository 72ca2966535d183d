/*
 * Reports an asset result: uuid, url and bytes on success, uuid on failure.
 */
package com.tortatix.activity.callback;

public interface AssetCallback {

    void onSuccess(String uuid, String url, byte[] data);

    void onFailure(String uuid);
}
