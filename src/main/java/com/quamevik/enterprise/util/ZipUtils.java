/*
 * Extracts a zip archive, given as a path or a stream, into a directory and creates folders as
 * entries need them. The path form opens its own stream and always closes it.
 */
package com.quamevik.enterprise.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压 zip
 */
public class ZipUtils {

    /**
     * 解压 zip 文件到目录
     */
    public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
        InputStream in = new FileInputStream(zipFileString);
        try {
            UnZipFolder(in, outPathString);
        } finally {
            in.close();
        }
    }

    /**
     * 解压 zip 流到目录，文件夹一并创建
     */
    public static void UnZipFolder(InputStream inputStream, String outPathString) throws Exception {
        ZipInputStream zis = new ZipInputStream(inputStream);
        byte[] buffer = new byte[8192];
        ZipEntry entry;
        // Each entry name is resolved under the output directory, and its data is copied in 8 KB
        // chunks.
        while ((entry = zis.getNextEntry()) != null) {
            File file = new File(outPathString, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            // Parent folders are created even when the archive has no directory entry for them.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                int len;
                while ((len = zis.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        }
        // Closing the ZipInputStream also closes the stream that was passed in.
        zis.close();
    }
}
