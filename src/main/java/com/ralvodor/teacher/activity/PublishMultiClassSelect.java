/*
 * Lets a teacher tick classes of one kindergarten in a checkbox list, then acts on the choice
 * according to the "classSelectType" extra. Type 1 returns the whole list with a position to the
 * caller, and type 2 returns Notice lists. Any other value builds a group-publish intent and opens
 * a dialog for choosing article, image, video or text publishing. processBiz reads the extras and
 * fills checkboxBeans, which the adapter shares, so row and select-all clicks change those beans
 * in place and keep the select-all checkbox in step. On commit, collectSelectedIds fills
 * comma-joined id and name fields that the intent and openArticleSelect read afterwards, so it
 * must run first. The activity is registered on the event bus in processBiz, unregistered in
 * onDestroy, and closes on publish-close events.
 */
package com.ralvodor.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.bean.AddTeacherBean;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.KuaixinPublishBean;
import com.ralvodor.bean.MultiCheckboxBean;
import com.ralvodor.bean.NoticeParamBean.Notice;
import com.ralvodor.bean.PublishDongtaiDetail;
import com.ralvodor.bean.PublishInClassDraftBean;
import com.ralvodor.event.ClosePublishEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.FinishActivityEvent;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.mediathum.MediaSelectCache;
import com.ralvodor.module.kuaixin.KuaixinEditActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.MultiClassSelectAdapter;
import com.ralvodor.util.CollectionUtils;
import com.ralvodor.util.ColorUtil;
import com.ralvodor.util.DraftUtil;
import com.ralvodor.util.GroupPublishRecorder;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtils;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.dialog.ItemListDialog;
import base.app.util.PreferenceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PublishMultiClassSelect extends FrameBaseActivity {

    /********Dialog*******/
    private ItemListDialog mPublishDialog;
    /**
     * Holds the intent from the latest commit; the reused dialog listener reads this field instead
     * of a captured value, so each commit's selection is the one published.
     */
    private Intent publishIntent;
    /**
     * The "position" extra, or -1 when absent, handed back unchanged in the type 1 result.
     */
    private int selectedPosition = -1;
    /**
     * Set from the "CheckinKid" extra in processBiz, so it may become null; only classes whose
     * kindergartenid equals it are listed.
     */
    private String checkinKid = "";
    private String preventKid = "";
    /**
     * Used as the PreventKid extra only when checkinKid is empty.
     */
    private TextView navi_left_cancel;
    private TextView title_bar_center_text;
    private Button btn_commit;
    private List<CheckinClassBean> checkinClasses;
    /**
     * The same list object is given to the adapter, so selection flags set here or by the adapter
     * are seen by both.
     */
    private ArrayList<MultiCheckboxBean> checkboxBeans;
    private ListView lvListView;
    private MultiClassSelectAdapter adapter;
    /**
     * Publish type and detail are read from the intent only for types 0 and 2, and are sent back
     * with type set by both commit and finishWithResult.
     */
    private String publishType;
    private PublishDongtaiDetail publishDetail;

    /** 班级选择类型：0：群发 1、返回岗位 */
    private int classSelectType = 0;

    // 全班选择的View
    private View lin_class_select;
    private CheckBox mCbClassAll;
    private String webCallback;
    /**
     * When true and no classes were passed, the class list falls back to ClassDataHelper's shared
     * list.
     */
    private boolean autoFix = true;

    /**
     * Filled from the matching classes in processBiz; each match overwrites them, so they hold the
     * last match's values.
     */
    private String kindergartenid = "";
    private String kindergartenname = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_class_select:// 全选
                // Select-all toggles: if every row is already selected, all are cleared; otherwise
                // all are set. For example, with 3 of 5 ticked, a tap selects all 5.
                if (adapter.getSelectedList().size() == checkboxBeans.size()) {
                    adapter.selectAll(false);
                } else {
                    adapter.selectAll(true);
                }
                adapter.notifyDataSetChanged();
                updateSelectAllCheck();
                break;
            case R.id.navi_left_cancel:
                finishWithResult();
                break;
            case R.id.btn_commit:
                // Position-return mode sends back the full bean list, with its flags, rather than
                // only the selected rows; the result code is 400 when the caller is the
                // invite-by-phone screen and 999 otherwise.
                if (classSelectType == 1) {// 返回岗位
                    Intent intent = new Intent();
                    intent.putExtra("position", selectedPosition);
                    intent.putExtra("MultiCheckboxBeans", adapter.getList());
                    // 从邀请后台添加，返回执行
                    if ("InviteTeacherByPhoneActivity".equals(getIntent().getStringExtra("from"))) {
                        setResult(400, intent);
                    } else {
                        setResult(999, intent);
                    }
                    finish();
                } else if (classSelectType == 2) {
                    returnSelectedNotices();
                } else {
                    // Both steps read the adapter's selection; collectSelectedIds must run before
                    // the emptiness check because it is what sets classId.
                    saveSelectedClassIds();

                    // 取得选择的
                    collectSelectedIds();

                    // classId is empty exactly when no selected row has a class bean, since
                    // collectSelectedIds leaves "" in that case.
                    if (TextUtils.isEmpty(classId)) { // 班级为空
                        ToastUtil.show(this, R.string.multiclass_selecttip);
                    } else { // 班级有选中
                        // Carries the comma-joined ids and names of all selected classes in one
                        // bean.
                        CheckinClassBean checkin = new CheckinClassBean();
                        checkin.classid = classId;
                        checkin.classname = className;
                        checkin.checkinid = checkinIds;
                        checkin.kindergartenid = kindergartenid;
                        checkin.kindergartenname = kindergartenname;
                        checkin.kindergartennametemp = kindergartenname;

                        Intent intent = new Intent();
                        intent.putExtra("ispostGroup", true);
                        // PreventKid prefers checkinKid and falls back to preventKid when it is
                        // empty.
                        if (!TextUtils.isEmpty(checkinKid)) {
                            intent.putExtra("PreventKid", checkinKid);
                        } else {
                            intent.putExtra("PreventKid", preventKid);
                        }
                        intent.putExtra("checkinids", checkinIds);
                        intent.putExtra("checkin", checkin);
                        intent.putExtra("CheckinKid", checkinKid);
                        LogUtils.d("ckid", checkinKid);
                        intent.putExtra("PUBLISH_TYPE", publishType);
                        if (publishDetail != null) {
                            publishDetail.setType(publishType);
                            intent.putExtra("PublishDetailbean", publishDetail);
                        }

                        // 显示发布线下群发选择文章、图片、视频、文字类型的dialog
                        showPublishTypeDialog(intent);
                        // Saved after the dialog is shown; the dialog's item listener later loads
                        // this record back before recording the chosen type.
                        GroupPublishRecorder.getInstance().save(this);// 记录线下群发到本地
                    }
                }
                break;
        }
    }

    private void showPublishTypeDialog(final Intent intent) {
        // Stored so the listener created once below always works on the newest intent.
        publishIntent = intent;
        MediaSelectCache.clear();
        // 统计用户是否点击了“发布”这个建
        UmengUtils.onEvent(this, "CLK_PUBLISH_MULTI_NEXT");
        // The dialog and its item listener are built once and reused on later commits, with the
        // latest commit's intent. Item order must match the position cases below: 0 article,
        // 1 image, 2 video, 3 text.
        if (mPublishDialog == null) {
            mPublishDialog = new ItemListDialog(this);
            ArrayList<String> itemList = new ArrayList<String>();
            itemList.add(getString(R.string.publish_kuaixin));
            itemList.add(getString(R.string.publish_image));
            itemList.add(getString(R.string.publish_video));
            itemList.add(getString(R.string.publish_text));
            mPublishDialog.setItems(itemList);
            final PublishMultiClassSelect activity = this;
            ItemListDialog.OnItemClickListener publishTypeListener = new ItemListDialog.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    // Every option overwrites the PUBLISH_TYPE put at commit with "TYPE_DONGTAI".
                    publishIntent.putExtra("PUBLISH_TYPE", "TYPE_DONGTAI");
                    GroupPublishRecorder.getInstance().selectedType = position;
                    GroupPublishRecorder.getInstance().load(activity);
                    // The recorder takes the chosen position as its type and resets its step to 0
                    // after loading.
                    GroupPublishRecorder.getInstance().step = 0;
                    switch (position) {
                        // The article option skips the draft check; image, video and text go
                        // through checkDraftThenPublish.
                        case 0:
                            // 打开文章选择列表
                            openArticleSelect();
                            break;
                        default:
                            checkDraftThenPublish(activity, position, publishIntent);
                            break;
                    }

                }

            };
            mPublishDialog.setOnItemClickListener(publishTypeListener);
            addDialog(mPublishDialog);
        }
        mPublishDialog.show();
    }

    private void checkDraftThenPublish(Context context, final int position, final Intent intent) {
        // Draft lookup uses the "video" key for position 2 and the "image" key otherwise, so text
        // (position 3) also reads the image draft.
        final String draftJsonString = DraftUtil.getDraftJson(position == 2 ? "video" : "image");
        PublishInClassDraftBean draftBean = JsonUtils.fromJson(draftJsonString, PublishInClassDraftBean.class);
        // A choice is offered only when the stored JSON parses and reports draft data; both
        // buttons pass the same JSON and differ only in the recovery flag.
        if (draftBean != null && draftBean.hasDraftData()) {
            DraftUtil.showDraftDialog(context, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // new draft
                    publishByType(position, draftJsonString, false, intent);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // recovery draft
                    publishByType(position, draftJsonString, true, intent);
                }
            });
        } else {
            // no draft, new
            publishByType(position, draftJsonString, false, intent);
        }
    }

    private void publishByType(int position, String draftJsonString, boolean recovery, Intent intent) {
        // With recovery, the draft JSON travels in the intent and image or video go straight to
        // PublishInClassActivity instead of media selection.
        if (recovery) {
            intent.putExtra("draftJson", draftJsonString);
        }
        switch (position) {
            case 0: // 文章
                openArticleSelect();
                break;
            case 1: // 图片
                intent.setClass(PublishMultiClassSelect.this, recovery ? PublishInClassActivity.class
                        : MediaSelectActivity.class);
                intent.putExtra("INTENT_SELECT_PUBLISH", "INTENT_SELECT_PUBLISH");
                intent.putExtra("select_mode", 0); // select photo only
                intent.putExtra("select_image_max", 50);
                // For a new image post, MediaSelectActivity opens with a limit of 50 photos and
                // this screen stays open; it finishes only when a draft is recovered.
                startActivity(intent);
                if (recovery) finish();
                break;
            case 2: // 视频
                // 统计用户是否点击了“发布”这个建
                UmengUtils.onEvent(this, "CLK_PUBLISH_MULTI_VIDEO");
                intent.setClass(PublishMultiClassSelect.this, recovery ? PublishInClassActivity.class
                        : MediaSelectActivity.class);
                intent.putExtra("INTENT_SELECT_PUBLISH", "INTENT_SELECT_PUBLISH");
                intent.putExtra("INTENT_SELECT_VIDEO_ONLY", "INTENT_SELECT_VIDEO_ONLY");
                intent.putExtra("select_mode", 1); // select video only
                intent.putExtra("select_video_max", 1);
                // Video mode allows a single video; as with images, this screen finishes only on
                // recovery.
                startActivity(intent);
                if (recovery) finish();
                break;
            case 3: // 文字
                // 统计用户是否点击了“发布”这个建
                UmengUtils.onEvent(this, "CLK_PUBLISH_MULTI_TXT");
                // Text always goes straight to the editor and always closes this screen, draft or
                // not.
                intent.setClass(PublishMultiClassSelect.this, PublishInClassActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Uses a fresh intent, not publishIntent, and builds its publish bean from checkinKid and the
     * fields filled by collectSelectedIds, so those must already be set.
     */
    private void openArticleSelect() {
        UmengUtils.onCustomEvent(this, this.getString(R.string.event_group_send_next_article));// 快信发布
        MediaSelectCache.clear();
        startActivity(new Intent(PublishMultiClassSelect.this, MediaSelectActivity.class)
                .putExtra("select_mode", 0).putExtra("select_image_max", 50)
                .putExtra(KuaixinEditActivity.EXTRA_PUBLISHBEAN,
                        KuaixinPublishBean.build(checkinKid, checkinIds, classId,
                                kindergartenname, kindergartenname)));
    }

    /**
     * Shared by the cancel button and back press: returns code 999 with the current publish
     * detail, whose type is first set to publishType.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        if (publishDetail != null) {
            publishDetail.setType(publishType);
            intent.putExtra("PublishDetailbean", publishDetail);
        }
        setResult(999, intent);
        finish();
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_multi_classselect);

    }

    @Override
    protected void findViewById() {
        navi_left_cancel = (TextView) findViewById(R.id.navi_left_cancel);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        // The cancel, commit and list views are forced visible since the layout may hide them.
        navi_left_cancel.setVisibility(View.VISIBLE);
        btn_commit.setVisibility(View.VISIBLE);

        title_bar_center_text = (TextView) findViewById(R.id.title_bar_center_text);

        lvListView = (ListView) findViewById(R.id.lvListView);
        lvListView.setVisibility(View.VISIBLE);
        // 选择全班
        lin_class_select = findViewById(R.id.lin_class_select);
        mClassSelect = (TextView) findViewById(R.id.tv_class_select);
        mCbClassAll = (CheckBox) findViewById(R.id.check_select);
    }

    @Override
    protected void setListener() {
        navi_left_cancel.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
        lin_class_select.setOnClickListener(this);
        lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v,
                                    int index, long arg3) {
                MultiCheckboxBean bean = (MultiCheckboxBean) arg0
                        .getItemAtPosition(index);
                // Flips the flag on the shared bean directly, so the adapter sees it after the
                // refresh.
                bean.setSelected(!bean.isSelected());
                adapter.notifyDataSetChanged();
                updateSelectAllCheck();
            }
        });
    }

    private TextView mClassSelect;

    /**
     * Checks the box only when every row is selected; an empty list gives 0 == 0, so it shows as
     * checked.
     */
    private void updateSelectAllCheck() {
        if (adapter.getSelectedList().size() == checkboxBeans.size()) {
            mCbClassAll.setChecked(true);
        } else {
            mCbClassAll.setChecked(false);
        }
    }

    @Override
    protected void processBiz() {
        EventBus.register(this);
        checkinClasses = (List<CheckinClassBean>) getIntent()
                .getSerializableExtra("CheckinClassBeans");
        // Must be read before the list is built, because isClassInSelected consults it for type 2.
        selectedNotices = (List<Notice>) getIntent().getSerializableExtra("selectedClasses");
        checkinKid = getIntent().getStringExtra("CheckinKid");
        autoFix = getIntent().getBooleanExtra("autoFix", true);
        if (autoFix) {
            if (checkinClasses == null || checkinClasses.isEmpty()) {
                checkinClasses = com.ralvodor.helper.ClassDataHelper.checkinClasses;
            }
        }
        classSelectType = getIntent().getIntExtra("classSelectType", 0);
        webCallback = getIntent().getStringExtra("WEB_CALLBACK");

        checkboxBeans = new ArrayList<MultiCheckboxBean>();
        selectedPosition = getIntent().getIntExtra("position", -1);

        if (checkinClasses != null) {
            if (checkinClasses != null && checkinClasses.size() > 0) {
                for (int i = 0; i < checkinClasses.size(); i++) {
                    CheckinClassBean classBean = checkinClasses
                            .get(i);
                    // Classes from other kindergartens, and null entries, are left out of the
                    // list.
                    if (checkinKid != null && classBean != null && checkinKid.equals(classBean.kindergartenid)) {
                        // Kindergarten id and name come from the listed (CheckinKid) kindergarten.
                        kindergartenname = classBean.kindergartenname;
                        kindergartenid = classBean.kindergartenid;
                        preventKid = classBean.kindergartenid;
                        boolean checked = false;
                        // In notice mode, classes already present in the passed notices start
                        // ticked; Integer.parseInt throws if a classid is not a whole number.
                        if (classSelectType == 2) {
                            checked = isClassInSelected(Integer.parseInt(classBean.classid));
                        }
                        checkboxBeans.add(new MultiCheckboxBean(classBean, checked));
                    }
                }
            }
        } else {
            LogUtils.e("classes=" + checkinClasses);
        }

        adapter = new MultiClassSelectAdapter(this, checkboxBeans);
        lvListView.setAdapter(adapter);

        // Types 0 and 2 show select-all and read the publish extras; any other type hides it and
        // pre-ticks classes whose classid is in the AddTeacherBean's classes.
        if (classSelectType == 0 || classSelectType == 2) {
            publishType = getIntent().getStringExtra("PUBLISH_TYPE");
            publishDetail = getIntent().getParcelableExtra(
                    "PublishDetailbean");
            // 显示全选的View
            lin_class_select.setVisibility(View.VISIBLE);
            title_bar_center_text.setText(getString(R.string.multiclass_select));
            navi_left_cancel.setText(R.string.cancel);
            btn_commit.setText(classSelectType == 2 ? getString(R.string.btn_sure) : getString(R.string.btn_next));
            btn_commit.setClickable(true);
        } else {// 部分岗位暂时隐藏全选按钮（选择岗位界面不显示）
            lin_class_select.setVisibility(View.GONE);
            title_bar_center_text.setText(getString(R.string.addteacher_setclass_select));
            navi_left_cancel.setText(R.string.cancel);
            btn_commit.setText(getString(R.string.btn_ok));

            AddTeacherBean bean = getIntent().getParcelableExtra(
                    "AddTeacherBean");
            if (bean != null) {
                if (bean.classes != null) {
                    int size = checkboxBeans.size();
                    for (int i = 0; i < size; i++) {
                        MultiCheckboxBean checkboxBean = checkboxBeans.get(i);
                        if (checkboxBean != null && checkboxBean.getClassBean() != null) {
                            if (bean.classes.contains(checkboxBean.getClassBean().classid)) {
                                checkboxBean.setSelected(true);
                            }
                        }
                    }
                }
            }
        }
        // Refreshes once after the pre-ticking above and syncs the select-all box with the result.
        adapter.notifyDataSetChanged();
        updateSelectAllCheck();
    }

    @Override
    public void refresh(Object... param) {
    }

    private List<Notice> selectedNotices;

    /**
     * Linear scan of the passed notices; returns false when there are none.
     */
    private boolean isClassInSelected(int classId) {
        boolean selected = false;
        if (!CollectionUtils.isEmpty(selectedNotices)) {
            for (Notice notice : selectedNotices) {
                if (ColorUtil.parseInt(notice.classId) == classId) {
                    selected = true;
                    break;
                }
            }
        }
        return selected;
    }

    private void saveSelectedClassIds() {
        // The key is per user via the stored openid; the value keeps a trailing comma, so classes
        // 12 and 15 are stored as "12,15,", and no selection stores "".
        String key = "selectClass" + PreferenceUtils.getString("openid", "");
        List<MultiCheckboxBean> beans = adapter.getSelectedList();
        StringBuilder sb = new StringBuilder();
        for (MultiCheckboxBean bean : beans) {
            if (bean != null && bean.getClassBean() != null) {
                sb.append(bean.getClassBean().classid).append(",");
            }
        }
        PreferenceUtils.putString(key, sb.toString());
        LogUtils.d("key=" + key + ", sb=" + sb.toString());
    }

    /**
     * Builds two results: the selected classes as Notices, and every listed class with selected
     * set by whether its bean is in the selected list.
     */
    private void returnSelectedNotices() {
        List<Notice> notices = new ArrayList<>();
        List<Notice> allNotices = new ArrayList<>();

        List<MultiCheckboxBean> selects = adapter.getSelectedList();
        for (MultiCheckboxBean bean : selects) {
            if (bean == null || bean.getClassBean() == null) {
                continue;
            }
            CheckinClassBean b = bean.getClassBean();
            Notice notice = new Notice();
            notice.classId = b.classid;
            notice.className = b.classname;
            notices.add(notice);
        }

        List<MultiCheckboxBean> allBeans = adapter.getList();
        for (MultiCheckboxBean bean : allBeans) {
            CheckinClassBean b = bean.getClassBean();
            Notice notice = new Notice();
            notice.classId = b.classid;
            notice.className = b.classname;
            notice.selected = selects.contains(bean);
            allNotices.add(notice);
        }

        Intent intent = new Intent();
        intent.putExtra("selectedClasses", (Serializable) notices);
        intent.putExtra("allClasses", (Serializable) allNotices);
        // The web callback passed in is echoed back with RESULT_OK so the caller can match the
        // reply.
        intent.putExtra("WEB_CALLBACK", webCallback);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in processBiz so the bus stops delivering events to a
        // destroyed activity.
        EventBus.unregister(this);
    }

    /**
     * 线下群发标志
     */
    private String checkinIds = "";
    private String classId = "";
    private String className = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 1013 is passed on to this screen's caller, which is then closed too.
        if (resultCode == 1013) {// 退出浏览webview

            setResult(resultCode);

            this.finish();
        }
        // 快信返回设置间
        else if (resultCode == 999 && data != null) {
            // A returned detail replaces the held one, so a later cancel or commit carries the
            // edited version.
            publishDetail = data.getParcelableExtra("PublishDetailbean");

        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like cancel and returns the publish detail.
        finishWithResult();
    }

    private void collectSelectedIds() {
        // Reset first so a previous commit's selection never leaks into this one.
        checkinIds = "";
        classId = "";
        className = "";

        List<MultiCheckboxBean> allBeans = adapter.getList();
        for (int i = 0; i < allBeans.size(); i++) {
            MultiCheckboxBean bean = allBeans.get(i);
            // Appends in list order, skipping rows without a class bean; classes 12 "A" and 15 "B"
            // give classId "12,15" and className "A,B" after trimming.
            if (bean.isSelected()) {
                CheckinClassBean classBean = bean.getClassBean();
                if (classBean != null) {
                    checkinIds += classBean.checkinid + ",";
                    classId += classBean.classid + ",";
                    className += classBean.classname + ",";
                }
            }
        }

        checkinIds = trimTrailingComma(checkinIds);
        classId = trimTrailingComma(classId);
        className = trimTrailingComma(className);
    }

    /**
     * Removes the last character whatever it is, relying on callers to end non-empty strings with
     * a comma; "" is returned unchanged.
     */
    private String trimTrailingComma(String str) {
        int len = str.length();
        if (len > 0) {
            return str.substring(0, len - 1);
        } else {
            return str;
        }
    }

    /**
     * Delivered by the event bus this activity registers with; either close event ends the screen
     * without setting a result.
     */
    public void onEvent(ClosePublishEvent event) {
        finish();
    }

    public void onEvent(FinishActivityEvent event) {
        finish();
    }

}
