/*
 * Drives a "mine" page that shows the signed-in member's name, avatar, memory count, free-call
 * count and point count, plus menu rows that open wallet, settings, help, ranking, class-feed and
 * memory screens. initView finds the views and applies the skin's header colours, bindListeners
 * sends every row tap to onClick, and initData registers for events and local broadcasts, reads
 * the target id, and then either shows the logged-out state or starts loadMemberInfo. The
 * loadingMemberInfo flag keeps member requests from overlapping. MemberInfoCallback fills
 * memberInfo and rankInfo, which onClick and the ranking link later read. onRefresh, the publish
 * receiver and the EventBus handlers re-enter this flow, and both registrations are released in
 * onDestroyView and onDestroy.
 */
package com.ralvodor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.avatarclip.ClipImgActivity;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.Image;
import com.ralvodor.fragment.tab1.ClassListRefreshEvent;
import com.ralvodor.event.CheckinEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.PhotoChangeEvent;
import com.ralvodor.event.RefreshEvent;
import com.ralvodor.fragment.tab1.HomeTabController;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.helper.AppConfig;
import com.ralvodor.helper.AppState;
import com.ralvodor.helper.UserHelper;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.ResponseCallback;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.mediathum.MediaSelectCache;
import com.ralvodor.module.beiliao_point.activity.BeiliaoPointActivity;
import com.ralvodor.module.contact.contacts.ContactsClassActivity;
import com.ralvodor.module.freecall.activity.FreeCallCenterActivity;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.module.setting.view.SettingAty;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.parseBean.MemberInfoRankParseBean;
import com.ralvodor.sharelibrary.base.BaseBean;
import com.ralvodor.publish.PublishManager;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.bean.contacts.ContactsClassBean;
import com.ralvodor.sharelibrary.bean.contacts.ContactsKindergartenBean;
import com.ralvodor.sharelibrary.event.SkinChangedEvent;
import com.ralvodor.sharelibrary.stats.EventTracker;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.skinchange.SkinManager;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.BabyMemoryAty;
import com.ralvodor.teacher.activity.ClassTimelineListActivity;
import com.ralvodor.teacher.activity.UserSettingAct;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.ColorUtil;
import com.ralvodor.util.EntranceTracker;
import com.ralvodor.util.FileUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtils;
import com.ralvodor.util.PushMessageHandler;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.UrlIntentUtils;
import com.ralvodor.wallet.mywallet.MyWalletActivity;
import com.ralvodor.binding.ViewBinder;
import com.ralvodor.constants.PrefKeys;
import com.imageloader.ImageLoader;
import base.app.util.MenuItemBinder;
import base.app.util.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * All menu rows share this fragment as their click listener, and it receives events through its
 * public onEvent overloads once initData registers it.
 */
public class UserHomeFragment extends FrameBaseFragment {

    /**
     * Static, so every instance shares it: it is set when the memory screen opens, when the host
     * intent carries "refresh", or when the stored mobile number differs from the loaded member's.
     */
    public static boolean needRefresh = false;
    private MemberInfoRankParseBean rankInfo;
    private View dividerLine;
    private LinearLayout bottomBar;
    private TextView freeCallNum;
    private RelativeLayout parentLayout;
    private RelativeLayout userInfoLayout;
    private RelativeLayout freeCallLayout;
    private TextView beiliaoPointNum;
    private RelativeLayout beiliaoPointLayout;
    private RelativeLayout rankingLayout;
    private TextView memoryBadge;
    private ImageView freeCallIcon;
    private ImageView pointIcon;
    /**
     * Starts true and is flipped by showNotLogin and showLoggedIn; onClick uses it to send an
     * avatar tap either to user settings or to login.
     */
    private boolean loggedIn = true;
    /**
     * Set before a member request is sent and cleared in both callback paths, so calls made while
     * a request is pending are dropped.
     */
    private boolean loadingMemberInfo = false;
    /**
     * Stays null until the first successful load or a 1002 result supplies one; onClick opens user
     * settings only when both it and its data are non-null.
     */
    private MemberInfoParseBean memberInfo = null; // 个人信息返回数据
    /**
     * Temp copy of the picked image that is handed to the cropper; when the copy is null, the
     * original path is used instead.
     */
    private File avatarTempFile;
    public TextView titleEdit;
    public TextView circleDot;
    private RoundedCornerImageView avatarImage;
    private TextView usernameText;
    private RelativeLayout settingLayout;
    private RelativeLayout memoryLayout;
    private RelativeLayout helpCenterLayout;
    private RelativeLayout walletLayout;

