/*
 * Picks the launcher icon for a skin. Every league skin gets the same drawable whatever its id.
 */
package com.ralvodor.skinchange;

import com.ralvodor.teacher.R;

/**
 * 皮肤对应的应用图标：联盟皮肤用联盟图标，其它为 null（用应用自己的图标）
 */
public class SkinIcons {

    public static Integer getAppIcon(boolean isLeague, int leagueId) {
        return isLeague ? R.drawable.skin_icon_league : null;
    }
}
