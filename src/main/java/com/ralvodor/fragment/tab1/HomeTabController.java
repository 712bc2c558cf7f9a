/*
 * Process-wide holder of the teacher's kindergartens, classes and current class. refresh requests
 * the list. setKindergartens then rebuilds the current selection and the shared ClassDataHelper
 * list and announces the change on the bus. select changes the class from the side menu and stores
 * its checkin id, so the choice survives the next load. The fields are public and are read
 * directly by the tabs and the slide list adapter.
 */
package com.ralvodor.fragment.tab1;

import android.text.TextUtils;

import base.app.util.PreferenceUtils;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.RefreshClassHomeTitleEvent;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.KindergartenSwitchEvent;
import com.ralvodor.helper.ClassDataHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.sharelibrary.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.JsonUtils;

import java.util.ArrayList;

/**
 * 班级首页：老师的幼儿园、班级列表和当前班级
 */
public class HomeTabController {

    /**
     * Preference key holding the checkin id of the class last chosen in select; every load reads
     * it to restore that class.
     */
    private static final String KEY_CURRENT_CHECKIN = "current_checkinid";
    private static HomeTabController instance;

    /**
     * Null until the first successful load, which is how ChatHomeFragment tells whether any load
     * has succeeded.
     */
    public ArrayList<Kindergarten> kindergartens;
    public Kindergarten currentKindergarten;
    public Kindergarten.KindergartenClass currentClass;
    /** Set when the list changed, cleared once the slide list is rebuilt. */
    public boolean slideListDirty;
    /**
     * True while a request is pending. Both callbacks clear it, so a failed request does not block
     * later refreshes.
     */
    private boolean loading;

    /**
     * Shape of the reply. A reply counts only when errcode is 0 and kindergartens is present.
     */
    static class ClassListBean extends BaseBean {
        ArrayList<Kindergarten> kindergartens;
        int unreadNum;
    }

    public static synchronized HomeTabController getInstance() {
        if (instance == null) {
            instance = new HomeTabController();
        }
        return instance;
    }

    /**
     * @param force       request even while an earlier request is pending
     * @param showLoading show the loading indicator
     */
    public void refresh(boolean force, boolean showLoading) {
        // Without force, a call made during a pending request is dropped. With force, a second
        // request starts, and whichever reply arrives last sets the lists.
        if (loading && !force) {
            return;
        }
        loading = true;
        RequestParams params = new RequestParams();
        params.setShowLoading(showLoading);
        HttpClient.getInstance().request(R.string.teacher_kindergarten_classes, params, new HttpCallback() {
            @Override
            public void onSuccess(int tag, String body) {
                loading = false;
                ClassListBean bean = JsonUtils.fromJson(body, ClassListBean.class);
                // A reply that does not parse, reports an error or lacks the list changes nothing,
                // and the earlier lists stay in place.
                if (bean != null && bean.errcode == 0 && bean.kindergartens != null) {
                    // The unread dot comes first, so the menu update after it decides whether it shows.
                    EventBus.post(new KindergartenSwitchEvent(bean.unreadNum > 0 ? 2 : 3));
                    setKindergartens(bean.kindergartens);
                }
            }

            @Override
            public void onFailure(int tag, Throwable e) {
                loading = false;
            }
        });
    }

    private void setKindergartens(ArrayList<Kindergarten> list) {
        kindergartens = list;
        String checkinid = PreferenceUtils.getString(KEY_CURRENT_CHECKIN, "");
        currentKindergarten = null;
        currentClass = null;
        // The shared list is rebuilt from this reply alone, so classes the server no longer lists
        // disappear from it.
        ClassDataHelper.checkinClasses.clear();
        // The stored class stays current while it is listed; otherwise the first class is taken.
        for (Kindergarten k : list) {
            ArrayList<Kindergarten.KindergartenClass> classes = k.getClasses();
            // A kindergarten whose applicable list, all or joined classes depending on manager, is
            // null contributes no classes.
            if (classes == null) {
                continue;
            }
            for (Kindergarten.KindergartenClass c : classes) {
                if (c.checkin != null) {
                    // The shared class list that publish screens fall back on.
                    CheckinClassBean bean = new CheckinClassBean();
                    bean.checkinid = c.checkin.checkinid;
                    bean.classid = c.checkin.classid;
                    bean.classname = c.name;
                    bean.kindergartenid = String.valueOf(k.id);
                    bean.kindergartenname = k.name;
                    ClassDataHelper.checkinClasses.add(bean);
                }
                boolean stored = c.checkin != null && TextUtils.equals(checkinid, c.checkin.checkinid);
                // For classes A, B and C with B's checkin id stored, A becomes current as the
                // first class, and B then replaces it because it matches. C is skipped because a
                // class is already set and C does not match. With no match, A stays current.
                if (currentClass == null || stored) {
                    currentKindergarten = k;
                    currentClass = c;
                }
            }
        }
        // Set on every successful load, even when the list did not change.
        slideListDirty = true;
        // When no kindergarten has a class, no title event is posted. currentKindergarten is then
        // also null, so getKindergartenId returns an empty string.
        if (currentClass != null) {
            EventBus.post(new RefreshClassHomeTitleEvent(currentClass.name));
        }
        // Posted after the fields are set, so subscribers of types 4 and 5 read the new current
        // kindergarten and class.
        EventBus.post(new KindergartenSwitchEvent(4));
        EventBus.post(new KindergartenSwitchEvent(5));
    }

    /**
     * 侧边栏选中班级
     */
    public void select(Kindergarten kindergarten, Kindergarten.KindergartenClass kindergartenClass) {
        currentKindergarten = kindergarten;
        currentClass = kindergartenClass;
        // A class without a checkin is selected but not stored, so the next load returns to the
        // stored class or the first class.
        if (kindergartenClass.checkin != null) {
            PreferenceUtils.putString(KEY_CURRENT_CHECKIN, kindergartenClass.checkin.checkinid);
        }
        EventBus.post(new RefreshClassHomeTitleEvent(kindergartenClass.name));
        // refreshType 0 lets the slide list and the drawer be refreshed, and closeDrawer closes
        // the drawer afterwards.
        EventBus.post(new ClassListRefreshEvent(0, 0, true));
    }

    public String getKindergartenId() {
        // Returns an empty string rather than null when nothing is current. The numeric id is
        // turned into text so it can be compared with TextUtils.equals and used as a lookup key.
        return currentKindergarten == null ? "" : String.valueOf(currentKindergarten.id);
    }
}
