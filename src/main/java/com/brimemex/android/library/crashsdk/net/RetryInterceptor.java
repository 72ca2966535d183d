/*
 * Application interceptor that repeats a request while the response is not 2xx, for up to
 * maxRetries extra attempts. An IOException from proceed is not caught here, so only unsuccessful
 * responses are retried.
 */
package com.brimemex.android.library.crashsdk.net;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import com.brimemex.android.library.crashsdk.log.Logger;

import java.io.IOException;

final class RetryInterceptor implements Interceptor {

    private static Logger logger = Logger.getLogger("NetCoreAPI");

    public int maxRetries;

    public RetryInterceptor(int retries) {
        maxRetries = retries;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        logger.log("APP-REQUEST：" + request);

        // 每个请求单独计数重试次数
        int retryCount = 0;
        Response response = chain.proceed(request);
        // With maxRetries 3 the request is sent at most four times, and the last response is
        // returned even if it is still unsuccessful.
        while (!response.isSuccessful() && retryCount < maxRetries) {
            logger.log("APP-RETRY：" + request + "#" + response);
            retryCount++;
            // Each discarded response is closed so its connection can be released before the next
            // attempt.
            response.close();
            response = chain.proceed(request);
        }

        logger.log("APP-RESPONSE：" + response);
        return response;
    }
}
