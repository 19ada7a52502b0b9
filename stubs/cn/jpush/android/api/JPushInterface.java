/*
 * 替代品（stand-in）：推送服务的 SDK 不在这里，也没有推送服务器。
 * 设备没有注册过，注册号为空；推送广播的 action 和 extra 名供 PushReceiver 使用。
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /**
     * Always empty here; the SDK returns the device's registration ID.
     */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
