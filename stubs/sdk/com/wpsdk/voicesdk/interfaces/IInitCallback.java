package com.wpsdk.voicesdk.interfaces;

/** Stand-in for the maker's voice SDK: the answer to setPlatform. */
public interface IInitCallback {
    void onSuccess();

    void onFailed(String msg);
}
