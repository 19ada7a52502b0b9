/*
 * Callback base that turns a JSON reply into a NetResult before onResponse runs. The data field is
 * deserialised into the subclass's type argument, found by getGenericClass.
 */
package com.quamevik.enterprise.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * 公共网络请求结果处理
 *
 * @param <T>
 */
public abstract class NetResponse<T> extends Callback<NetResult<T>> {

    /**
     * Expects {"status":{"code":..,"msg":..},"data":..} and throws if status, code or msg is
     * missing. For example, a code of 5 with msg "x" yields NetResult(5,"x",null), and data is
     * ignored.
     */
    @Override
    public NetResult<T> parseNetworkResponse(Response response) throws Exception {
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(response.body().string()).getAsJsonObject();
        JsonObject status = jsonObject.get("status").getAsJsonObject();
        int resultCode = status.get("code").getAsInt();
        String message = status.get("msg").getAsString();
        NetResult<T> result;
        if (resultCode == 0) {
            JsonElement e = jsonObject.get("data");
            T t = new Gson().fromJson(e, NetResponse.this.getGenericClass());
            result = new NetResult<>(resultCode, message, t);
        } else {
            result = new NetResult<>(resultCode, message, null);
        }
        return result;
    }

    /**
     * Works only when the concrete class directly extends NetResponse with a type argument, as new
     * NetResponse<Object>(){...} does, giving Object; otherwise the cast fails.
     */
    private Type getGenericClass() {
        Type genType = this.getClass().getGenericSuperclass();
        Type[] type = ((ParameterizedType) genType).getActualTypeArguments();
        return type[0];
    }
}
