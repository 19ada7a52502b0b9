/*
 * Builds file locations inside the app's external pictures directory: a timestamped name for a new
 * camera photo, and a path in a compress subfolder.
 */
package com.quamevik.enterprise.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 图片路径
 */
public class PictureUtil {

    /**
     * 拍照保存的新图片文件
     */
    public static File getImageDirectoryPath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir gives null when external storage is unavailable, so callers must
        // handle a null file.
        if (dir == null) {
            return null;
        }
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * 压缩后的图片保存路径
     */
    public static String getAlbumPath(String name, Context context) {
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "compress");
        dir.mkdirs();
        return new File(dir, name).getAbsolutePath();
    }
}
