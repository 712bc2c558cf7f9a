/*
 * Runs the teacher app's main screen: a five-tab bottom bar whose fragments are created on first
 * use and swapped by hide and show transactions, plus a title bar whose class menu opens a
 * start-side drawer listing kindergartens and classes. onCreate wires views in a fixed order and
 * then picks the launch tab from the intent's "Class" extra. onResume asks the server for restart
 * data, and that reply drives the version check, the open-app reward, domain caching, an icon-font
 * download and push settings. Chat SDK events, local broadcasts and EventBus events update shared
 * fields such as publishes, classTitle and currentTab, which set badges, titles and menu
 * visibility. Tab fragments register static refresh callbacks that run when their tab is selected.
 */
package com.ralvodor.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.app.util.PreferenceUtils;
import base.app.util.PushMessageHandler;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.OpenAppBean;
import com.ralvodor.bean.VersionBean;
import com.ralvodor.chat.ChatMessageHandler;
import com.ralvodor.chat.cache.ChatUserManager;
import com.ralvodor.chat.message.ChatMessageProcessor;
import com.ralvodor.chat.message.ChatMessageUtils;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.ClientRestartEvent;
import com.ralvodor.event.CloseActivityEvent;
import com.ralvodor.event.CloseDrawerEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.FinishActivityEvent;
import com.ralvodor.event.KindergartenTabEvent;
import com.ralvodor.event.PushEvent;
import com.ralvodor.event.RefreshClassHomeTitleEvent;
import com.ralvodor.event.UnreadCountUpdatedEvent;
import com.ralvodor.event.UnreadTextEvent;
import com.ralvodor.fragment.notification.NotificationTabFragment;
import com.ralvodor.fragment.tab1.ClassListRefreshEvent;
import com.ralvodor.fragment.tab1.HomeTabController;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.KindergartenClassAdapter;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.KindergartenSwitchEvent;
import com.ralvodor.helper.AppConfig;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.homepage.contacts.ContactsCacheManager;
import com.ralvodor.http.DownloadCallback;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.RxSubscriber;
import com.ralvodor.igexin.PushRegistrar;
import com.ralvodor.igexin.PushStore;
import com.ralvodor.livestream.PermissionChecker2;
import com.ralvodor.livestream.activity.business.utils.LiveStreamCache;
import com.ralvodor.module.changeicon.ChangeIconGuideActivity;
import com.ralvodor.module.chatting.semantic.SemanticMatcher;
import com.ralvodor.module.contact.contacts.ContactsActivity;
import com.ralvodor.module.contact.contacts.ContactsClassActivity;
import com.ralvodor.module.discovery.fragment.DiscoveryFragment;
import com.ralvodor.notification.NotificationFloater;
import com.ralvodor.notification.view.NotificationBubbleView;
import com.ralvodor.notification.view.NotificationFloatView;
import com.ralvodor.parseBean.ClientRestartParseBean;
import com.ralvodor.parseBean.MemberImidParseBean;
import com.ralvodor.performance.launch.PerformanceTracker;
import com.ralvodor.permission.PermissionCallback;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.publish.PublishManager;
import com.ralvodor.publish.PublishService;
import com.ralvodor.sharelibrary.animation.SpringUtils;
import com.ralvodor.sharelibrary.badge.NotificationBadge;
import com.ralvodor.sharelibrary.base.ResultCallback;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.bean.SkinStyleBean;
import com.ralvodor.sharelibrary.bean.contacts.ContactsClassBean;
import com.ralvodor.sharelibrary.bean.contacts.ContactsKindergartenBean;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.sharelibrary.bean.notification.NotificationFloatBean;
import com.ralvodor.sharelibrary.bean.notification.NotificationNumBean;
import com.ralvodor.sharelibrary.event.AttendanceEvent;
import com.ralvodor.sharelibrary.event.PublicMessageEvent;
import com.ralvodor.sharelibrary.event.RefreshSubjectEvent;
import com.ralvodor.sharelibrary.event.SkinChangeEvent;
import com.ralvodor.sharelibrary.permission.PermissionUtils;
import com.ralvodor.sharelibrary.stats.EventTracker;
import com.ralvodor.sharelibrary.ui.statusbar.StatusBarHelper;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.sharelibrary.view.XExpandableListView;
import com.ralvodor.sharelibrary.view.dialog.IconChangeDialog;
import com.ralvodor.skinchange.Platform;
import com.ralvodor.skinchange.SkinHelper;
import com.ralvodor.skinchange.SkinManager;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ClassMessageListAct;
import com.ralvodor.teacher.activity.HongyingHomeActivity;
import com.ralvodor.teacher.activity.NewGuideActivity;
import com.ralvodor.teacher.newteacher.livestream.LiveStreamingTeacherActivity;
import com.ralvodor.tracker.worker.TrackerFragment;
import com.ralvodor.tracker.worker.TrackerWorker;
import com.ralvodor.update.UpdateDialog;
import com.ralvodor.upload.BaseUploader;
import com.ralvodor.uploadvideo.VideoUploader;
import com.ralvodor.util.ActivityUtils;
import com.ralvodor.util.AnalyticsTracker;
import com.ralvodor.util.AppLifecycleHelper;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.BadgeManager;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.ClipboardMonitor;
import com.ralvodor.util.ColorUtil;
import com.ralvodor.util.DateFormatUtils;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.FileHelper;
import com.ralvodor.util.FileUtils;
import com.ralvodor.util.FontUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtils;
import com.ralvodor.util.StatusBarUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.UrlIntentUtils;
import com.ralvodor.util.WebUtils;
import com.ralvodor.view.FragmentTabBarView;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;

import easemob.ext.helper.EasemobConnectionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * Implements OnClickListener so one onClick method serves the tab items, the title-bar buttons and
 * the drawer's message row. EventBus delivers events to the public onEvent and onEventMainThread
 * methods between the register call in onCreate and the unregister call in onDestroy.
 */
public class ClassGuideFragmentAty extends FragmentActivity implements View.OnClickListener {

    /**
     * Set by every setContentView override below and null before that; isStatusBarSupported and
     * initStatusBar both check it.
     */
    public ViewGroup rootView;

    /**
     * These are static, so a callback set through the static setters outlives any single instance
     * of this activity. Each stays null until it is set, and selectTab checks for null before
     * calling it.
     */
    private static RefreshCallback refreshClassHome, refreshCommunity, refreshUserHome, refreshChatHome;
    private static RefreshCallback refreshNotification;
    private static final int WHITE_COLOR_RES = com.ralvodor.wallet.R.color.white;

    /**
     * Holds five slots indexed by the tab constants. switchFragment fills a slot the first time
     * its tab is selected, and clearFragments removes the fragments and nulls the array.
     */
    private Fragment[] fragments;
    RelativeLayout appContentLayout;
    private FrameLayout contentView;
    private TextView contactButton;
    private TextView sendNotificationButton;
    View unreadView;

    View titleBar;

    private ImageView classMenuIcon;
    private ImageView classMenuIconOpen;
    private TextView classMenuText;
    private TextView titleText;
    private ImageView titleArrow;
    /**
     * Holds the most recent transaction that was begun. clearFragments treats null as "no fragment
     * was ever added" and returns early.
     */
    private FragmentTransaction transaction;
    FragmentTabBarView tabBarView;
    private IconChangeDialog iconChangeDialog;
    /**
     * Records that an unread class dot was requested by event type 2, so showClassMenu can show it
     * again after hideClassMenu has hidden it.
     */
    private boolean unreadDotShown;

    // update flag
    private boolean updateShowing;
    /**
     * Created once by showConfirmDialog and then reused for every bean; onDestroy dismisses it.
     */
    protected ConfirmDialog confirmDialog;
    private AlertDialog alertDialog;
    /**
     * The last restart reply with errcode 0. cacheDomains, downloadIconFont, canGetReward and
     * handleOpenAppReward all read its fields and rely on it having been set.
     */
    private ClientRestartParseBean restartData;
    /**
     * The publish count as text, "0" when the list is null; it is only compared with "0".
     */
    private String publishCountText;
    FragmentManager fragmentManager;
    /**
     * Becomes true after the first onResume. onStop clears it when the whole app goes to the
     * background, so restart data is fetched again when the user comes back.
     */
    private boolean dataLoaded;
    /**
     * 显示的当前分类名称
     */
    private String classTitle;

    /**
     * Assigned in onCreate. applyPushSettings uses it, and that only runs from a later restart
     * reply.
     */
    private EasemobConnectionHelper pushSettings;

    private NotificationFloatView notificationFloatView;
    private NotificationBubbleView notificationBubbleView;

    DrawerLayout drawerLayout;
    private XExpandableListView slideClassList;
    private CusRelativeLayoutOnlyTitle titleLayout;

    private View slideMsgList;
    private KindergartenClassAdapter slideAdapter;
    View titleUnreadView;

    protected StatusBarHelper statusBarHelper;
    /**
     * An extra Y offset added to the tab bar while the drawer slides. It starts at 1 and becomes
     * the tab bar's laid-out top once the drawer layout's bottom edge has moved.
     */
    float slideTranslation = 1.0F;
    private KindergartenStyleBean appStyle;
    /**
     * Registered with the chat manager in onCreate and unregistered in onDestroy.
     */
    private MyChatListener chatListener = new MyChatListener();

    /**
     * The tab ids also index fragments and are passed to the tab bar view, the badge manager and
     * analytics.
     */
    private final int classHomeTab = 0;
    private final int communityTab = 1;
    private final int chatHomeTab = 2;
    private final int userHomeTab = 3;
    private final int notificationTab = 4;
    /**
     * Stays -1 until the first switchFragment, so the first switch always runs and has no previous
     * fragment to hide.
     */
    private int currentTab = -1;
    /**
     * The last tab chosen by selectTab, recorded before the tab bar and fragment change.
     */
    private int selectedTab;

