/*
 * Drives the photo picker plugin through MainActivity: album selection with a one-picture limit,
 * camera capture including a failed compression, a refused storage permission, and file deletion.
 * The album and camera tests write real JPEGs, grant permissions on the shadow application and
 * feed activity results back by hand. They then wait until the plugin's callback turns OK and read
 * the compressed paths from it.
 */
package com.quamevik.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.lzy.imagepicker.ui.ImageGridActivity;
import com.quamevik.enterprise.ui.activity.MainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * PhotoPickerPlugin：选图、拍照、压缩和删除文件
 */
public class PhotoPickerPluginTest extends AppTestCase {
    private MainActivity main;
    private CordovaPlugin picker;
    /**
     * One callback object per test; every plugin call replaces its last result.
     */
    private Result result = new Result();

    @Before
    public void setUp() {
        // Each test gets a freshly started activity with its plugins loaded.
        main = startMain();
        picker = plugin(main, "PhotoPickerPlugin");
    }

    private static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        // Writes a black 1600x1200 picture as a real JPEG file so image decoding works on it.
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** 等全部压缩完成，返回压缩后的文件路径 */
    private JSONArray compressedPaths() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends only when the latest result is OK. Any other status keeps it
                // waiting until the ten-second timeout.
                return result.last.getStatus() == PluginResult.Status.OK.ordinal();
            }
        });
        // The OK message is a JSON array of paths, given as text.
        return new JSONArray(result.message());
    }

    @Test
    public void albumPicturesAreRenamedAndCompressed() throws Exception {
        // Two photos in different public folders, both of which the picker should list.
        jpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/park.jpg"));
        jpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "gate.jpg"));
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The argument 1 is the picture limit that the toast below reports.
        execOnBridge(picker, "getPictures", new JSONArray("[1]"), result);
        clickDialogText("从手机相册选择");
        // Keep-callback means the plugin will send its final result later.
        assertTrue(result.last.getKeepCallback());
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), started.intent.getComponent().getClassName());

        // The picker activity is built from the captured intent, because Robolectric does not
        // launch started activities.
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, started.intent).setup().get();
        GridView pictures = grid.findViewById(android.R.id.list);
        assertEquals(2, pictures.getAdapter().getCount());
        // Selecting the second item is refused, since the limit is one.
        pictures.performItemClick(null, 0, 0);
        pictures.performItemClick(null, 1, 1);
        assertEquals("最多选择1张图片", ShadowToast.getTextOfLatestToast());
        // Confirms the selection. The picker's result code and intent are then handed back to
        // MainActivity by hand.
        grid.findViewById(android.R.id.button1).performClick();
        shadowOf(main).receiveResult(started.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());

        JSONArray paths = compressedPaths();
        assertEquals(1, paths.length());
        File compressed = new File(paths.getString(0));
        assertTrue(compressed.isFile());
        // The compressed name keeps the original base name and adds six digits, for example
        // park_123456.jpg.
        assertTrue(compressed.getName().matches("(park|gate)_\\d{6}\\.jpg"));
    }

    /** 设备的媒体库：Android 为旧版应用扫描拍照输出文件，这里答回文件本身的地址 */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void cameraPictureIsCompressed() throws Exception {
        // Registers the provider under the media store authority so media calls reach it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // A fake camera activity is registered so the capture intent resolves.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // 压缩目录被一个文件占着：压缩失败，返回错误
        File compressDir = new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "compress");
        // This must succeed, which proves no compress folder existed yet.
        assertTrue(compressDir.createNewFile());
        execOnBridge(picker, "getPictures", new JSONArray("[1]"), result);
        clickDialogText("拍照");
        // The camera reply carries no data intent, so the plugin must rely on the output file it
        // asked for.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.last.getStatus() == PluginResult.Status.ERROR.ordinal();
            }
        });
        assertEquals("压缩图片失败", result.message());
        // Removing the blocking file lets the second run compress normally.
        assertTrue(compressDir.delete());

        // The same result object is reused, so only the new OK ends the wait that follows the
        // earlier ERROR.
        execOnBridge(picker, "getPictures", new JSONArray("[1]"), result);
        clickDialogText("拍照");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test acts as the camera and writes a picture to the requested output path.
        jpeg(new File(output.getPath()));
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);

        JSONArray paths = compressedPaths();
        // The compressed copy keeps the captured file's name.
        assertEquals(new File(output.getPath()).getName(), new File(paths.getString(0)).getName());
        assertTrue(new File(paths.getString(0)).isFile());
    }

    @Test
    public void refusedPermissionShowsToast() throws Exception {
        // No permissions are granted here, so tapping the camera item leads to a permission
        // request.
        execOnBridge(picker, "getPictures", new JSONArray("[1]"), result);
        clickDialogText("拍照");
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Storage is the first permission asked for.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The denial is fed back to the activity by hand.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请打开手机权限允许访问SD卡", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteFileRemovesFilesOrReportsFailure() throws Exception {
        File one = jpeg(new File(main.getCacheDir(), "one.jpg"));
        File two = jpeg(new File(main.getCacheDir(), "two.jpg"));
        JSONArray paths = new JSONArray().put(one.getPath()).put(two.getPath());
        // Called directly on the test thread. The path list goes in as a single JSON string
        // argument.
        picker.execute("deleteFile", new JSONArray().put(paths.toString()), result);
        assertEquals("删除文件成功", result.message());
        assertFalse(one.exists() || two.exists());

        // Deleting the same files again, now missing, must report failure.
        picker.execute("deleteFile", new JSONArray().put(paths.toString()), result);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.last.getStatus());
        assertEquals("删除文件失败", result.message());
    }
}
