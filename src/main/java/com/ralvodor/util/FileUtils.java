package com.ralvodor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /** Copies src to dst; returns dst, or null when the copy fails. */
    public static String copy(String src, String dst) {
        try {
            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = new FileOutputStream(dst);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return dst;
        } catch (IOException e) {
            LogUtils.error("copy " + src, e);
            return null;
        }
    }

    /** A copy of the file in the temp folder, or null when it cannot be made. */
    public static File toTempFile(String path) {
        if (path == null) {
            return null;
        }
        try {
            File temp = File.createTempFile("tmp_", "_" + new File(path).getName());
            return copy(path, temp.getAbsolutePath()) == null ? null : temp;
        } catch (IOException e) {
            LogUtils.error("temp " + path, e);
            return null;
        }
    }
}
