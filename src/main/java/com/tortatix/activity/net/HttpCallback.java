package com.tortatix.activity.net;

/**
 * 一次 HTTP 请求的结果: 2xx 的 body 给 onResponse, 其它 (连接失败, 非 2xx) 给 onError
 */
public interface HttpCallback<T> {
    void onResponse(T result);

    void onError(Throwable throwable);
}
