/*
 * Generic server reply whose result type is chosen per request through T.
 */
package com.tortatix.activity.bean;

/**
 * 服务端应答 {code, message, result}, code 0 为成功
 */
public class BaseHttpResponse<T> {

    private int code;
    private String message;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }

    @Override
    public String toString() {
        // Prints all three fields; the result appears through its own toString.
        return "BaseHttpResponse{code=" + code + ", message=" + message + ", result=" + result + "}";
    }
}
