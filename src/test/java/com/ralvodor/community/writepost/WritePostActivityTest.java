/*
 * Robolectric tests of CommunityWritePostActivity, opened with the topic 春游 against an empty local
 * backend. They cover the title bar and panels, expression insertion, and picking images and
 * videos into the RichEditText as RichImageSpans. They also cover media limits, sending,
 * validation and the parsing of stored rich text. Media insertion and sending finish
 * asynchronously, so tests use waitFor, which keeps idling the main looper until a condition holds
 * or about 10 s pass.
 */
package com.ralvodor.community.writepost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.*;

import com.google.gson.JsonObject;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.bean.ExpressionBean;
import com.ralvodor.community.R;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.module.chatting.view.expression.ExpressionPagerAdapter;
import com.ralvodor.sharelibrary.bean.community.RichTextBean;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.view.dialog.ConfirmDialog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.*;

import base.app.util.PreferenceUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WritePostActivityTest {
    private BackendServer server;
    private CommunityWritePostActivity activity;
    private RichEditText content;

    @Before
    public void setUp() {
        server = BackendServer.start("{}");
        PreferenceUtils.putString("http_base_url", server.baseUrl());
        activity = Robolectric.buildActivity(CommunityWritePostActivity.class,
                new Intent().putExtra("topic", "春游")).setup().get();
        content = activity.findViewById(R.id.et_content);
        // Runs the work the screen posted during startup before any test touches it.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // 1000 rounds of 10 ms sleep cap the wait near 10 s; the final assert then reports a
        // condition that never became true.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private Intent pick(int buttonId, String... paths) throws Exception {
        // The expected span count is taken before the picker runs; for example, 2 existing spans
        // plus 18 paths means waiting for 20.
        final int spans = spanCount() + paths.length;
        click(buttonId);
        // The picker never really runs; its request is answered with RESULT_OK and the given
        // paths, as if they were chosen.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                MediaSelectActivity.EXTRA_SELECTED_PATHS, new ArrayList<>(Arrays.asList(paths))));
        waitFor(() -> spanCount() == spans);
        return request;
    }

    private int spanCount() {
        // Counts image and video spans alike, since both are inserted as RichImageSpan.
        return content.getText().getSpans(0, content.length(), RichImageSpan.class).length;
    }

    private void send(String title) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.et_title)).setText(title);
        Thread.sleep(510); // past the repeat-tap interval (wall clock)
        click(R.id.tv_title_right);
    }

    @Test
    public void screenShowsTitleBarTogglesBarsAndInsertsExpressions() {
        assertEquals("发表话题", ((TextView) activity.findViewById(R.id.tv_title_center)).getText());
        content.requestFocus();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_add).getVisibility());
        ViewPager pager = activity.findViewById(R.id.viewpager_expression);
        click(R.id.tv_add_expression);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, pager.getVisibility());
        click(R.id.tv_add_expression);
        assertEquals(View.GONE, pager.getVisibility());

        List<ExpressionBean> list = ExpressionUtil.getInstance(activity).getExpressionList();
        ExpressionPagerAdapter adapter = (ExpressionPagerAdapter) pager.getAdapter();
        assertEquals(2, adapter.getCount()); // 7 x 3 a page
        content.setText("ab");
        content.setSelection(1);
        GridView page = (GridView) adapter.instantiateItem(new FrameLayout(activity), 1);
        page.performItemClick(null, 0, 0);
        // Page 1 starts after the 21 items of page 0, so its first cell inserts list.get(21) at
        // the cursor, between a and b.
        assertEquals("a" + list.get(21).code + "b", content.getText().toString());

        // Leaving asks for confirmation first; the screen finishes only after the confirm button.
        click(R.id.tv_title_left);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing() && !activity.isFinishing());
        ((ConfirmDialog) dialog).confirmButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mediaGoIntoTheContentAndCountAgainstTheLimits() throws Exception {
        content.setText("a");
        content.setSelection(1);
        Intent picker = pick(R.id.tv_add_pic, "/sdcard/p1.jpg", "/sdcard/p2.jpg");
        assertEquals(MediaSelectActivity.class.getName(), picker.getComponent().getClassName());
        // With no images yet, the picker may return the full limit of 20.
        assertEquals(20, picker.getIntExtra("select_image_max", 0));
        // the cursor is pushed out of a span's source string
        content.setSelection(3);
        // Index 3 falls inside the first span's source text, and the editor moves the cursor to
        // that span's end.
        assertEquals(content.getText().getSpanEnd(content.getText().getSpans(0, 3, RichImageSpan.class)[0]),
                content.getSelectionStart());
        content.append("b");
        List<Integer> types = new ArrayList<>();
        for (RichTextBean bean : content.getRichTexts()) types.add(bean.type);
        // Text a, two images, then text b: type 0 is text and type 1 is an image.
        assertEquals(Arrays.asList(0, 1, 1, 0), types);

        pick(R.id.tv_add_video, "/sdcard/v.mp4");
        // One video is already in, so a second request is refused with a toast and no picker.
        click(R.id.tv_add_video);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("最多只能添加1个视频", ShadowToast.getTextOfLatestToast());

        String[] more = new String[18];
        Arrays.fill(more, "/sdcard/p3.jpg");
        // Two images are in, so the picker allows 20 - 2 = 18 more; after those are added, the
        // next request is refused.
        assertEquals(18, pick(R.id.tv_add_pic, more).getIntExtra("select_image_max", 0));
        click(R.id.tv_add_pic);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("最多只能添加20张图片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendStoresThePostAndClosesTheScreen() throws Exception {
        content.setText("a");
        content.setSelection(1);
        pick(R.id.tv_add_pic, "/sdcard/p1.jpg");
        send("Hello");
        waitFor(() -> activity.isFinishing());
        JsonObject post = server.data().getAsJsonArray("posts").get(0).getAsJsonObject();
        assertEquals("Hello", post.get("title").getAsString());
        assertEquals("春游", post.get("topic").getAsString());
        // The stored content holds the text a and the image; the topic comes from the intent
        // extra.
        assertEquals(2, post.getAsJsonArray("content").size());
    }

    @Test
    public void emptyPostsAreRefusedAndFailuresSaidSo() throws Exception {
        content.setText("a");
        // A blank title, or content that is only whitespace, is refused with a toast before any
        // request.
        send(" ");
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        content.setText(" \n");
        send("Hello");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        // With the server stopped, the send fails. The progress dialog shows while waiting, then
        // closes with a failure toast; the screen stays open and nothing is stored.
        server.stop();
        content.setText("a");
        send("Hello");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> "发表失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing() || activity.isFinishing());
        assertFalse(server.data().has("posts"));
    }

    @Test
    public void parseDropsTheNewLineAfterMediaAndBlankText() {
        // The newline right after each media tag is dropped, and text left blank, such as the line
        // between the tags, gives no bean, leaving x, the video, the image and y\n.
        content.setText("x<video src=\"/v.mp4\"/>\n\n<img src=\"/i.jpg\"/>\ny\n");
        List<RichTextBean> beans = content.getRichTexts();
        assertTrue(beans.size() == 4 && beans.get(1).isVideo() && beans.get(2).isImage() && beans.get(3).content.equals("y\n"));
    }
}
