/*
 * Inflates the five-tab bottom bar and keeps its tab containers, badges and the per-tab icon and
 * label views. The host screen wires the public tab layouts and badges itself and calls one of the
 * two selection methods to restyle the bar. Both methods resolve a normal and a selected color and
 * hand them to applySelection, which walks the icon and label arrays by the same index. The order
 * in which those arrays are filled therefore fixes which tab number means which tab.
 */
package com.ralvodor.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.teacher.R;

/**
 * 主页底部的 tab 栏：班级、通知、发现、消息、我，以及各自的角标。
 * tab 序号与 ClassGuideFragmentAty 一致：0 班级，1 发现，2 消息，3 我，4 通知。
 */
public class FragmentTabBarView extends LinearLayout {

    public View tabClassHomeLayout;
    public View tabDiscoveryLayout;
    public View tabChatLayout;
    public View tabMineLayout;
    public View tabNotificationLayout;

    public TextView classHomeBadge;
    public TextView chatBadge;
    public TextView notificationBadge;
    public View mineDot;

    private ImageView[] icons;
    private TextView[] labels;

    public FragmentTabBarView(Context context) {
        this(context, null);
    }

    public FragmentTabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        // Inflating with attachToRoot true makes every findViewById below search the inflated
        // layout; the layout must contain all these ids, or the casts and later calls fail.
        LayoutInflater.from(context).inflate(R.layout.main_tab_bar, this, true);
        tabClassHomeLayout = findViewById(R.id.rel_tab1);
        tabDiscoveryLayout = findViewById(R.id.rel_tab2);
        tabChatLayout = findViewById(R.id.rel_tab3);
        tabMineLayout = findViewById(R.id.rel_tab4);
        tabNotificationLayout = findViewById(R.id.rel_tab5);
        classHomeBadge = (TextView) findViewById(R.id.tv_badge_class);
        chatBadge = (TextView) findViewById(R.id.tv_badge_chat);
        notificationBadge = (TextView) findViewById(R.id.tv_badge_notification);
        mineDot = findViewById(R.id.view_mine_dot);
        // Index i in both arrays is rel_tab(i+1): 0 class, 1 discovery, 2 chat, 3 mine and 4
        // notification, matching the tab numbers callers pass.
        icons = new ImageView[]{(ImageView) findViewById(R.id.iv_tab1), (ImageView) findViewById(R.id.iv_tab2),
                (ImageView) findViewById(R.id.iv_tab3), (ImageView) findViewById(R.id.iv_tab4), (ImageView) findViewById(R.id.iv_tab5)};
        labels = new TextView[]{(TextView) findViewById(R.id.tv_tab1), (TextView) findViewById(R.id.tv_tab2),
                (TextView) findViewById(R.id.tv_tab3), (TextView) findViewById(R.id.tv_tab4), (TextView) findViewById(R.id.tv_tab5)};
    }

    /**
     * 默认样式：选中的 tab 高亮，boost 时选中图标放大。
     */
    public void setSelectedTab(int tab, boolean boost) {
        int normal = getResources().getColor(R.color.main_tab_normal);
        int selected = getResources().getColor(R.color.main_tab_selected);
        applySelection(tab, normal, selected, boost);
    }

    /**
     * 皮肤样式：选中的 tab 用皮肤的导航颜色。
     */
    public void setSelectedTabStyle(int tab, KindergartenStyleBean style) {
        int normal = getResources().getColor(R.color.main_tab_normal);
        // An empty navColor falls back to the default selected color. A non-empty one must be a
        // string Color.parseColor accepts, such as #FF8800, or it throws IllegalArgumentException.
        int selected = TextUtils.isEmpty(style.navColor) ? getResources().getColor(R.color.main_tab_selected) : Color.parseColor(style.navColor);
        applySelection(tab, normal, selected, false);
    }

    /**
     * Every tab is restyled on each call, so no earlier selection lingers; a tab number outside 0
     * to 4 leaves all five unselected.
     */
    private void applySelection(int tab, int normal, int selected, boolean boost) {
        for (int i = 0; i < labels.length; i++) {
            boolean on = i == tab;
            labels[i].setSelected(on);
            icons[i].setSelected(on);
            labels[i].setTextColor(on ? selected : normal);
            if (on) {
                // Only the selected icon is tinted; clearing the filter on the others restores
                // their own drawable colors.
                icons[i].setColorFilter(selected);
            } else {
                icons[i].clearColorFilter();
            }
            // The scale goes back to 1 on every other tab and whenever boost is false. For
            // example, setSelectedTab(2, true) enlarges only the chat icon to 1.1, and a later
            // setSelectedTabStyle shrinks it back.
            float scale = on && boost ? 1.1f : 1f;
            icons[i].setScaleX(scale);
            icons[i].setScaleY(scale);
        }
    }
}
