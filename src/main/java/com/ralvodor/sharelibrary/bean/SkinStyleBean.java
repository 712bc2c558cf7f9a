/*
 * Only a namespace for StyleBean: the outer class holds no fields and is not Serializable, while
 * StyleBean is.
 */
package com.ralvodor.sharelibrary.bean;

import java.io.Serializable;

public class SkinStyleBean {

    /**
     * The skin of a kindergarten (kid) or league (leagueId); openAppIcon 1 asks to switch the app
     * icon.
     */
    public static class StyleBean implements Serializable {
        public String kid;
        public int leagueId;
        public int openAppIcon;
        public String navColor;
        public String navTextColor;
        public String headerBgColor;
    }
}