    private String publishCountText;
    private View classLifeLayout;
    private View extraLine;
    /**
     * Taken from the host's "targetid" extra, or "0" when that is empty, and sent with every
     * member-info request.
     */
    private String targetId;
    /**
     * Matched in onActivityResult; the memory screen uses the literal 888, and its useful results
     * come back with result code 999.
     */
    private static final int REQUEST_SELECT_IMAGE = 2;
    private static final int REQUEST_CLIP_IMAGE = 3;
    private static final int REQUEST_USER_SETTING = 9001;


    /**
     * One callback instance is reused for every member-info request.
     */
    private ResponseCallback memberInfoCallback = new MemberInfoCallback();

    /**
     * Rebuilt from preferences in onRefresh or replaced wholesale by the publish broadcast; its
     * size drives the settings dot.
     */
    protected ArrayList<ChatdetailPublish> publishes = new ArrayList<ChatdetailPublish>();

    /**
     * 更新宝宝记忆数量
     */
    private void setMemoryBadge(int count) {
        // Zero hides the badge, and any other value, negative included, is shown as text: a count
        // of 5 shows "5".
        if (count != 0) {
            memoryBadge.setVisibility(View.VISIBLE);
            memoryBadge.setText(count + "");
        } else {
            memoryBadge.setVisibility(View.GONE);
        }
    }



    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id; ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.img_avatar:
                // When logged in, nothing happens until member info has loaded; when logged out,
                // the tap opens login with is_social set.
                if (loggedIn) {
                    if (memberInfo != null && memberInfo.data != null) {
                        Intent intent = new Intent(getContext(), UserSettingAct.class);
                        intent.putExtra("infoBean", memberInfo);
                        // The user-settings screen can return result code 1002 with an updated
                        // "infoBean", which onActivityResult redisplays.
                        startActivityForResult(intent, REQUEST_USER_SETTING);
                        // Entrance indices tell entry points apart: 0 for the avatar, 1 for the
                        // edit title, 2 for free call and 3 for ranking.
                        EntranceTracker.getInstance().track(getActivity(), 0);
                    }
                } else {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    intent.putExtra("is_social", true);
                    startActivity(intent);
                }
                break;
            case R.id.title_edit:
                if (memberInfo != null && memberInfo.data != null) {
                    Intent intent = new Intent(getContext(), UserSettingAct.class);
                    intent.putExtra("infoBean", memberInfo);
                    startActivityForResult(intent, REQUEST_USER_SETTING);
                    EntranceTracker.getInstance().track(getActivity(), 1);
                }
                break;
            case R.id.rel_userhome_memory:
                Intent intent = new Intent(getContext(), BabyMemoryAty.class);
                // Code 888 lets onActivityResult read "lifenum" back into the memory badge.
                startActivityForResult(intent, 888);
                EventTracker.track(getContext(), R.string.event_entrance_mine_time);
                needRefresh = true;
                break;
            case R.id.rel_userhome_setting:
                Intent intentSetting = new Intent(getContext(), SettingAty.class);
                startActivity(intentSetting);
                EventTracker.track(getContext(), R.string.event_entrance_mine_system);
                break;
            case R.id.rel_userhome_ranking:
                openKindergartenRank();
                EntranceTracker.getInstance().track(getActivity(), 3);
                break;
            case R.id.rel_userhome_wallet:
                Intent walletIntent = new Intent(getContext(),
                        MyWalletActivity.class);
                PushMessageHandler.openActivity(getContext(), walletIntent);
                EventTracker.track(getContext(), R.string.event_myAccount);
                break;
            case R.id.rel_classlife:
                // Converts the home tab's kindergarten tree into contacts beans for the class
                // picker; a null list is treated as empty.
                ArrayList<Kindergarten> kindergartens = HomeTabController.getInstance().kindergartens;