    /**
     * Field initializers run before this constructor body, so refreshSubject already exists here.
     * Each value an AttendanceEvent emits fires 600 ms later on RxJava's computation scheduler,
     * requesting the notification unread count and posting RefreshSubjectEvent. delay shifts every
     * value without merging them, so three events give three refreshes.
     */
    public ClassGuideFragmentAty() {
        refreshSubject.delay(600L, TimeUnit.MILLISECONDS).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                tryRefreshNotificationAckNum();
                EventBus.post(new RefreshSubjectEvent());
            }
        });
    }

    /**
     * 下载数据配置
     */
    private RestartCallback restartCallback = new RestartCallback();
    /**
     * Kept in step by both the PublishManager listener and the local broadcast receiver;
     * handleRestartResponse reads its size to set the mine dot.
     */
    private ArrayList<ChatdetailPublish> publishes = new ArrayList<>();
    /**
     * Replaces the whole list on each change and redraws the mine dot from it.
     */
    private PublishManager.Listener publishListener = new PublishManager.Listener() {
        @Override
        public void onPublishChanged(List<ChatdetailPublish> list) {
            publishes.clear();
            publishes.addAll(list);
            updatePublishBadge(publishes);
        }
    };

    // slide menu
    boolean drawerOpened = false;
    /**
     * Set once the drawer layout's bottom edge moves. After that, the tab bar's layout listener
     * copies the bar's top into slideTranslation.
     */
    boolean drawerLayoutChanged = false;
    /**
     * Acts only on the publish-detail action when it carries a non-null list extra. Connectivity
     * broadcasts share the same filter and arrive here, but they change nothing, and neither does
     * an intent without the list.
     */
    private BroadcastReceiver publishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = null;
            ArrayList<ChatdetailPublish> p = null;
            if (intent != null) {
                action = intent.getAction();
                p = (ArrayList<ChatdetailPublish>) intent.getSerializableExtra("chatdetailPublishs");
            }
            if ("android.ralvodor.publishdetail.viewUpdate".equals(action) && p != null) {
                publishes.clear();
                publishes.addAll(p);
                updatePublishBadge(publishes);
            }
        }
    };
    /** 是否为首次执行的标识 **/
    private boolean firstLaunch = true;
    /** 图标字体只在第一次同步的回复里检查（firstLaunch 在请求发出时已清掉） **/
    private boolean iconFontChecked;
    /**
     * Feeds the delayed refresh that the constructor sets up; AttendanceEvent emits into it.
     */
    private PublishSubject<String> refreshSubject = PublishSubject.create();
    /**
     * Added to the ClipboardMonitor singleton in onCreate and removed in onDestroy, so the
     * singleton does not keep holding this listener.
     */
    private ClipboardMonitor.Listener clipboardListener;

    /**
     * Each flag is false when data is null. Only the chat flag changes behaviour: it turns the
     * chat SDK's sound and vibration alerts on or off. Message, sound and vibrate notifications on
     * pushSettings are switched on in every case, and the class and social flags are only logged.
     * pushSettings must already be set by onCreate.
     */
    private void applyPushSettings(ClientRestartParseBean.Data data) {
        boolean canPushClass = data != null && data.canPushClass();
        boolean canPushSocial = data != null && data.canPushSocial();
        boolean canPushChat = data != null && data.canPushChat();
        pushSettings.setMessageNotify(true);
        pushSettings.setSoundNotify(true);
        pushSettings.setVibrateNotify(true);
        // The options are read, changed and written back, so the chat settings not touched here
        // keep their values.
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        options.setNoticeBySound(canPushChat);
        options.setNoticedByVibrate(canPushChat);
        EMChatManager.getInstance().setChatOptions(options);
        LogUtils.info("canPushClass=" + canPushClass + ",canPushSocial=" + canPushSocial + ",canPushChat=" + canPushChat + ", data="
                + data);
    }

    /**
     * Runs only after setContentView has set rootView, and only on KitKat or later. The bar starts
     * in the default yellow colour until applyNavColors recolours it.
     */
    private void initStatusBar() {
        if (isStatusBarSupported()) {
            if (rootView != null) {
                statusBarHelper = new StatusBarHelper(this, rootView);
                statusBarHelper.init();
                statusBarHelper.apply();
                setStatusBarColor(getColorRes(com.ralvodor.wallet.R.color._fddd33));
            }
        }
    }

    /**
     * Resolves a colour resource id to its ARGB value through ContextCompat, which also works
     * below API 23.
     */
    protected int getColorRes(int colorId) {
        return ContextCompat.getColor(this, colorId);
    }

    /**
     * Does nothing before initStatusBar has created a helper, for example below KitKat.
     */
    protected void setStatusBarColor(int color) {
        if (statusBarHelper != null) {
            statusBarHelper.setColor(color);
        }
    }

    /**
     * Inflates the layout with no parent and hands the view on, so the View overload records
     * rootView. The inflated root must be a ViewGroup, or that cast throws.
     */
    @Override
    public void setContentView(int layoutResID) {
        setContentView(View.inflate(this, layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        rootView = (ViewGroup) view;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        rootView = (ViewGroup) view;
    }

    /**
     * Needs tabBarView to be found first by findContentViews, because initDrawer adds a layout
     * listener to it. Every click target here shares this activity's onClick.
     */
    private void findViews() {
        appContentLayout = (RelativeLayout) findViewById(R.id.appContentLayout);
        titleBar = findViewById(R.id.viewTitle);
        contactButton = (TextView) findViewById(R.id.iv_contact);
        sendNotificationButton = (TextView) findViewById(R.id.btn_send_notification);
        unreadView = findViewById(R.id.view_unread);
        slideMsgList = findViewById(R.id.slide_ly_msg_list);
        classMenuText = (TextView) findViewById(R.id.tv_class_menu);
        classMenuIcon = (ImageView) findViewById(R.id.tv_class_menu_icon);
        classMenuIconOpen = (ImageView) findViewById(R.id.tv_class_menu_icon_open);
        titleText = (TextView) findViewById(com.ralvodor.wallet.R.id.tv_title);
        titleUnreadView = findViewById(R.id.title_unread);
        titleArrow = (ImageView) findViewById(R.id.iv_title_arrow);

        slideMsgList.setOnClickListener(this);
        titleBar.setOnClickListener(this);
        classMenuIcon.setOnClickListener(this);
        classMenuIconOpen.setOnClickListener(this);
        classMenuText.setOnClickListener(this);
        contactButton.setOnClickListener(this);
        initDrawer();
        initSlideContentView();
    }

    /**
     * 设置标题名称
     */
    public void setTitleName(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /**
     * Returns true only when f is the very instance shown for currentTab; null always gives false.
     */
    public boolean isCurrentFragment(Fragment f) {
        return f != null && f == fragments[currentTab];
    }

    /**
     * The event type decides the title and menu changes. 0 saves the current title text into
     * classTitle, and 1 puts it back on the class home tab and shows the menu text. 2 and 3 show
     * or hide the unread dot and remember that choice. 4 reruns updateMenuState and 5 rebuilds the
     * drawer list; any other type just shows the menu text.
     */
    public void onEvent(KindergartenSwitchEvent event) {
        if (event != null) {
            switch (event.type) {
            case 0:
                if (titleText != null) {
                    classTitle = titleText.getText().toString();
                }
                break;
            case 1:
                if (currentTab == classHomeTab) {
                    titleText.setText(classTitle);
                }
                classMenuText.setVisibility(View.VISIBLE);
                break;
            case 2:
                unreadDotShown = true;
                showUnreadDot();

                // Records the class chat tap in analytics with source 1.
                AnalyticsTracker.getInstance().onClassChatClick(this, 1);
                break;
            case 3:
                unreadDotShown = false;
                hideUnreadDot();
                break;
            case 4:
                updateMenuState();
                break;
            case 5:
                setSlideListAdapterData(this);
                break;
            default:
                classMenuText.setVisibility(View.VISIBLE);
                break;
            }

        }
    }

    private void showUnreadDot() {
        // The unread dot is shown only while the class home tab is current.
        if (currentTab == classHomeTab && unreadView.getVisibility() != View.VISIBLE) {
            unreadView.setVisibility(View.VISIBLE);
        }
    }

    private void hideUnreadDot() {
        if (unreadView.getVisibility() != View.GONE) {
            unreadView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes null instead of savedInstanceState, so the framework restores no fragments.
        // Because onSaveInstanceState also writes nothing, every creation starts from an empty
        // fragments array.
        super.onCreate(null);
        // ClipboardMonitor
        clipboardListener = new ClipboardMonitor.Listener(getApplicationContext());
        clipboardListener.setClipboardManager((ClipboardManager) getSystemService(CLIPBOARD_SERVICE));
        ClipboardMonitor.getInstance(getApplicationContext()).addListener(clipboardListener);
        // Runs before the layout is set; any throwable inside it is swallowed.
        checkFirstInstall();
        PushMessageHandler.attach(this);
        requestPermissions();
        EventBus.register(this);
        PushRegistrar.init(this);

        // The order below matters. Views must exist before findContentViews, tabBarView before
        // findViews sets up the drawer, rootView before initStatusBar, and all views before
        // applyStyle colours them.
        setContentView(R.layout.guidpage);
        findContentViews();
        findViews();
        initStatusBar();
        // currentTab is still -1 here, so the tab bar update inside applyStyle receives -1 before
        // the launch tab is chosen.
        appStyle = SkinManager.getKindergartenStyle(this, SkinManager.getCurrentSkin());
        applyStyle(appStyle);
        pushSettings = EasemobConnectionHelper.getInstance(this);
        // fragments must exist before showLaunchTab, because its switchFragment call indexes the
        // array.
        initFragments();
        showLaunchTab();

        // A one-shot flag per user and app version. For example, openid "abc" and version name
        // "5.0" give "update_info_abc_5.0", and "123" stands in when no openid is stored. The
        // platform update request is sent once for each such key.
        String key = String.format("update_info_%s_%s", PreferenceUtils.getString("openid", "123"), AppUtils.getVersionName(getApplicationContext()));
        boolean updated = PreferenceUtils.getBoolean(key, false);
        if (!updated) {
            HttpClient.getInstance().request(R.string.teacher_member_updatePlatform, new RequestParams(), null);
            PreferenceUtils.putBoolean(key, true);
        }

        // Asks the user to enable notifications every time this activity is created while they are
        // disabled.
        if (!PermissionUtils.isNotificationEnabled()) {
            PermissionUtils.showNotificationSettingDialog(this, getString(R.string.dialog_home_notify_title), getString(R.string.dialog_home_notify_content));
        }
        syncPushSettings();
        // 注册本地动作接收器

        IntentFilter filter = new IntentFilter();
        // LocalBroadcastManager only delivers broadcasts sent inside this app; a failure to
        // register is ignored.
        filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("android.ralvodor.publishdetail.viewUpdate");
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(publishReceiver, filter);
        } catch (Exception e) {
        }
        try {
            // If registration fails, chat events never reach chatListener and nothing is logged.
            EMChatManager.getInstance().registerEventListener(chatListener);
        } catch (Exception e) {
        }
        // Tells the chat SDK that the app is ready to receive its events.
        EMChat.getInstance().setAppInited();
        final String openId = PreferenceUtils.getString("openid", "");
        LiveStreamCache liveStreamCache = new LiveStreamCache();
        // A cached live session less than an hour old (1000 * 3600 ms) goes straight back into the
        // live activity and returns. That skips intent handling, contact loading, the semantic
        // matcher and the notification float. An older entry is removed and startup continues.
        final LiveStreamCreateBean bean = liveStreamCache.get(openId);
        if (bean != null && bean.data != null) {
            if (System.currentTimeMillis() - bean.data.millisTime < 1000 * 3600) {
                PermissionChecker2.startLive(this, LiveStreamingTeacherActivity.class, bean, bean.data.liveStreamConfig);
                return;
            }
            liveStreamCache.remove(openId);
        }
        // Handles actions carried by the launch intent; onNewIntent calls this again for later
        // intents.
        IntentHelper.handle(this);
        ContactsCacheManager.getInstance().load(getApplicationContext(), null);
        runSemanticMatcher();
        loadNotificationFloat();
    }

    /**
     * The stored flag defaults to true. On first run the flag is read on an IO thread, and then,
     * on the main thread, a push-setting request is sent with ca, sa and ta set to "1". The flag
     * is stored as false whatever was read, so later creations send nothing.
     */
    private void syncPushSettings() {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> sub) {
                sub.onNext(PreferenceUtils.getBoolean("member_push_set_flag", true));
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new RxSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean o) {
                if (o != null && o) {
                    RequestParams params = new RequestParams();
                    params.put("ca", "1");
                    params.put("sa", "1");
                    params.put("ta", "1");
                    HttpClient.getInstance().request(R.string.teacher_member_push_set, params, null);
                }
                PreferenceUtils.putBoolean("member_push_set_flag", false);
            }
        });
    }

    /**
     * The key includes the version code, so version code 42 gives "FIRST_INSTALL42" and the
     * first-install file setup runs again after each upgrade. The flag is committed only in the
     * finish callback, so an interrupted setup runs again on the next launch.
     */
    private void checkFirstInstall() {
        try {
            final String key = "FIRST_INSTALL" + AppUtils.getVersionCode(this);
            boolean isFirstInstall = PreferenceUtils.getBoolean(key, false);
            if (!isFirstInstall) {
                FileHelper.initFirstInstall(this, new FileHelper.Callback() {
                    @Override
                    public void onFinish() {
                        PreferenceUtils.commitBoolean(key, true);
                    }
                });
            }

            LogUtils.logWithTag("FIRST_INSTALL", "----->" + PreferenceUtils.getBoolean(key, false));
        } catch (Throwable e) {
        }

    }

    private void runSemanticMatcher() {
        SemanticMatcher semanticMatcher = new SemanticMatcher();
        semanticMatcher.init();
    }


    /**
     * Fetches the unacknowledged-survey float from the server and passes the result to
     * showNotificationFloat; bean must be non-null there.
     */
    private void loadNotificationFloat() {
        NotificationFloater floater = new NotificationFloater();
        floater.fetch(R.string.notify_teacher_noack_survey, new ResultCallback<NotificationFloatBean>() {
            @Override
            public void onResult(final NotificationFloatBean bean) {
                showNotificationFloat(bean);
            }
        });
    }

    /**
     * An invalid bean hides the float. Otherwise a spring sets translationY = offset * value,
     * where offset is the measured height plus 50 dp. For example, a height of 120 px with 50 dp =
     * 150 px at density 3 gives an offset of 270, so the float starts about 267 px down and slides
     * up to 0. Tapping the close part sets the end value to 1, which slides it down again.
     */
    private void showNotificationFloat(final NotificationFloatBean bean) {
        if (!bean.valid()) {
            hideNotificationFloat();
        } else {
            // measure(0, 0) measures unspecified in both axes, which gives the wrapped height
            // before layout has happened.
            notificationFloatView.measure(0, 0);
            final int offset = notificationFloatView.getMeasuredHeight() + DensityUtil.dip2px(this, 50);
            final Spring s = SpringUtils.createSpring();
            s.addListener(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    // The view is hidden only when the spring value is exactly 1, which is the
                    // fully slid-out position.
                    if (spring.getCurrentValue() == 1) {
                        hideNotificationFloat();
                    }
                    notificationFloatView.setTranslationY((float) (offset * spring.getCurrentValue()));
                }
            });
            // Tapping the body hides the float and opens the bean's url.
            notificationFloatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideNotificationFloat();
                    UrlIntentUtils.open(ClassGuideFragmentAty.this, bean.url);
                }
            });
            notificationFloatView.bind(bean.icon, bean.title, bean.content, bean.noAckNum, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    s.setEndValue(1);
                    showNotificationBubble();
                }
            });
            notificationFloatView.setVisibility(View.VISIBLE);
            // Starts just short of 1, the value at which the listener hides the view.
            s.setCurrentValue(0.99);
            s.setEndValue(0);
        }
    }

    private void hideNotificationFloat() {
        notificationFloatView.setVisibility(View.GONE);
    }

    /**
     * Scales the bubble around a pivot 10% across and 40 dp down; for example, a width of 300 px
     * gives pivotX 30. The bubble is moved to the notification tab's left edge and grows from 0.01
     * to 1. 3000 ms later the end value is set to 0, and the listener hides the bubble when the
     * scale is exactly 0.
     */
    private void showNotificationBubble() {
        notificationBubbleView.measure(0, 0);
        double centerX = notificationBubbleView.getMeasuredWidth() * 0.1;
        int centerY = DensityUtil.dip2px(this, 40);
        notificationBubbleView.setPivotX((float) centerX);
        notificationBubbleView.setPivotY((float) centerY);
        final Spring s = SpringUtils.createSpring();
        s.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                final float scale = (float) spring.getCurrentValue();
                if (scale == 0) {
                    hideNotificationBubble();
                }
                notificationBubbleView.setScaleX(scale);
                notificationBubbleView.setScaleY(scale);
            }
        });
        notificationBubbleView.setTranslationX(tabBarView.tabNotificationLayout.getLeft());
        notificationBubbleView.setVisibility(View.VISIBLE);
        notificationBubbleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                s.setEndValue(0);
            }
        }, 3000);
        // Starts at 0.01 rather than 0, because the listener hides the view at scale 0.
        s.setCurrentValue(0.01);
        s.setEndValue(1);
    }

    private void hideNotificationBubble() {
        notificationBubbleView.setVisibility(View.GONE);
    }

    private void initDrawer() {
        StatusBarUtils.setDarkMode(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Copies the tab bar's top into slideTranslation only after the drawer layout's height has
        // changed, so onDrawerSlide positions the bar from its laid-out top.
        tabBarView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (drawerLayoutChanged) {
                    slideTranslation = top;
                }
            }
        });
        drawerLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom != oldBottom) {
                    drawerLayoutChanged = true;
                }
            }
        });
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (slideOffset < 0) {
                    slideOffset = 0;
                }else if (slideOffset > 1) {
                    slideOffset = 1;
                }
                float alphaSlideOffset = 1 - slideOffset;
                float y = tabBarView.getHeight() * slideOffset;
                classMenuIcon.setAlpha(alphaSlideOffset);
                classMenuIconOpen.setAlpha(slideOffset);
                titleText.setAlpha(alphaSlideOffset);
                tabBarView.setAlpha(alphaSlideOffset);
                tabBarView.setY(y + slideTranslation);
                if (!drawerOpened) {
                    classMenuIconOpen.setVisibility(View.VISIBLE);
                }
                if (slideOffset == 1) {
                    if (!drawerOpened) {
                        drawerOpened = true;
                    }
                    classMenuIconOpen.setAlpha(1f);
                    classMenuIcon.setAlpha(0f);

                } else if (slideOffset == 0) {
                    drawerOpened = false;
                    classMenuIcon.setAlpha(1f);
                    classMenuIconOpen.setAlpha(0f);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }
        });
    }

    private void handleDrawerOffset(float x, float y) {
    }

    /**
     * Toggles by visibility, so a drawer that is still partly open gets closed rather than opened.
     */
    public void clickSlideMenu() {
        if (drawerLayout.isDrawerVisible(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    private boolean isStatusBarSupported() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && rootView != null;
    }

    /**
     * Applies only on Android 6.0 and later, where runtime permissions exist. Both results are
     * ignored, and onClick calls this again on every accepted tap.
     */
    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionManager.getInstance().request(this, new PermissionCallback() {
                @Override
                public void onGranted() {

                }

                @Override
                public void onDenied(String deniedPermission) {

                }
            });
        }
    }

    /**
     * 初始化 frgment
     */
    private void initFragments() {
        // Calls clearFragments first, so fragments from an earlier array are removed from the
        // manager before it is replaced.
        clearFragments();
        fragments = new Fragment[5];
    }

    /**
     * 清除 frgments
     */
    private void clearFragments() {
        // There is nothing to remove when no array exists or no transaction was ever begun.
        if (fragments == null || transaction == null) {
            return;
        }
        transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null) {
                transaction.remove(fragments[i]);
                fragments[i] = null;
            }
        }
        try {
            // Uses commitAllowingStateLoss because this also runs from onDestroy. Errors are
            // logged, and the array is nulled either way.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            LogUtils.error("", e);
        } finally {
            fragments = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the tab fragments first. If any unregister call in the try block throws, it is
        // logged and the remaining steps in that block are skipped.
        clearFragments();
        ClipboardMonitor.getInstance(getApplicationContext()).removeListener(clipboardListener);
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(publishReceiver);
            EMChatManager.getInstance().unregisterEventListener(chatListener);
            EventBus.unregister(this);
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtils.error("", e);
        }
        LogUtils.info("主Tab 页销毁。。。");
        super.onDestroy();
    }

    /**
     * 查找内容视图
     */
    private void findContentViews() {
        // tabBarView has to be found here before findViews runs, because initDrawer uses it.
        contentView = (FrameLayout) findViewById(R.id.contentView);
        notificationFloatView = (NotificationFloatView) findViewById(R.id.notificationFloatView);
        notificationBubbleView = (NotificationBubbleView) findViewById(R.id.notificationBubbleView);
        tabBarView = (FragmentTabBarView) findViewById(R.id.tab_bar_view);
        bindTabClicks();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Calling setIntent lets showLaunchTab and IntentHelper read the new extras rather than
        // the launch intent.
        setIntent(intent);
        showLaunchTab();
        IntentHelper.handle(this);
    }

    /**
     * Maps the "Class" extra to a tab: "ClassHome", "Community", "UserHome", "ChatHome" or
     * "Notification". A missing, empty or unknown value picks class home. Every selection from
     * here passes boost as false.
     */
    private void showLaunchTab() {
        SkinManager.setPlatform(getApplicationContext(), Platform.TEACHER);
        if (HongyingHomeActivity.presenter.checkJump(this)) {
        }
        String switchTab = getIntent().getStringExtra("Class");
        if (!TextUtils.isEmpty(switchTab)) {
            if (switchTab.equals("ClassHome")) {
                selectTab(classHomeTab, false);
            } else if (switchTab.equals("Community")) {
                selectTab(communityTab, false);
            } else if (switchTab.equals("UserHome")) {
                selectTab(userHomeTab, false);
            } else if (switchTab.equals("ChatHome")) {
                selectTab(chatHomeTab, false);
            } else if (switchTab.equals("Notification")) {
                selectTab(notificationTab, false);
            } else {
                selectTab(classHomeTab, false);
            }
        } else {
            selectTab(classHomeTab, false);
        }
    }

    /**
     * Writes nothing and skips super, so neither activity nor fragment state is saved; this
     * matches onCreate passing a null bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks the activity start for launch-time measurement.
        PerformanceTracker.onActivityStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Each time the window gains focus, the first frame is marked and the timing is
            // reported.
            PerformanceTracker.onFirstFrame();
            PerformanceTracker.report();
        }
    }

    private void bindTabClicks() {
        // Every tab layout routes to onClick, which tells them apart by view id.
        tabBarView.tabClassHomeLayout.setOnClickListener(this);
        tabBarView.tabDiscoveryLayout.setOnClickListener(this);
        tabBarView.tabChatLayout.setOnClickListener(this);
        tabBarView.tabMineLayout.setOnClickListener(this);
        tabBarView.tabNotificationLayout.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Moves the task to the background instead of finishing, so this activity and its
        // fragments stay alive.
        moveTaskToBack(true);
    }

    /**
     * Confirming stops PublishService and then exits the app; cancelling or tapping outside only
     * dismisses the dialog.
     */
    public void appExitDialog(final Context context) {
        AlertDialog ad = new AlertDialog.Builder(context).setMessage(R.string.app_exit)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Intent serviceintent = new Intent(context.getApplicationContext(), PublishService.class);
                        context.stopService(serviceintent);
                        AppLifecycleHelper.exitApp();
                    }
                })
                .setNegativeButton(com.ralvodor.wallet.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        ad.setCancelable(true);
        ad.setCanceledOnTouchOutside(true);
        ad.show();
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are dropped before anything else runs; accepted taps then request
        // permissions again on Android 6.0 and later.
        if (ClickUtil.isFastClick()) {
            return;
        }
        requestPermissions();
        switch (v.getId()) {
        // Opens the class message list with the unread filter off, then closes the drawer 600 ms
        // later, after the new screen has started.
        case R.id.slide_ly_msg_list:
            if (classMenuText != null) {
                Intent intent = new Intent(this, ClassMessageListAct.class);
                intent.putExtra("SHOW_UNREAD_CLASS_MESSAGE", false);
                startActivity(intent);
                classMenuText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickSlideMenu();
                    }
                }, 600);
                AnalyticsTracker.getInstance().onSlideMenuClick(this, 1);
            }
            break;
        case R.id.tv_class_menu_icon:
        case R.id.tv_class_menu_icon_open:
        case R.id.tv_class_menu:
            // 点击左上角按钮，显示/隐藏
            clickSlideMenu();

            AnalyticsTracker.getInstance().onSlideMenuClick(this, 0);
            break;
        // With exactly one kindergarten that holds exactly one class with a checkin, contacts open
        // directly for that class. Otherwise every non-null kindergarten becomes a contacts bean
        // holding its classes, taken from allClasses or joinedClasses depending on useAllClasses,
        // and the class picker opens. A null kindergarten list becomes an empty one.
        case R.id.iv_contact:
            EventTracker.track(this, R.string.click_chat_contact);
            // 通讯录
            ArrayList<Kindergarten> list = HomeTabController.getInstance().kindergartens;
            if (list == null) {
                list = new ArrayList<>();
            }
            if (list.size() == 1) {
                Kindergarten k = list.get(0);
                if (k != null) {
                    ArrayList<Kindergarten.KindergartenClass> classList;
                    if (k.useAllClasses()) {
                        classList = k.allClasses;
                    } else {
                        classList = k.joinedClasses;
                    }
                    if (classList != null && classList.size() == 1 && classList.get(0).checkin != null) {
                        ContactsActivity.start(this, String.valueOf(k.id), classList.get(0).checkin.classid, classList.get(0).checkin.checkinid);
                        // Leaves the switch, so the picker is not opened.
                        break;
                    }
                }
            }
            ArrayList<ContactsKindergartenBean> kindergartens = new ArrayList<>();
            for (Kindergarten k : list) {
                if (k != null) {
                    ArrayList<ContactsClassBean> classBeanList = new ArrayList<>();
                    ArrayList<Kindergarten.KindergartenClass> kindergartenClassList;
                    if (k.useAllClasses()) {
                        kindergartenClassList = k.allClasses;
                    } else {
                        kindergartenClassList = k.joinedClasses;
                    }
                    if (kindergartenClassList != null) {
                        for (Kindergarten.KindergartenClass classBean : kindergartenClassList) {
                            if (classBean != null) {
                                // A class without a checkin is listed with class id and checkin id "0".
                                classBeanList.add(new ContactsClassBean(classBean.name, (classBean.checkin == null ? "0" : classBean.checkin.classid), (classBean.checkin == null ? "0" : classBean.checkin.checkinid)));
                            }
                        }
                    }
                    ContactsKindergartenBean kindergartenBean = new ContactsKindergartenBean(k.name, String.valueOf(k.id), classBeanList);
                    kindergartens.add(kindergartenBean);
                }
            }
            ContactsClassActivity.start(this, kindergartens);

            break;
        case R.id.rel_tab1:
            // The class home tap also posts KindergartenTabEvent after selecting the tab.
            selectTab(classHomeTab, true);
            EventTracker.track(this, R.string.event_kindergarten);
            // 首页
            EventBus.post(new KindergartenTabEvent());
            break;
        case R.id.rel_tab5:
            // 通知
            selectTab(notificationTab, true);
            EventTracker.track(this, R.string.event_notification);
            break;
        case R.id.rel_tab2:
            // 发现
            selectTab(communityTab, true);
            UmengUtils.onEvent(ClassGuideFragmentAty.this, getString(R.string.event_explore));
            break;
        case R.id.rel_tab3:
            // 消息
            selectTab(chatHomeTab, true);
            EventTracker.track(this, R.string.event_entrance_news);
            break;
        case R.id.rel_tab4:
            // 我
            selectTab(userHomeTab, true);
            EventTracker.track(this, R.string.event_entrance_mine);
            break;
        default:
            break;
        }
    }

    /**
     * 切换tab
     *
     * @param tag Tab的标志
     */
    private void selectTab(int tag, boolean boost) {
        // This local currentTab shadows the field and defaults to class home, so an unknown tag
        // selects class home. this.currentTab below still holds the tab shown before the switch.
        int currentTab = classHomeTab;
        switch (tag) {
        case classHomeTab:
            // Refresh callbacks are registered through the static setters and stay null until
            // then. Most run only when the login state is above STATE_GUEST; the community one
            // runs for any state except guest.
            if (refreshClassHome != null && LoginHelper.getLoginState() > LoginHelper.STATE_GUEST) {
                refreshClassHome.onRefresh();
            }
            break;
        case communityTab:
            currentTab = communityTab;
            if (refreshCommunity != null && LoginHelper.getLoginState() != LoginHelper.STATE_GUEST) {
                refreshCommunity.onRefresh();
            }
            break;
        case chatHomeTab:
            currentTab = chatHomeTab;
            // Guests get a white content background on the chat, user and notification tabs.
            if (LoginHelper.getLoginState() <= LoginHelper.STATE_GUEST) {
                contentView.setBackgroundResource(com.ralvodor.wallet.R.color.white);
            }
            // Tracks entry only when coming to chat from another tab, not when chat is selected
            // again.
            if (this.currentTab != chatHomeTab) {
                EventTracker.trackName(this, getString(R.string.event_entrance_find));
            }
            if (refreshChatHome != null && LoginHelper.getLoginState() > LoginHelper.STATE_GUEST) {
                refreshChatHome.onRefresh();
            }
            break;
        case userHomeTab:
            currentTab = userHomeTab;
            if (LoginHelper.getLoginState() <= LoginHelper.STATE_GUEST) {
                contentView.setBackgroundResource(com.ralvodor.wallet.R.color.white);
            }
            if (refreshUserHome != null && LoginHelper.getLoginState() > LoginHelper.STATE_GUEST) {
                refreshUserHome.onRefresh();
            }
            break;
        case notificationTab:
            currentTab = notificationTab;
            if (LoginHelper.getLoginState() <= LoginHelper.STATE_GUEST) {
                contentView.setBackgroundResource(com.ralvodor.wallet.R.color.white);
            }
            if ((refreshNotification != null) && LoginHelper.getLoginState() > LoginHelper.STATE_GUEST) {
                refreshNotification.onRefresh();
            }
            break;
        default:
            break;
        }
        this.selectedTab = currentTab;
        // The tab bar is updated before the fragment switch, so the highlight changes even if the
        // transaction fails.
        updateTabBar(currentTab, boost);
        switchFragment(currentTab);
    }

    /**
     * 切换tab栏
     */
    private void updateTabBar(int currentTab, boolean boost) {
        if (appStyle != null && !TextUtils.isEmpty(appStyle.navColor)) {
            tabBarView.setSelectedTabStyle(currentTab, appStyle);
        } else {
            tabBarView.setSelectedTab(currentTab, boost);
        }
    }

    /**
     * When the tab changes, one transaction hides the old fragment, adds the new one on first use,
     * and shows it; a FrameBaseFragment also gets onSelected. Selecting the same tab again skips
     * the transaction but still updates the title, the badge page and analytics.
     */
    private void switchFragment(int currentTab) {
        LogUtils.logWithTag("drawlayout", "drawlayout-->" + currentTab);
        if (this.currentTab != currentTab) {
            transaction = getSupportFragmentManager().beginTransaction();
            // The index check skips hiding on the first switch, when this.currentTab is -1.
            if (this.currentTab >= 0 && fragments[this.currentTab] != null) {
                transaction.hide(fragments[this.currentTab]);
            }
            if (fragments[currentTab] == null) {
                switch (currentTab) {
                case classHomeTab:
                    fragments[currentTab] = new ClassHomeFragment();
                    break;
                case communityTab:
                    fragments[currentTab] = new DiscoveryFragment();
                    break;
                case userHomeTab:
                    fragments[currentTab] = new UserHomeFragment();
                    break;
                case chatHomeTab:
                    fragments[currentTab] = new ChatHomeFragment();
                    break;
                case notificationTab:
                    fragments[currentTab] = NotificationTabFragment.newInstance();
                    break;
                default:
                    break;
                }

                // A fragment is added into contentView only once; later selections just show it.
                transaction.add(R.id.contentView, fragments[currentTab]);
            }
            try {
                Fragment newFragment = fragments[currentTab];
                //显示fragment
                transaction.show(newFragment).commitAllowingStateLoss();
                // commitAllowingStateLoss schedules the transaction rather than running it at
                // once, so onSelected can run before the fragment has been attached.
                if (newFragment instanceof FrameBaseFragment) {
                    ((FrameBaseFragment) newFragment).onSelected();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Called before this.currentTab is updated, so it hides the previous tab's tracker and
            // shows the new one.
            notifyFragmentVisibility(currentTab);
        }
        this.currentTab = currentTab;
        updateTitleForTab(currentTab);

        LogUtils.logWithTag("fragment", currentTab + " " + fragments[currentTab].getClass().getSimpleName());
        if (fragments[currentTab] != null) {
            // The page name is the index plus the class name, for example "2 ChatHomeFragment".
            BadgeManager.getInstance().setCurrentPage(currentTab + " " + fragments[currentTab].getClass().getSimpleName());
        }
        AnalyticsTracker.getInstance().onTabShow(this, currentTab);
    }

    /**
     * Fragment可见性变化通知
     */
    private void notifyFragmentVisibility(int currentTab) {
        // Uses two separate try blocks, so a failing onHide does not stop onShow. The index check
        // also covers -1 on the first switch.
        try {
            if(ClickUtil.isValidIndex(fragments, this.currentTab)) {
                Fragment current = fragments[this.currentTab];
                if (current instanceof TrackerFragment) {
                    TrackerWorker trackerWorker = ((TrackerFragment) current).getTrackerWorker();
                    if (trackerWorker != null) {
                        trackerWorker.onHide(current);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(ClickUtil.isValidIndex(fragments, currentTab)) {
                Fragment showing = fragments[currentTab];
                if (showing instanceof TrackerFragment) {
                    TrackerWorker trackerWorker = ((TrackerFragment) showing).getTrackerWorker();
                    if (trackerWorker != null) {
                        trackerWorker.onShow(showing);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * tab对应的 标题
     */
    private void updateTitleForTab(int currentTab) {
        // Resets the per-tab title decorations first, then sets the class menu. The chat tab gets
        // the contacts button, the other tabs get fixed titles, and the class home title comes
        // from the menu methods. On the notification tab the fragment is refreshed and the send
        // button is wired to it.
        resetTitleBar();
        updateMenuState();
        if (currentTab == chatHomeTab) {
            contactButton.setVisibility(View.VISIBLE);
            setTitleName(getString(R.string.classguide3));
        } else {
            contactButton.setVisibility(View.GONE);
        }
        if (currentTab == userHomeTab) {
            setTitleName(getString(R.string.classguide4));
        }
        if (currentTab == communityTab) {
            setTitleName(getString(R.string.classguide2));
        }
        if (currentTab == notificationTab) {
            setTitleName(getString(R.string.classguide5));
            Fragment baseFragment = fragments[notificationTab];
            if (baseFragment instanceof NotificationTabFragment) {
                final NotificationTabFragment notificationFragment = (NotificationTabFragment) baseFragment;
                notificationFragment.refresh();
                // The listener keeps the fragment instance found at this moment.
                sendNotificationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notificationFragment.publishNotification();
                    }
                });
            }
        }
    }

    /**
     * 还原标题栏
     */
    private void resetTitleBar() {
        if (titleText != null) {
            titleText.setOnClickListener(null);
        }
        if (titleUnreadView != null) {
            titleUnreadView.setVisibility(View.GONE);
        }
        if (sendNotificationButton != null) {
            sendNotificationButton.setVisibility(View.GONE);
        }
        hideTitleArrow();
    }

    public void hideTitleArrow() {
        titleArrow.setVisibility(View.GONE);
        titleArrow.setOnClickListener(null);
    }

    /**
     * 设置班级菜单
     */
    private void updateMenuState() {
        // hideClassMenu always runs first, so the menu stays only when every condition holds:
        // kindergartens is non-null and non-empty, the class home tab is shown, and formType is
        // not 1.
        hideClassMenu();
        // notFormType is true for any formType other than 1, including the default 0.
        boolean notFormType = PreferenceUtils.getInt("formType", 0) != 1;
        if (HomeTabController.getInstance().kindergartens != null && currentTab == classHomeTab && notFormType && HomeTabController.getInstance().kindergartens.size() >= 1) {
            showClassMenu();
        }
    }

    /**
     * 显示班级菜单
     */
    private void showClassMenu() {
        // Unlocks the drawer and restores the class title and, if it was requested, the unread
        // dot.
        classMenuText.setVisibility(View.VISIBLE);
        classMenuIcon.setVisibility(View.VISIBLE);
        classMenuIconOpen.setVisibility(View.INVISIBLE);
        if (currentTab==classHomeTab) {
            setTitleName(classTitle);
        }
        if (unreadDotShown) {
            showUnreadDot();
        }
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * 隐藏班级菜单
     */
    private void hideClassMenu() {
        // Locks the drawer closed so it cannot be swiped open. An empty classTitle is replaced by
        // the default class-guide string before being shown.
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        hideUnreadDot();
        classMenuText.setVisibility(View.GONE);
        classMenuIcon.setVisibility(View.GONE);
        classMenuIconOpen.setVisibility(View.GONE);
        if (TextUtils.isEmpty(classTitle)) {
            classTitle = getString(R.string.classguide1);
        }
        if (currentTab==classHomeTab) {
            setTitleName(classTitle);
        }
    }

    /** 更新发布状态 **/
    protected void updatePublishBadge(List<ChatdetailPublish> publishs) {
        // The mine dot shows when the global version bean has a non-empty url and latest, or when
        // the count text is not "0". For example, two publishes and no update give "2" and a
        // visible dot.
        publishCountText = (publishs == null ? "0" : "" + publishs.size());
        boolean hasUpdate = AppConfig.versionBean.url != null && AppConfig.versionBean.latest != null && !"".equals(AppConfig.versionBean.url) && !"".equals(AppConfig.versionBean.latest);
        if (hasUpdate) {
            tabBarView.mineDot.setVisibility(View.VISIBLE);
        } else {
            if ("0".equals(publishCountText)) {
                tabBarView.mineDot.setVisibility(View.GONE);
            } else {
                tabBarView.mineDot.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onEventMainThread(ChatNewMessageEvent event) {
        // Posted after every chat SDK event that MyChatListener handles, so unread counts are
        // recounted on the main thread.
        refreshUnreadCount();
    }

    public void onEventMainThread(FinishActivityEvent event) {
        // An event whose target excludes this activity leaves it open.
        if (ClickUtil.isExcluded(this, event.getTarget())) {
            LogUtils.debug("FinishActivityEvent, 不关闭" + event.getTarget());
            return;
        }
        LogUtils.debug("FinishActivityEvent, 关闭" + this);
        finish();
    }

    /**
     * 接收推送消息
     */
    public void onEvent(final PushEvent event) {
        // alert and data must be present, and data must split on "|" into at least three parts;
        // otherwise the event is logged and dropped. For example, "x|y|v2" gives downloadArg "v2".
        // split takes a regex, which is why the pipe is escaped.
        String alert;
        String[] array;
        try {
            alert = event.message.alert;
            array = event.message.data.split("\\|");
            if (array.length < 3) {
                throw new IllegalStateException("invalid data size, " + event.message);
            }
        } catch (Exception e) {
            LogUtils.error("", e);
            return;
        }
        final String downloadArg = array[2];
        DialogConfirmBean bean = DialogConfirmBean.build()
                .setmCancelText(getString(R.string.close))
                .setmOkText(getString(R.string.update_now))
                .setmContent(alert)
                .setmOnClickBtn(new DialogClickListener() {
                    @Override
                    public void onClick(View v, int state) {
                        switch (state) {
                            case 1:
                                // On state 1, the "f_web_updata" meta-data value is used as a
                                // format string with downloadArg filled in, and the result opens
                                // in a browser; every other state does nothing.
                                String formater = AppUtils.getMetaValue(ClassGuideFragmentAty.this, "f_web_updata");
                                String url = String.format(formater, downloadArg);
                                WebUtils.openBrowser(ClassGuideFragmentAty.this, url);
                                break;
                            default:
                                break;
                        }
                    }
                });
        showConfirmDialog(bean);
    }

    @Override
    protected void onResume() {
        // Registers the publish listener again on every resume. Restart data and the
        // acknowledgement count are fetched only when dataLoaded is false and the user is not a
        // guest. dataLoaded becomes true even for guests, and unread counts are recounted on every
        // resume.
        super.onResume();
        AppLifecycleHelper.onActivityResumed(this);
        UmengUtils.onResume(this, null);
        PublishManager.register(this, publishListener);
        if (!dataLoaded) {
            if (LoginHelper.getLoginState() != LoginHelper.STATE_GUEST) {
                refreshRestartData();
                tryRefreshNotificationAckNum();
            }
        }
        dataLoaded = true;
        refreshUnreadCount();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtils.onPause(this, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resets the flag only when the whole app is in the background, not when another screen of
        // the app covers this one.
        if (PushMessageHandler.isBackground(this)) {
            dataLoaded = false;
        }
    }

    /**
     * The first request carries no "reqs"; every later one lists chkGray, countEnroll, appConfig,
     * socialData and chat. firstLaunch is cleared when the first request is sent, not when its
     * reply arrives.
     */
    private void refreshRestartData() {
        RequestParams params = new RequestParams();
        if (firstLaunch) {
            firstLaunch = false;
        } else {
            params.put("reqs", "chkGray,countEnroll,appConfig,socialData,chat");
        }
        HttpClient.getInstance().request(R.string.teacher_restart, params, restartCallback);
    }

    /**
     * Skipped once an update dialog has been shown, since only handleVersionResponse sets
     * updateShowing and nothing here clears it. The reply returns to RestartCallback under the
     * teacher_update tag.
     */
    private void checkVersionUpdate() {
        if (updateShowing) {
            return;
        }
        RequestParams params = new RequestParams(false);
        params.put("platform", "2");
        params.put("versionName", AppUtils.getVersionName(this));
        params.put("versionCode", "" + AppUtils.getVersionCode(this));
        HttpClient.getInstance().request(R.string.teacher_update, params, restartCallback);
    }

    /**
     * 更新官方通知未读数
     */
    public void tryRefreshNotificationAckNum() {
        // Sends noAckFlag "2" with no loading indicator. Only a successful reply with num >= 0
        // updates the badge, and that update is posted to the UI thread before any view is
        // touched.
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        params.put("noAckFlag", "2");
        HttpClient.getInstance().request(R.string.notify_teacher_countInnerNotify, params, new HttpCallback() {

            @Override
            public void onSuccess(int tag, String jsonBody) {
                final NotificationNumBean numBean = JsonUtils.parse(jsonBody, NotificationNumBean.class);
                if (numBean != null && numBean.isSuccess() && numBean.num >= 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshNotificationAckNum(numBean.num);
                        }
                    });
                }
            }
        });
    }

    /**
     * 更新官方通知未读数
     */

    public void refreshNotificationAckNum(int num) {
        // Sets the app-level notification count even for guests. The tab badge is hidden for 0 or
        // for a guest, and values above 99 show "99+": 150 gives "99+", while 7 gives "7".
        if (tabBarView != null) {
            NotificationBadge.getInstance().setNotificationCount(this, num);
            boolean hide = (num == 0 || LoginHelper.getLoginState() == LoginHelper.STATE_GUEST);
            Fragment notificationFragment = fragments[notificationTab];
            if (hide) {
                tabBarView.notificationBadge.setVisibility(View.GONE);
            } else {
                tabBarView.notificationBadge.setVisibility(View.VISIBLE);
                tabBarView.notificationBadge.setText(num > 99 ? "99+" : String.valueOf(num));

            }
        }
    }

    private void refreshUnreadCount() {
        // Each call starts a new AsyncTask, so counting happens off the main thread.
        new UnreadCountTask(this).execute();
    }

    /**
     * Stores the new skin, then reapplies the nav colours and tab bar style. Where the icon-guide
     * branch is not taken, including when there is no style bean, the icon-change dialog appears
     * unless the launcher icon is already switched.
     */
    public void onEvent(SkinChangeEvent event) {
        SkinManager.updateSkin(event.style);
        appStyle = SkinManager.getCurrentStyle(this);
        applyStyle(appStyle);
        SkinStyleBean.StyleBean styleBean = SkinManager.getStyleBean();
        if (styleBean != null) {
            if ("flavor_a".equals("flavor_b") && styleBean.openAppIcon == 1) {
                int appIcon = SkinHelper.checkAppIcon(this, styleBean.kid);
                if (appIcon == 2) {
                    Intent intent = new Intent(this, ChangeIconGuideActivity.class);
                    intent.putExtra("StyleBean", styleBean);
                    startActivity(intent);
                }
            } else {
                if (!SkinHelper.isIconSwitched(this)) {
                    showIconChangeDialog();
                }
            }

        } else {
            if (!SkinHelper.isIconSwitched(this)) {
                showIconChangeDialog();
            }
        }
    }

    public void onEvent(AttendanceEvent event) {
        // Emits into refreshSubject, whose subscription from the constructor performs the delayed
        // refresh.
        if (refreshSubject != null) {
            refreshSubject.onNext("");
        }
    }

    /**
     * One object fills three roles: chat SDK event listener, HTTP callback for the member lookup,
     * and Runnable posted to the UI thread for conversation refresh.
     */
    private class MyChatListener extends HttpCallback implements EMEventListener, Runnable {

        /**
         * Set from the most recent new message; saveChatUser reads these three fields when the
         * lookup reply arrives.
         */
        private String fromId;
        private String peerOpenId;
        private String peerNick;


        @Override
        public void onEvent(EMNotifierEvent event) {

            final EMNotifierEvent.Event emEvent = event.getEvent();
            switch (emEvent) {
            case EventNewMessage:
            case EventNewCMDMessage:
            case EventReadAck:
                // 响应聊天数据更新
                try {
                    if (emEvent == EMNotifierEvent.Event.EventNewMessage) {
                        EMMessage message = (EMMessage) event.getData();
                        //同步新会话消息
                        fromId = message.getFrom();
                        peerOpenId = message.getStringAttribute("hx_openid", "");
                        peerNick = message.getStringAttribute("hx_nick", "");
                        ChatUserManager chatUserManager = ChatHelper.getUserManager(getApplication());
                        ChatUser tmpUser = chatUserManager == null ? null : chatUserManager.getUser(peerOpenId);
                        // A sender not in the user cache is looked up on the server, and the reply
                        // is saved through saveChatUser.
                        if (tmpUser == null) {
                            // 从服务器获取，并缓存。
                            queryMemberImid(fromId);
                        }
                        ChatMessageHandler.getInstance().handleMessage(message);

                    } else if (emEvent == EMNotifierEvent.Event.EventNewCMDMessage) {
                        EMMessage message = (EMMessage) event.getData();
                        // Command messages that need a conversation refresh post this object to
                        // the UI thread, which runs onChatSync.
                        if (ChatMessageUtils.needRefreshConversation(message)) {
                            runOnUiThread(this);
                        }
                        // 缓存会话信息
                        if (ChatMessageUtils.isSessionMessage(message)) {
                            ChatMessageProcessor.saveSession(message);
                        }
                        if (ChatMessageUtils.isNotifyMessage(message)) {
                            // 缓存消息标示
                            String openId = PreferenceUtils.getString("openid", "");
                            int notifyId = ChatMessageUtils.getIntAttribute(message, "notify_id");
                            PushStore.getInstance().saveNotifyId(openId, notifyId);
                            EventBus.post(new PublicMessageEvent());
                        }
                    }
                    LogUtils.verbose("聊天消息" + (event == null ? null : "event=" + emEvent + ",data=" + event.getData()));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    EventBus.post(new ChatNewMessageEvent(event));
                }
                break;
            default:
                break;
            }

        }

        private void queryMemberImid(String fromId) {
            // Runs only for certified users with a non-empty chat id; errors are not shown to the
            // user.
            if (LoginHelper.isCertified() && !TextUtils.isEmpty(fromId)) {// 当前用户是否是认证用户
                RequestParams params = new RequestParams();
                params.setShowLoading(true);
                params.put("imid", fromId);
                params.setShowError(false);
                HttpClient.getInstance().request(R.string.teacher_member_imid, params, this);
            }
        }

        @Override
        public void onSuccess(int tag, String jsonBody) {
            // Replies for other tags are ignored.
            if (tag == R.string.teacher_member_imid) {
                MemberImidParseBean imidParseBean = JsonUtils.fromJson(jsonBody, MemberImidParseBean.class);
                saveChatUser(imidParseBean);
            }
        }

        private void saveChatUser(MemberImidParseBean imidParseBean) {
            // 保存聊天对象
            if (imidParseBean != null) {
                ChatUserManager chatUserManager = ChatHelper.getUserManager(getApplication());
                ChatUser tmpUser = chatUserManager == null ? null : chatUserManager.getUser(peerOpenId);
                // Saves only when the manager exists, no user is cached yet and peerOpenId is
                // non-empty. ChatContactEvent is posted whenever the reply parsed, even when
                // nothing was saved.
                if (chatUserManager != null && tmpUser == null && !TextUtils.isEmpty(peerOpenId)) {
                    tmpUser = new ChatUser();
                    tmpUser.setUserId(peerOpenId);
                    tmpUser.setHuanxinId(fromId);
                    tmpUser.setNick(peerNick);
                    tmpUser.setHeadIcon(imidParseBean.photo);
                    chatUserManager.saveUser(tmpUser);
                }
                EventBus.post(new ChatContactEvent());
            }
        }

        @Override
        public void run() {
            onChatSync();
        }
    }

    private void applyStyle(KindergartenStyleBean appStyle) {
        // Colours the title bar first, then restyles the tab bar for the tab currently shown.
        applyNavColors(appStyle);
        updateTabBar(currentTab, false);
    }

    public KindergartenStyleBean getAppStyle() {
        return appStyle;
    }

    private void showIconChangeDialog() {
        //显示修改App图标对话框
        iconChangeDialog = new IconChangeDialog.Builder(this)
                .setIcon(R.drawable.baby_icon)
                .setBackground(com.ralvodor.wallet.R.drawable.bm_icon_change_default_icon_bg)
                .setTip(getString(R.string.restart_app_tip))
                .setButtonText(getString(R.string.change_default_app_icon))
                .setOnConfirmListener(new IconChangeDialog.ClickCallback() {
                    @Override
                    public void onClick() {
                        SkinHelper.resetDefaultIcon(ClassGuideFragmentAty.this);
                    }
                }).build();
        iconChangeDialog.display();
    }

    /**
     * Non-empty navColor and navTextColor must be strings Color.parseColor accepts, such as
     * "#FF8800"; a null bean or empty values fall back to the default yellow and dark text
     * resources. The background colour goes to the status bar and title bar, and the text colour
     * goes to every title-bar text and icon tint.
     */
    private void applyNavColors(KindergartenStyleBean bean) {
        int bgColor;
        if (bean != null && !TextUtils.isEmpty(bean.navColor)) {
            bgColor = Color.parseColor(bean.navColor);
        } else {
            bgColor = getResources().getColor(com.ralvodor.wallet.R.color._fddd33);
        }
        int fontColor;
        if (bean != null && !TextUtils.isEmpty(bean.navTextColor)) {
            fontColor = Color.parseColor(bean.navTextColor);
        } else {
            fontColor = getResources().getColor(com.ralvodor.wallet.R.color._333333);
        }
        setStatusBarColor(bgColor);
        titleBar.setBackgroundColor(bgColor);

        titleText.setTextColor(fontColor);
        classMenuText.setTextColor(fontColor);
        contactButton.setTextColor(fontColor);
        classMenuIcon.clearColorFilter();
        classMenuIcon.setColorFilter(fontColor);
        classMenuIconOpen.clearColorFilter();
        classMenuIconOpen.setColorFilter(fontColor);
        titleArrow.setColorFilter(fontColor);
        sendNotificationButton.setTextColor(fontColor);
    }

    public void onEvent(ClientRestartEvent event) {
        // Requests restart data again; because firstLaunch has already been cleared, this request
        // carries the reqs list.
        refreshRestartData();
        LogUtils.verbose("ClientRestartEvent");
    }

    public void onEvent(UnreadTextEvent event) {
        LogUtils.info("" + event);
        if (event != null) {

            // The badge is touched only for logged-in users. It is hidden when the converted text
            // is empty and otherwise shown with its text cleared.
            if (LoginHelper.getLoginState() > LoginHelper.STATE_GUEST && tabBarView != null &&  tabBarView.classHomeBadge != null) {
                String text = ColorUtil.toText(event.getText());
                if (TextUtils.isEmpty(text)) {
                    tabBarView.classHomeBadge.setVisibility(View.GONE);
                } else {
                    tabBarView.classHomeBadge.setVisibility(View.VISIBLE);
                    tabBarView.classHomeBadge.setText("");
                }
            }
        }
    }

    public void onEvent(CloseActivityEvent event) {
        // Skips finish when the activity is already finishing.
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * （网络）数据监听器
     */
    public interface ClientRestartListener {
        void onRestartParsed(ClientRestartParseBean data);
    }

    public static void setRefreshClassHome(RefreshCallback refreshClassHome) {
        // The static field keeps this callback until it is replaced, across activity instances.
        ClassGuideFragmentAty.refreshClassHome = refreshClassHome;
    }

    public static void setRefreshCommunity(RefreshCallback refreshCommunity) {
        ClassGuideFragmentAty.refreshCommunity = refreshCommunity;
    }

    public static void setRefreshUserHome(RefreshCallback refreshUserHome) {
        ClassGuideFragmentAty.refreshUserHome = refreshUserHome;
    }

    public static void setRefreshChatHome(RefreshCallback refreshChatHome) {
        ClassGuideFragmentAty.refreshChatHome = refreshChatHome;
    }

    /**
     * 监听器，更新数据。
     */
    public interface RefreshCallback {
        void onRefresh();
    }

    protected void showConfirmDialog(DialogConfirmBean bean) {

        // A single dialog instance is reused, and each call replaces its bean before showing it.
        if(confirmDialog ==null) {
            confirmDialog = new ConfirmDialog(this);
        }
        confirmDialog.setConfirmBean(bean);
        confirmDialog.show();
    }

    /**
     * One callback serves three requests, told apart by tag; replies under any other tag are
     * ignored.
     */
    private class RestartCallback extends HttpCallback {

        @Override
        public void onSuccess(int tag, String jsonBody) {
            if (tag == R.string.teacher_restart) {
                ClientRestartParseBean data = JsonUtils.fromJson(jsonBody, ClientRestartParseBean.class);
                handleRestartResponse(data);
            } else if (tag == R.string.teacher_reward_openApp) {
                OpenAppBean openAppBean = JsonUtils.fromJson(jsonBody, OpenAppBean.class);
                handleOpenAppReward(openAppBean);
            } else if (tag == R.string.teacher_update) {
                VersionBean versionBean = JsonUtils.fromJson(jsonBody, VersionBean.class);
                handleVersionResponse(versionBean);
            }
        }

        /**
         * Works in this order: store the reply, check for an update, set the intelligent-chat
         * flag, and store the expiry time. Next it asks for the reward, whose check reads
         * restartData.time, so restartData must already be set. After that come schemes, domains,
         * the icon font, uploader types, the mine dot and push settings. A non-zero errcode goes
         * to the shared error handler instead.
         */
        private void handleRestartResponse(ClientRestartParseBean data) {
            if (data != null) {
                if (data.errcode == 0) {
                    restartData = data;
                    if (data.needCheckUpdate()) {
                        checkVersionUpdate();
                    }
                    AppConfig.needIntelliChat = data.needIntelliChat();
                    PreferenceUtils.putString("EXPIRATION_KEY", "" + data.time);
                    requestOpenAppReward();
                    // 记录跳转Scheme
                    if(restartData != null) {
                        AppConfig.schemas = restartData.schemas;
                        cacheDomains();
                        downloadIconFont();
                        if (restartData.useVersion4_0()) {
                            onChatSync();
                        }
                        AppConfig.restartData = restartData.data;
                        BaseUploader.getInstance().setImageType(restartData.getImageType());
                        VideoUploader.getInstance().setVideoType(restartData.getVideoType());
                        LogUtils.logWithTag("videoUpload", "=====" + restartData.videotype);
                        // Same dot rule as updatePublishBadge, but it reads the size of publishes
                        // directly.
                        boolean hasUpdate = AppConfig.versionBean.url != null && AppConfig.versionBean.latest != null && !"".equals(AppConfig.versionBean.url) && !"".equals(AppConfig.versionBean.latest);
                        if (hasUpdate) {
                            tabBarView.mineDot.setVisibility(View.VISIBLE);
                        } else {
                            if (publishes.size() > 0) {
                                tabBarView.mineDot.setVisibility(View.VISIBLE);
                            } else {
                                tabBarView.mineDot.setVisibility(View.GONE);
                            }
                        }
                        applyPushSettings(restartData.data);
                    }
                } else {
                    HttpErrorHandler.handleError(ClassGuideFragmentAty.this, data.errcode, data.errmsg);
                }
            }
        }

        public void handleVersionResponse(VersionBean versionBean) {

            // A reply that can't be parsed keeps the global version bean. The dialog appears only
            // for a non-empty url with toast set to "1".
            if (versionBean != null) {
                AppConfig.versionBean = versionBean;
            }
            if (versionBean != null && !TextUtils.isEmpty(versionBean.url) && "1".equals(versionBean.toast)) {
                updateShowing = true;
                new UpdateDialog(ClassGuideFragmentAty.this, versionBean);
            } else {
                LogUtils.warn("" + versionBean);
            }
        }
    }

    private void onChatSync() {
    }

    private class UnreadCountTask extends AsyncTask<String, Integer, Integer> {

        private Context context;

        public UnreadCountTask(Context context) {
            this.context = context;
        }

        @Override
        protected Integer doInBackground(String... params) {
            if (isCancelled()) {
                return -1;
            }
            int notificationUnreadCount = 0;
            int countUnread = 0;
            String openId = PreferenceUtils.getString("openid", "");
            List<EMConversation> list = EMChatManager.getInstance().getConversationsByType(EMConversation.EMConversationType.Chat);
            for (EMConversation conversation : list) {
                countUnread += conversation.getUnreadMsgCount();
            }

            notificationUnreadCount = PushStore.getInstance().getNotifyUnreadCount(openId);
            int publicUnreadCount = PushStore.getInstance().getPublicUnreadCount(openId);
            return notificationUnreadCount + countUnread + publicUnreadCount;
        }

        @Override
        protected void onPostExecute(Integer result) {
            onUnreadCounted(result);
        }

        protected void onUnreadCounted(Integer unreadCount) {
            // -1 marks a cancelled count, so no badge changes.
            if (unreadCount == -1) {
                return;
            }
            // The app icon badge is not set on Xiaomi devices; the manufacturer match ignores
            // case.
            if (!android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                NotificationBadge.getInstance().setAppBadgeCount(ClassGuideFragmentAty.this, unreadCount);
            }
            String counter = ChatHelper.formatUnreadCount(unreadCount);
            // The chat badge is hidden when formatUnreadCount returns null or the user is a guest;
            // otherwise it shows the formatted count.
            if (ClassGuideFragmentAty.this.tabBarView != null && tabBarView.chatBadge != null) {
                if (counter == null || LoginHelper.getLoginState() == LoginHelper.STATE_GUEST) {
                    ClassGuideFragmentAty.this.tabBarView.chatBadge.setVisibility(View.GONE);
                } else {
                    ClassGuideFragmentAty.this.tabBarView.chatBadge.setVisibility(View.VISIBLE);
                    ClassGuideFragmentAty.this.tabBarView.chatBadge.setText(counter);
                }
            }

            EventBus.post(new UnreadCountUpdatedEvent());
        }
    }

    /**
     * 缓存域名
     */
    private void cacheDomains() {
        // A null domain array leaves AppConfig.domains unchanged. Otherwise a new array of the
        // same length replaces it, with each empty or one-character entry set to
        // ".service.example". For example, {"a", "x.y"} becomes {".service.example", "x.y"}.
        if (restartData.domain != null) {
            int len = restartData.domain.length;
            AppConfig.domains = new String[len];
            for (int i = 0; i < len; i++) {
                String domain = restartData.domain[i];
                if (TextUtils.isEmpty(domain) || domain.length() < 2) {
                    AppConfig.domains[i] = ".service.example";
                } else {
                    AppConfig.domains[i] = domain;
                }
            }
        }
    }

    private void handleOpenAppReward(OpenAppBean openAppBean) {
        if (openAppBean != null) {
            // errcode 0 first clears the stored openid. A positive delta then records the openid
            // and the server's date, which makes canGetReward false for the rest of that day, and
            // opens NewGuideActivity.
            if (openAppBean.errcode == 0) {
                // 重置领取信息
                PreferenceUtils.putString("MYBEIMIAO_LOGIN_OPENID", "");
                if (openAppBean.delta > 0) {// 领取成功
                    LogUtils.info("get login reward success");
                    PreferenceUtils.putString("MYBEIMIAO_LOGIN_OPENID", PreferenceUtils.getString("openid", ""));
                    PreferenceUtils.putString("MYBEIMIAO_LOGIN_TIME", DateFormatUtils.formatDate(new Date(restartData.time * 1000L)));
                    Intent toNewGuide = new Intent(this, NewGuideActivity.class);
                    ActivityUtils.startActivity(ClassGuideFragmentAty.this, toNewGuide);
                }
            }
        }
    }

    private void downloadIconFont() {
        // Checked once per activity instance. The download is skipped when the url is empty or
        // equals the stored H5_TTF_URL.
        if (iconFontChecked) {
            return;
        }
        iconFontChecked = true;
        String ttfUrl = restartData.ttf;
        // 为空或者文件地址相同，不更新
        if (TextUtils.isEmpty(ttfUrl) || TextUtils.equals(PreferenceUtils.getString("H5_TTF_URL", ""), ttfUrl)) {
            return;
        }
        LogUtils.info("下载h5_icon_font文件");
        // The download lands in a .temp file, which is copied to .zip and then extracted to .ttf.
        // The url is stored only after that succeeds, so a failed download is tried again by a
        // later instance.
        final String iconFont = FileHelper.getRootDir() + "/h5_icon_font";
        final String tempFilePath = iconFont + ".temp";
        File temp = new File(tempFilePath);
        HttpClient.getInstance().download(ttfUrl, temp, new DownloadCallback() {
            @Override
            public void onProgress(int tag, float progress, long length) {

            }

            @Override
            public void onComplete(int tag, String jsonobject) {
                String unzipPath = iconFont + ".zip";
                String outputFile = iconFont + ".ttf";
                FontUtils.extractFont(ClassGuideFragmentAty.this, FileUtils.copy(tempFilePath, unzipPath), outputFile);
                PreferenceUtils.putString("H5_TTF_URL", restartData.ttf);
                LogUtils.debug("下载h5_icon_font文件，成功！");
            }

            @Override
            public void onError(int tag, Throwable cause) {
                PreferenceUtils.getString("H5_TTF_URL", "");
                LogUtils.debug("下载h5_icon_font文件，失败！");
            }
        });
    }

    private void requestOpenAppReward() {
        if (canGetReward()) {
            HttpClient.getInstance().request(R.string.teacher_reward_openApp, null, restartCallback);
        }
    }

    private boolean canGetReward() {
        boolean flag;
        // restartData.time is in seconds, so it is multiplied by 1000 before building the date.
        String ndate = DateFormatUtils.formatDate(new Date(restartData.time * 1000L));
        String openId = PreferenceUtils.getString("openid", "");
        String dateLoginOfTime = PreferenceUtils.getString("MYBEIMIAO_LOGIN_TIME", "");
        String dateLoginOfOpenid = PreferenceUtils.getString("MYBEIMIAO_LOGIN_OPENID", "");
        int authenStatus = PreferenceUtils.getInt("CERTIFIED_TEACHER", 0);
        // True when the teacher is certified (status > 0) and either the stored openid or the
        // stored date differs from the current one. The same user on the same day gets false.
        if (authenStatus > 0 && (!openId.equals(dateLoginOfOpenid) || !ndate.equals(dateLoginOfTime))) {
            LogUtils.info("canGetReward=true");
            flag = true;
        } else {
            LogUtils.info("canGetReward=false");
            flag = false;
        }
        return flag;
    }

    /**
     * 初始化slide侧边栏的titlebar以及班级列表view
     */
    public void initSlideContentView() {
        // The class list has pull-to-refresh, load-more and the group indicator all turned off.
        slideMsgList = findViewById(R.id.slide_ly_msg_list);
        // 初始化班级列表
        slideClassList = (XExpandableListView) findViewById(R.id.slide_class_list);
        slideClassList.setPullRefreshEnable(false);
        slideClassList.setPullLoadEnable(false);
        slideClassList.setGroupIndicator(null);
    }

    public void setSlideListAdapterData(Context context) {
        // Rebuilds the adapter only when a class is selected, the controller marks the list dirty
        // and kindergartens is non-empty. The dirty flag is cleared when the adapter is rebuilt.
        if (HomeTabController.getInstance().currentClass != null) {
            if (HomeTabController.getInstance().slideListDirty) {
                if (HomeTabController.getInstance().kindergartens != null && !HomeTabController.getInstance().kindergartens.isEmpty()) {
                    HomeTabController.getInstance().slideListDirty = false;
                    slideAdapter = new KindergartenClassAdapter(context, HomeTabController.getInstance().kindergartens, slideClassList);
                    slideClassList.setAdapter(slideAdapter);
                }
            }

        }
    }

    /**
     * 接班级列表刷新Event，关闭侧边栏
     */
    public void onEvent(ClassListRefreshEvent event) {
        // Type 1 brings the title back after 1000 ms, restoring classTitle only on the class home
        // tab.
        if (event.type == 1) {
            titleText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleText.setVisibility(View.VISIBLE);
                    if (currentTab==classHomeTab) {
                        titleText.setText(classTitle);
                    }
                    titleText.setAlpha(1f);
                }
            }, 1000);
        }
        // Unless refreshType is 1, the drawer list is rebuilt and, if closeDrawer is set, the
        // drawer closes after 200 ms for type 0 or at once for other types.
        if (event.refreshType != 1) {
            setSlideListAdapterData(this);
            long delay = event.type == 0 ? 200 : 0;
            if (drawerLayout != null && event.closeDrawer) {
                drawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.closeDrawer(Gravity.START);
                    }
                }, delay);
            }
        }
    }

    public void onEvent(CloseDrawerEvent event) {
        if (drawerLayout != null) {
            // Closes the drawer after 100 ms.
            drawerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.closeDrawer(Gravity.START);
                }
            }, 100);
        }
    }

    public void onEvent(RefreshClassHomeTitleEvent event){
        try{
            // Stores the title even when another tab is shown, so showClassMenu and hideClassMenu
            // use it later; any throwable is swallowed.
            classTitle = event.title;
            LogUtils.logWithTag("classSelectData", " RefreshClassHomeTitleEvent ===>"+event.title);
            if (currentTab==classHomeTab) {
                setTitleName(classTitle);
            }
        }catch (Throwable e){

        }

    }
}
