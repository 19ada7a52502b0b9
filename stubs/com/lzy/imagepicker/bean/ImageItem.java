/*
 * 替代品（stand-in）：图片选择库的图片项，见 ImagePicker。
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

/**
 * No equals override here, so items match by identity; the library's ImageItem compares path and
 * add time.
 */
public class ImageItem implements Serializable {
    public String name;
    public String path;
}
