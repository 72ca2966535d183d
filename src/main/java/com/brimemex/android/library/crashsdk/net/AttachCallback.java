/*
 * Receives the result of the attach request as an OkHttp callback and passes it on to the
 * InitCallback reached through the PostUploadCallback's cosUploadCallback. A transport failure
 * goes straight to onFailure with the exception message; a response is read, logged, parsed with
 * Moshi and split by its code.
 */
package com.brimemex.android.library.crashsdk.net;

import com.brimemex.android.library.crashsdk.net.json.ResponseJSON;
import com.squareup.moshi.Moshi;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Handles the answer to the attach request: logs it, closes it and answers the chain's callback
 * (when one is given): code 0 is success, another code fails with the server's message.
 */
class AttachCallback implements Callback {

    private final PostUploadCallback postUploadCallback;

    AttachCallback(PostUploadCallback postUploadCallback) {
        this.postUploadCallback = postUploadCallback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        NetCoreAPI.logger.error("/Upload.Attach.Result：fail " + e.getMessage());
        // The callback is looked up on each answer; when it is null the failure is only logged.
        InitCallback callback = postUploadCallback.cosUploadCallback.callback;
        if (callback != null) {
            callback.onFailure(e.getMessage());
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            String result = response.body().string();
            NetCoreAPI.logger.log("/Upload.Attach.Result：" + response.code() + " " + result);
            InitCallback callback = postUploadCallback.cosUploadCallback.callback;
            if (callback == null) {
                return;
            }
            // Parsing comes after the null check, so an answer with no listener is logged but
            // never parsed.
            ResponseJSON responseJSON = new Moshi.Builder().build().adapter(ResponseJSON.class).fromJson(result);
            if (responseJSON.getCode() == 0) {
                callback.onSuccess(responseJSON);
            } else {
                callback.onFailure(responseJSON.getMessage());
            }
        } finally {
            // Closing in finally frees the response even when reading or parsing throws or the
            // method returns early.
            response.close();
        }
    }
}
