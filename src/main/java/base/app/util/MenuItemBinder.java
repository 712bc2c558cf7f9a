/*
 * Sets the icon image and title text of one already-inflated menu row, looking both child views up
 * by id on every call.
 */
package base.app.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.teacher.R;

/**
 * Fills a menu row (layout item_userhome_menu) with its icon and title.
 */
public class MenuItemBinder {

    public static void bind(View item, int iconRes, String title) {
        ((ImageView) item.findViewById(R.id.iv_menu_icon)).setImageResource(iconRes);
        ((TextView) item.findViewById(R.id.tv_menu_title)).setText(title);
    }
}
