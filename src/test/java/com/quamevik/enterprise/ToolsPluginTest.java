/*
 * Exercises the actions of the SHMToolsPlugin Cordova plugin on a started MainActivity. call packs
 * its arguments into a JSONArray, runs the action on the bridge and asserts that it was accepted.
 * It returns the Result that gathers the plugin's callbacks, so tests check message() or the
 * status of the last callback. Network actions go to the mock server and are awaited with
 * awaitHttp before the recorded request and the answer are checked.
 */
package com.quamevik.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.quamevik.enterprise.ui.activity.MainActivity;

import okhttp3.mockwebserver.RecordedRequest;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * SHMToolsPlugin 的各个 action
 */
public class ToolsPluginTest extends AppTestCase {
    private MainActivity main;
    private CordovaPlugin tools;

    /**
     * Runs before every test, so each test gets a new MainActivity and a new plugin instance.
     */
    @Before
    public void setUp() {
        main = startMain();
        tools = plugin(main, "SHMToolsPlugin");
    }

    private Result call(String action, Object... args) throws Exception {
        Result result = new Result();
        // A false return means the plugin did not accept the action name, so a misspelt action
        // fails here rather than later.
        assertTrue(execOnBridge(tools, action, new JSONArray(args), result));
        return result;
    }

    @Test
    public void copyToPasteboardCopiesTrimmedText() throws Exception {
        Result result = call("copyToPasteboard", "  车位 A-12 ");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Leading and trailing spaces are dropped; the inner space is kept.
        assertEquals("车位 A-12", clipboard.getText().toString());
        assertEquals(PluginResult.Status.OK.ordinal(), result.last.getStatus());
    }

    @Test
    public void skipToMapOpensInstalledMapOrAsksToInstall() throws Exception {
        // Only the Baidu map package is installed, so only that choice can launch navigation.
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        shadowOf(main.getPackageManager()).installPackage(baidu);
        call("skipToMap", 39.9, 116.4);
        clickDialogText("请选择地图");
        clickDialogText("用百度地图导航");
        // Baidu is opened with a geo URI built from the latitude and longitude in the order given,
        // with an empty query.
        assertEquals("geo:39.9,116.4?q=", shadowOf(main).getNextStartedActivity().getData().toString());
        call("skipToMap", 39.9, 116.4);
        clickDialogText("用高德地图导航");
        // Choosing the map that is not installed shows a toast and starts nothing.
        assertEquals("请安装高德地图", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void registerDevicesAsksPermissionThenPosts() throws Exception {
        serve(ok("null"));
        Result result = call("registerDevices", "u1");
        // The first call only asks for READ_PHONE_STATE. The device id is faked and the permission
        // granted before the result is delivered, so the request sent afterwards carries that id.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        awaitHttp();
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/cloudPark/message/v1/appAccountDevices/register", request.getPath());
        assertEquals("android", request.getHeader("X-appOS"));
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("10003", body.getString("appId"));
        assertEquals("860000000000001", body.getString("registerDeviceId"));
        assertEquals("", body.getString("vendorRegisterId"));
        assertEquals("u1", body.getString("appAccountUserId"));
        assertEquals("113", body.getString("vendorId"));
        assertEquals("1.0.0", body.getString("appVersion"));
        // A successful register answers "1" and records registerSuccess in the config preferences.
        assertEquals("1", result.message());
        assertTrue(main.getSharedPreferences("config", 0).getBoolean("registerSuccess", false));
    }

    @Test
    public void unRegisterDevicesPuts() throws Exception {
        // The permission is granted beforehand, so the request goes out without a permission round
        // trip.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        serve(ok("null"));
        Result result = call("unRegisterDevices", "u1");
        awaitHttp();
        RecordedRequest request = server.takeRequest();
        assertEquals("PUT", request.getMethod());
        assertEquals("/cloudPark/message/v1/appAccountDevices/unregister", request.getPath());
        assertEquals("u1", new JSONObject(request.getBody().readUtf8()).getString("appAccountUserId"));
        assertEquals("1", result.message());
    }

    @Test
    public void registerWithoutUserPermissionOrServerAnswersZero() throws Exception {
        // Every failure answers "0": an empty user id, a denied permission, no server, and a
        // non-zero status code. Nothing is queued yet for the no-server case, so both register and
        // unregister fail there.
        assertEquals("0", call("registerDevices", "").message());
        Result denied = call("registerDevices", "u1");
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("0", denied.message());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Result register = call("registerDevices", "u1");
        Result unregister = call("unRegisterDevices", "u1");
        awaitHttp();
        assertEquals("0", register.message());
        assertEquals("0", unregister.message());
        // The body is sent as is, not through ok, so that it carries a status code of 1.
        serve("{\"status\":{\"code\":1,\"msg\":\"fail\"}}");
        Result refused = call("registerDevices", "u1");
        awaitHttp();
        assertEquals("0", refused.message());
    }

    @Test
    public void getAppVersionAndCloseFinance() throws Exception {
        assertEquals("1.0.0", call("getAppVersion").message());
        // closeFinance only has to answer with an OK status.
        assertEquals(PluginResult.Status.OK.ordinal(), call("closeFinance").last.getStatus());
    }
}
