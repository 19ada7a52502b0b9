/*
 * Drives the launch flow and the web shell under Robolectric against a mock server. launch builds
 * SplashActivity, waits for its ad request, advances two seconds and returns the intent the splash
 * started. Each test therefore only queues server answers and stored preferences, then checks
 * which page comes next: GuideActivity on first launch, AdActivity when an ad with an image is
 * served, and MainActivity otherwise. Further tests cover the guide pager and its enter button,
 * the ad countdown, skip and back, and the main page's back-key handling.
 */
package com.quamevik.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.quamevik.enterprise.ui.activity.AdActivity;
import com.quamevik.enterprise.ui.activity.GuideActivity;
import com.quamevik.enterprise.ui.activity.MainActivity;
import com.quamevik.enterprise.ui.activity.SplashActivity;
import com.quamevik.enterprise.util.SharedPreferencesUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * 启动、引导、广告和网页壳
 */
public class ScreensTest extends AppTestCase {
    private static final String AD = "{\"status\":1,\"activityImage\":{\"url\":\"https://server.example:8443/ad.png\"}}";
    private final Context app = RuntimeEnvironment.getApplication();

    /** 启动闪屏页，等广告请求和 2 秒后返回下一个页面 */
    private Intent launch() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        awaitHttp();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The splash finishes itself whichever page it opens, so no test leaves it on the stack.
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchUnzipsWebAndOpensGuide() throws Exception {
        serve(ok(AD));
        Intent next = launch();
        RecordedRequest request = server.takeRequest();
        assertEquals("/cloudPark/common/v1/sessions/start?type=4", request.getPath());
        // With nothing stored, the token header is sent empty and X-CaseId is left out entirely.
        // Compare sameVersionWithAdOpensAd, where a stored caseId of 7 appears as the header "7".
        assertEquals("", request.getHeader("X-Token"));
        assertEquals("android", request.getHeader("X-appOS"));
        assertEquals("1.0.0", request.getHeader("X-version"));
        assertEquals(null, request.getHeader("X-CaseId"));
        // No versionCode is stored yet, so the guide wins even though this ad answer would
        // otherwise open AdActivity. The bundled web part is unzipped into files/www and
        // versionCode is saved as 1.0.0.
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new File(app.getFilesDir(), "www/index.html").isFile());
        assertEquals("1.0.0", SharedPreferencesUtil.getString(app, "versionCode", ""));
    }

    @Test
    public void failedUnzipStillLeavesSplash() throws Exception {
        // files/www 被一个文件占着，解压失败
        assertTrue(new File(app.getFilesDir(), "www").createNewFile());
        // Even when unzipping fails, the splash still finishes and opens the guide.
        assertEquals(GuideActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void sameVersionWithAdOpensAd() throws Exception {
        // A stored versionCode equal to the app's 1.0.0 skips the guide. caseId is kept as an int
        // in the "config" preferences and is sent as a string header.
        SharedPreferencesUtil.setString(app, "versionCode", "1.0.0");
        app.getSharedPreferences("config", 0).edit().putInt("caseId", 7).apply();
        serve(ok(AD));
        Intent next = launch();
        assertEquals("7", server.takeRequest().getHeader("X-CaseId"));
        assertEquals(AdActivity.class.getName(), next.getComponent().getClassName());
        // The activityImage URL is passed on to AdActivity as the adImageUrl extra.
        assertEquals("https://server.example:8443/ad.png", next.getStringExtra("adImageUrl"));
    }

    @Test
    public void noAdOrServerDownOpensMain() throws Exception {
        SharedPreferencesUtil.setString(app, "versionCode", "1.0.0");
        // 服务端不可用
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        // 广告 status 为 0
        serve(ok(AD.replace("\"status\":1", "\"status\":0")),
                "{\"status\":{\"code\":1,\"msg\":\"fail\"},\"data\":" + AD + "}", ok("{\"status\":0}"));
        // The three answers queued above are used one per launch, in queue order, so each launch
        // sees exactly one failure case and must still fall back to MainActivity.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        // 状态码非 0 时没有数据
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        // 没有广告图片
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void guideDotsFollowPagesAndEnterOpensMain() {
        // The versionCode extra is the value the guide saves when enter is tapped; the last assert
        // checks it.
        Intent intent = new Intent(app, GuideActivity.class).putExtra("versionCode", "1.0.0");
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        LinearLayout dots = guide.findViewById(R.id.ll_hot);
        View enter = guide.findViewById(R.id.tv_enter);
        // Five pages give five dots. Only the dot at the current page index is selected, and the
        // enter button stays hidden until the last page, index 4.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        assertEquals(View.GONE, enter.getVisibility());
        pager.setCurrentItem(3);
        assertTrue(dots.getChildAt(3).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
        assertEquals(View.GONE, enter.getVisibility());
        pager.setCurrentItem(4);
        assertTrue(dots.getChildAt(4).isSelected());
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1.0.0", SharedPreferencesUtil.getString(app, "versionCode", ""));
    }

    /** 广告图片的地址不在 hosts 中：Glide 迟到的下载不会取走后面测试排好的响应 */
    private ActivityController<AdActivity> startAd() {
        Intent intent = new Intent(app, AdActivity.class).putExtra("adImageUrl", "https://ad.example/ad.png");
        return Robolectric.buildActivity(AdActivity.class, intent).setup();
    }

    @Test
    public void adCountsDownThenOpensMain() {
        AdActivity ad = startAd().get();
        ImageView image = ad.findViewById(R.id.iv_advertising);
        // Until the ad image arrives, the view shows the default_image placeholder.
        assertEquals(R.mipmap.default_image, shadowOf(image.getDrawable()).getCreatedFromResId());
        TextView second = ad.findViewById(R.id.tv_second);
        // The countdown starts at 3 and drops by one per second of looper time. MainActivity
        // starts only when the third second elapses, not when 1 is shown.
        assertEquals("3", second.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("2", second.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("1", second.getText().toString());
        assertEquals(null, shadowOf(ad).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adSkipOpensMainAtOnce() {
        AdActivity ad = startAd().get();
        ad.findViewById(R.id.layout_skip).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        // Skip starts MainActivity and finishes the ad page at once, without waiting for the
        // countdown.
        assertTrue(ad.isFinishing());
    }

    @Test
    public void adBackStopsCountdown() {
        ActivityController<AdActivity> controller = startAd();
        // Back, followed by the full pause, stop and destroy sequence, must cancel the pending
        // countdown, so nothing has started three seconds later.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void webShellLoadsUnzippedPageAndHandlesBack() {
        MainActivity main = startMain();
        // The page is files/www/index.html under the file scheme, the same place the splash unzips
        // to. h5VersionCode records the unzipped web version.
        String page = "file:///" + app.getFilesDir().getAbsolutePath() + "/www/index.html";
        assertEquals(page, shadowOf(webView(main)).getLastLoadedUrl());
        assertTrue(new File(app.getFilesDir(), "www/index.html").isFile());
        assertEquals("1.0.0", SharedPreferencesUtil.getString(app, "h5VersionCode", ""));
        // 其他页面返回上一页
        shadowOf(webView(main)).setCanGoBack(true);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView(main)).getGoBackInvocations());
        // 首页提示再按一次退出
        main.loadUrl(page + "#/home");
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(webView(main)).getGoBackInvocations());
        // 音量等其他按键不关闭页面
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(main.isFinishing());
    }
}
