/*
 * Runs after the extra-file upload finishes and posts the report's attach request. It uses the
 * context, event type and field map held by the CosUploadCallback that created it.
 */
package com.brimemex.android.library.crashsdk.net;

import okhttp3.FormBody;
import okhttp3.Request;

class PostUploadCallback implements ExtraUploadListener {
    PostUploadCallback(CosUploadCallback cosUploadCallback) {
        this.cosUploadCallback = cosUploadCallback;
    }

    final CosUploadCallback cosUploadCallback;

    @Override
    public void onExtraUploaded(boolean success) {
        // The success flag is not consulted; whether the extra file made it shows only through
        // extraFilePath being present in the map.
        String jsonData = JSONAPI.generatePostUploadJSON2String(cosUploadCallback.context, cosUploadCallback.type, cosUploadCallback.map);
        NetCoreAPI.logger.log("/Upload.Body.JSONData：" + jsonData);

        Request attachRequest = new Request.Builder()
                .url(NetCoreAPI.attachUrl)
                .post(FormBody.create(NetCoreAPI.MEDIA_TYPE_JSON, jsonData))
                .build();

        cosUploadCallback.netCoreAPI.mOkHttpClient.newCall(attachRequest)
                .enqueue(new AttachCallback(this));
    }
}
