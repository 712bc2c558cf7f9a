package com.ralvodor.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ralvodor.http.HttpClient;

import java.util.List;

public class AppUtils {

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? new Bundle() : info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    /** A manifest meta-data value as text, "" when absent. */
    public static String getMetaDataString(Context context, String key) {
        Object value = getMetaData(context).get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public static String getMetaValue(Context context, String key) {
        return getMetaDataString(context, key);
    }

    public static int getMetaDataInt(Context context, String key) {
        return getMetaData(context).getInt(key, 0);
    }

    /**
     * The url setting of that name (a string resource); a path is taken against http_base_url.
     */
    public static String getUrl(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        String url = id == 0 ? "" : context.getString(id);
        return url.startsWith("/") ? HttpClient.getInstance().getBaseUrl() + url : url;
    }

    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
