/*
 * Keeps the app-icon state in two preference keys: which kindergarten's icon is in use, and
 * whether the user has confirmed the icon. checkAppIcon compares the stored id with the given one.
 * resetDefaultIcon writes both keys together, so the default icon is always recorded as confirmed.
 */
package com.ralvodor.skinchange;

import android.content.Context;
import android.text.TextUtils;

import base.app.util.PreferenceUtils;

/**
 * 应用图标：记下当前用的是哪个园所的图标（空为默认图标），以及用户是否已确认图标。
 */
public class SkinHelper {

    private static final String KEY_ICON_KID = "app_icon_kid";
    private static final String KEY_ICON_SWITCHED = "app_icon_switched";

    /** 1：已是该园所的图标；2：需要更换。 */
    public static int checkAppIcon(Context context, String kid) {
        return TextUtils.equals(PreferenceUtils.getString(KEY_ICON_KID, ""), kid) ? 1 : 2;
    }

    public static boolean isIconSwitched(Context context) {
        return PreferenceUtils.getBoolean(KEY_ICON_SWITCHED, false);
    }

    /** 换回默认图标，并记为已确认。 */
    public static void resetDefaultIcon(Context context) {
        PreferenceUtils.putString(KEY_ICON_KID, "");
        PreferenceUtils.putBoolean(KEY_ICON_SWITCHED, true);
    }
}
