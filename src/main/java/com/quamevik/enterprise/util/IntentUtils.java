/*
 * Starts an activity from another one, optionally attaching a bundle of extras. The two-argument
 * form passes none.
 */
package com.quamevik.enterprise.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 页面跳转
 */
public class IntentUtils {

    public static void showActivity(Activity activity, Class<?> cls) {
        showActivity(activity, cls, null);
    }

    public static void showActivity(Activity activity, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(activity, cls);
        // A null bundle just adds no extras.
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }
}
