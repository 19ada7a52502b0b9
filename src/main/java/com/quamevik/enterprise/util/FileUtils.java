/*
 * Deletes files from a path list or a whole directory tree and reports the outcome as a boolean.
 */
package com.quamevik.enterprise.util;

import java.io.File;
import java.util.List;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 删除一组文件，全部删除成功才返回 true
     */
    public static boolean deleteFile(List<String> filePaths) {
        boolean success = true;
        // Keeps going after a failure so every path is tried. An empty list returns true.
        for (String path : filePaths) {
            if (!new File(path).delete()) {
                success = false;
            }
        }
        return success;
    }

    /**
     * 删除文件，或文件夹及其中的内容
     */
    public static boolean deleteFile(File file) {
        // listFiles gives null for plain files, so only directories recurse. Child results are
        // ignored, and the final delete fails if anything is left inside.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
