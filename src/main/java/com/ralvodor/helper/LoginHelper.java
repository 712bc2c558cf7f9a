/*
 * Reads the login and certification flags from preferences; nothing here writes them.
 */
package com.ralvodor.helper;

import base.app.util.PreferenceUtils;

/**
 * The login state, kept in the preferences ("hasLogin", and "CERTIFIED_TEACHER" above 0 for a
 * certified teacher).
 */
public class LoginHelper {

    public static final int STATE_GUEST = 0;
    public static final int STATE_LOGIN = 1;

    public static int getLoginState() {
        // Without a stored flag the user counts as a guest.
        return PreferenceUtils.getBoolean("hasLogin", false) ? STATE_LOGIN : STATE_GUEST;
    }

    public static boolean isCertified() {
        // A missing value reads as 0, which means not certified.
        return PreferenceUtils.getInt("CERTIFIED_TEACHER", 0) > 0;
    }
}
