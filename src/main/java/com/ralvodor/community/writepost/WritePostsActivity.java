package com.ralvodor.community.writepost;

import android.app.ProgressDialog;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.ExpressionBean;
import com.ralvodor.community.R;
import com.ralvodor.module.chatting.view.expression.ExpressionPagerAdapter;
import com.ralvodor.module.chatting.view.expression.KeyboardUtil;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.community.RichTextBean;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogConfirmBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 写帖子的界面
 */
public abstract class WritePostsActivity extends ModuleBaseActivity implements
        WritePostContract.WritePostView {
    /**
     * Per-post limits. The allowance passed on is the limit minus the media already in the
     * content, e.g. 20 limit minus 3 images leaves 17 for pickImages.
     */
    private static final int MAX_IMAGE_COUNT = 20;
    private static final int MAX_VIDEO_COUNT = 1;

    private CusRelativeLayoutOnlyTitle titleBar;
    private View addLayout;
    private TextView addPicView, addVideoView, addExpressionView;
    private EditText titleEdit;
    private RichEditText contentEdit;
    private ProgressDialog progressDialog;
    private ViewPager expressionPager;

    private WritePostContract.WritePostPresenter presenter;

    @Override
    protected void initContentView() {
        setContentView(R.layout.bm_community_activity_write_posts);
    }

    @Override
    protected void initView() {
        titleBar = (CusRelativeLayoutOnlyTitle) this.findViewById(R.id.rel_content);
        addLayout = findViewById(R.id.layout_add);
        addPicView = (TextView) findViewById(R.id.tv_add_pic);
        addVideoView = (TextView) findViewById(R.id.tv_add_video);
        addExpressionView = (TextView) findViewById(R.id.tv_add_expression);
        contentEdit = (RichEditText) findViewById(R.id.et_content);
        titleEdit = (EditText) findViewById(R.id.et_title);

        expressionPager = (ViewPager) findViewById(R.id.viewpager_expression);
        contentEdit.setHintText(getString(R.string.bm_community_hint_content));
        setTitleText();
        setSendText();
        setBackButton();

        // Delayed 100 ms so the simulated click runs after initView returns.
        contentEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentEdit.performClick();
            }
        }, 100);
    }

    @Override
    protected void initEvent() {
        titleBar.rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rapid repeat taps are dropped so one post is not sent twice. The presenter comes
                // from initData, so a tap is assumed to arrive only after it has run.
                if (!ClickUtil.isFastClick()) {
                    String title = titleEdit.getText().toString();
                    List<RichTextBean> richTextBeans = contentEdit.getRichTexts();
                    presenter.sendPost(title, richTextBeans);
                }
            }
        });
        addPicView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int count = countImages();
                // Zero or fewer slots left shows the limit toast instead of opening the picker.
                if (count <= 0) {
                    showBeiliaoToast(R.string.bm_community_write_post_send_limit_add_pic);
                } else {
                    pickImages(count);
                }
            }
        });

        addVideoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int count = countVideos();
                // Only one video per post is allowed, so a post that already has one gets the
                // toast.
                if (count <= 0) {
                    showBeiliaoToast(R.string.bm_community_write_post_send_limit_add_video);
                } else {
                    pickVideo();
                }
            }
        });

        addExpressionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles between the expression pager and the soft keyboard. When showing the
                // pager, the keyboard is hidden first and the pager appears 100 ms later.
                if (expressionPager.getVisibility() == View.VISIBLE) {
                    expressionPager.setVisibility(View.GONE);
                    KeyboardUtil.showKeyboard(contentEdit);
                } else {
                    KeyboardUtil.hideKeyboard(contentEdit);
                    expressionPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            expressionPager.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                }
            }
        });

        // The add bar belongs to the content field: it is hidden when the title gains focus and
        // shown when the content gains focus.
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    addLayout.setVisibility(View.GONE);
                }
            }
        });
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    addLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tapping the content closes the expression pager. Returning false leaves the
                // touch to EditText for cursor placement.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    expressionPager.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        if (contentEdit != null) {
            ArrayList<ExpressionBean> expressions = ExpressionUtil.getInstance(getApplicationContext()).getExpressionList();
            ExpressionPagerAdapter adapter = new ExpressionPagerAdapter(expressionPager, expressions, 7);
            adapter.setEditText(contentEdit);
            adapter.setIndicators(new ImageView[0]);
            expressionPager.setAdapter(adapter);
            expressionPager.setCurrentItem(0);
        }
        presenter = new WritePostPresenterImpl(this, this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back key and the title-bar back button both ask for confirmation. Only confirm
        // leaves the screen; cancel just dismisses the dialog.
        DialogConfirmBean bean = new DialogConfirmBean();
        bean.mTitle = getString(R.string.tip);
        bean.mContent = getString(R.string.bm_community_write_post_confirm_exit);
        final ConfirmDialog dialog = new ConfirmDialog(this, bean);
        dialog.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                WritePostsActivity.super.onBackPressed();
            }

        });
        dialog.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void showProgress() {
        // Created lazily once and reused for every later show.
        if (progressDialog == null) {
            progressDialog = DialogUtil.createProgressDialog(this);
        }
        progressDialog.show();
    }

    @Override
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void finishView() {
        finish();
    }

    /**
     * 设置标题文字
     */
    private void setTitleText() {
        titleBar.titleView.setText(R.string.bm_community_huati);
    }

    /**
     * 设置发送按钮
     */
    private void setSendText() {
        titleBar.rightButton.setVisibility(View.VISIBLE);
        titleBar.rightButton.setText(R.string.bm_community_send);
    }

    /**
     * 设置返回按钮
     */
    private void setBackButton() {
        titleBar.leftButton.setVisibility(View.VISIBLE);
        titleBar.leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Re-parses the whole content on each call. The result is 20 minus the images already present.
     */
    private int countImages() {
        int count = MAX_IMAGE_COUNT;
        List<RichTextBean> richTextBeans = contentEdit.getRichTexts();
        if (richTextBeans != null) {
            int sum = 0;
            for (RichTextBean bean : richTextBeans) {
                if (bean.isImage()) {
                    sum++;
                }
            }
            count -= sum;
        }
        return count;
    }

    /**
     * The result is 1 minus the videos already present.
     */
    private int countVideos() {
        int count = MAX_VIDEO_COUNT;
        List<RichTextBean> richTextBeans = contentEdit.getRichTexts();
        if (richTextBeans != null) {
            int sum = 0;
            for (RichTextBean bean : richTextBeans) {
                if (bean.isVideo()) {
                    sum++;
                }
            }
            count -= sum;
        }
        return count;
    }

    protected void onTopicChanged(String topic) {
        presenter.setTopic(topic);
    }

    /**
     * The image is shown in the editor once its bitmap loads, but it is registered with the
     * presenter immediately.
     */
    protected void onImagePicked(String imageUrl, int len, int index) {
        contentEdit.insertImage(imageUrl);
        presenter.addImage(imageUrl);
    }

    protected void onVideoPicked(String videoUrl, int len, int index) {
        contentEdit.insertVideo(videoUrl);
        presenter.addVideo(videoUrl);
    }

    /**
     * imageLimit is the number of images still allowed, always at least 1 when called from here.
     */
    protected abstract void pickImages(int imageLimit);

    protected abstract void pickVideo();
}
