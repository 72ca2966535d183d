package com.tortatix.push.http;

import com.tortatix.push.bean.StandardBaseResult;

/** Result of a push server request, on the main thread. */
public interface RequestCallback<T> {
    void onFailure(StandardBaseResult<T> result);

    void onSuccess(StandardBaseResult<T> result);
}
