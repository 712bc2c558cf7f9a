package com.ralvodor.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 图标字体：从下载的 zip 中取出第一个 .ttf 文件。
 */
public class FontUtils {

    public static boolean extractFont(Context context, String zipPath, String outputFile) {
        if (zipPath == null) {
            return false;
        }
        try {
            ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
            try {
                ZipEntry entry;
                while ((entry = in.getNextEntry()) != null) {
                    if (!entry.isDirectory() && entry.getName().toLowerCase().endsWith(".ttf")) {
                        copy(in, new File(outputFile));
                        return true;
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtils.error("extractFont", e);
        }
        return false;
    }

    private static void copy(InputStream in, File target) throws Exception {
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }
}
