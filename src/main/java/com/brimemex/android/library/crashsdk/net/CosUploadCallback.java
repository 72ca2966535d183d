/*
 * Handles the response to the crash-file PUT that NetCoreAPI.reportCrash sends to COS. It keeps
 * that report's context, event type, field map and env file. On a counted success it records the
 * object path in the map and hands off to NetCoreAPI.uploadExtraFile. The PostUploadCallback
 * created there later reads this object's context, type and map to build the attach request.
 */
package com.brimemex.android.library.crashsdk.net;

import android.content.Context;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.Map;

class CosUploadCallback implements Callback {


    final NetCoreAPI netCoreAPI;
    final Map map;
    final String cosPath;
    final Context context;
    final File extraFile;
    final int type;
    final InitCallback callback;


    CosUploadCallback(NetCoreAPI netCoreAPI, Map map, String cosPath, Context context, File extraFile, int type, InitCallback callback) {
        this.netCoreAPI = netCoreAPI;
        this.map = map;
        this.cosPath = cosPath;
        this.context = context;
        this.extraFile = extraFile;
        this.type = type;
        this.callback = callback;

    }

    @Override
    public void onFailure(Call call, IOException e) {
        NetCoreAPI.logger.log("/Upload.COS.Result：fail" + e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Success needs both a 2xx status and no x-cos-trace-id header; the else branch logs the
        // request and trace ids for lookup.
        if (response.isSuccessful() && response.header("x-cos-trace-id") == null) {
            NetCoreAPI.logger.log("/Upload.COS.Result：success");

            map.put("cosFileUrl", cosPath);
            netCoreAPI.uploadExtraFile(context, extraFile, map, new PostUploadCallback(this));

        } else {
            NetCoreAPI.logger.log("/Upload.COS.Result：fail code = " + response.code() + " request id = " + response.header("x-cos-request-id") + " trace-id = " + response.header("x-cos-trace-id"));
        }
    }
}
