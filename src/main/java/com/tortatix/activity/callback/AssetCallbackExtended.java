/*
 * Same asset result shape, but failure reports the url along with the uuid.
 */
package com.tortatix.activity.callback;

public interface AssetCallbackExtended {

    void onSuccess(String uuid, String url, byte[] data);

    void onFailure(String uuid, String url);
}
