/*
 * 替代品（stand-in）：图片选择库的图片加载接口，见 ImagePicker。
 */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/**
 * The library interface also declares clearMemoryCache.
 */
public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
