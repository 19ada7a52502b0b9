/*
 * Shared keys, request codes and permission lists. HttpService and PushService use the string keys
 * to read and write the token, case id and registration flag in the preferences store.
 */
package com.quamevik.enterprise.comm;

/**
 * 常量
 */
public class Constant {
    /**
     * HttpService.buildWithHeader reads this with a default of "" and sends it as the X-Token
     * header.
     */
    public final static String KEY_TOKEN = "token";
    /**
     * This is read as an int with a default of 0, and 0 means no X-CaseId header is sent.
     */
    public final static String KEY_CASEID = "caseId";
    public final static String KEY_USERID = "userId";
    public final static String KEY_REGISTER_SUCCESS = "registerSuccess"; //记录是否注册成功标志
    public final static String H5_VERSION_CODE = "h5VersionCode";
    public final static String VERSION_CODE = "versionCode";
    //钉钉app id
    public final static String DD_APP_ID = "YOUR_DINGTALK_APP_ID";
    //普通权限统一请求时的请求码
    public final static int QUEST_CODE_ALL = 4;
    //地点权限请求码
    public final static int QUEST_CODE_LOCTION = 1;
    //发送短信验证码请求码
    public final static int QUEST_CODE_SEND_SMS = 2;
    //拍照请求码
    public final static int QUEST_CODE_CAMERA = 3;
    //打电话请求码
    public final static int QUEST_CODE_CALL_PHONE = 5;
    //cordova 检查等权限
    public final static String[] permArray = new String[]{ "android.permission.ACCESS_COARSE_LOCATION", "android.permission.SEND_SMS","android.permission.CAMERA",
            "android.permission.CALL_PHONE"
    };
    //分享等权限
    public final static String[] sharePermArray = new String[]{"android.permission.ACCESS_FINE_LOCATION",
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
}
