/*
 * Feeds push payloads through PushManager.deliver while ClassGuideFragmentAty runs. It checks what
 * each payload stores in the DbUtils tables, posts on the EventBus and shows as notification 9.
 * setUp runs AsyncTasks inline, resets the chat manager, starts a BackendServer, logs in as t1,
 * launches the main screen and registers the Recorder. tearDown unregisters the Recorder, settles
 * pending requests and destroys the screen and the server. push idles the main looper only once,
 * so most handling must finish within that idle. The image pushes instead poll until a
 * notification appears.
 */
package com.ralvodor.igexin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.DbUtils;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassAndCommunityMessageBean;
import com.ralvodor.bean.PublicMessageBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.RefreshEvent;
import com.ralvodor.event.VoiceBroadcastEvent;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.http.HttpClient;
import com.ralvodor.notification.NotificationKeeper;
import com.ralvodor.sharelibrary.event.AttendanceEvent;
import com.ralvodor.sharelibrary.event.PublicMessageEvent;
import com.ralvodor.sharelibrary.events.KindergartenSelectedEvent;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ClassChatDetailActivity;
import com.ralvodor.teacher.activity.ClassResultListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import base.app.util.PreferenceUtils;

/** Pushes delivered by the push service stand-in to the running main screen. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private Context context;
    private BackendServer server;
    private ActivityController<ClassGuideFragmentAty> main;
    private NotificationManager manager;
    /**
     * Recorder appends the kindergarten id for a selection, the URL for a voice broadcast and the
     * event class for the other events. Tests therefore check it with contains, and it is never
     * cleared within a test.
     */
    public final List<Object> events = new ArrayList<>();

    public class Recorder {
        public void onEvent(KindergartenSelectedEvent e) { events.add(e.kindergartenid); }
        public void onEvent(AttendanceEvent e) { events.add(e.getClass()); }
        public void onEvent(PublicMessageEvent e) { events.add(e.getClass()); }
        public void onEvent(RefreshEvent e) { events.add(e.getClass()); }
        public void onEvent(VoiceBroadcastEvent e) { events.add(e.bean.url); }
    }

    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        // AsyncTasks then run on the calling thread, so work the push handler hands to them is
        // done by the time push's single idle returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        EMChatManager.reset();
        context = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        server = BackendServer.start("{}");
        PreferenceUtils.putString("http_base_url", server.baseUrl());
        PreferenceUtils.putBoolean("hasLogin", true);
        PreferenceUtils.putString("openid", "t1");
        // The main screen must be running before any push, since one test reads its chat badge.
        main = Robolectric.buildActivity(ClassGuideFragmentAty.class).setup();
        EventBus.register(recorder);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.unregister(recorder);
        settle();
        main.destroy();
        server.stop();
    }

    /** No reply due for 0.8 s (past the main screen's 600 ms refresh): none reaches a later test. */
    public static void settle() throws InterruptedException {
        // Needs 40 quiet passes 20 ms apart, about 0.8 s with nothing pending. It gives up after
        // 500 passes, about 10 s, even if requests remain.
        for (int quiet = 0, i = 0; quiet < 40 && i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = HttpClient.getInstance().getPendingCount() > 0 ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    private void push(String aps, String custom) {
        // customMsg is added only when custom is non-null, and the test fails unless deliver
        // reports true.
        assertTrue(PushManager.getInstance().deliver("{\"aps\":" + aps + (custom == null ? "" : ",\"customMsg\":" + custom) + "}"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only id 9 is looked up; null means no notification with that id is showing.
     */
    private Notification shown() { return shadowOf(manager).getNotification(9); }

    /**
     * The intent saved in the notification's content PendingIntent, that is, what tapping the
     * notification would start.
     */
    private Intent opens() { return shadowOf(shown().contentIntent).getSavedIntent(); }

    private String text(Notification n, int id) {
        // The notification uses RemoteViews, so the layout is inflated to read its TextViews.
        View view = n.contentView.apply(context, null);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void publicMessageIsStoredNotifiedAndCountedInTheChatBadge() throws Exception {
        // Data "1" with notify 1 and a public customMsg stores the body text for openid t1. The
        // notification shows the app name and the alert, and it opens ClassHome. The main screen's
        // chat badge then reads "1".
        push("{\"alert\":\"明天放假\",\"data\":\"1\",\"notify\":1}", "{\"type\":\"public\",\"data\":{\"type\":0,\"text\":\"明天放假一天\"}}");

        List<PublicMessageBean> rows = DbUtils.create(context).findAll(PublicMessageBean.class);
        assertEquals(1, rows.size());
        assertEquals("t1", rows.get(0).openId);
        assertEquals("明天放假一天", rows.get(0).text);
        assertEquals(context.getString(R.string.app_name), text(shown(), R.id.tv_title));
        assertEquals("明天放假", text(shown(), R.id.tv_content));
        assertEquals("ClassHome", opens().getStringExtra("Class"));
        assertEquals("1", ((TextView) main.get().findViewById(R.id.tv_badge_chat)).getText().toString());
    }

    @Test
    public void dispatchBuildsTheIntentByTypeAndACustomUrlReplacesIt() {
        // Data is split on "|". With "10|5|7", the second and third fields become checkinid and
        // timelineid for ClassChatDetailActivity. With "26|3|8", they become checkinid and
        // kindergartenid for ClassResultListActivity, with style -2.
        push("{\"alert\":\"新动态\",\"data\":\"10|5|7\",\"notify\":1}", null);
        CheckinClassBean info = (CheckinClassBean) opens().getSerializableExtra("classInfo");
        assertEquals(ClassChatDetailActivity.class.getName(), opens().getComponent().getClassName());
        assertEquals("5", info.checkinid);
        assertEquals("7", info.timelineid);

        push("{\"alert\":\"考勤结果\",\"data\":\"26|3|8\",\"notify\":1}", null);
        info = (CheckinClassBean) opens().getSerializableExtra("classInfo");
        assertEquals(ClassResultListActivity.class.getName(), opens().getComponent().getClassName());
        assertEquals("3", info.checkinid);
        assertEquals("8", info.kindergartenid);
        assertEquals(-2, opens().getIntExtra("style", 0));

        // The customMsg url replaces the intent built from the type: the content intent carries
        // that url as its data.
        push("{\"alert\":\"故事\",\"data\":\"10|5|7\",\"notify\":1}", "{\"type\":\"habit\",\"url\":\"exampleapp://storydetail?id=5\"}");
        assertEquals("exampleapp://storydetail?id=5", opens().getDataString());
    }

    @Test
    public void kindergartenPushRemovesItsDotAndSelectsIt() {
        // The dot for kindergarten 42 must go from NotificationKeeper and from the
        // SHARED_NOTICATION_DOT preference. Without notify, nothing is shown, but the selection of
        // "42" and an AttendanceEvent are still posted.
        NotificationKeeper.getInstance().addDot("42");
        push("{\"alert\":\"考勤\",\"data\":\"108|0|42\"}", null);

        assertFalse(NotificationKeeper.getInstance().hasDot("42"));
        assertFalse(PreferenceUtils.getString("SHARED_NOTICATION_DOT", "").contains("42"));
        assertTrue(events.contains("42"));
        assertTrue(events.contains(AttendanceEvent.class));
        assertNull(shown());
    }

    @Test
    public void kindergartenPushWithAnImageThatFailsToLoadShowsThePlainNotification() throws Exception {
        // The server has nothing at that path, so the image load fails off the main thread. The
        // loop polls up to 250 times at 20 ms, about 5 s, until the plain layout with the app name
        // and the alert appears.
        String json = "{\"aps\":{\"alert\":\"园所通知\",\"data\":\"108|0|42\",\"notify\":1},\"image\":\"" + server.baseUrl() + "/none.png\"}";
        PushManager.getInstance().deliver(json);
        for (int i = 0; i < 250 && shown() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(context.getString(R.string.app_name), text(shown(), R.id.tv_title));
        assertEquals("园所通知", text(shown(), R.id.tv_content));
    }

    @Test
    public void kindergartenPushWithALoadedImageShowsThePictureNotification() throws Exception {
        // An 8 by 8 PNG in a temp file loads, so the picture layout is used, and there tv_title
        // holds the alert instead of the app name.
        File png = File.createTempFile("push", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PushManager.getInstance().deliver("{\"aps\":{\"alert\":\"园所通知\",\"data\":\"108|0|42\",\"notify\":1},\"image\":\"" + png.getPath() + "\"}");
        for (int i = 0; i < 250 && shown() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("园所通知", text(shown(), R.id.tv_title));
    }

    @Test
    public void classMessagesAndNoticesAreStored() throws Exception {
        // The class message is stored with the alert as its content and the nested classid. The
        // two notify messages share noticeid n1 and leave one notice row holding the later alert,
        // so a repeat replaces the row rather than adding one.
        push("{\"alert\":\"张老师回复了你\",\"data\":\"1\"}", "{\"type\":\"class\",\"data\":{\"type\":2,\"postid\":\"p1\",\"data\":{\"classid\":\"c1\"}}}");
        push("{\"alert\":\"通知已有3人确认\",\"data\":\"1\"}", "{\"type\":\"notify\",\"data\":{\"type\":1,\"nt\":{\"noticeid\":\"n1\"}}}");
        push("{\"alert\":\"通知已有5人确认\",\"data\":\"1\"}", "{\"type\":\"notify\",\"data\":{\"type\":1,\"nt\":{\"noticeid\":\"n1\"}}}");

        DbUtils db = DbUtils.create(context);
        ClassAndCommunityMessageBean row = db.findAll(ClassAndCommunityMessageBean.class).get(0);
        assertEquals("张老师回复了你", row.content);
        assertEquals("c1", row.classid);
        List<PublicMessageBean> notices = db.findAll(PublicMessageBean.class);
        assertEquals(1, notices.size());
        assertEquals("通知已有5人确认", notices.get(0).text);
        assertTrue(events.contains(RefreshEvent.class));
        assertTrue(events.contains(PublicMessageEvent.class));
    }

    @Test
    public void loggedOutOrMalformedPushesShowNothing() throws Exception {
        // With data "abc", nothing is shown and nothing is stored. When logged out, the same
        // public message is stored but not shown, so storing and showing are decided separately.
        push("{\"alert\":\"x\",\"data\":\"abc\",\"notify\":1}", "{\"type\":\"public\",\"data\":{\"type\":0}}");
        assertNull(shown());
        assertTrue(DbUtils.create(context).findAll(PublicMessageBean.class).isEmpty());

        PreferenceUtils.putBoolean("hasLogin", false);
        push("{\"alert\":\"明天放假\",\"data\":\"1\",\"notify\":1}", "{\"type\":\"public\",\"data\":{\"type\":0}}");
        assertNull(shown());
        assertEquals(1, DbUtils.create(context).findAll(PublicMessageBean.class).size());
    }

    @Test
    public void theSwitchOfTheTypeAndThePayloadDecideTheNotification() {
        // Each pair names a switch preference and a data value it governs. Off suppresses the
        // notification, on shows it, and cancelAll clears it before the next pair.
        String[][] cases = {{"push_activity_enabled", "20"}, {"push_system_enabled", "40"}, {"push_default_enabled", "29"}};
        for (String[] c : cases) {
            PreferenceUtils.putBoolean(c[0], false);
            push("{\"alert\":\"a\",\"data\":\"" + c[1] + "\",\"notify\":1}", null);
            assertNull(c[0], shown());
            PreferenceUtils.putBoolean(c[0], true);
            push("{\"alert\":\"a\",\"data\":\"" + c[1] + "\",\"notify\":1}", null);
            assertTrue(c[0], shown() != null);
            manager.cancelAll();
        }
        // None of these shows a notification: notify 0, data "99", or a voice customMsg. The voice
        // url is still posted as a VoiceBroadcastEvent.
        push("{\"alert\":\"a\",\"data\":\"1\",\"notify\":0}", null);
        push("{\"alert\":\"a\",\"data\":\"99\",\"notify\":1}", null);
        push("{\"alert\":\"a\",\"data\":\"1\",\"notify\":1}", "{\"type\":\"voice\",\"url\":\"exampleapp://voicebroadcast?id=1\"}");
        assertNull(shown());
        assertTrue(events.contains("exampleapp://voicebroadcast?id=1"));
    }
}
