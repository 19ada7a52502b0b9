/*
 * Checks that push broadcasts reach MainActivity's web page as a javascript msgParseTo call that
 * carries the extras JSON. The push helper broadcasts the push action with the package name as
 * category, a message and the extras. It then drains the main looper so the receivers have run
 * before any assert. A custom message while the page is open must end in flag 1. An opened
 * notification must start MainActivity with the extras, and the page then gets flag 0.
 */
package com.quamevik.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quamevik.enterprise.ui.activity.MainActivity;

import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * 推送消息送到网页
 */
public class PushTest extends AppTestCase {
    private static final String EXTRAS = "{\"id\":\"42\"}";
    private final Context app = RuntimeEnvironment.getApplication();

    private void push(String action) {
        app.sendBroadcast(new Intent(action).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "新消息").putExtra(JPushInterface.EXTRA_EXTRA, EXTRAS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void customMessageReachesPageInFront() {
        MainActivity main = startMain();
        // Sending MainActivity's own action directly must leave the page unchanged; only the push
        // broadcast below may load the javascript call.
        app.sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION).putExtra(MainActivity.KEY_EXTRAS, EXTRAS));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(webView(main)).getLastLoadedUrl().startsWith("javascript:"));
        push(JPushInterface.ACTION_MESSAGE_RECEIVED);
        assertEquals("javascript:msgParseTo(" + EXTRAS + ",1)", shadowOf(webView(main)).getLastLoadedUrl());
    }

    @Test
    public void openedNotificationStartsMainWithExtras() {
        MainActivity.isForeground = false;
        push(JPushInterface.ACTION_NOTIFICATION_OPENED);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = startMain(Robolectric.buildActivity(MainActivity.class, intent));
        // Advances the clock a second so that delayed main-thread work has run before the page is
        // checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("javascript:msgParseTo(" + EXTRAS + ",0)", shadowOf(webView(main)).getLastLoadedUrl());
    }
}
