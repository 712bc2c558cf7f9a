/*
 * Drives the user home tab inside ClassGuideFragmentAty against a BackendServer seeded with member
 * JSON. The tests check how member info fills the header and menu rows, what the logged-out mode
 * hides, which screens the menu taps start, and how activity results, bus events, preferences and
 * skin updates redraw the tab. Every test calls open first. open resets static state, writes the
 * server URL and login preferences, starts the activity and settles until no request is pending.
 * tearDown then closes the activity and stops the server.
 */
package com.ralvodor.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import base.app.util.PreferenceUtils;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.avatarclip.ClipImgActivity;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.Image;
import com.ralvodor.event.CheckinEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.PhotoChangeEvent;
import com.ralvodor.event.RefreshEvent;
import com.ralvodor.fragment.tab1.HomeTabController;
import com.ralvodor.http.HttpClient;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.sharelibrary.bean.SkinStyleBean;
import com.ralvodor.sharelibrary.bean.contacts.ContactsClassBean;
import com.ralvodor.skinchange.SkinManager;
import com.ralvodor.teacher.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UserHomeTabTest {

    /**
     * Member reply used by most tests: lifenum 3 becomes the memory row badge, freecall 5 and
     * reward 120 fill the counters, the city is saved to preferences, and the rank's
     * kindergartenid 42 makes the ranking row visible and ends up in the ranking URL.
     */
    private static final String MEMBER = "{memberinfo:[{openid:'t1',userInfo:{name:'王老师',mobile:'139',lifenum:3,"
            + "city:'杭州'},reward:120,freecall:5,rank:{kindergartenid:42}}]}";
    private BackendServer server;
    private ActivityController<ClassGuideFragmentAty> controller;
    private ClassGuideFragmentAty screen;
    private UserHomeFragment tab;

    @After
    public void tearDown() {
        // Assumes open ran in the test, since controller and server are null until then.
        controller.pause().stop().destroy();
        server.stop();
    }

    private void open(String data, boolean login) throws InterruptedException {
        // needRefresh and the controller's current kindergarten are statics, so a value left by an
        // earlier test would otherwise change the member handling and the needRefresh assertions.
        UserHomeFragment.needRefresh = false;
        HomeTabController.getInstance().currentKindergarten = null;
        server = BackendServer.start(data);
        // Must be stored before the activity starts, so that the fragment's first member request
        // reaches this server.
        PreferenceUtils.putString(HttpClient.KEY_BASE_URL, server.baseUrl());
        // hasLogin chooses between the logged-in and logged-out layouts, and openid t1 and
        // accesstoken tok reappear in the ranking URL checked in menuOpensScreens.
        PreferenceUtils.putBoolean("hasLogin", login);
        PreferenceUtils.putInt("uid", 7);
        PreferenceUtils.putString("openid", "t1");
        PreferenceUtils.putString("accesstoken", "tok");
        // The "Class" extra "UserHome" is what gets the user home tab shown; setup runs the
        // lifecycle through resume before the first settle.
        controller = Robolectric.buildActivity(ClassGuideFragmentAty.class,
                new Intent(RuntimeEnvironment.getApplication(), ClassGuideFragmentAty.class).putExtra("Class", "UserHome")).setup();
        screen = controller.get();
        settle();
        // Keeps the last UserHomeFragment found so that tests can call onActivityResult and
        // onRefresh on it directly; tab stays null if none is attached.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserHomeFragment) {
                tab = (UserHomeFragment) f;
            }
        }
    }

    /**
     * Idles the main looper and counts the passes in a row that see no pending request. A reply
     * that queues a new request resets the count to 0. It ends after three quiet passes and has no
     * time limit.
     */
    private void settle() throws InterruptedException {
        for (int quiet = 0; quiet < 3; ) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = HttpClient.getInstance().getPendingCount() == 0 ? quiet + 1 : 0;
            Thread.sleep(20);
        }
    }

    /**
     * Searches inside one included row, because rows reuse ids such as tv_right and tv_circle_dot.
     */
    private View view(int row, int id) {
        return screen.findViewById(row).findViewById(id);
    }

    private int vis(int id) {
        return screen.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the intent of the next started activity, or null when the click started none.
     */
    private Intent tap(int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void memberInfoFromTheAppStart() throws Exception {
        open(MEMBER, true);
        assertEquals("王老师", text(R.id.tv_username));
        // The memory badge shows lifenum 3 as text. With no stored mobile, needRefresh ends true.
        // Compare zeroBadgeNoRankSameMobile, where a stored mobile equal to the reply's leaves it
        // false.
        assertEquals("3", ((TextView) view(R.id.rel_userhome_memory, R.id.tv_right)).getText().toString());
        assertEquals("5", text(R.id.tv_free_call_num));
        assertEquals("120", text(R.id.tv_beiliao_point_num));
        assertEquals(View.VISIBLE, vis(R.id.rel_userhome_ranking));
        assertEquals("杭州", PreferenceUtils.getString("city", ""));
        assertTrue(UserHomeFragment.needRefresh);

        // Two refreshes in a row leave one pending request, so a refresh already in flight is not
        // doubled. The settle lets it finish before tearDown.
        EventBus.post(new RefreshEvent());
        EventBus.post(new RefreshEvent());
        assertEquals(1, HttpClient.getInstance().getPendingCount());
        settle();
    }

    @Test
    public void zeroBadgeNoRankSameMobile() throws Exception {
        // The stored mobile equals the reply's "139", and the reply has lifenum 0 and no rank, so
        // the badge and the ranking row are hidden.
        PreferenceUtils.putString("mobile", "139");
        open("{memberinfo:[{openid:'t1',userInfo:{name:'李老师',mobile:'139',lifenum:0}}]}", true);
        assertEquals(View.GONE, view(R.id.rel_userhome_memory, R.id.tv_right).getVisibility());
        assertEquals(View.GONE, vis(R.id.rel_userhome_ranking));
        assertFalse(UserHomeFragment.needRefresh);
    }

    @Test
    public void loggedOutState() throws Exception {
        // The member data is still served, but a logged-out start shows the not-login text and
        // hides the memory row and the edit button. The avatar tap starts a screen with is_social
        // true, and a PhotoChangeEvent still stores the photo in preferences.
        open(MEMBER, false);
        assertEquals(screen.getString(R.string.userhome_notlogin), text(R.id.tv_username));
        assertEquals(View.GONE, vis(R.id.rel_userhome_memory));
        assertEquals(View.GONE, vis(R.id.title_edit));
        assertTrue(tap(R.id.img_avatar).getBooleanExtra("is_social", false));
        EventBus.post(new PhotoChangeEvent("https://img.example/p.png"));
        assertEquals("https://img.example/p.png", PreferenceUtils.getString("photo", ""));
    }

    @Test
    public void menuOpensScreens() throws Exception {
        open(MEMBER, true);
        Intent help = tap(R.id.rel_help_center);
        // The help URL is the current base URL plus the help path, and the WebViewParm map marks
        // the page as opened from the app with isApp "1".
        assertEquals(server.baseUrl() + "/h5/help/center", help.getStringExtra("weburl"));
        assertEquals("1", ((HashMap<?, ?>) help.getSerializableExtra("WebViewParm")).get("isApp"));
        // The expected ranking URL carries kindergartenid=42 at both ends, around the openid, the
        // token and clientid 1.
        assertEquals(server.baseUrl() + "/h5/kinder/rank?kindergartenid=42&openid=t1&accesstoken=tok&clientid=1&kindergartenid=42",
                tap(R.id.rel_userhome_ranking).getStringExtra("weburl"));
        // The edit button passes the parsed member reply as infoBean, so the edit screen starts
        // from the shown name.
        MemberInfoParseBean bean = tap(R.id.title_edit).getParcelableExtra("infoBean");
        assertEquals("王老师", bean.data.name);

        // CERTIFIED_TEACHER is read at tap time. With 0, a toast appears and no activity starts.
        // With 1, BeiliaoPointActivity starts without reopening the tab.
        PreferenceUtils.putInt("CERTIFIED_TEACHER", 0);
        assertNull(tap(R.id.rel_beiliao_point));
        assertEquals(screen.getString(R.string.beiliao_point_no_permission), ShadowToast.getTextOfLatestToast());
        PreferenceUtils.putInt("CERTIFIED_TEACHER", 1);
        assertTrue(tap(R.id.rel_beiliao_point).getComponent().getClassName().endsWith("BeiliaoPointActivity"));
    }

    @Test
    public void resultsAndEvents() throws Exception {
        open(MEMBER, true);
        MemberInfoParseBean edited = new MemberInfoParseBean();
        edited.data = new MemberInfoParseBean.Data();
        edited.data.name = "张老师";
        // Request code 9001 with result 1002 takes the edited bean and replaces the shown name.
        tab.onActivityResult(9001, 1002, new Intent().putExtra("infoBean", edited));
        assertEquals("张老师", text(R.id.tv_username));

        // Request 888 reads lifenum as a string extra; "0" hides the badge just as lifenum 0 in a
        // member reply does.
        tab.onActivityResult(888, 999, new Intent().putExtra("lifenum", "0"));
        assertEquals(View.GONE, view(R.id.rel_userhome_memory, R.id.tv_right).getVisibility());

        Image image = new Image();
        image.path = "/sdcard/DCIM/a.jpg";
        // Request code 2 with one picked image starts ClipImgActivity for that path, with outputX
        // and outputY both 400.
        tab.onActivityResult(2, 999, new Intent().putExtra("selectImages", new ArrayList<>(Collections.singletonList(image))));
        Intent clip = shadowOf(screen).getNextStartedActivity();
        assertEquals(ClipImgActivity.class.getName(), clip.getComponent().getClassName());
        assertEquals("400x400", clip.getIntExtra("outputX", 0) + "x" + clip.getIntExtra("outputY", 0));

        // The timeline opens with style 2, and the checkin's checkinid is "k9", the third
        // constructor argument of ContactsClassBean rather than "c1".
        EventBus.post(new CheckinEvent(new ContactsClassBean("大一班", "c1", "k9"), null));
        Intent timeline = shadowOf(screen).getNextStartedActivity();
        assertEquals(2, timeline.getIntExtra("Timeline_Style_Key", 0));
        assertEquals("k9", ((CheckinClassBean) timeline.getSerializableExtra("checkin")).checkinid);

        View dot = view(R.id.rel_userhome_setting, R.id.tv_circle_dot);
        // publish_count 2 with a stored publish_1 entry makes onRefresh show the settings row dot.
        // The check comes after settle lets the refresh requests finish.
        PreferenceUtils.putInt("publish_count", 2);
        PreferenceUtils.putString("publish_1", "{checkinid:'c1',content:'未发出'}");
        tab.onRefresh();
        settle();
        assertEquals(View.VISIBLE, dot.getVisibility());

        // The skin's kid "42" is the MEMBER kindergarten id. Its header color "#3366ff" parses to
        // the opaque int 0xff3366ff on the user info background.
        SkinStyleBean.StyleBean style = new SkinStyleBean.StyleBean();
        style.kid = "42";
        style.headerBgColor = "#3366ff";
        SkinManager.updateSkin(style);
        assertEquals(0xff3366ff, ((ColorDrawable) screen.findViewById(R.id.rel_user_info).getBackground()).getColor());
    }
}
