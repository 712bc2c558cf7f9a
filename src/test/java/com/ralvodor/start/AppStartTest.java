/*
 * Boots the app's own Application and the main screen with no server set up, and checks the home
 * title, the five tab labels in order and that the first tab starts selected.
 */
package com.ralvodor.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TeacherApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsOnTheClassHomeTabWithItsTitleAndFiveTabs() {
        // Confirms Robolectric created the app's Application class, so its start-up code ran
        // before the screen was built.
        assertTrue(RuntimeEnvironment.getApplication() instanceof TeacherApplication);
        ClassGuideFragmentAty screen = Robolectric.buildActivity(ClassGuideFragmentAty.class).setup().get();
        assertEquals("班级", text(screen, R.id.tv_title));
        // The labels are joined with '|' so one assertion checks both their order and their text.
        assertEquals("班级|发现|消息|我|通知", text(screen, R.id.tv_tab1) + "|" + text(screen, R.id.tv_tab2) + "|"
                + text(screen, R.id.tv_tab3) + "|" + text(screen, R.id.tv_tab4) + "|" + text(screen, R.id.tv_tab5));
        assertTrue(screen.findViewById(R.id.tv_tab1).isSelected());
    }

    private static String text(ClassGuideFragmentAty screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
