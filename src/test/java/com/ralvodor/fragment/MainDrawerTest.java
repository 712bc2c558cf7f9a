package com.ralvodor.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import base.app.util.PreferenceUtils;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.event.CloseDrawerEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.fragment.tab1.HomeTabController;
import com.ralvodor.http.HttpClient;
import com.ralvodor.module.contact.contacts.ContactsActivity;
import com.ralvodor.module.contact.contacts.ContactsClassActivity;
import com.ralvodor.sharelibrary.bean.contacts.ContactsKindergartenBean;
import com.ralvodor.sharelibrary.bean.notification.NotificationFloatBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ClassMessageListAct;
import com.ralvodor.teacher.activity.webview.WebviewAct;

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

    private static final String TWO_KINDERGARTENS = "{teacherKindergartens:["
            + "{id:1,name:'阳光幼儿园',managers:['t1'],classes:[{name:'大一班',classid:'11',checkinid:'101',members:[{name:'李妈妈'}]},{name:'大二班',classid:'12',checkinid:'102'}]},"
            + "{id:2,name:'星星幼儿园',classes:[{name:'小一班',classid:'21',checkinid:'201',teachers:['t1']},{name:'小二班',classid:'22',checkinid:'202',teachers:['x']}]},"
            + "{id:3,name:'别人的幼儿园',classes:[{name:'中一班',classid:'31',checkinid:'301'}]}],"
            + "classMessages:[{checkinid:'201'},{checkinid:'301'}]}";

    private BackendServer server;
    private ActivityController<ClassGuideFragmentAty> controller;
    private ClassGuideFragmentAty screen;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        HomeTabController.getInstance().kindergartens = null;
    }

    /** Opens the screen on the class home tab, which loads the classes, then on tab. */
    private void open(String data, String tab) {
        if (controller != null) {
            controller.pause().stop().destroy();
            server.stop();
        }
        server = BackendServer.start(data);
        PreferenceUtils.putString(HttpClient.KEY_BASE_URL, server.baseUrl());
        PreferenceUtils.putBoolean("hasLogin", true);
        PreferenceUtils.putString("openid", "t1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassGuideFragmentAty.class);
        controller = Robolectric.buildActivity(ClassGuideFragmentAty.class, intent).setup();
        screen = controller.get();
        settle(0);
        if ("ChatHome".equals(tab)) {
            tap(screen.tabBarView.tabChatLayout);
        }
    }

    /** Waits for the pending requests, then runs the main looper on for ms. */
    private void settle(long ms) {
        for (int quiet = 0; quiet < 3; ) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = HttpClient.getInstance().getPendingCount() == 0 ? quiet + 1 : 0;
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the drawer's slide frame by frame (the drawer settles while it is drawn). */
    private void slide(long ms) {
        for (long t = 0; t < ms; t += 16) {
            drawer().computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private void tap(View view) {
        // ClickUtil drops clicks within 500 ms of the last one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(520));
        view.performClick();
        settle(0);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private String title() {
        return ((TextView) view(R.id.tv_title)).getText().toString();
    }

    private Intent nextStarted() {
        return shadowOf(screen).getNextStartedActivity();
    }

    private DrawerLayout drawer() {
        return (DrawerLayout) view(R.id.drawer_layout);
    }

    @Test
    public void notificationFloatShowsOpensItsUrlAndClosesIntoTheBubble() {
        open("{noackSurveys:[{id:3,title:'旧调查'},{id:9,title:'春游调查',content:'请在周五前填写',url:'https://h5.example/survey/9'},"
                + "{id:5,title:'午餐调查'},{id:6,title:'家长会调查'},{id:7,title:'已填',ackBy:['t1']}]}", "ClassHome");
        View floatView = view(R.id.notificationFloatView);
        assertEquals(View.VISIBLE, floatView.getVisibility());
        assertEquals("春游调查", ((TextView) view(R.id.tv_float_title)).getText().toString());
        assertEquals("请在周五前填写", ((TextView) view(R.id.tv_float_content)).getText().toString());
        assertEquals("4条未确认", ((TextView) view(R.id.tv_float_count)).getText().toString());
        // The spring has slid it from below into its place.
        assertEquals(0f, floatView.getTranslationY(), 0.5f);

        floatView.performClick();
        assertEquals(View.GONE, floatView.getVisibility());
        Intent web = nextStarted();
        assertEquals(WebviewAct.class.getName(), web.getComponent().getClassName());
        assertEquals("https://h5.example/survey/9", web.getStringExtra("weburl"));

        // The close control slides the float away and grows the bubble, which shrinks after 3 s.
        floatView.setVisibility(View.VISIBLE);
        view(R.id.tv_float_close).performClick();
        View bubble = view(R.id.notificationBubbleView);
        settle(2000);
        assertEquals(View.GONE, floatView.getVisibility());
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals(1f, bubble.getScaleX(), 0.01f);
        settle(3000);
        assertEquals(View.GONE, bubble.getVisibility());
    }

    @Test
    public void floatValidity() {
        open("{noackSurveys:[{id:7,title:'已填',ackBy:['t1']}]}", "ClassHome");
        assertEquals(View.GONE, view(R.id.notificationFloatView).getVisibility());
        NotificationFloatBean bean = new NotificationFloatBean();
        bean.noAckNum = 2;
        bean.id = 4;
        assertFalse(bean.valid());
        bean.title = "调查";
        assertTrue(bean.valid());
        bean.id = 0;
        assertFalse(bean.valid());
        bean.id = 4;
        bean.noAckNum = 0;
        assertFalse(bean.valid());
    }

    @Test
    public void drawerListsTheTeachersKindergartensAndClasses() {
        open(TWO_KINDERGARTENS, "ClassHome");
        assertEquals("大一班", title());
        assertEquals(View.VISIBLE, view(R.id.tv_class_menu).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.view_unread).getVisibility());
        ExpandableListView list = (ExpandableListView) view(R.id.slide_class_list);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
        assertTrue(list.isGroupExpanded(1));

        tap(view(R.id.tv_class_menu));
        slide(1000);
        assertTrue(drawer().isDrawerOpen(Gravity.START));
        // Picking a class sets the title and closes the drawer.
        list.performItemClick(null, 4, 0);
        settle(0);
        slide(1000);
        assertEquals("小一班", title());
        assertEquals("2", HomeTabController.getInstance().getKindergartenId());
        assertFalse(drawer().isDrawerVisible(Gravity.START));

        // The class message entry opens the list and closes the drawer 600 ms later.
        tap(view(R.id.tv_class_menu_icon));
        slide(1000);
        tap(view(R.id.slide_ly_msg_list));
        Intent messages = nextStarted();
        assertEquals(ClassMessageListAct.class.getName(), messages.getComponent().getClassName());
        assertFalse(messages.getBooleanExtra("SHOW_UNREAD_CLASS_MESSAGE", true));
        assertTrue(drawer().isDrawerOpen(Gravity.START));
        slide(1500);
        assertFalse(drawer().isDrawerVisible(Gravity.START));

        drawer().openDrawer(Gravity.START);
        slide(1000);
        EventBus.post(new CloseDrawerEvent());
        slide(1000);
        assertFalse(drawer().isDrawerVisible(Gravity.START));
    }

    @Test
    public void classMenuShowsOnlyOnClassHomeWithKindergartensAndFormTypeNot1() {
        open("{teacherKindergartens:[{id:3,name:'别人的幼儿园',classes:[{name:'中一班',checkinid:'301'}]}]}", "ClassHome");
        assertEquals(View.GONE, view(R.id.tv_class_menu).getVisibility());
        assertEquals(View.GONE, view(R.id.view_unread).getVisibility());
        assertEquals("班级", title());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer().getDrawerLockMode(Gravity.START));

        open(TWO_KINDERGARTENS, "ChatHome");
        assertEquals(View.GONE, view(R.id.tv_class_menu).getVisibility());
        tap(screen.tabBarView.tabClassHomeLayout);
        assertEquals(View.VISIBLE, view(R.id.tv_class_menu).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer().getDrawerLockMode(Gravity.START));
        PreferenceUtils.putInt("formType", 1);
        tap(screen.tabBarView.tabChatLayout);
        tap(screen.tabBarView.tabClassHomeLayout);
        PreferenceUtils.putInt("formType", 0);
        assertEquals(View.GONE, view(R.id.tv_class_menu).getVisibility());
    }

    @Test
    public void contactsOpenTheOnlyClassDirectly() {
        open("{teacherKindergartens:[{id:2,name:'星星幼儿园',classes:[{name:'小一班',classid:'21',checkinid:'201',teachers:['t1'],"
                + "members:[{name:'王爸爸'},{name:'李妈妈'}]},{name:'小二班',classid:'22',checkinid:'202'}]}]}", "ChatHome");
        tap(view(R.id.iv_contact));
        Intent intent = nextStarted();
        assertEquals(ContactsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra(ContactsActivity.EXTRA_KINDERGARTEN_ID));
        assertEquals("21", intent.getStringExtra(ContactsActivity.EXTRA_CLASS_ID));
        assertEquals("201", intent.getStringExtra(ContactsActivity.EXTRA_CHECKIN_ID));
        // The class's contacts come from the cache loaded at the start.
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
        ListView list = (ListView) ((ViewGroup) contacts.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("王爸爸", list.getAdapter().getItem(0));
    }

    @Test
    public void contactsChooserListsEveryKindergartenOtherwise() {
        open(TWO_KINDERGARTENS, "ChatHome");
        tap(view(R.id.iv_contact));
        Intent intent = nextStarted();
        assertEquals(ContactsClassActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<ContactsKindergartenBean> list = (ArrayList<ContactsKindergartenBean>) intent.getSerializableExtra(ContactsClassActivity.EXTRA_KINDERGARTENS);
        assertEquals(2, list.size());
        assertEquals("阳光幼儿园", list.get(0).name);
        assertEquals(2, list.get(0).classes.size());
        assertEquals("1", list.get(0).id);
        assertEquals("小一班", list.get(1).classes.get(0).name);
        assertEquals("201", list.get(1).classes.get(0).checkinid);

        // One class without a checkin goes to the chooser, listed with ids "0".
        open("{teacherKindergartens:[{id:2,name:'星星幼儿园',classes:[{name:'小一班',teachers:['t1']}]}]}", "ChatHome");
        tap(view(R.id.iv_contact));
        intent = nextStarted();
        assertEquals(ContactsClassActivity.class.getName(), intent.getComponent().getClassName());
        list = (ArrayList<ContactsKindergartenBean>) intent.getSerializableExtra(ContactsClassActivity.EXTRA_KINDERGARTENS);
        assertEquals("0", list.get(0).classes.get(0).classid);
        assertEquals("0", list.get(0).classes.get(0).checkinid);
    }
}
