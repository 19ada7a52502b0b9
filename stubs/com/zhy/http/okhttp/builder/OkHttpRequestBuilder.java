/*
 * 替代品（stand-in）：okhttputils 的请求构建基类，见 OkHttpUtils。
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

@SuppressWarnings("unchecked")
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected Object tag;
    protected Headers.Builder headers = new Headers.Builder();

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    public T addHeader(String key, String val) {
        // Headers.add keeps a repeated key as a second header here, while the library keeps
        // headers in a map, so a repeat replaces the value.
        headers.add(key, val);
        return (T) this;
    }

    public abstract RequestCall build();

    protected RequestCall build(String method, RequestBody body) {
        Request request = new Request.Builder().url(url).tag(tag).headers(headers.build()).method(method, body).build();
        return new RequestCall(request);
    }
}
