/*
 * Robolectric tests that feed received chat messages to the main screen. Each checks three
 * results: the sender's contact cache, events posted on EventBus and the chat badge text. setUp
 * starts a local backend seeded with one chat member, stores the login and certified-teacher
 * preferences the screen reads, and builds the screen. Only then does it register the recorder, so
 * startup events are not recorded; settle drains outstanding work before assertions and before
 * teardown.
 */
package com.ralvodor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.ralvodor.igexin.PushMessageTest.settle;

import android.content.Context;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.http.HttpClient;
import com.ralvodor.igexin.PushStore;
import com.ralvodor.sharelibrary.event.PublicMessageEvent;
import com.ralvodor.teacher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import base.app.util.PreferenceUtils;

/** Chat messages delivered by the chat SDK stand-in to the running main screen's listener. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageTest {

    private Context context;
    private BackendServer server;
    private ActivityController<ClassGuideFragmentAty> main;
    public final List<Object> events = new ArrayList<>();

    public class Recorder {
        public void onEvent(ChatContactEvent e) { events.add(e); }
        public void onEvent(PublicMessageEvent e) { events.add(e); }
    }

    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        // Running AsyncTask work inline makes background steps finish before the call that started
        // them returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Cleared for each test so listeners and messages from the previous test's screen do not
        // carry over.
        EMChatManager.reset();
        context = RuntimeEnvironment.getApplication();
        // Seeds the backend so hx_9 resolves to parent p9 when the screen looks up the sender.
        server = BackendServer.start("{\"chatMembers\":[{\"imid\":\"hx_9\",\"openid\":\"p9\",\"nick\":\"王妈妈\",\"photo\":\"p9.png\"}]}");
        PreferenceUtils.putString("http_base_url", server.baseUrl());
        PreferenceUtils.putBoolean("hasLogin", true);
        PreferenceUtils.putString("openid", "t1");
        PreferenceUtils.putInt("CERTIFIED_TEACHER", 1);
        main = Robolectric.buildActivity(ClassGuideFragmentAty.class).setup();
        EventBus.register(recorder);
    }

    @After
    public void tearDown() throws Exception {
        // Unregistering first keeps events raised during teardown out of the list; the settle lets
        // pending requests finish before the server stops.
        EventBus.unregister(recorder);
        settle();
        main.destroy();
        server.stop();
    }

    private EMMessage message(EMMessage.Type type, String from, String body, String openId) {
        EMMessage message = new EMMessage(type, from, body);
        // These attributes carry the sender's id and nickname; the id (p9, p8) is the key the
        // contact cache is checked by.
        message.setAttribute("hx_openid", openId);
        message.setAttribute("hx_nick", "王妈妈");
        return message;
    }

    private String badge() {
        return ((TextView) main.get().findViewById(R.id.tv_badge_chat)).getText().toString();
    }

    @Test
    public void messageFromAnUnknownSenderSavesTheSenderAndCountsInTheBadge() throws Exception {
        EMChatManager.getInstance().receiveMessage(message(EMMessage.Type.TXT, "hx_9", "老师好", "p9"));
        settle();

        // p9 was not cached, so a certified teacher fetches it from the seeded chatMembers and
        // saves it before the contact event is posted.
        assertNotNull(ChatHelper.getUserManager(context).getUser("p9"));
        assertTrue(events.get(0) instanceof ChatContactEvent);
        assertEquals("1", badge());
    }

    @Test
    public void notifyCommandStoresItsNotifyIdOnce() throws Exception {
        // The same command object is delivered twice; notify_id 3 must be counted once, so the
        // unread count and the badge both show 1.
        EMMessage notify = message(EMMessage.Type.CMD, "admin", "notify", "");
        notify.setAttribute("notify_id", 3);
        EMChatManager.getInstance().receiveMessage(notify);
        EMChatManager.getInstance().receiveMessage(notify);
        settle();

        assertEquals(1, PushStore.getInstance().getNotifyUnreadCount("t1"));
        assertTrue(events.get(0) instanceof PublicMessageEvent);
        assertEquals("1", badge());
    }

    @Test
    public void senderIsLookedUpOnlyByACertifiedTeacherWhenNotCached() throws Exception {
        // Settling first clears startup requests, so the pending count below reflects only this
        // message.
        settle();
        ChatUser cached = new ChatUser();
        cached.setUserId("p8");
        ChatHelper.getUserManager(context).saveUser(cached);
        EMChatManager.getInstance().receiveMessage(message(EMMessage.Type.TXT, "hx_8", "在吗", "p8"));
        // p8 is already cached, so no lookup request is queued.
        assertEquals(0, HttpClient.getInstance().getPendingCount());

        // With certification off, the uncached p9 is not looked up and nothing is saved even after
        // settling, yet both messages still raise the badge to 2.
        PreferenceUtils.putInt("CERTIFIED_TEACHER", 0);
        EMChatManager.getInstance().receiveMessage(message(EMMessage.Type.TXT, "hx_9", "老师好", "p9"));
        assertEquals(0, HttpClient.getInstance().getPendingCount());
        settle();
        assertNull(ChatHelper.getUserManager(context).getUser("p9"));
        assertEquals("2", badge());
    }
}
