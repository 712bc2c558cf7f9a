/*
 * Drives `PublishMultiClassSelect` in its three `classSelectType` modes with four classes, of
 * which only the three in kindergarten "K" are listed. Mode 0 saves the choice and offers a
 * four-way publish dialog, each choice starting a different editor. Mode 1 returns the chosen
 * classes for a teacher, and mode 2 returns them for a notice. Tests tap rows and the commit
 * button, then read the started activity or the result through Robolectric shadows.
 */
package com.ralvodor.teacher.activity;

import android.app.*;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.ralvodor.bean.*;
import com.ralvodor.bean.NoticeParamBean.Notice;
import com.ralvodor.event.*;
import com.ralvodor.helper.ClassDataHelper;
import com.ralvodor.module.kuaixin.KuaixinEditActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GroupPublishRecorder;
import com.ralvodor.view.dialog.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import base.app.util.PreferenceUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClassSelectTest {
    private PublishMultiClassSelect activity;
    private ListView list;

    /**
     * Each id splits into its first letter as the kindergarten and the rest as the class: "K12"
     * gives kindergarten K, class 12, checkin "c12". "O21" lies in another kindergarten and is
     * filtered out.
     */
    private static ArrayList<CheckinClassBean> classes() {
        ArrayList<CheckinClassBean> classes = new ArrayList<>();
        for (String id : new String[]{"K12", "K15", "O21", "K18"}) {
            CheckinClassBean bean = new CheckinClassBean();
            bean.kindergartenid = id.substring(0, 1);
            bean.classid = id.substring(1);
            bean.checkinid = "c" + bean.classid;
            classes.add(bean);
        }
        return classes;
    }

    private void start(int mode, Intent intent) {
        // "CheckinKid" selects which classes are listed, which is why every list here has 3 rows.
        intent.putExtra("CheckinKid", "K").putExtra("classSelectType", mode);
        activity = Robolectric.buildActivity(PublishMultiClassSelect.class, intent).setup().get();
        list = activity.findViewById(R.id.lvListView);
    }

    private Intent withClasses() {
        return new Intent().putExtra("CheckinClassBeans", classes());
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void tapRow(int position) {
        // The row view is built fresh for the tap, and position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private boolean selected(int position) {
        return ((MultiCheckboxBean) list.getAdapter().getItem(position)).isSelected();
    }

    private boolean allChecked() {
        return ((CheckBox) activity.findViewById(R.id.check_select)).isChecked();
    }

    private void choosePublishType(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's content holds a `ListView` of four publish types; the tap goes to a
        // position, not to a view.
        ListView items = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(4, items.getCount());
        items.performItemClick(null, position, position);
    }

    @Test
    public void groupPublishOpensTheTextPublishWithTheChosenClasses() {
        PreferenceUtils.putString("openid", "o1");
        start(0, withClasses());
        assertEquals(3, list.getCount());
        // Tapping the select-all row chooses all three classes.
        click(R.id.lin_class_select);
        click(R.id.btn_commit);
        // The choice is saved under "selectClass" plus the openid, with a comma after each class
        // id.
        assertEquals("12,15,18,", PreferenceUtils.getString("selectClasso1", null));

        // Choice 3 opens `PublishInClassActivity` with the class ids joined without a trailing
        // comma, finishes this screen and records type 3.
        choosePublishType(3);
        Intent next = next();
        assertEquals(PublishInClassActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12,15,18", ((CheckinClassBean) next.getSerializableExtra("checkin")).classid);
        assertTrue(activity.isFinishing());
        assertEquals(3, GroupPublishRecorder.getInstance().selectedType);
    }

    @Test
    public void classesChangedAfterBackingOutOfTheDialogArePublished() {
        start(0, withClasses());
        click(R.id.lin_class_select);
        click(R.id.btn_commit);
        ShadowDialog.getLatestDialog().onBackPressed();
        // After backing out, row 2 (class 18) is deselected, and the next commit must use the new
        // choice.
        tapRow(2);
        click(R.id.btn_commit);
        choosePublishType(2);
        assertEquals("12,15", ((CheckinClassBean) next().getSerializableExtra("checkin")).classid);
        click(R.id.btn_commit);
        choosePublishType(3);
        Intent text = next();
        assertEquals("12,15", ((CheckinClassBean) text.getSerializableExtra("checkin")).classid);
        // The text publish started by choice 3 carries none of the video-picker extras.
        assertFalse(text.hasExtra("INTENT_SELECT_VIDEO_ONLY") || text.hasExtra("select_mode")
                || text.hasExtra("select_video_max"));
    }

    @Test
    public void kindergartenComesFromTheListedClassesNotTheFirstOne() {
        ArrayList<CheckinClassBean> classes = classes();
        // The order becomes O21, K18, K12, K15, so the first class lies outside the listed
        // kindergarten.
        Collections.rotate(classes, -2); // O21 first
        for (CheckinClassBean bean : classes) {
            bean.kindergartenname = bean.kindergartenid.equals("K") ? "星星幼儿园" : "月亮幼儿园";
        }
        start(0, new Intent().putExtra("CheckinClassBeans", classes));
        click(R.id.lin_class_select);
        click(R.id.btn_commit);
        choosePublishType(0);
        assertEquals("星星幼儿园", ((KuaixinPublishBean) next()
                .getSerializableExtra(KuaixinEditActivity.EXTRA_PUBLISHBEAN)).kindergartenName);
        click(R.id.btn_commit);
        choosePublishType(3);
        CheckinClassBean checkin = (CheckinClassBean) next().getSerializableExtra("checkin");
        // Both the kindergarten id and name come from the listed K classes.
        assertEquals("K", checkin.kindergartenid);
        assertEquals("星星幼儿园", checkin.kindergartenname);
    }

    @Test
    public void selectAllBoxFollowsTheRowsAndNothingChosenIsRefused() {
        start(0, withClasses());
        // Committing with nothing chosen only shows a toast and opens no dialog.
        click(R.id.btn_commit);
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        tapRow(0);
        tapRow(1);
        // Two of three rows leave select-all off, and the third turns it on.
        assertFalse(allChecked());
        tapRow(2);
        assertTrue(allChecked());
        click(R.id.lin_class_select);
        // Tapping select-all while everything is chosen clears every row.
        assertFalse(selected(0) || allChecked());
    }

    @Test
    public void imagePublishOffersTheDraftAndArticleCarriesTheKuaixinBean() {
        // A saved image draft makes choice 1 ask first whether to use it.
        PreferenceUtils.putString("publish_draft_image", "{\"content\":\"x\"}");
        start(0, withClasses());
        tapRow(0);
        tapRow(2);
        click(R.id.btn_commit);
        choosePublishType(1);
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).cancelButton.performClick();
        // Cancel starts the editor without the draft.
        assertFalse(next().hasExtra("draftJson"));

        click(R.id.btn_commit);
        choosePublishType(0);
        // Rows 0 and 2 of the listed K12, K15, K18 are classes 12 and 18.
        assertEquals("12,18", ((KuaixinPublishBean) next()
                .getSerializableExtra(KuaixinEditActivity.EXTRA_PUBLISHBEAN)).classIds);

        click(R.id.btn_commit);
        choosePublishType(1);
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        Intent editor = next();
        assertEquals(PublishInClassActivity.class.getName(), editor.getComponent().getClassName());
        // Confirm passes the saved draft JSON unchanged and finishes this screen.
        assertEquals("{\"content\":\"x\"}", editor.getStringExtra("draftJson"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void teacherClassesArePreselectedAndReturned() {
        AddTeacherBean teacher = new AddTeacherBean();
        // Mode 1 checks the teacher's own classes on start, here class 15 in row 1.
        teacher.classes.add("15");
        start(1, withClasses().putExtra("AddTeacherBean", teacher));
        // Mode 1 hides the select-all row.
        assertEquals(View.GONE, activity.findViewById(R.id.lin_class_select).getVisibility());
        assertTrue(selected(1) && !selected(0));
        click(R.id.btn_commit);
        // Mode 1 returns result code 999 with the full list of boxes, or 400 when opened from the
        // phone invite screen.
        assertEquals(999, shadowOf(activity).getResultCode());
        assertTrue(((List<MultiCheckboxBean>) shadowOf(activity).getResultIntent()
                .getSerializableExtra("MultiCheckboxBeans")).get(1).isSelected());

        start(1, withClasses().putExtra("from", "InviteTeacherByPhoneActivity"));
        click(R.id.btn_commit);
        assertEquals(400, shadowOf(activity).getResultCode());
    }

    @Test
    public void noticeClassesAreCheckedAndReturned() {
        ArrayList<Notice> notices = new ArrayList<>();
        notices.add(new Notice());
        notices.get(0).classId = "15";
        // In mode 2 the classes of the given notices start checked, and "WEB_CALLBACK" is handed
        // back unchanged.
        start(2, withClasses().putExtra("selectedClasses", notices).putExtra("WEB_CALLBACK", "cb"));
        assertTrue(selected(1) && !selected(0));
        // Adding row 0 makes the chosen list 12 then 15, in row order.
        tapRow(0);
        click(R.id.btn_commit);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<Notice> chosen = (List<Notice>) result.getSerializableExtra("selectedClasses");
        assertTrue(chosen.size() == 2 && chosen.get(0).classId.equals("12"));
        // `allClasses` holds every listed class; entry 2 (class 18) stays unchecked.
        assertFalse(((List<Notice>) result.getSerializableExtra("allClasses")).get(2).selected);
        assertEquals("cb", result.getStringExtra("WEB_CALLBACK"));
    }

    @Test
    public void classListFallbackAndEverySortOfCloseWork() {
        // Cancelling with a `PublishDetailbean` extra returns it with code 999.
        start(0, withClasses().putExtra("PublishDetailbean", new PublishDongtaiDetail()));
        click(R.id.navi_left_cancel);
        assertEquals(999, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent().getParcelableExtra("PublishDetailbean"));
        assertTrue(activity.isFinishing());

        // With no class extra the screen falls back to `ClassDataHelper.checkinClasses`, still
        // filtered to kindergarten K.
        ClassDataHelper.checkinClasses = classes();
        start(0, new Intent());
        assertEquals(3, list.getCount());
        // Either event finishes a freshly started screen.
        for (Object event : new Object[]{new ClosePublishEvent(), new FinishActivityEvent(null)}) {
            start(0, new Intent());
            EventBus.post(event);
            assertTrue(activity.isFinishing());
        }
        start(0, new Intent());
        // A child result with code 1013 finishes this screen and passes the same code back.
        activity.onActivityResult(0, 1013, null);
        assertTrue(activity.isFinishing() && shadowOf(activity).getResultCode() == 1013);
    }
}
