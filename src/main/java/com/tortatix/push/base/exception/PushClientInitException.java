package com.tortatix.push.base.exception;

/** A push client could not be set up; the code goes to OnPushOpenCallBack.openFail. */
public class PushClientInitException extends Exception {
    private final int errorCode;

    public PushClientInitException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
