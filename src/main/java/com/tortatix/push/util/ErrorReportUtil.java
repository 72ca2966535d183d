/*
 * Sends an error message through PushHttpClient's error request and only logs the outcome, so
 * callers get no result back.
 */
package com.tortatix.push.util;

import android.content.Context;

import com.tortatix.push.bean.StandardBaseResult;
import com.tortatix.push.http.PushHttpClient;
import com.tortatix.push.http.RequestCallback;

/** Reports a set-up error (e.g. the manifest check's) to the push server. */
public class ErrorReportUtil {

    public static void report(Context context, String errorMsg) {
        PushHttpClient.getInstance(context).reportError(errorMsg, new RequestCallback<String>() {
            @Override
            public void onFailure(StandardBaseResult<String> result) {
                // The logged code is -1 for network or parse errors, the HTTP status, or the
                // server's own code.
                PushLog.error("error report failed: " + result.getCode());
            }

            @Override
            public void onSuccess(StandardBaseResult<String> result) {
                PushLog.debug("error reported");
            }
        });
    }
}
