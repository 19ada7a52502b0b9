/*
 * Downscales an image and saves it as JPEG on a background thread, then reports the file or the
 * error on the main thread. Callers chain load and setSaveFilePath before execute, because
 * compress reads both fields. The Context passed to from is not kept.
 */
package com.quamevik.enterprise.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：按比例缩小后以 JPEG 保存，结果回到主线程
 */
public class ImageCompressUtils {
    /**
     * Limit in pixels for the longest side after power-of-two subsampling.
     */
    private static final int MAX_SIZE = 1280;
    private static final int QUALITY = 80;

    private String path;
    private String saveFilePath;

    public static ImageCompressUtils from(Context context) {
        return new ImageCompressUtils();
    }

    public ImageCompressUtils load(String path) {
        this.path = path;
        return this;
    }

    public ImageCompressUtils setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
        return this;
    }

    public void execute(final OnCompressListener listener) {
        // Created from the main Looper, so callbacks reach the UI thread whichever thread called
        // execute.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = compress();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(file);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    private File compress() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills in the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longest side fits. For 1600x1200: 1600/1 is over 1280,
        // 1600/2 = 800 is not, so inSampleSize is 2 and the result is 800x600.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A null bitmap means the file is missing or cannot be decoded as an image.
        if (bitmap == null) {
            throw new IOException("无法读取图片: " + path);
        }
        File file = new File(saveFilePath);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return file;
    }

    public interface OnCompressListener {
        void onSuccess(File file);

        void onError(Throwable e);
    }
}
