package com.brimemex.android.library.crashsdk.net;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Handles the answer to the attach request: logs it and closes it.
 */
class AttachCallback implements Callback {

    private final PostUploadCallback postUploadCallback;

    AttachCallback(PostUploadCallback postUploadCallback) {
        this.postUploadCallback = postUploadCallback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        NetCoreAPI.logger.error("/Upload.Attach.Result：fail " + e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            NetCoreAPI.logger.log("/Upload.Attach.Result：" + response.code() + " " + response.body().string());
        } finally {
            response.close();
        }
    }
}
