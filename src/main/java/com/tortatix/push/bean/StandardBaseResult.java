package com.tortatix.push.bean;

/** The push server's reply: code 0 is success, any other code an error with its message. */
public class StandardBaseResult<T> {
    private int code;
    private String msg;
    private T data;

    public StandardBaseResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
