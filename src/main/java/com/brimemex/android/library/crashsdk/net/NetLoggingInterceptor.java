/*
 * Network interceptor that logs each request's URL, connection and headers before it is sent, and
 * the response with its elapsed time afterwards. The Authorization and security-token headers are
 * removed only from the logged copy, so the request goes out unchanged.
 */
package com.brimemex.android.library.crashsdk.net;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import com.brimemex.android.library.crashsdk.log.Logger;
import com.brimemex.android.library.crashsdk.utils.StringUtils;

import java.io.IOException;

final class NetLoggingInterceptor implements Interceptor {

    private static Logger logger = Logger.getLogger("NetCoreAPI");

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        long t1 = System.nanoTime();

        // 签名与临时令牌不写入日志
        Headers loggedHeaders = request.headers().newBuilder()
                .removeAll("Authorization")
                .removeAll("x-cos-security-token")
                .build();

        // chain.connection() is available here because NetCoreAPI registers this as a network
        // interceptor.
        logger.log("NET-REQUEST：" + StringUtils.format("Sending request %s on %s%n%s",
                request.url(), chain.connection(), loggedHeaders));

        Response response = chain.proceed(request);

        long t2 = System.nanoTime();

        // Elapsed nanoseconds divided by 1e6 give milliseconds, so 25,300,000 ns logs as 25.3ms.
        logger.log("NET-RESPONSE：" + response + "\n" + StringUtils.format("Received response for %s in %.1fms%n%s",
                response.request().url(), (t2 - t1) / 1e6d, response.headers()));

        return response;
    }

}
