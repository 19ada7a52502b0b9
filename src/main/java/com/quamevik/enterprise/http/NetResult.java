/*
 * Carries one request's status code, message and payload, fixed at construction. msg has no
 * getter, so only code and data can be read back.
 */
package com.quamevik.enterprise.http;

/**
 * 网络请求结果：状态码、消息和数据
 */
public class NetResult<T> {
    private int code;
    private String msg;
    private T data;

    public NetResult(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
