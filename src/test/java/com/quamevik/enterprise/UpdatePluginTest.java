/*
 * Tests the Update Cordova plugin: replacing the web part from a downloaded zip, downloading and
 * installing an app package, and checking for a newer version. setUp starts MainActivity and
 * grants permission to write external storage. One Result is kept for the whole test, so each
 * assert reads the latest callback. Downloads are served by the mock server and awaited with
 * awaitHttp. assertInstallerStarted then checks that a view intent for a package archive points at
 * a file holding the served body.
 */
package com.quamevik.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.quamevik.enterprise.plugins.Update;
import com.quamevik.enterprise.ui.activity.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Update：网页热更新、应用更新和版本检查
 */
public class UpdatePluginTest extends AppTestCase {
    /**
     * The installed 1.0.0 is below both lastVersion 1.1.0 and lastForceVersion 1.0.5; with this
     * answer the update dialog is expected to be forced.
     */
    private static final String NEW_VERSION = ok("{\"lastVersion\":\"1.1.0\",\"lastForceVersion\":\"1.0.5\","
            + "\"versionDesc\":\"修复问题\",\"downloadUrl\":\"https://server.example:8443/app/enterprise.apk\"}");
    private MainActivity main;
    private CordovaPlugin update;
    /**
     * Shared by every call in a test, so last and message() reflect only the most recent callback.
     */
    private Result result = new Result();

    @Before
    public void setUp() {
        main = startMain();
        update = plugin(main, "Update");
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void call(String action, String... args) throws Exception {
        assertTrue(execOnBridge(update, action, new JSONArray(args), result));
    }

    @Test
    public void downloadWebContentReplacesWebPart() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        // A directory entry plus one file checks both that folders are created and that file
        // bodies are written.
        out.putNextEntry(new ZipEntry("css/"));
        out.putNextEntry(new ZipEntry("index.html"));
        out.write("v2".getBytes(StandardCharsets.UTF_8));
        out.close();
        serve();
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip.toByteArray())));
        call("downloadWebContent", "https://server.example:8443/h5/web.zip");
        // A progress dialog shows as soon as the download starts.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        awaitHttp();
        assertEquals("/h5/web.zip", server.takeRequest().getPath());
        File www = new File(main.getFilesDir(), "www");
        assertEquals("v2", new String(Files.readAllBytes(new File(www, "index.html").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(www, "css").isDirectory());
        // After unzipping, web.zip is gone from the download directory, which lies under the cache
        // directory.
        assertFalse(new File(Update.getWebDirectoryPath(main), "web.zip").exists());
        assertTrue(Update.getWebDirectoryPath(main).startsWith(main.getCacheDir().getPath()));
        // The success callback arrives only after another second of looper time, and the dialog
        // closes with it.
        assertNull(result.last);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(PluginResult.Status.OK.ordinal(), result.last.getStatus());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void downloadWebContentErrorIsReported() throws Exception {
        serve();
        server.enqueue(new MockResponse().setResponseCode(404));
        call("downloadWebContent", "https://server.example:8443/h5/web.zip");
        awaitHttp();
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.last.getStatus());
        // A 404 is reported as an ERROR whose message contains the code, and the progress dialog
        // is still closed.
        assertTrue(result.message().contains("404"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private void assertInstallerStarted() throws Exception {
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file's content must equal the served body "apk", which shows it is the
        // downloaded file.
        assertEquals("apk", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void downloadAppContentStartsInstaller() throws Exception {
        serve("apk");
        // The text "null" and an empty URL both start nothing. The first recorded request is the
        // real URL's, so neither of them reached the server.
        call("downloadAppContent", "null");
        call("downloadAppContent", "");
        awaitHttp();
        assertNull(shadowOf(main).getNextStartedActivity());
        call("downloadAppContent", "https://server.example:8443/app/enterprise.apk");
        awaitHttp();
        assertEquals("/app/enterprise.apk", server.takeRequest().getPath());
        assertInstallerStarted();
    }

    @Test
    public void checkVersionShowsForcedUpdateDialog() throws Exception {
        // Two answers, in order: the version info, then the package body that the update button
        // downloads.
        serve(NEW_VERSION, "apk");
        call("checkVersion");
        awaitHttp();
        RecordedRequest request = server.takeRequest();
        assertEquals("/cloudPark/v1/app/version", request.getRequestUrl().encodedPath());
        assertEquals("0", request.getRequestUrl().queryParameter("type"));
        assertEquals("3", request.getRequestUrl().queryParameter("appType"));
        // "1" comes back together with a DialogFragment tagged update.
        assertEquals("1", result.message());
        DialogFragment fragment = (DialogFragment) main.getFragmentManager().findFragmentByTag("update");
        assertNotNull(fragment);
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        // A forced dialog cannot be cancelled and has its negative button hidden.
        assertFalse(fragment.isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitHttp();
        assertEquals("/app/enterprise.apk", server.takeRequest().getPath());
        assertInstallerStarted();
        // The forced dialog is still showing after the installer starts.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void checkVersionSameVersionOrServerDown() throws Exception {
        call("checkVersion");
        awaitHttp();
        // With nothing queued, the check fails and answers ERROR with "2".
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.last.getStatus());
        assertEquals("2", result.message());
        serve(ok("{\"lastVersion\":\"1.0.0\"}"), "{\"status\":{\"code\":1,\"msg\":\"fail\"}}");
        call("checkVersion");
        awaitHttp();
        // A version equal to the installed one answers "0".
        assertEquals("0", result.message());
        // 服务端返回非 0 状态码
        call("checkVersion");
        awaitHttp();
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.last.getStatus());
        // Idling first lets any posted fragment transaction run, so the null check also covers a
        // dialog added late.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getFragmentManager().findFragmentByTag("update"));
    }
}
