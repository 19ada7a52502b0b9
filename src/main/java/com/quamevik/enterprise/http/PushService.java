/*
 * Registers and unregisters this device with the push server for an app account user and reports
 * the outcome to a Cordova callback. Both methods put the push registration id, the telephony
 * device id and the app version into the same parameter map. Registration goes through
 * HttpService.pushPost, and unregistration sends the map as a JSON PUT. Results always arrive
 * through success with 1 or 0, never through error, so the JavaScript side must check the value.
 */
package com.quamevik.enterprise.http;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.quamevik.enterprise.comm.Constant;
import com.quamevik.enterprise.util.AppInfoUtil;
import com.quamevik.enterprise.util.SharedPreferencesUtil;
import com.google.gson.Gson;

import java.util.HashMap;

import okhttp3.Call;

import org.apache.cordova.CallbackContext;

/**
 * 推送服务器的请求
 */
public class PushService {

    public static void registerDevices(String appAcountUserId, Context context, CallbackContext callbackContext) {
        String registerId = JPushInterface.getRegistrationID(context);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // deviceId为imei
        String registerDeviceId = tm.getDeviceId();
        String appVersion = AppInfoUtil.getAppVersion(context);
        HashMap<String, String> params = new HashMap<>();
        // Fixed identifiers sent with every request; unregistration sends the same values.
        params.put("appId", "10003");
        params.put("registerDeviceId", registerDeviceId);
        params.put("vendorRegisterId", registerId);
        params.put("appAccountUserId", appAcountUserId);
        params.put("vendorId", "113");
        params.put("appVersion", appVersion);
        HttpService.pushPost(HttpUrl.REGISTER_DEVICES, params, new NetResponse<Object>() {
            @Override
            public void onResponse(NetResult<Object> objectNetResult) {
                // Only a server code of 0 counts as registered and sets the stored flag. Any other
                // code, or a failed request, reports 0 and leaves the flag as it was.
                if (objectNetResult.getCode() == 0) {
                    // 注册成功
                    SharedPreferencesUtil.setBoolean(context, Constant.KEY_REGISTER_SUCCESS, true);
                    callbackContext.success(1);
                } else {
                    callbackContext.success(0);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                callbackContext.success(0);
            }
        });
    }

    /**
     * 注销用户
     */
    public static void unRegisterDevices(String appAcountUserId, Context context, CallbackContext callbackContext) {
        String registerId = JPushInterface.getRegistrationID(context);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // deviceId为imei
        String registerDeviceId = tm.getDeviceId();
        String appVersion = AppInfoUtil.getAppVersion(context);
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", "10003");
        params.put("registerDeviceId", registerDeviceId);
        params.put("vendorRegisterId", registerId);
        params.put("appAccountUserId", appAcountUserId);
        params.put("vendorId", "113");
        params.put("appVersion", appVersion);
        String content = new Gson().toJson(params);
        HttpService.pushPut(HttpUrl.UNREGISTER_DEVICES, content, new NetResponse<Object>() {
            @Override
            public void onResponse(NetResult<Object> objectNetResult) {
                // Any server reply, whatever its status code, is reported as 1; only a failed
                // request reports 0. The stored registration flag is not changed here.
                callbackContext.success(1);
            }

            @Override
            public void onError(Call call, Exception e) {
                callbackContext.success(0);
            }
        });
    }
}
