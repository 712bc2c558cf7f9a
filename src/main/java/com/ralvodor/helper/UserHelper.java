/*
 * Returns the stored "uid" preference only while the login state is logged in, otherwise 0.
 */
package com.ralvodor.helper;

import base.app.util.PreferenceUtils;

/**
 * The logged-in user's id ("uid" preference), 0 when nobody is logged in.
 */
public class UserHelper {

    public static int getUserId() {
        return LoginHelper.getLoginState() == LoginHelper.STATE_LOGIN ? PreferenceUtils.getInt("uid", 0) : 0;
    }
}
