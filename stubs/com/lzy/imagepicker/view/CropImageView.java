/*
 * 替代品（stand-in）：图片选择库的裁剪框形状，这里不裁剪，只留 src/ 用到的取值。
 */
package com.lzy.imagepicker.view;

public class CropImageView {
    public enum Style {
        /**
         * The library's Style also has CIRCLE; this stub keeps only RECTANGLE.
         */
        RECTANGLE
    }
}
