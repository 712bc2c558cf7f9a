/*
 * Robolectric tests of the usage tracker, each checking what was tracked in two ways: the event
 * names in the track batches the BackendServer received, and the TrackSession rows in the local
 * database. The tracker is driven through a real ClassGuideFragmentAty lifecycle with tab clicks,
 * through system broadcasts, or by calling a SessionLifecycleCallback directly. setUp clears the
 * shared static state the tests rely on, starts a fresh server and points HttpClient's base URL at
 * it before any activity is built. tearDown stops the server.
 */
package com.ralvodor.tracker;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.*;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.fragment.tab1.HomeTabController;
import com.ralvodor.http.HttpClient;
import com.ralvodor.notification.NotificationTabTest;
import com.ralvodor.teacher.R;
import com.ralvodor.tracker.manager.*;
import com.ralvodor.tracker.trackdata.*;
import com.ralvodor.tracker.util.TrackConfig;
import com.ralvodor.tracker.worker.PushMessageHandler;
import com.ralvodor.tracker.worker.SessionLifecycleCallback;
import com.umeng.analytics.MobclickAgent;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.util.*;

import base.app.util.PreferenceUtils;

/** Usage tracking from the app's start, flushed to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /**
     * The page-filter test expects this activity's page under the annotation's value, not under
     * the class name.
     */
    @TrackPageName("named")
    public static class NamedActivity extends FragmentActivity {
    }

    /**
     * The session test starts and stops this activity to show that its stop ends the session even
     * while another activity is still started.
     */
    public static class WelcomeActivity extends FragmentActivity {
    }

    /**
     * The fragment test expects this fragment's pages under the name getPageName returns instead
     * of its class name.
     */
    public static class NamedFragment extends Fragment implements PushMessageHandler {
        @Override
        public String getPageName() {
            return "namedFragment";
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() {
        // The session test counts started activities from zero, so a value left by an earlier test
        // would throw off its counts.
        SessionLifecycleCallback.activeCount = 0;
        // No kindergarten left by an earlier test: the notification tab waits for the class list.
        HomeTabController.getInstance().currentKindergarten = null;
        server = BackendServer.start("{}");
        PreferenceUtils.putString(HttpClient.KEY_BASE_URL, server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The names of the events the stand-in received. */
    private List<String> uploaded() {
        // Waits for outstanding HTTP calls first, so uploads begun just before this call are
        // already in the server's data.
        NotificationTabTest.waitHttp();
        List<String> names = new ArrayList<>();
        if (server.data().has("track")) {
            // Names come in batch order, then event order within each batch, so the list-equality
            // asserts depend on upload order; with nothing uploaded there is no track key and the
            // list is empty.
            for (JsonElement b : server.data().getAsJsonObject("track").getAsJsonArray("batches")) {
                for (JsonElement e : b.getAsJsonObject().getAsJsonArray("events")) {
                    names.add(e.getAsJsonObject().get("name").getAsString());
                }
            }
        }
        return names;
    }

    private long sessions() throws Exception {
        // Counts every TrackSession row, ended or not, which is how many sessions were opened in
        // this test's database.
        return DbUtils.create(app).count(Selector.from(TrackSession.class));
    }

    private static long lastEnd() throws Exception {
        // The tests read 0 as a session still open and a positive end_time as one that has ended.
        return TrackDatabase.getInstance().getLastSession().end_time;
    }

    @Test
    public void appStartOpensSessionTabsReportPagesAndBackgroundFlushes() throws Exception {
        ActivityController<ClassGuideFragmentAty> main = Robolectric.buildActivity(ClassGuideFragmentAty.class).setup();
        // Creating, starting and resuming the main activity opens exactly one session that has not
        // ended yet.
        assertEquals(1, sessions());
        assertEquals(0, lastEnd());
        // The hidden tab's page ends on the switch, before any pause.
        NotificationTabTest.click(main.get().findViewById(R.id.rel_tab5));
        NotificationTabTest.click(main.get().findViewById(R.id.rel_tab1));
        TrackManager.getInstance().flushEvents();
        assertTrue(uploaded().contains("NotificationTabFragment"));
        // Backgrounding uploads the shown tab's page end without an explicit flushEvents call, and
        // ends the session.
        main.pause().stop();
        assertTrue(uploaded().contains("ClassHomeFragment"));
        assertTrue(lastEnd() > 0);
        assertTrue(MobclickAgent.getRecords().contains("pageStart:ClassGuideFragmentAty"));
        assertTrue(MobclickAgent.getRecords().contains("pageEnd:ClassHomeFragment"));
    }

    @Test
    public void homeKeyEndsSessionAndFlushesTrackedEvents() throws Exception {
        Robolectric.buildActivity(ClassGuideFragmentAty.class).setup();
        TrackManager.getInstance().track("event_tv_android_error_msg", 1, 2, Collections.singletonMap("kid", "101"));
        // A dialog-closing broadcast with reason dream must neither upload the tracked event nor
        // end the session.
        Intent dream = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "dream");
        app.sendBroadcast(dream);
        assertTrue(uploaded().isEmpty());
        assertEquals(0, lastEnd());
        // putExtra replaces the reason on the same intent; with homekey the tracked event is
        // uploaded and the session ends.
        app.sendBroadcast(dream.putExtra("reason", "homekey"));
        assertEquals(Collections.singletonList("event_tv_android_error_msg"), uploaded());
        assertTrue(lastEnd() > 0);
    }

    @Test
    public void oneSessionWhileAnyActivityRunsAndWelcomeEndsIt() throws Exception {
        SessionLifecycleCallback callback = new SessionLifecycleCallback();
        Activity a = Robolectric.buildActivity(NamedActivity.class).get();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).get();
        callback.onActivityStarted(a);
        callback.onActivityStarted(welcome);
        callback.onActivityStopped(welcome);
        assertEquals(1, sessions());
        assertTrue(lastEnd() > 0);
        // With the first session already ended, these calls lead to a second session row.
        callback.onActivityStarted(welcome);
        callback.onActivityStopped(a);
        callback.onActivityStarted(a);
        assertEquals(2, sessions());
    }

    @Test
    public void pagesOfAnnotatedAndPlainActivitiesOnly() {
        SessionLifecycleCallback callback = new SessionLifecycleCallback();
        // Of the three, only the annotated activity (as named) and a plain Activity (as its simple
        // class name) upload a page, in loop order; the unannotated FragmentActivity uploads none.
        for (Class<? extends Activity> type : Arrays.asList(NamedActivity.class, Activity.class, FragmentActivity.class)) {
            Activity a = Robolectric.buildActivity(type).get();
            callback.onActivityResumed(a);
            callback.onActivityPaused(a);
        }
        TrackManager.getInstance().flushEvents();
        assertEquals(Arrays.asList("named", "Activity"), uploaded());
    }

    @Test
    public void aFragmentThatNamesItsPageStartsAndEndsUnderThatName() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow adds the fragment synchronously to the already resumed host, so it is resumed
        // before the pause ends its page.
        host.get().getSupportFragmentManager().beginTransaction().add(new NamedFragment(), "named").commitNow();
        host.pause();
        TrackManager.getInstance().flushEvents();
        assertTrue(uploaded().contains("namedFragment"));
    }

    @Test
    public void brandIdFollowsBrandName() {
        // Each pair is a brand name and the brand_id expected for it; a null name gives 0.
        for (String[] c : new String[][]{{"hongying", "29"}, {"yojo", "31"}, {null, "0"}}) {
            TrackConfig.brandName = c[0];
            assertEquals(c[1], TrackCommon.getTrackCommon(app).brand_id);
        }
    }
}
