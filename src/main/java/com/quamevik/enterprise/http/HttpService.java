/*
 * Wraps OkHttpUtils builders into static GET, POST, PUT and DELETE calls and hands each response
 * to the caller's callback. Most methods prefix the path with HttpUrl.SERVER and go through
 * buildWithHeader, which adds the stored token, OS, app version and, when set, case id headers.
 * The NoHeader variants skip those headers, and the push methods take full URLs. Calls run
 * asynchronously, and tags set on requests let cancelRequest drop them later.
 */
package com.quamevik.enterprise.http;

import com.quamevik.enterprise.app.MyApplication;
import com.quamevik.enterprise.comm.Constant;
import com.quamevik.enterprise.util.AppInfoUtil;
import com.quamevik.enterprise.util.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * http 请求的封装
 */
public class HttpService {

    /**
     * Sends content as a raw JSON body, so the caller must pass text that is already serialised
     * JSON.
     */
    public static void post(String url, String content, NetResponse tNetResponse) {
        buildWithHeader(OkHttpUtils.postString()
                .url(HttpUrl.SERVER + url)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(content)).execute(tNetResponse);
    }

    /**
     * Serialises the map to a JSON object body, e.g. {"a":"1"}. A null map sends nothing and the
     * callback is never invoked. The path is also the tag, so cancelRequest with the same path
     * cancels this request.
     */
    public static void post(String url, HashMap<String, String> params, NetResponse tNetResponse) {
        if (params != null) {
            String url_params = new Gson().toJson(params);

            buildWithHeader(OkHttpUtils.postString()
                    .url(HttpUrl.SERVER + url)
                    .tag(url)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(url_params)).execute(tNetResponse);
        }
    }

    public static void get(String url, NetResponse tNetResponse) {
        buildWithHeader(OkHttpUtils.get().url(HttpUrl.SERVER + url)).execute(tNetResponse);
    }

    public static void get(String url, Map<String, String> param, NetResponse tNetResponse) {
        buildWithHeader(OkHttpUtils.get().url(HttpUrl.SERVER + url).params(param)).execute(tNetResponse);
    }

    /**
     * Same as the NetResponse overload, but the String callback gets the body without the
     * status/data parsing that NetResponse applies.
     */
    public static void get(String url, Map<String, String> param, Callback<String> callback) {
        buildWithHeader(OkHttpUtils.get().url(HttpUrl.SERVER + url).params(param)).execute(callback);
    }

    /**
     * The url is used as given, without the SERVER prefix, and no token or version headers are
     * added.
     */
    public static void getNoHeader(String url, Map<String, String> param, Callback<String> callback) {
        OkHttpUtils.get().url(url).params(param).build().execute(callback);
    }

    public static <T> void put(String url, String content, NetResponse<T> netResponse) {

        RequestBody requestBodyPut = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content);
        buildWithHeader(OkHttpUtils.put()
                .url(HttpUrl.SERVER + url)
                .requestBody(requestBodyPut)).execute(netResponse);
    }

    public static void delete(String url, NetResponse netResponse) {
        buildWithHeader(OkHttpUtils.delete().url(HttpUrl.SERVER + url)).execute(netResponse);
    }

    /**
     * Unlike post, this skips buildWithHeader, so no token, OS or version headers go out.
     */
    public static void postNoHeader(String url, String content, NetResponse netResponse) {
        OkHttpUtils.postString()
                .url(HttpUrl.SERVER + url)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(content).build().execute(netResponse);
    }

    /**
     * Preferences are read on every call, so a token or case id saved later applies to the next
     * request. For example, a stored caseId of 42 adds "X-CaseId: 42", while the default 0 leaves
     * that header out.
     */
    public static RequestCall buildWithHeader(OkHttpRequestBuilder builder) {
        final String token = SharedPreferencesUtil.getString(MyApplication.getContext(), Constant.KEY_TOKEN, "");
        final int caseId = SharedPreferencesUtil.getInt(MyApplication.getContext(), Constant.KEY_CASEID, 0);
        final String os = "android";
        final String version = AppInfoUtil.getAppVersion(MyApplication.getContext());
        if (caseId == 0) {
            return builder.addHeader("X-Token", token).addHeader("X-appOS", os).addHeader("X-version", version).build();
        }
        return builder.addHeader("X-Token", token).addHeader("X-appOS", os).addHeader("X-version", version).addHeader("X-CaseId", caseId + "").build();
    }

    /**
     * 推送设备注册，请求固定的注册地址，url 只作为 tag
     */
    public static void pushPost(String url, HashMap<String, String> params, NetResponse tNetResponse) {
        if (params != null) {
            String url_params = new Gson().toJson(params);
            buildWithHeader(OkHttpUtils.postString()
                    .url(HttpUrl.REGISTER_DEVICES)
                    .tag(url)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(url_params)).execute(tNetResponse);
        }
    }

    /**
     * 推送设备请求，url 为完整地址
     */
    public static <T> void pushPut(String url, String content, NetResponse<T> netResponse) {
        RequestBody requestBodyPut = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content);
        buildWithHeader(OkHttpUtils.put()
                .url(url)
                .requestBody(requestBodyPut)).execute(netResponse);
    }

    /**
     * Cancels by tag. Only post(url, HashMap) and pushPost set one, using the url they were given.
     */
    public static void cancelRequest(Object object) {
        OkHttpUtils.getInstance().cancelTag(object);
    }

    /**
     * 取消所有请求
     */
    public static void cancelAllRequest() {
        // Cancels every call on the shared client, tagged or not; calls not yet started are
        // handled in this loop.
        for (Call call : OkHttpUtils.getInstance().getOkHttpClient().dispatcher().queuedCalls()) {
            call.cancel();
        }
        //请求队列中已经启动的请求
        for (Call call : OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCalls()) {
            call.cancel();
        }
    }
}
