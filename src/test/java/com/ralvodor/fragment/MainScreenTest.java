/*
 * Tests the main screen shell of ClassGuideFragmentAty under Robolectric against a BackendServer
 * whose JSON state both feeds replies and records calls (restartCalls, pushSet, platformUpdates,
 * reward log). It covers tab choice, back and exit, the notify badge, the mine dot, the restart
 * call with its update dialog, domains, icon font and reward, the update push, skins and finish
 * events. setUp clears AppConfig's static version and domains. open seeds the server, optionally
 * logs in t1, launches with an optional tab and settles. settle pumps the looper until HttpClient
 * is quiet, and await repeats settle until a condition holds or fails the test.
 */
package com.ralvodor.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import base.app.util.PreferenceUtils;

import com.google.gson.JsonPrimitive;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.PushMessageBean;
import com.ralvodor.bean.VersionBean;
import com.ralvodor.event.ClientRestartEvent;
import com.ralvodor.event.CloseActivityEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.FinishActivityEvent;
import com.ralvodor.event.PushEvent;
import com.ralvodor.event.UnreadTextEvent;
import com.ralvodor.helper.AppConfig;
import com.ralvodor.http.HttpClient;
import com.ralvodor.publish.PublishService;
import com.ralvodor.sharelibrary.bean.SkinStyleBean;
import com.ralvodor.sharelibrary.event.AttendanceEvent;
import com.ralvodor.sharelibrary.event.RefreshSubjectEvent;
import com.ralvodor.sharelibrary.event.SkinChangeEvent;
import com.ralvodor.sharelibrary.view.dialog.IconChangeDialog;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.NewGuideActivity;
import com.ralvodor.update.UpdateDialog;
import com.ralvodor.util.FileHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private BackendServer server;
    private ActivityController<ClassGuideFragmentAty> controller;
    private ClassGuideFragmentAty screen;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // AppConfig is static and outlives each test, so each test starts from an empty
        // VersionBean and null domains. restartErrorGoesToTheErrorHandler depends on domains
        // starting null.
        AppConfig.versionBean = new VersionBean();
        AppConfig.domains = null;
    }

    @After
    public void tearDown() {
        // The null checks keep tearDown from throwing when open failed before assigning these.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    private void open(String data, boolean login, String tab) {
        server = BackendServer.start(data);
        PreferenceUtils.putString(HttpClient.KEY_BASE_URL, server.baseUrl());
        if (login) {
            PreferenceUtils.putBoolean("hasLogin", true);
            PreferenceUtils.putString("openid", "t1");
        }
        Intent intent = new Intent(app, ClassGuideFragmentAty.class);
        if (tab != null) {
            intent.putExtra("Class", tab);
        }
        controller = Robolectric.buildActivity(ClassGuideFragmentAty.class, intent).setup();
        screen = controller.get();
        settle();
    }

    private void settle() {
        // Needs five quiet passes in a row, each followed by a 20 ms sleep, so it takes at least
        // 100 ms. Any pending request resets the count.
        for (int quiet = 0; quiet < 5; ) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = HttpClient.getInstance().getPendingCount() == 0 ? quiet + 1 : 0;
            sleep(20);
        }
    }

    private void await(Callable<Boolean> condition) throws Exception {
        // Up to 250 settles of at least 100 ms each, so about 25 s or more. The final assert turns
        // a condition that never holds into a failure instead of a hang.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            settle();
        }
        assertTrue(condition.call());
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked so the helpers and tests need no throws clause.
            throw new RuntimeException(e);
        }
    }

    private void tap(int id) {
        sleep(520); // ClickUtil drops clicks within 500 ms
        screen.findViewById(id).performClick();
        settle();
    }

    private String title() {
        return ((TextView) screen.findViewById(R.id.tv_title)).getText().toString();
    }

    private TextView notifyBadge() {
        return screen.tabBarView.notificationBadge;
    }

    @Test
    public void tabsFollowTheClassExtraAndTaps() {
        // "ChatHome" opens tab3, titled 消息, with the contact icon shown and its tab selected.
        open("{}", true, "ChatHome");
        assertEquals("消息", title());
        assertTrue(screen.findViewById(R.id.iv_contact).isShown());
        assertTrue(screen.findViewById(R.id.tv_tab3).isSelected());

        tap(R.id.rel_tab5);
        assertEquals("通知", title());
        assertFalse(screen.findViewById(R.id.iv_contact).isShown());

        tap(R.id.rel_tab3);
        // After visiting tab5, two fragments exist and the second one is hidden rather than
        // removed.
        assertEquals(2, screen.getSupportFragmentManager().getFragments().size());
        assertTrue(screen.getSupportFragmentManager().getFragments().get(1).isHidden());

        // Back moves the task to the background instead of finishing.
        screen.onBackPressed();
        assertTrue(shadowOf(screen).isTaskMovedToBack());
    }

    @Test
    public void guestsNeverSyncAndExitStopsPublishService() {
        // Without login no restart is sent (the server never records restartCalls), and the badge
        // stays hidden despite an unacked notify.
        open("{innerNotify:[{id:1}]}", false, null);
        assertFalse(server.data().has("restartCalls"));
        assertEquals(View.GONE, notifyBadge().getVisibility());
        // Confirming the exit dialog stops PublishService and finishes the activity.
        screen.appExitDialog(screen);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(PublishService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void notificationBadgeShowsTheUnackedCount() throws Exception {
        // A missing or 0 ack counts as unacked: ids 1, 3 and 4 give "3". The last broadcast must
        // carry a badge_count of at least 3.
        open("{innerNotify:[{id:1},{id:2,ack:1},{id:3},{id:4,ack:0}]}", true, null);
        assertEquals("3", notifyBadge().getText().toString());
        Intent badge = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertTrue(badge.getIntExtra("badge_count", -1) >= 3);

        // Dropping id 1 leaves ids 3 and 4 unacked, so the next refresh should show 2.
        server.data().getAsJsonArray("innerNotify").remove(0);
        SubjectListener listener = new SubjectListener();
        EventBus.register(listener);
        // The refresh after AttendanceEvent is asynchronous: the badge still reads 3 right after
        // posting, and await waits for RefreshSubjectEvent and "2".
        EventBus.post(new AttendanceEvent());
        assertEquals("3", notifyBadge().getText().toString());
        await(() -> listener.posted && "2".equals(notifyBadge().getText().toString()));
        EventBus.unregister(listener);
    }

    public static class SubjectListener {
        /**
         * volatile so that a flag set on the posting thread is seen by await's polling on the test
         * thread.
         */
        volatile boolean posted;

        public void onEvent(RefreshSubjectEvent e) {
            posted = true;
        }
    }

    @Test
    public void notificationBadgeRules() {
        open("{}", true, null);
        // Counts over 99 read "99+", 99 reads as is, 0 hides the badge, and a logged-out user gets
        // no badge even for 5.
        screen.refreshNotificationAckNum(150);
        assertEquals("99+", notifyBadge().getText().toString());
        screen.refreshNotificationAckNum(99);
        assertEquals("99", notifyBadge().getText().toString());
        assertEquals(View.VISIBLE, notifyBadge().getVisibility());
        screen.refreshNotificationAckNum(0);
        assertEquals(View.GONE, notifyBadge().getVisibility());
        PreferenceUtils.putBoolean("hasLogin", false);
        screen.refreshNotificationAckNum(5);
        assertEquals(View.GONE, notifyBadge().getVisibility());
    }

    @Test
    public void storedPendingPublishesKeepTheMineDotAndShowOnTheMineTabsFirstOpening() {
        // Two stored pending publishes for uid 7 should light the mine dot at launch and the
        // settings row's dot the first time the mine tab opens.
        PreferenceUtils.putInt("publish_count", 2);
        PreferenceUtils.putString("publish_1", "{checkinid:'c1',content:'a'}");
        PreferenceUtils.putString("publish_2", "{checkinid:'c2',content:'b'}");
        PreferenceUtils.putInt("uid", 7);
        open("{}", true, null);
        assertEquals(View.VISIBLE, screen.tabBarView.mineDot.getVisibility());
        tap(R.id.rel_tab4);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rel_userhome_setting).findViewById(R.id.tv_circle_dot).getVisibility());
    }

    @Test
    public void restartAnnouncingAnUpdateShowsTheDialog() {
        // The restart asks for an update check, and the reply's versionCode 200 brings up an
        // UpdateDialog. The server records an empty first restart call, a pushSet with ta "1" and
        // one platform update.
        open("{restart:{checkUpdate:1},version:{versionCode:200,latest:'5.0',url:'https://d.service.example/t.apk',toast:'1'}}", true, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
        assertEquals("https://d.service.example/t.apk", AppConfig.versionBean.url);
        assertEquals("", server.data().getAsJsonArray("restartCalls").get(0).getAsString());
        assertEquals("1", server.data().getAsJsonObject("pushSet").get("ta").getAsString());
        assertEquals(1, server.data().getAsJsonArray("platformUpdates").size());
        // After a pause and resume the mine dot shows. restartRules, whose reply carries toast
        // '0', expects it hidden.
        controller.pause().resume();
        assertEquals(View.VISIBLE, screen.tabBarView.mineDot.getVisibility());
    }

    @Test
    public void versionCheckSendsTheInstalledVersionAndAnUnreadableReplyKeepsTheLastAnswer() {
        // The installed versionCode matches the reply's 200, so no UpdateDialog opens.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 200;
        open("{restart:{checkUpdate:1},version:{versionCode:200,latest:'5.0',url:'u',toast:'1'}}", true, null);
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        // From here the update endpoint answers with a bare string, not an object. Restarts still
        // go through: the launch plus two events make 3 calls.
        server.handle("/teacher/update", (params, data) -> new JsonPrimitive("busy"));
        EventBus.post(new ClientRestartEvent());
        settle();
        EventBus.post(new ClientRestartEvent());
        settle();
        assertEquals(3, server.data().getAsJsonArray("restartCalls").size());
    }

    @Test
    public void restartRules() {
        // Empty and null domain entries become ".service.example", while "a.example" is kept. The
        // data object fills AppConfig.restartData.
        open("{restart:{checkUpdate:1,domain:['a.example','',null],data:{ca:1,sa:0,ta:0}},version:{versionCode:200,url:'u',toast:'0'}}", true, null);
        assertArrayEquals(new String[]{"a.example", ".service.example", ".service.example"}, AppConfig.domains);
        assertEquals(1, AppConfig.restartData.ca);
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertEquals(View.GONE, screen.tabBarView.mineDot.getVisibility());
        ArrayList<ChatdetailPublish> pending = new ArrayList<>();
        pending.add(new ChatdetailPublish());
        // The publish-detail broadcast with a pending publish turns the mine dot on,
        // synchronously.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("android.ralvodor.publishdetail.viewUpdate").putExtra("chatdetailPublishs", pending));
        assertEquals(View.VISIBLE, screen.tabBarView.mineDot.getVisibility());

        // Coming back from stop sends a second restart call, recorded with a comma-joined list of
        // names.
        controller.pause().stop();
        controller.start().resume();
        settle();
        assertEquals("chkGray,countEnroll,appConfig,socialData,chat", server.data().getAsJsonArray("restartCalls").get(1).getAsString());
        EventBus.post(new ClientRestartEvent());
        settle();
        // A third restart after the event, yet platformUpdates still holds one entry.
        assertEquals(3, server.data().getAsJsonArray("restartCalls").size());
        assertEquals(1, server.data().getAsJsonArray("platformUpdates").size());
    }

    @Test
    public void iconFontIsDownloadedAndExtractedOnce() throws Exception {
        // Builds an in-memory zip with one entry, icon.ttf, holding "TTF".
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("icon.ttf"));
        out.write("TTF".getBytes("UTF-8"));
        out.close();
        byte[] bytes = zip.toByteArray();
        // An array so the handler lambda can count requests.
        int[] hits = new int[1];
        // Port 0 on loopback takes any free port. The URL is built from the port the server
        // actually got.
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/", ex -> {
            hits[0]++;
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        files.start();
        String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/icon.zip";
        try {
            open("{restart:{ttf:'" + url + "'}}", true, null);
            // The stored H5_TTF_URL marks the end of download and extraction, so the file can be
            // read after this.
            await(() -> url.equals(PreferenceUtils.getString("H5_TTF_URL", "")));
            File ttf = new File(FileHelper.getRootDir(), "h5_icon_font.ttf");
            assertEquals("TTF", new String(Files.readAllBytes(ttf.toPath()), "UTF-8"));
            EventBus.post(new ClientRestartEvent());
            settle();
            // A later restart with the same ttf URL does not download again, so there is still one
            // hit.
            assertEquals(1, hits[0]);
        } finally {
            // Stopped in finally so the port is freed even when an assert fails.
            files.stop(0);
        }
    }

    @Test
    public void restartErrorGoesToTheErrorHandler() {
        // A nonzero errcode shows errmsg as a toast. domains stays null, so the rest of the reply
        // is not applied.
        open("{restart:{errcode:7,errmsg:'登录已过期',checkUpdate:1}}", true, null);
        assertEquals("登录已过期", ShadowToast.getTextOfLatestToast());
        assertNull(AppConfig.domains);
    }

    @Test
    public void certifiedTeacherGetsTheOpenAppRewardOncePerDay() {
        // A certified teacher gets the reward at launch, which opens NewGuideActivity. A second
        // restart on the same day starts nothing and logs no second reward.
        PreferenceUtils.putInt("CERTIFIED_TEACHER", 1);
        open("{reward:{delta:5}}", true, null);
        assertEquals(NewGuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        EventBus.post(new ClientRestartEvent());
        settle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, server.data().getAsJsonObject("reward").getAsJsonArray("log").size());
    }

    @Test
    public void updatePushOpensTheBrowserAtTheFormattedAddress() {
        open("{}", true, null);
        PushMessageBean message = new PushMessageBean();
        message.alert = "有新版本";
        // "10" has no '|'-separated fields, so no dialog. "10|1|abc" shows the alert text, and
        // confirming opens the browser with v=abc.
        message.data = "10";
        EventBus.post(new PushEvent(message));
        assertNull(screen.confirmDialog);

        message.data = "10|1|abc";
        EventBus.post(new PushEvent(message));
        assertTrue(screen.confirmDialog.isShowing());
        assertEquals("有新版本", screen.confirmDialog.contentView.getText().toString());
        screen.confirmDialog.confirmButton.performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals("https://download.service.example/teacher/update?v=abc", browser.getDataString());
    }

    @Test
    public void skinChangeColoursTheBarsAndOffersTheIconDialog() {
        open("{}", true, null);
        // navColor colours the title bar, the status bar and the selected tab's text, while
        // navTextColor colours the title. An IconChangeDialog is offered too.
        SkinStyleBean.StyleBean style = new SkinStyleBean.StyleBean();
        style.kid = "42";
        style.navColor = "#FF0000";
        style.navTextColor = "#00FF00";
        EventBus.post(new SkinChangeEvent(style));
        assertEquals(0xFFFF0000, ((ColorDrawable) screen.titleBar.getBackground()).getColor());
        assertEquals(0xFF00FF00, ((TextView) screen.findViewById(R.id.tv_title)).getCurrentTextColor());
        assertEquals(0xFFFF0000, screen.getWindow().getStatusBarColor());
        assertEquals(0xFFFF0000, ((TextView) screen.findViewById(R.id.tv_tab1)).getCurrentTextColor());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof IconChangeDialog);

        // After confirming, a null skin restores the title to 0xFF333333 and opens no new dialog.
        dialog.findViewById(R.id.btn_icon_change_confirm).performClick();
        EventBus.post(new SkinChangeEvent(null));
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(0xFF333333, ((TextView) screen.findViewById(R.id.tv_title)).getCurrentTextColor());
    }

    @Test
    public void unknownTabOpensClassHomeAndScreenEvents() {
        // An unknown tab name falls back to class home.
        open("{}", true, "Nowhere");
        assertEquals("班级", title());
        assertTrue(screen.getSupportFragmentManager().getFragments().get(0) instanceof ClassHomeFragment);
        // Text with digits inside spaces shows the badge, and empty text hides it.
        EventBus.post(new UnreadTextEvent(" 3 "));
        assertEquals(View.VISIBLE, screen.tabBarView.classHomeBadge.getVisibility());
        EventBus.post(new UnreadTextEvent(""));
        assertEquals(View.GONE, screen.tabBarView.classHomeBadge.getVisibility());

        // Naming this activity's own class leaves it running. Naming NewGuideActivity finishes it
        // once the looper runs.
        EventBus.post(new FinishActivityEvent(ClassGuideFragmentAty.class));
        assertFalse(screen.isFinishing());
        EventBus.post(new FinishActivityEvent(NewGuideActivity.class));
        settle();
        assertTrue(screen.isFinishing());
        // Cleared so that finishing through CloseActivityEvent can be seen on its own.
        shadowOf(screen).resetIsFinishing();
        EventBus.post(new CloseActivityEvent());
        assertTrue(screen.isFinishing());
    }
}