                if (kindergartens == null) {
                    kindergartens = new ArrayList();
                }
                ArrayList<ContactsKindergartenBean> kgs = new ArrayList<>();
                for (Kindergarten kg : kindergartens) {
                    if (kg != null) {
                        ArrayList<ContactsClassBean> cs = new ArrayList<>();
                        // Managers list all the classes, others the classes they joined.
                        // Null kindergartens and null classes are skipped.
                        ArrayList<Kindergarten.KindergartenClass> classes = kg.useAllClasses() ? kg.allClasses : kg.joinedClasses;

                        for (Kindergarten.KindergartenClass kindergartenClass : classes) {
                            if (kindergartenClass != null) {
                                // A class with no check-in record gets "0" for both its class id
                                // and its check-in id, so class "A" with a null checkin becomes
                                // ("A", "0", "0").
                                cs.add(new ContactsClassBean(kindergartenClass.name, kindergartenClass.checkin == null ? "0" : kindergartenClass.checkin.classid,
                                        kindergartenClass.checkin == null ? "0" : kindergartenClass.checkin.checkinid));
                            }
                        }
                        // The numeric kindergarten id is turned into a string, and a kindergarten
                        // with no listed classes is still added, with an empty class list.
                        kgs.add(new ContactsKindergartenBean(kg.name, String.valueOf(kg.id), cs));
                    }
                }
                ContactsClassActivity.start(getContext(), kgs, true);
                break;
            case R.id.rel_help_center:
                openHelpCenter();
                EventTracker.track(getContext(), R.string.event_entrance_mine_help);
                break;
            case R.id.rel_free_call:
                Intent callCenterIntent = new Intent(getContext(), FreeCallCenterActivity.class);
                startActivity(callCenterIntent);
                EntranceTracker.getInstance().track(getActivity(), 2);
                break;
            case R.id.rel_beiliao_point:
                // The CERTIFIED_TEACHER preference defaults to 0; only a positive value opens the
                // points screen, and any other value shows the no-permission toast.
                int teacherType = PreferenceUtils.getInt("CERTIFIED_TEACHER", 0);
                if (teacherType > 0) {
                    Intent intentBeiliaoPoint = new Intent(getContext(), BeiliaoPointActivity.class);
                    startActivity(intentBeiliaoPoint);
                    EventTracker.track(getContext(), R.string.event_entrance_mine_integral);
                } else {
                    ToastUtil.show(getContext(), R.string.beiliao_point_no_permission);
                }
                break;
            case R.id.navi_bar_leftbtn:
                ((Activity) getContext()).finish();
                break;

        }

    }

    /**
     * 打开幼儿园风云榜
     */
    private void openKindergartenRank() {
        // Uses the id from rank info first and the home tab second; when neither yields one, it
        // logs an error and opens nothing.
        final String kindergartenId = getKindergartenId();
        if (TextUtils.isEmpty(kindergartenId)) {
            LogUtils.error("没有获取到幼儿园id");
            return;
        }

        String openid = PreferenceUtils.getString("openid", "");
        String accesstoken = PreferenceUtils.getString("accesstoken", "");
        // The stored credentials default to empty strings, and clientid defaults to "1".
        String clientid = PreferenceUtils.getString("clientid", "1");
        // The base URL for key "kinder_rank" gets four %s query slots appended.
        String url = AppUtils.getUrl(getContext(), "kinder_rank") + "&openid=%s&accesstoken=%s&clientid=%s&kindergartenid=%s";

        // String.format binds the arguments to the %s markers in order across the whole string,
        // base URL included; kindergartenId is passed both first and last.
        url = String.format(url, kindergartenId, openid, accesstoken, clientid, kindergartenId);
        UrlIntentUtils.open(getContext(), url);
    }

    private String getKindergartenId() {
        // A positive kindergartenid from rankInfo wins. With no rank info yet, or an id of 0 or
        // below, the id comes from HomeTabController, so kindergartenid 0 falls back to the
        // controller's value.
        return rankInfo != null && rankInfo.kindergartenid > 0 ? String.valueOf(rankInfo.kindergartenid)
                : HomeTabController.getInstance().getKindergartenId();
    }

    /**
     * 帮助中心
     */
    private void openHelpCenter() {
        // Opens the help-center page in WebviewAct with an isApp=1 parameter map, the URL marked
        // as not encoded, and the bar shown.
        Intent intent = new Intent(getContext(), WebviewAct.class);
        String weburl = AppUtils.getUrl(getContext(), "userhome_help_center");
        HashMap<String, String> parm = new HashMap<String, String>();
        parm.put("isApp", "1");
        intent.putExtra("WebViewParm", parm);
        intent.putExtra("weburl", weburl);
        intent.putExtra("encoded", false);
        intent.putExtra("hideBar", false);
        PushMessageHandler.openActivity(getActivity(), intent);

        // 点击“帮助中心”
        UmengUtils.onEvent(getContext(), getString(R.string.event_1));
        UmengUtils.onEvent(getContext(), getString(R.string.event_help_center));
        UmengUtils.onCustomEvent(getContext(), getString(R.string.event_click_helpcenter));
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the inflated view is returned without being added to the
        // container.
        return inflater.inflate(R.layout.activity_userhome_optimize, container, false);
    }

    @Override
    protected void initView() {
        // Colours the hosting activity's window, not just this fragment's view.
        setWindowBackground(R.color.background);
        parentLayout = (RelativeLayout) findViewById(R.id.rel_parent);
        settingLayout = (RelativeLayout) findViewById(R.id.rel_userhome_setting);
        memoryLayout = (RelativeLayout) findViewById(R.id.rel_userhome_memory);
        // Shows the divider line on the memory row; the wallet row and the help-center row get
        // theirs below.
        ViewBinder.of(memoryLayout).setVisible(R.id.line, true);
        helpCenterLayout = (RelativeLayout) findViewById(R.id.rel_help_center);
        walletLayout = (RelativeLayout) findViewById(R.id.rel_userhome_wallet);
        ViewBinder.of(walletLayout).setVisible(R.id.line, true);
        classLifeLayout = findViewById(R.id.rel_classlife);
        avatarImage = (RoundedCornerImageView) findViewById(R.id.img_avatar);
        // The default head image stays visible until member info supplies a photo.
        ImageLoader.display(
                getContext(), R.drawable.head_default, avatarImage);
        titleEdit = (TextView) findViewById(R.id.title_edit);
        usernameText = (TextView) findViewById(R.id.tv_username);
        extraLine = helpCenterLayout.findViewById(R.id.line);
        extraLine.setVisibility(View.VISIBLE);
        // The memory badge is the memory row's right-hand text, and the settings dot sits inside
        // the settings row.
        memoryBadge = (TextView) memoryLayout.findViewById(R.id.tv_right);
        circleDot = (TextView) settingLayout.findViewById(R.id.tv_circle_dot);
        userInfoLayout = (RelativeLayout) findViewById(R.id.rel_user_info);
        freeCallLayout = (RelativeLayout) findViewById(R.id.rel_free_call);
        beiliaoPointLayout = (RelativeLayout) findViewById(R.id.rel_beiliao_point);
        rankingLayout = (RelativeLayout) findViewById(R.id.rel_userhome_ranking);

        bottomBar = (LinearLayout) findViewById(R.id.rel_bootom_bar);
        freeCallNum = (TextView) findViewById(R.id.tv_free_call_num);
        beiliaoPointNum = (TextView) findViewById(R.id.tv_beiliao_point_num);
        freeCallIcon = (ImageView) findViewById(R.id.iv_freecall_icon);
        pointIcon = (ImageView) findViewById(R.id.iv_point_icon);
        // Styles the header from the current skin's kindergarten style; the same method is applied
        // again on SkinChangedEvent.
        int currentSkinId = SkinManager.getCurrentSkin();
        KindergartenStyleBean kindergartenStyleBean = SkinManager.getKindergartenStyle(getContext(), currentSkinId);

        applyHeaderStyle(kindergartenStyleBean);


    }


    /**
     * 设置窗口背景
     */
    @Override
    protected void setWindowBackground(int resId) {
        ((Activity) getContext()).getWindow().setBackgroundDrawableResource(resId);
    }



    @Override
    protected void bindListeners() {
        // Every row uses this fragment as its listener, and onClick routes the taps by view id.
        titleEdit.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        memoryLayout.setOnClickListener(this);
        helpCenterLayout.setOnClickListener(this);
        freeCallLayout.setOnClickListener(this);
        rankingLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        classLifeLayout.setOnClickListener(this);
        beiliaoPointLayout.setOnClickListener(this);
        // The callback's own counter makes the first onRefresh do nothing; later calls reload
        // member info only while none has loaded. For example, the first call moves count from 0
        // to 1, and a second call with memberInfo still null starts a load.
        ClassGuideFragmentAty.setRefreshUserHome(new ClassGuideFragmentAty.RefreshCallback() {
            int count = 0;

            @Override
            public void onRefresh() {
                if (count == 0) {
                    count++;
                } else if (memberInfo == null) {
                    loadMemberInfo(targetId);
                }
            }
        });
    }

    @SuppressLint("ShowToast")
    @Override
    protected void initData() {
        // Paired with EventBus.unregister in onDestroy; it lets the onEvent overloads below
        // receive events.
        EventBus.register(this);
        titleEdit.setVisibility(View.VISIBLE);
        // Each bind sets a row's icon and label; the free-call and point rows are not bound here.
        MenuItemBinder.bind(memoryLayout, R.drawable.bm_icon_time_album, getString(R.string.userhome_memory));
        MenuItemBinder.bind(settingLayout, R.drawable.bm_icon_system_setting, getString(R.string.userhome_setting));
        MenuItemBinder.bind(helpCenterLayout, R.drawable.bm_icon_help_center, getString(R.string.help_center));
        MenuItemBinder.bind(rankingLayout, R.drawable.icon_user_home_ranking, getString(R.string.userhome_ranking));
        MenuItemBinder.bind(walletLayout, R.drawable.bm_icon_my_wallet, getString(R.string.userhome_my_wallet));
        MenuItemBinder.bind(classLifeLayout, R.drawable.bm_icon_class_feed, getString(R.string.userhome_classlife));
        // Registered through LocalBroadcastManager and released in onDestroyView; onReceive acts
        // only on the publish-detail action.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.ralvodor.publishdetail.viewUpdate");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(publishReceiver, intentFilter);

        // Read from the hosting activity's intent; both a missing extra and an empty extra become
        // "0".
        targetId = ((Activity) getContext()).getIntent().getStringExtra("targetid");
        if (TextUtils.isEmpty(targetId)) {
            targetId = "0";
        }
        if (getActivity().getIntent().getBooleanExtra("refresh", false)) {
            needRefresh = true;
        }

        // A user id of 0 or below counts as logged out; only the logged-in branch starts loading
        // member info.
        int uid = UserHelper.getUserId();
        if (uid <= 0) {
            showNotLogin();
        } else {
            showLoggedIn();
            loadMemberInfo(targetId);
        }
    }

    private void applyHeaderStyle(KindergartenStyleBean style) {

        // The resource colour is the fallback both when there is no style and when ColorUtil is
        // given it as the default for the style's colour string.
        int defaultColor = getResources().getColor(
                R.color._fddd33);
        int bgColor = style != null ? ColorUtil.parseColor(style.headerBgColor, defaultColor) : defaultColor;
        userInfoLayout.setBackgroundColor(bgColor);
        // The same navigation text colour is applied to both the edit title and the username.
        int navTextColor = getResources().getColor(R.color._333333);
        if(style != null){
            navTextColor = ColorUtil.parseColor(style.navTextColor, navTextColor);
        }
        titleEdit.setTextColor(navTextColor);
        usernameText.setTextColor(navTextColor);
    }

    private void showLoggedIn() {
        memoryLayout.setVisibility(View.VISIBLE);
        PreferenceUtils.getInt("formType", 0);
        // The bottom bar is hidden in both the logged-in and the logged-out state.
        bottomBar.setVisibility(View.GONE);

        titleEdit.setVisibility(View.VISIBLE);
        loggedIn = true;
    }

    private void showNotLogin() {
        // Shows the not-logged-in text in place of a name and hides the memory row and edit title;
        // loggedIn false makes an avatar tap open login.
        bottomBar.setVisibility(View.GONE);
        usernameText.setVisibility(View.VISIBLE);
        usernameText.setText(R.string.userhome_notlogin);
        memoryLayout.setVisibility(View.GONE);
        titleEdit.setVisibility(View.GONE);
        loggedIn = false;
    }

    /**
     * 发表数据变化的广播
     */
    private BroadcastReceiver publishReceiver = new BroadcastReceiver() {
        @SuppressWarnings({"unchecked"})
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<ChatdetailPublish> chatdetailPublishs = null;
            String action = null;
            if (intent != null) {
                action = intent.getAction();
                // The publish list arrives as a serializable extra and is cast without a check.
                chatdetailPublishs = (ArrayList<ChatdetailPublish>) intent.getSerializableExtra("chatdetailPublishs");
            }
            // Acts only when the action is the publish-detail update and the list is non-null; it
            // replaces the stored list's contents, then refreshes the dot.
            if ("android.ralvodor.publishdetail.viewUpdate".equals(action) && chatdetailPublishs != null) {
                publishes.clear();
                publishes.addAll(chatdetailPublishs);
                updatePublishes(publishes);
            }
        }

    };


    @Override
    public void onDestroyView() {
        // Unregistering is wrapped so that a failure is only printed and super.onDestroyView still
        // runs.
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(publishReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();

    }

    @Override
    public void onRefresh(Object... args) {
        LogUtils.debug("", "refresh");
        // Does nothing once the fragment is detached from its activity.
        if (getActivity() == null) {
            return;
        }
        int uid = UserHelper.getUserId();
        // Reloads member info (dropped if a load is already pending) and then rebuilds the pending
        // publishes.
        if (uid > 0) {
            loadMemberInfo(targetId);
        }

        if (UserHelper.getUserId() > 0) {
            showLoggedIn();
            publishes.clear();
            // 未发表成功的个数
            int count = PreferenceUtils.getInt(PrefKeys.PUBLISH_COUNT, 0);
            for (int i = 1; i <= count; i++) {
                String prefPublish = PreferenceUtils.getString(PrefKeys.PUBLISH_KEY_PREFIX + i, "");
                ChatdetailPublish publish = PublishManager.parse(prefPublish);
                if (publish != null) {
                    publishes.add(publish);
                }
            }
            updatePublishes(publishes);

        } else if (UserHelper.getUserId() <= 0) {
            showNotLogin();
        }
    }

    /**
     * 更新发表状态数量
     */
    protected void updatePublishes(ArrayList<ChatdetailPublish> publishes) {
        // The dot decision below uses only this size text.
        publishCountText = "" + publishes.size();
        for (int i = 0; i < publishes.size() && publishes.get(i).statu != -1; i++) {
        }

        // Version info with a non-empty url and a non-empty latest always shows the dot. Without
        // it, the dot reflects the publish count: size 0 hides it and size 2 shows it.
        if (AppConfig.versionBean.url != null && AppConfig.versionBean.latest != null && !"".equals(AppConfig.versionBean.url)
                && !"".equals(AppConfig.versionBean.latest)) {
            circleDot.setVisibility(View.VISIBLE);
        } else {
            if (publishCountText.equals("0")) {
                circleDot.setVisibility(View.GONE);
            } else {
                circleDot.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int uid = UserHelper.getUserId();
        // When logged out, it shows the logged-out state and ignores every result.
        if (uid <= 0) {
            showNotLogin();
        } else {
            LogUtils.debug("requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
            // Result 1002 with data replaces memberInfo with the returned bean; without data, the
            // existing bean is redisplayed if it is loaded.
            if (resultCode == 1002) {
                if (data != null) {
                    memberInfo = data.getParcelableExtra("infoBean");
                }
                if (memberInfo != null && memberInfo.data != null) {
                    ImageLoader.displayWithPlaceholder(
                            getContext(), R.drawable.head_default, R.drawable.head_default, memberInfo.data.photo, avatarImage);
                    usernameText.setText(memberInfo.data.name);
                }
            }

            // 选择并裁剪相册头像
            if (requestCode == REQUEST_SELECT_IMAGE && resultCode == 999 && data != null) {
                @SuppressWarnings("unchecked")
                ArrayList<Image> selectList = (ArrayList<Image>) data
                        .getSerializableExtra("selectImages");
                if (selectList != null && selectList.size() > 0) {
                    Image item = selectList.get(0);
                    avatarTempFile = FileUtils.toTempFile(item.path);
                    Uri selectedImageUri = Uri.fromFile(avatarTempFile == null ? new File(item.path) : avatarTempFile);
                    startClip(selectedImageUri, 400, 400, REQUEST_CLIP_IMAGE);
                }
                MediaSelectCache.clear();
            } else if (requestCode == REQUEST_CLIP_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            } else if (resultCode == Activity.RESULT_CANCELED) {
                MediaSelectCache.clear();
            }
            if (requestCode == 888 && resultCode == 999 && data != null) {
                // The memory screen returns its count as the string "lifenum", which is parsed
                // into the badge number.
                String num = data.getStringExtra("lifenum");
                setMemoryBadge(Integer.parseInt(num));
            }
        }


    }

    /**
     * 加载用户信息
     */
    private void loadMemberInfo(String targetid) {
        // Drops the call while an earlier request is still pending; the flag is cleared in
        // MemberInfoCallback.
        if (!loadingMemberInfo) {
            loadingMemberInfo = true;
            final RequestParams params = new RequestParams(true);
            params.put("targetid", targetid);
            // The URL resource id comes back as rawUrlId, which lets the callback route the
            // response.
            HttpClient.getInstance().get(R.string.teacher_memberinfo, params, memberInfoCallback);
        }
    }

    private class MemberInfoCallback extends HttpCallback {
        @Override
        public void onSuccess(int rawUrlId, String json) {

            // A response that fails to parse gets errcode -1, so it changes no views and only
            // clears the flag.
            BaseBean response = JsonUtils.parse(json, BaseBean.class);

            int errcode = response == null ? -1 : response.errcode;
            switch (rawUrlId) {
                case R.string.teacher_memberinfo:
                    if (errcode == 0) {
                        // Both counts default to "0", and reward and freecall are read before
                        // userInfo; if userInfo is missing, getString throws, so the counts still
                        // show while showMemberInfo is skipped.
                        String reward = "0", freecall = "0";
                        try {
                            JSONObject rootJson = new JSONObject(json);
                            // optString gives an empty string for a missing "rank" key, and the
                            // result of parsing that is what rankInfo receives.
                            rankInfo = JsonUtils.parse(rootJson.optString("rank"), MemberInfoRankParseBean.class);
                            reward = rootJson.optString("reward", "0");
                            freecall = rootJson.optString("freecall", "0");
                            // An existing bean is kept and only its data is replaced.
                            if(memberInfo == null){
                                memberInfo = new MemberInfoParseBean();
                            }
                            memberInfo.data = JsonUtils.parse(rootJson.getString("userInfo"), MemberInfoParseBean.Data.class);
                            showMemberInfo(memberInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        freeCallNum.setText(freecall);
                        beiliaoPointNum.setText(reward);
                        // Checked after rankInfo is updated, so the ranking row shows only once a
                        // kindergarten id can be resolved.
                        if (TextUtils.isEmpty(getKindergartenId())) {
                            rankingLayout.setVisibility(View.GONE);
                        } else {
                            rankingLayout.setVisibility(View.VISIBLE);
                        }

                    }
                    // Inside the member-info case, so the flag is cleared on success and on a
                    // non-zero errcode alike.
                    loadingMemberInfo = false;
                    break;
            }
        }

        @Override
        public void onError(int rawUrlId, Throwable error) {

            // Clearing the flag on error lets the next call send a new request.
            loadingMemberInfo = false;
        }
    }

    /**
     * Opens the media picker in mode 0, allowing one image and marked as a change-image request.
     */
    private void openMediaSelect() {
        Intent intent = new Intent(getContext(), MediaSelectActivity.class);
        intent.putExtra("select_mode", 0);
        intent.putExtra("select_image_max", 1);
        intent.putExtra("isChangImg", true);
        startActivity(intent);
    }

    /**
     * Launches the cropper on the given image with scaling on and a 1:1 aspect, at outputX by
     * outputY pixels.
     */
    public void startClip(Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent(getContext(), ClipImgActivity.class);
        intent.setData(uri);
        intent.putExtra("scale", true);

        // aspectX aspectY 是宽高比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        startActivity(intent);
    }

    /**
     * 用户头像改变
     */
    public void onEvent(PhotoChangeEvent event) {
        // A null photo is ignored; otherwise the cached member data, the avatar and both photo
        // preference keys are updated.
        String photo = event.getPhoto();
        if (photo != null) {
            if (memberInfo != null && memberInfo.data != null) {
                memberInfo.data.photo = photo;
            }
            ImageLoader.displayWithPlaceholder(
                    getContext(), R.drawable.head_default, R.drawable.head_default, photo, avatarImage);
            PreferenceUtils.setString("photo", photo);
            PreferenceUtils.setString("user_photo_temp", photo);
        }
    }

    public void onEvent(SkinChangedEvent event) {
        // Applies the header style again for the skin id carried by the event.
        applyHeaderStyle(SkinManager.getKindergartenStyle(getContext(), event.skinId));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    /**
     * 显示个人信息
     */
    public void showMemberInfo(MemberInfoParseBean memberInfo) {
        // Returns without touching views while no member data is present.
        if (memberInfo == null || memberInfo.data == null) {
            return;
        }
        usernameText.setVisibility(View.VISIBLE);
        usernameText.setText(memberInfo.data.name);

        String phone = PreferenceUtils.getString("mobile", "");
        // A mobile number that differs from the stored one marks a refresh as needed; an unset
        // stored number ("") also differs from any non-empty mobile.
        if (!phone.equals(memberInfo.data.mobile)) {
            /**
             * 切换了账号刷新
             */
            needRefresh = true;
        }

        ImageLoader.display(
                getContext(), memberInfo.data.photo, avatarImage);
        // A lifenum of 0 hides the badge.
        setMemoryBadge(memberInfo.data.lifenum);
        // Stores the member's province and city in preferences.
        PreferenceUtils.setString("province", memberInfo.data.province);
        PreferenceUtils.setString("city", memberInfo.data.city);
    }

    @Override
    protected View findViewById(int id) {
        // Looks views up inside this fragment's root view.
        return rootView.findViewById(id);
    }

    @Override
    public View findViewById(View parent, int id) {
        return parent.findViewById(id);
    }

    /**
     * 加载个人信息
     */
    public void onEvent(RefreshEvent event) {
        // Reloads member info; the event is dropped if a load is already pending.
        loadMemberInfo(targetId);
    }

    public void onEvent(ClassListRefreshEvent event) {
        // Asks HomeTabController to refresh with (true, false) only when ClickUtil.check passes
        // for AppState.pendingRefresh.
        if (ClickUtil.check(AppState.pendingRefresh)) {
            HomeTabController.getInstance().refresh(true, false);
        }
    }

    public void onEvent(CheckinEvent event) {
        // memberid comes from the stored openid. The class fields, including both check-in ids,
        // come from the event's class, and the kindergarten fields from its kindergarten; any
        // missing part leaves its fields unset.
        CheckinClassBean checkin = new CheckinClassBean();
        checkin.memberid = PreferenceUtils.getString("openid", "");
        if (event.checkinClass != null) {
            checkin.mycheckinid = event.checkinClass.checkinid;
            checkin.checkinid = event.checkinClass.checkinid;
            checkin.classid = event.checkinClass.classid;
            checkin.classname = event.checkinClass.name;
        }
        if (event.kindergarten != null) {
            checkin.kindergartenid = event.kindergarten.id;
            checkin.kindergartenname = event.kindergarten.name;
        }

        Intent intent = new Intent(getContext(), ClassTimelineListActivity.class);
        // Opens the class timeline with style 2 for the check-in built above.
        intent.putExtra("Timeline_Style_Key", 2);
        intent.putExtra("checkin", checkin);
        startActivity(intent);

    }

}
