package com.tortatix.dfga.sdk.netcheck.bean;

/**
 * The net-check server's answer: code 0 is success, data the payload.
 */
public class ResponseBean<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ResponseBean{code=" + code + ", msg='" + msg + "', data=" + data + "}";
    }
}
