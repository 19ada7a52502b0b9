/*
 * Server base address and endpoint paths. HttpService appends relative paths to SERVER, while the
 * device register and unregister entries are full URLs used as they are.
 */
package com.quamevik.enterprise.http;

/**
 * 接口URL管理
 */
public class HttpUrl {
    /**
     * This is not final, so reassigning it changes the base of every later prefixed request.
     */
    public static String SERVER = "https://server.example:8443/cloudPark";

    /**
     * 获取启动页广告
     */
    public final static String GET_AD_IMAGE = "/common/v1/sessions/start";

    public final static String GET_VERSION = "/v1/app/version";

    /**
     * 极光注册设备
     */
    public final static String REGISTER_DEVICES = "https://server.example:8443/cloudPark/message/v1/appAccountDevices/register";

    /**
     * 极光注销设备
     */
    public final static String UNREGISTER_DEVICES = "https://server.example:8443/cloudPark/message/v1/appAccountDevices/unregister";
}
