/*
 * Walks the app's launch chain and prints each page's simple name, ending with the URL that
 * MainActivity loads. It starts from the manifest's launcher intent. Each pass builds the named
 * activity from the intent the previous page started. GuideActivity is paged to its end and
 * entered, and MainActivity ends the walk.
 */
package com.quamevik.enterprise;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.quamevik.enterprise.ui.activity.GuideActivity;
import com.quamevik.enterprise.ui.activity.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * 启动示例（只由 README 的启动命令运行）：从清单的启动页起，依次打开应用打开的每个页面并打印其名字
 */
public class StartExample extends AppTestCase {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (true) {
            // The launch intent and every started intent must name an Activity subclass;
            // asSubclass throws otherwise.
            Class<? extends Activity> page = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println(page.getSimpleName());
            if (page == MainActivity.class) {
                MainActivity main = startMain(Robolectric.buildActivity(MainActivity.class, intent));
                System.out.println(shadowOf(webView(main)).getLastLoadedUrl());
                return;
            }
            Activity activity = Robolectric.buildActivity(page, intent).setup().get();
            if (activity instanceof GuideActivity) {
                // 翻到最后一页，点进入
                ViewPager pager = activity.findViewById(R.id.viewpager);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                activity.findViewById(R.id.tv_enter).performClick();
            }
            intent = null;
            // Polls up to ten times, each time sleeping 100 ms of real time for background work
            // and advancing the looper a second. If nothing starts, intent stays null and the next
            // pass throws a NullPointerException.
            for (int i = 0; i < 10 && intent == null; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }
}
