package com.ralvodor.util;

import android.content.Context;

import com.ralvodor.teacher.TeacherApplication;

import java.io.File;

/**
 * 应用的文件目录。
 */
public class FileHelper {

    public interface Callback {
        void onFinish();
    }

    /** 应用自己的文件根目录（没有外部存储时用内部目录）。 */
    public static String getRootDir() {
        Context context = TeacherApplication.getInstance();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * 新安装（或升级）后第一次启动：建好根目录，删掉旧版本留下的临时文件，完成后回调。
     */
    public static void initFirstInstall(Context context, Callback callback) {
        File root = new File(getRootDir());
        File[] files = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().endsWith(".temp")) {
                    f.delete();
                }
            }
        }
        callback.onFinish();
    }
}
