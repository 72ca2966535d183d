package com.wpsdk.voicesdk;

/** Stand-in for the maker's voice SDK: what a call to the engine returns. */
public enum WMRTCErrorCode {
    Success, NotInit, InvalidParam, Failed
}
