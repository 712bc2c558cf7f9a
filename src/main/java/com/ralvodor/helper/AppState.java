package com.ralvodor.helper;

import com.ralvodor.bean.VersionBean;

/**
 * App-wide state of the running process.
 */
public class AppState {

    /** The latest known update (url and latest version); empty when there is none. */
    public static VersionBean updateInfo = new VersionBean();
    /** Set when the class list must be refreshed on the next class list event. */
    public static boolean pendingRefresh = true;
}
