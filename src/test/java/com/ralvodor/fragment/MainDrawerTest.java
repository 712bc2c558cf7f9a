/*
 * Tests the main screen's class drawer, notification float and contacts button by launching
 * ClassGuideFragmentAty under Robolectric against a BackendServer seeded with JSON. Each test
 * calls open first: it starts the server, stores its base URL and a logged-in teacher "t1",
 * launches the activity with launchTab as the "Class" extra and waits for the requests to finish.
 * run pumps the main looper until HttpClient is quiet, then steps the drawer's slide. tap waits
 * out the click debounce before clicking. tearDown needs a controller and server from open, and it
 * resets HomeTabController's shared kindergarten state.
 */
package com.ralvodor.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import base.app.util.PreferenceUtils;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.event.CloseDrawerEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.fragment.tab1.HomeTabController;
import com.ralvodor.helper.ClassDataHelper;
import com.ralvodor.http.HttpClient;
import com.ralvodor.module.contact.contacts.ContactsActivity;
import com.ralvodor.module.contact.contacts.ContactsClassActivity;
import com.ralvodor.sharelibrary.bean.contacts.ContactsKindergartenBean;
import com.ralvodor.teacher.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainDrawerTest {

    /**
     * Two kindergartens: t1 manages the first and teaches only 小一班 in the second, and one class
     * message is for checkin 201. The drawer test expects the second group to list just that one
     * class.
     */
    private static final String TWO = "{teacherKindergartens:["
            + "{id:1,name:'阳光幼儿园',managers:['t1'],classes:[{name:'大一班',classid:'11',checkinid:'101'},{name:'大二班',checkinid:'102'}]},"
            + "{id:2,name:'星星幼儿园',classes:[{name:'小一班',classid:'21',checkinid:'201',teachers:['t1']},{name:'小二班',checkinid:'202'}]}],"
            + "classMessages:[{checkinid:'201'}]}";

    private BackendServer server;
    private ActivityController<ClassGuideFragmentAty> controller;
    private ClassGuideFragmentAty screen;
    /**
     * Stays null unless a test sets it before open, and then the extra is sent with a null value.
     */
    private String launchTab;

    @After
    public void tearDown() {
        // The activity was resumed by setup(), so it goes back through pause and stop before
        // destroy. contactsChooserOtherwise calls this in mid-test, so @After then tears down the
        // second activity and server.
        controller.pause().stop().destroy();
        server.stop();
        // Other tests start with no classes loaded.
        HomeTabController.getInstance().kindergartens = null;
        HomeTabController.getInstance().currentKindergarten = null;
    }

    private void open(String data) throws InterruptedException {
        server = BackendServer.start(data);
        PreferenceUtils.putString(HttpClient.KEY_BASE_URL, server.baseUrl());
        PreferenceUtils.putBoolean("hasLogin", true);
        PreferenceUtils.putString("openid", "t1");
        // setup() drives the activity through create, start and resume, so the first requests are
        // already queued when run is called.
        controller = Robolectric.buildActivity(ClassGuideFragmentAty.class,
                new Intent(RuntimeEnvironment.getApplication(), ClassGuideFragmentAty.class).putExtra("Class", launchTab)).setup();
        screen = controller.get();
        run(0);
    }

    /** Waits for the requests, then runs the looper and the drawer's slide for ms. */
    private void run(long ms) throws InterruptedException {
        // A pass counts as quiet only when no request is pending, and three quiet passes in a row
        // are needed (20 ms apart). A callback that sends a new request resets the count, so
        // chained loads also finish. The loop never ends while a request stays pending.
        for (int quiet = 0; quiet < 3; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = HttpClient.getInstance().getPendingCount() == 0 ? quiet + 1 : 0;
        }
        // Steps of 16 ms: for ms = 1000 that is 63 frames (t = 0 … 992). computeScroll is called
        // by hand before each frame so that the drawer's open or close slide moves on.
        for (long t = 0; t < ms; t += 16) {
            drawer().computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private void tap(int id) throws InterruptedException {
        Thread.sleep(520); // ClickUtil drops clicks within 500 ms of the last one
        view(id).performClick();
        run(0);
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private DrawerLayout drawer() {
        return (DrawerLayout) view(R.id.drawer_layout);
    }

    private Intent started(Class<?> activity) {
        // Takes the next started intent off the queue, so two calls check two starts in order.
        // With nothing started, intent is null and getComponent throws.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void floatShowsOpensItsUrlAndClosesIntoTheBubble() throws Exception {
        // Four of the five surveys lack t1 in ackBy, hence "4条未确认". The test expects the float to
        // show survey 9, the one with content and a url.
        open("{noackSurveys:[{id:3,title:'a'},{id:9,title:'春游调查',content:'周五前填写',url:'https://h5.example/s/9'},"
                + "{id:5,title:'b'},{id:6,title:'c'},{id:7,title:'d',ackBy:['t1']}]}");
        View floatView = view(R.id.notificationFloatView);
        assertEquals(View.VISIBLE, floatView.getVisibility());
        assertEquals("春游调查|周五前填写|4条未确认", text(R.id.tv_float_title) + "|" + text(R.id.tv_float_content) + "|" + text(R.id.tv_float_count));
        // The notify has no icon: the layout's icon stays.
        assertEquals(R.drawable.notification_float_icon, shadowOf(((ImageView) view(R.id.iv_float_icon)).getDrawable()).getCreatedFromResId());
        // A translationY of 0 means the float has slid fully into place.
        assertEquals(0f, floatView.getTranslationY(), 0.5f);
        floatView.performClick();
        assertEquals(View.GONE, floatView.getVisibility());
        assertEquals("https://h5.example/s/9", started(com.ralvodor.teacher.activity.webview.WebviewAct.class).getStringExtra("weburl"));

        // Shown again by hand so that the close button can be tested on its own.
        floatView.setVisibility(View.VISIBLE);
        view(R.id.tv_float_close).performClick();
        // Closing hides the float, and the bubble is up 2000 ms later. After 3000 ms more, the
        // bubble hides itself.
        run(2000);
        View bubble = view(R.id.notificationBubbleView);
        assertEquals(View.GONE, floatView.getVisibility());
        assertEquals(View.VISIBLE, bubble.getVisibility());
        run(3000);
        assertEquals(View.GONE, bubble.getVisibility());
    }

    @Test
    public void drawerListsKindergartensAndClasses() throws Exception {
        open(TWO);
        // With nothing stored, the first class of the first kindergarten becomes current.
        assertEquals("大一班", text(R.id.tv_title));
        assertEquals(View.VISIBLE, view(R.id.tv_class_menu).getVisibility());
        // The dot shows because classMessages holds checkin 201.
        assertEquals(View.VISIBLE, view(R.id.view_unread).getVisibility());
        ExpandableListView list = (ExpandableListView) view(R.id.slide_class_list);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));

        tap(R.id.tv_class_menu);
        run(1000);
        assertTrue(drawer().isDrawerOpen(Gravity.START));
        // Flat positions, with the first group expanded: 0 阳光幼儿园, 1 大一班, 2 大二班, 3 星星幼儿园, 4 小一班.
        list.performItemClick(null, 4, 0); // 星星幼儿园 / 小一班
        run(1000);
        assertEquals("小一班", text(R.id.tv_title));
        assertFalse(drawer().isDrawerVisible(Gravity.START));

        tap(R.id.tv_class_menu_icon);
        run(1000);
        // The message list starts with SHOW_UNREAD_CLASS_MESSAGE set to false (the assert's
        // default is true). The drawer is still open at once and has closed within the next 1500
        // ms.
        tap(R.id.slide_ly_msg_list);
        assertFalse(started(com.ralvodor.teacher.activity.ClassMessageListAct.class).getBooleanExtra("SHOW_UNREAD_CLASS_MESSAGE", true));
        assertTrue(drawer().isDrawerOpen(Gravity.START));
        run(1500);
        assertFalse(drawer().isDrawerVisible(Gravity.START));

        drawer().openDrawer(Gravity.START);
        run(1000);
        // A CloseDrawerEvent from anywhere closes an open drawer.
        EventBus.post(new CloseDrawerEvent());
        run(1000);
        assertFalse(drawer().isDrawerVisible(Gravity.START));
    }

    @Test
    public void storedClassStaysCurrentAndEveryClassIsShared() throws Exception {
        // The stored checkin c15 picks 大二班 as current instead of the first class.
        PreferenceUtils.putString("current_checkinid", "c15");
        open("{teacherKindergartens:[{id:7,name:'星星幼儿园',managers:['t1'],classes:[{name:'大一班',classid:'12',checkinid:'c12'},"
                + "{name:'大二班',classid:'15',checkinid:'c15'},{name:'大三班',classid:'18',checkinid:'c18'}]},"
                + "{id:8,name:'月亮幼儿园',managers:['t1'],classes:[{name:'小一班',classid:'21',checkinid:'c21'}]}]}");
        assertEquals("大二班", text(R.id.tv_title));
        StringBuilder ids = new StringBuilder();
        // The helper lists the classes of every kindergarten, in server order.
        for (CheckinClassBean c : ClassDataHelper.checkinClasses) {
            ids.append(c.classid).append(',');
        }
        assertEquals("12,15,18,21,", ids.toString());
    }

    @Test
    public void withNothingUnackedOrNoKindergartenNeitherFloatNorMenuShows() throws Exception {
        // The only survey is acked by t1, so the float stays hidden. With no kindergartens, the
        // title keeps its default, the menu hides and the drawer is locked shut.
        open("{noackSurveys:[{id:7,title:'d',ackBy:['t1']}]}");
        assertEquals(View.GONE, view(R.id.notificationFloatView).getVisibility());
        assertEquals(View.GONE, view(R.id.tv_class_menu).getVisibility());
        assertEquals("班级", text(R.id.tv_title));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer().getDrawerLockMode(Gravity.START));
    }

    @Test
    public void classMenuAndUnreadDotOnlyOnClassHomeWithFormTypeNot1() throws Exception {
        // With formType 1 the menu and dot stay hidden even though TWO has an unread message.
        PreferenceUtils.putInt("formType", 1);
        open(TWO); // with an unread class message
        assertEquals(View.GONE, view(R.id.tv_class_menu).getVisibility());
        assertEquals(View.GONE, view(R.id.view_unread).getVisibility());
        // Switching tabs checks the rule again: tab3 is not class home, so the menu is hidden
        // there, and back on tab1 with formType 0 the dot shows.
        PreferenceUtils.putInt("formType", 0);
        tap(R.id.rel_tab3);
        assertEquals(View.GONE, view(R.id.tv_class_menu).getVisibility());
        tap(R.id.rel_tab1);
        assertEquals(View.VISIBLE, view(R.id.view_unread).getVisibility());
    }

    @Test
    public void contactsOpenTheOnlyClassDirectly() throws Exception {
        launchTab = "ChatHome"; // as a chat notification opens the screen
        // t1 teaches in exactly one class with a checkin, so the contacts button skips the
        // chooser. It passes kindergarten 2, class 21 and checkin 201.
        open("{teacherKindergartens:[{id:2,name:'星星幼儿园',classes:[{name:'小一班',classid:'21',checkinid:'201',teachers:['t1']},"
                + "{name:'小二班',checkinid:'202'}]}]}");
        tap(R.id.iv_contact);
        Intent intent = started(ContactsActivity.class);
        assertEquals("2|21|201", intent.getStringExtra(ContactsActivity.EXTRA_KINDERGARTEN_ID) + "|"
                + intent.getStringExtra(ContactsActivity.EXTRA_CLASS_ID) + "|" + intent.getStringExtra(ContactsActivity.EXTRA_CHECKIN_ID));
    }

    @Test
    public void contactsChooserOtherwise() throws Exception {
        // TWO gives t1 classes in two kindergartens, so the chooser opens instead.
        open(TWO);
        tap(R.id.rel_tab3);
        tap(R.id.iv_contact);
        ArrayList<ContactsKindergartenBean> list = chooserList();
        assertEquals(2, list.size());
        // t1 manages the first kindergarten, so both its classes are offered. The second offers
        // 小一班 (201) first.
        assertEquals(2, list.get(0).classes.size());
        assertEquals("201", list.get(1).classes.get(0).checkinid);
        tearDown();

        // One class without a checkin goes to the chooser with ids "0".
        open("{teacherKindergartens:[{id:2,name:'星星幼儿园',classes:[{name:'小一班',teachers:['t1']}]}]}");
        tap(R.id.rel_tab3);
        tap(R.id.iv_contact);
        assertEquals("0", chooserList().get(0).classes.get(0).checkinid);
    }

    private ArrayList<ContactsKindergartenBean> chooserList() {
        // Reads the kindergarten list from the next started ContactsClassActivity intent, using
        // that intent up.
        return (ArrayList<ContactsKindergartenBean>) started(ContactsClassActivity.class).getSerializableExtra(ContactsClassActivity.EXTRA_KINDERGARTENS);
    }
}
