package com.brimemex.android.library.crashsdk.net;

import com.brimemex.android.library.crashsdk.net.json.ResponseJSON;

/**
 * The result of init, or of a crash's attach, at the crash log server; called on an OkHttp thread.
 */
public interface InitCallback {
    void onSuccess(ResponseJSON response);

    void onFailure(String message);
}
