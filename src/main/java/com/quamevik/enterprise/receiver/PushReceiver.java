/*
 * Routes push broadcasts. A custom message is re-sent as a local broadcast carrying its text and
 * extras, but only while MainActivity reports it is in front. Opening a notification starts
 * MainActivity with the push bundle copied into its extras.
 */
package com.quamevik.enterprise.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.quamevik.enterprise.ui.activity.MainActivity;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送消息接收：自定义消息转给前台的 MainActivity，点开通知时打开 MainActivity
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // A message that arrives while MainActivity is not in front is dropped here, not
            // queued.
            if (MainActivity.isForeground) {
                Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
                msgIntent.putExtra(MainActivity.KEY_MESSAGE, bundle.getString(JPushInterface.EXTRA_MESSAGE));
                msgIntent.putExtra(MainActivity.KEY_EXTRAS, bundle.getString(JPushInterface.EXTRA_EXTRA));
                LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.putExtras(bundle);
            // NEW_TASK is required because a receiver's Context is not an Activity.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
        }
    }
}
