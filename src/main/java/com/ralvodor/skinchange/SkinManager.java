/*
 * Stores the current skin in preferences. updateSkin writes a style's three navigation colours
 * under a key for each skin id, saves the whole style, records the id and posts SkinChangedEvent.
 * The getters read those keys back through JsonUtils. setPlatform only keeps the given platform in
 * a static field.
 */
package com.ralvodor.skinchange;

import android.content.Context;

import base.app.util.PreferenceUtils;

import com.ralvodor.event.EventBus;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.bean.SkinStyleBean;
import com.ralvodor.sharelibrary.event.SkinChangedEvent;
import com.ralvodor.util.ColorUtil;
import com.ralvodor.util.JsonUtils;

/**
 * 皮肤：当前皮肤（联盟 id，否则园所 id，0 为默认）与各皮肤的导航颜色，保存在偏好设置里。
 */
public class SkinManager {

    private static final String KEY_SKIN = "skin_current_id";
    private static final String KEY_STYLE_BEAN = "skin_style_bean";
    /**
     * Suffixed with the skin id, so skin 12 is stored under skin_style_12. updateSkin(null) leaves
     * these entries in place, so switching back to a skin finds its colours again.
     */
    private static final String KEY_STYLE_PREFIX = "skin_style_";

    private static Platform platform;

    public static void setPlatform(Context context, Platform p) {
        platform = p;
    }

    public static int getCurrentSkin() {
        return PreferenceUtils.getInt(KEY_SKIN, 0);
    }

    /** 皮肤的颜色；没有保存过的皮肤为 null（用应用自己的颜色）。 */
    public static KindergartenStyleBean getKindergartenStyle(Context context, int skinId) {
        return JsonUtils.fromJson(PreferenceUtils.getString(KEY_STYLE_PREFIX + skinId, ""), KindergartenStyleBean.class);
    }

    public static KindergartenStyleBean getCurrentStyle(Context context) {
        return getKindergartenStyle(context, getCurrentSkin());
    }

    public static SkinStyleBean.StyleBean getStyleBean() {
        return JsonUtils.fromJson(PreferenceUtils.getString(KEY_STYLE_BEAN, ""), SkinStyleBean.StyleBean.class);
    }

    /**
     * 换成 style 的皮肤并保存它的颜色；null 换回默认皮肤。之后发出 SkinChangedEvent。
     */
    public static void updateSkin(SkinStyleBean.StyleBean style) {
        int skinId = 0;
        if (style != null) {
            // A league id above 0 wins over the kindergarten id: leagueId 7 gives skin 7 whatever
            // kid holds. A leagueId of 0 or below falls back to ColorUtil.parseIntOrDefault(kid,
            // 0).
            skinId = style.leagueId > 0 ? style.leagueId : ColorUtil.parseIntOrDefault(style.kid, 0);
            // Only the three colours go into the per-skin entry; the full style is saved
            // separately under skin_style_bean.
            KindergartenStyleBean bean = new KindergartenStyleBean();
            bean.navColor = style.navColor;
            bean.navTextColor = style.navTextColor;
            bean.headerBgColor = style.headerBgColor;
            PreferenceUtils.putString(KEY_STYLE_PREFIX + skinId, JsonUtils.toJson(bean));
        }
        PreferenceUtils.putString(KEY_STYLE_BEAN, style == null ? "" : JsonUtils.toJson(style));
        // The id is stored before the event is posted, so listeners that call getCurrentSkin or
        // getCurrentStyle already see the new skin.
        PreferenceUtils.putInt(KEY_SKIN, skinId);
        EventBus.post(new SkinChangedEvent(skinId));
    }
}
