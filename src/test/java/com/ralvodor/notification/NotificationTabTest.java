/*
 * Drives the notification tab from the main screen. Each test puts JSON into a `BackendServer` and
 * points `HttpClient`'s base-URL preference at it, logs in as openid u1, builds
 * `ClassGuideFragmentAty` and taps the fifth tab. It then inspects the `NotificationFragment` that
 * `NotificationTabFragment` holds as its first child. `waitHttp` alternates between idling the
 * main looper and checking `HttpClient`'s pending count, and `click` clears the fast-click guard
 * first, so every tap and its replies are done before the next assertion. The last tests call
 * `NotificationModelImpl` and `NotificationListAdapter` directly, without the screen.
 */
package com.ralvodor.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.*;
import android.widget.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.event.EventBus;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.fragment.notification.*;
import com.ralvodor.fragment.tab1.HomeTabController;
import com.ralvodor.http.*;
import com.ralvodor.sharelibrary.bean.notification.NotificationListBean;
import com.ralvodor.sharelibrary.event.RefreshNotificationEvent;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ClickUtil;
import com.umeng.analytics.MobclickAgent;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;

import base.app.util.PreferenceUtils;

/** The notification tab from the app's start, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTabTest {

    private BackendServer server;
    private ClassGuideFragmentAty activity;
    private NotificationFragment f;

    /**
     * Stops only the latest server; a test that calls `serve` twice has already stopped the first
     * one itself.
     */
    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Must run before the activity is built so its start-up requests reach this server.
     */
    private void serve(String data) {
        server = BackendServer.start(data);
        PreferenceUtils.putString(HttpClient.KEY_BASE_URL, server.baseUrl());
    }

    /** Teacher u1's kindergarten 101 with rows 1..n and its settings. */
    private void openTab(int n, String settings) {
        // Rows get ids "1".."n", all in kindergarten 101; `settings` becomes 101's entry under
        // `notify.kindergartens`.
        JsonArray rows = new JsonArray();
        for (int i = 1; i <= n; i++) {
            rows.add(JsonParser.parseString("{id:'" + i + "',kid:101,url:'https://example.com/" + i + "'}"));
        }
        serve("{teacherKindergartens:[{id:101,managers:[u1],classes:[{checkinid:k}]}],notify:{teacher:" + rows
                + ",kindergartens:{101:" + settings + "}}}");
        PreferenceUtils.putString("openid", "u1");
        // `setup()` runs the activity up to resumed, and the requests it sends are drained before
        // the tab tap.
        activity = Robolectric.buildActivity(ClassGuideFragmentAty.class).setup().get();
        waitHttp();
        click(activity.findViewById(R.id.rel_tab5));
        f = list();
    }

    /** The tab's current list. */
    private NotificationFragment list() {
        // Returns null while the tab fragment is not in the manager yet; callers use the result
        // without a check.
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            if (tab instanceof NotificationTabFragment) {
                return (NotificationFragment) tab.getChildFragmentManager().getFragments().get(0);
            }
        }
        return null;
    }

    @Test
    public void eachKindergartenStartsAFreshListAndOneLoadAsksOnce() {
        // Rows 1–25 belong to kindergarten 101 and rows 26–37 to 303, and only 303 has `selfInit`
        // set.
        JsonArray rows = new JsonArray();
        for (int i = 1; i <= 37; i++) {
            rows.add(JsonParser.parseString("{id:'" + i + "',kid:" + (i <= 25 ? 101 : 303) + "}"));
        }
        serve("{teacherKindergartens:[{id:101,managers:[u1],classes:[{checkinid:k1}]},{id:303,managers:[u1],classes:[{checkinid:k3}]}],"
                + "notify:{teacher:" + rows + ",kindergartens:{303:{selfInit:true}}}}");
        final int[] firstPages = {0};
        // The registered handler is read by reflection so the wrapper below can count first-page
        // requests and still delegate the actual reply.
        final BackendServer.Handler list = ((java.util.Map<String, BackendServer.Handler>) ReflectionHelpers.getField(server, "handlers")).get("/notify/teacher/list");
        server.handle("/notify/teacher/list", (params, data) -> {
            firstPages[0] += params.get("pageNo").getAsInt() == 1 ? 1 : 0;
            return list.handle(params, data);
        });
        PreferenceUtils.putString("openid", "u1");
        activity = Robolectric.buildActivity(ClassGuideFragmentAty.class).setup().get();
        waitHttp();
        click(activity.findViewById(R.id.rel_tab5));
        // Kindergarten 303 has `selfInit`, so the list gets two footers and no visible load-more,
        // as in the self-init test below.
        switchTo(1);
        assertEquals(2, ((HeaderViewListAdapter) f.listView.getAdapter()).getFootersCount());
        assertNull(loadMore());
        switchTo(0);
        // Three first pages: opening the tab on 101, switching to 303, and switching back. Each
        // switch starts a fresh list that asks only once.
        assertEquals(3, firstPages[0]);
        // The page size is 10: the 25 rows of 101 show 10, then 20, then 25 after two load-mores,
        // and then only one footer remains.
        assertEquals(10, f.adapter.getCount());
        click(loadMore());
        click(loadMore());
        assertEquals(25, f.adapter.getCount());
        assertEquals(1, ((HeaderViewListAdapter) f.listView.getAdapter()).getFootersCount());
    }

    /** The class drawer's choice of the kindergarten's first class, then the class list reload. */
    private void switchTo(int k) {
        HomeTabController c = HomeTabController.getInstance();
        c.select(c.kindergartens.get(k), c.kindergartens.get(k).getClasses().get(0));
        // Reloads the class data, which the tab follows; `f` is fetched again because the current
        // list fragment can differ after a switch.
        c.refresh(true, false);
        waitHttp();
        f = list();
    }

    /** A tap that the fast-click guard lets through, then the replies. */
    public static void click(View view) {
        // Without zeroing the last click time, two taps in quick succession would be dropped by
        // the guard.
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", 0L);
        view.performClick();
        waitHttp();
    }

    public static void waitHttp() {
        // At most 500 rounds of 10 ms, about 5 seconds; after that it returns without failing, and
        // the assertions that follow catch the miss.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (HttpClient.getInstance().getPendingCount() == 0) {
                return;
            }
            LockSupport.parkNanos(10_000_000);
        }
    }

    private String id(int i) {
        return ((NotificationListBean) f.adapter.getData().get(i)).id;
    }

    /** The load-more footer's text, null while load-more is off. */
    private View loadMore() {
        HeaderViewListAdapter a = (HeaderViewListAdapter) f.listView.getAdapter();
        // The adapter position `getCount() - getFootersCount()` is the first footer, and its first
        // child is the load-more view.
        View more = ((ViewGroup) a.getView(a.getCount() - a.getFootersCount(), null, f.listView)).getChildAt(0);
        return more.getVisibility() == View.VISIBLE ? more : null;
    }

    private static boolean shows(View view, String text) {
        // Recursion checks every descendant, but each level also requires its own visibility. So
        // the text counts only if every view from `view` down to the matching `TextView` is
        // VISIBLE.
        boolean found = view instanceof TextView && text.contentEquals(((TextView) view).getText());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found |= shows(((ViewGroup) view).getChildAt(i), text);
        }
        return found && view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void listPagesByCursorAndReloads() {
        openTab(23, "{}");
        // 23 rows with pages of 10, so the first page shows rows 1–10.
        assertEquals(10, f.adapter.getCount());
        // A row removed meanwhile does not shift the next page.
        server.data().getAsJsonObject("notify").getAsJsonArray("teacher").remove(0);
        // With offset paging, dropping row 1 on the server would start page two at row 12. Row
        // "11" at index 10 shows the next page continues after the last id already shown.
        click(loadMore());
        assertEquals(20, f.adapter.getCount());
        assertEquals("11", id(10));
        click(loadMore());
        // 10 + 10 + 3: the third page holds rows 21–23, and then load-more hides.
        assertEquals(23, f.adapter.getCount());
        assertNull(loadMore());
        EventBus.post(new RefreshNotificationEvent());
        waitHttp();
        // A refresh starts again from page one, where row "1" no longer exists, so "2" comes
        // first.
        assertEquals("2", id(0));
    }

    @Test
    public void noRowsOrNoDataShowEmptyTextAndFailureRetries() {
        openTab(0, "{}");
        NotificationTabFragment tab = (NotificationTabFragment) f.getParentFragment();
        String empty = activity.getString(R.string.bm_notification_list_empty);
        assertTrue(shows(f.container, empty));
        // A kindergarten the server does not know: success with no data.
        server.data().getAsJsonObject("notify").remove("kindergartens");
        tab.refresh();
        waitHttp();
        assertTrue(shows(f.container, empty));
        // With the server gone the refresh fails and the load-failed text shows.
        server.stop();
        tab.refresh();
        waitHttp();
        assertTrue(shows(f.container, activity.getString(R.string.cus_layout_load_failed)));
        serve("{notify:{teacher:[{id:'1',kid:101}]}}");
        // The container's third child is tapped after a new server is up, and the one row it
        // serves loads.
        click(f.container.getChildAt(2));
        assertEquals(1, f.adapter.getCount());
    }

    @Test
    public void rowTapOpensUrlAndRecordsEvents() {
        openTab(1, "{}");
        // A row tap starts an activity carrying the row's url under "weburl" and records both a
        // detail event and a list event with the notify id.
        f.adapter.getView(0, null, f.listView).performClick();
        assertEquals("https://example.com/1", shadowOf(activity).getNextStartedActivity().getStringExtra("weburl"));
        assertTrue(MobclickAgent.getRecords().contains("event:event_teacher_notification_detail"));
        assertTrue(MobclickAgent.getRecords().contains("event:event_list_notification {notify_id=1}"));
    }

    @Test
    public void selfInitTipOnceAndReleaseUrlOpensFromSendButton() {
        // `selfInit` gives two footers and no load-more even with 23 rows; `releaseUrl` is what
        // the send button opens.
        openTab(23, "{selfInit:true,releaseUrl:'https://example.com/send'}");
        EventBus.post(new RefreshNotificationEvent());
        waitHttp();
        assertEquals(2, ((HeaderViewListAdapter) f.listView.getAdapter()).getFootersCount());
        assertNull(loadMore());
        View send = activity.findViewById(R.id.btn_send_notification);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        assertEquals("https://example.com/send", shadowOf(activity).getNextStartedActivity().getStringExtra("weburl"));
    }

    @Test
    public void parentListSendsOnlyGivenFilters() {
        // The parent list has two rows of template type 2 and one row without a type.
        serve("{notify:{parent:[{id:1,templateType:2},{id:2,templateType:2},{id:3}]}}");
        final StringBuilder ids = new StringBuilder();
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(int tag, String body) {
                // Keeps only digits, so each reply collapses into a short string ended by '|'.
                ids.append(body.replaceAll("[^0-9]", "")).append('|');
            }
        };
        // With null and -1 all three rows come back: errcode 0, then 1 2, 2 2, 3, giving "012223".
        // The second call returns only row 2 of type 2, giving "022".
        new NotificationModelImpl().requestNotifyList(null, -1, 0, 1, 10, callback);
        waitHttp();
        new NotificationModelImpl().requestNotifyList("1", 2, 0, 1, 10, callback);
        waitHttp();
        // The digits of errcode, then of each row's id and type.
        assertEquals("012223|022|", ids.toString());
    }

    private static NotificationListBean bean(int ack, int send, boolean confirmed, String status) {
        NotificationListBean b = new NotificationListBean();
        b.ackNum = ack;
        b.sendNum = send;
        b.confirmed = confirmed;
        // Without a status, `notifyResult` stays null, which row 3 exercises.
        if (status != null) {
            b.notifyResult = new NotificationListBean.NotifyResult();
            b.notifyResult.status = status;
        }
        return b;
    }

    /**
     * A detached `FrameLayout` is enough as the parent for inflating a row.
     */
    private static View row(NotificationListAdapter adapter, int position) {
        return adapter.getView(position, null, new FrameLayout(adapter.getContext()));
    }

    @Test
    public void ringLabelPinOrStateAndPastTip() {
        NotificationListAdapter adapter = new NotificationListAdapter(RuntimeEnvironment.getApplication(), true);
        NotificationListBean tagged = bean(2, 4, false, null);
        tagged.tag = "置顶";
        adapter.setData(Arrays.asList(bean(1, 3, false, "待确认"), tagged, bean(1, 300, true, "已确认"), bean(0, 0, true, null)));
        // Labels are ack/send as a percentage: 1/3 gives 33.33, 2/4 gives 50 and 1/300 gives 0.33;
        // row 3 (0/0) hides its bar, so it has no label to check.
        String[] labels = {"33.33", "50", "0.33"};
        // pin, state line, past tip (the tagged row 1 is skipped: row 2 follows row 0)
        int[][] shown = {{0, 8, 8}, {8, 8, 8}, {8, 0, 0}, {8, 8, 8}};
        for (int i = 0; i < 4; i++) {
            View row = row(adapter, i);
            if (i < 3) {
                assertEquals(labels[i], ReflectionHelpers.getField(row.findViewById(R.id.progressBar), "label"));
            }
            assertEquals(shown[i][0], row.findViewById(R.id.pin).getVisibility());
            assertEquals(shown[i][1], row.findViewById(R.id.layout_state).getVisibility());
            assertEquals(shown[i][2], row.findViewById(R.id.layout_past_tip).getVisibility());
        }
        // 1 of 300 still yields progress 1, although the label reads 0.33.
        assertEquals(1, (int) ReflectionHelpers.getField(row(adapter, 2).findViewById(R.id.progressBar), "progress"));
        assertEquals(View.GONE, row(adapter, 3).findViewById(R.id.progressBar).getVisibility());
        assertTrue(shows(row(adapter, 2).findViewById(R.id.layout_state), "已确认"));
    }
}
