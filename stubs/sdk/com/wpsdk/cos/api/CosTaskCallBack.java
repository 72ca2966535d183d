// Stand-in for the maker's COS SDK (com.wpsdk.cos), not its code: the result of one transfer.
package com.wpsdk.cos.api;

public abstract class CosTaskCallBack<T> {

    public abstract void onSuccess(T result);

    public abstract void onFail(int code, String msg);

    public void onProgress(long complete, long target) {
    }
}
