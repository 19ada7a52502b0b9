/*
 * Shared Robolectric test support. It starts an HTTPS MockWebServer with queued bodies, waits for
 * OkHttp calls while draining the main Looper, launches MainActivity and finishes its WebView page
 * load by hand, calls Cordova plugins from a background thread as the JS bridge does, and clicks
 * dialog items by their text. Subclasses call serve before any request and startMain before using
 * plugins; stopServer runs after each test.
 */
package com.quamevik.enterprise;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quamevik.enterprise.ui.activity.MainActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * 测试公共部分：https://server.example:8443 上的 MockWebServer，MainActivity 的网页壳和插件调用
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Stays null until serve runs, which lets stopServer skip tests that started no server.
     */
    protected MockWebServer server;

    /** 启动服务端，依次返回给出的响应体 */
    protected void serve(String... bodies) throws Exception {
        // Loads the server certificate and key from a PKCS12 file in the test resources so the
        // mock server can use TLS.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream("src/test/resources/server.p12"), "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);
        server = new MockWebServer();
        // false turns off tunnel proxying, so responses are served straight over TLS.
        server.useHttps(sslContext.getSocketFactory(), false);
        for (String body : bodies) {
            // Each body answers one request, in the order the requests arrive.
            server.enqueue(new MockResponse().setBody(body));
        }
        // Binds to loopback on a fixed port. A server left running would make the next start fail,
        // which is why stopServer shuts it down.
        server.start(InetAddress.getByName("127.0.0.1"), 8443);
    }

    /**
     * The data text is inserted raw, so callers pass JSON. For example, ok("[]") yields an
     * envelope with status code 0, message ok and data [].
     */
    protected static String ok(String data) {
        return "{\"status\":{\"code\":0,\"msg\":\"ok\"},\"data\":" + data + "}";
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.shutdown();
        }
    }

    /** 等待请求结束，再执行主线程上的回调 */
    protected static void awaitHttp() throws Exception {
        final Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True only when OkHttp has no call running or queued. Callbacks already posted to
                // the main thread still need the final idle in waitFor.
                return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0;
            }
        });
    }

    /** 在执行主线程消息的同时等待条件成立 */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("等待超时");
            }
            // Draining the paused main Looper lets posted callbacks run, and that is often what
            // makes the condition true.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more drain, so work posted just as the condition turned true also runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 启动 MainActivity，并替 Robolectric 的 WebView 完成页面加载 */
    protected static MainActivity startMain(ActivityController<MainActivity> controller) {
        MainActivity activity = controller.setup().get();
        WebView webView = webView(activity);
        String url = shadowOf(webView).getLastLoadedUrl();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Robolectric's WebView loads nothing, so the client's start and finish callbacks are
        // called by hand with the last loaded URL.
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
        return activity;
    }

    protected static MainActivity startMain() {
        return startMain(Robolectric.buildActivity(MainActivity.class));
    }

    protected static SystemWebView webView(MainActivity activity) {
        return activity.findViewById(100);
    }

    protected static CordovaPlugin plugin(MainActivity activity, String service) {
        return webView(activity).getCordovaWebView().getPluginManager().getPlugin(service);
    }

    /** 像 Cordova 的 JS 桥那样在后台线程调用插件，再执行主线程上的消息 */
    protected static boolean execOnBridge(final CordovaPlugin plugin, final String action, final JSONArray args,
                                          final CallbackContext callback) throws Exception {
        FutureTask<Boolean> exec = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return plugin.execute(action, args, callback);
            }
        });
        // exec.get blocks until execute returns, and rethrows any exception it threw wrapped in
        // ExecutionException.
        new Thread(exec, "JavaBridge").start();
        boolean handled = exec.get();
        // Runs whatever the plugin posted to the main thread before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /** 点击最近弹出的对话框中文字为 text 的项 */
    protected static void clickDialogText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Searches the whole decor view, so title and button texts match as well as items.
        View item = findText(dialog.getWindow().getDecorView(), text);
        if (item == null) {
            throw new AssertionError("没有找到: " + text);
        }
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findText(View view, String text) {
        // Depth-first search: the first exact text match in child order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** 记录插件返回结果的回调 */
    protected static class Result extends CallbackContext {
        public PluginResult last;

        public Result() {
            // sendPluginResult is overridden below, so the null web view is never used by it.
            super("test", null);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            // Only the latest result is kept; earlier results, including kept-alive ones, are
            // overwritten.
            last = pluginResult;
        }

        public String message() {
            if (last == null) {
                return null;
            }
            // String results come back as plain text; results of other types come from getMessage.
            return last.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? last.getStrMessage() : last.getMessage();
        }
    }
}
