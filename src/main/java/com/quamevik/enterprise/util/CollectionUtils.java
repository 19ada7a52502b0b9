/*
 * Treats a null list and an empty list alike as holding nothing.
 */
package com.quamevik.enterprise.util;

import java.util.List;

/**
 * 集合工具
 */
public class CollectionUtils {

    /**
     * 集合为空或没有元素
     */
    public static boolean isNullList(List<?> list) {
        return list == null || list.isEmpty();
    }
}
