/*
 * Builds the form for starting a live stream: a channel picker, a name field, three share icons
 * and a start button, with user actions forwarded to a LiveCreateListener set by the host. On a
 * start tap the name length is checked, then the channel text and the selected share icon are
 * passed to onStartClick. Cancel and channel taps are forwarded as they are. The share icons
 * behave like radio buttons that can also all be off, and selecting one shows a popup tip above
 * it. Callers can restyle the start button with applyColors and change the channel text with
 * setChannel.
 */
package com.ralvodor.livestream.activity.business.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.livestream.R;
import com.ralvodor.livestream.activity.business.utils.ClickThrottle;
import com.ralvodor.livestream.activity.business.utils.LiveStreamShareType;
import com.ralvodor.util.AnimationUtil;
import com.ralvodor.util.ColorUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ToastUtil;

public class LiveCreateView extends RelativeLayout {

    /**
     * Null until setListener is called; every click handler checks for null, so taps before then
     * do nothing.
     */
    LiveCreateListener listener;

    TextView channelView;
    EditText nameEdit;
    ImageView wechatShare;
    ImageView quanShare;
    ImageView qqShare;
    Button startButton;
    private TextView popupText;
    private View popupView;

    /**
     * Cached by adjustBottomMargin; 0 means it has not been looked up yet, which triggers a lookup
     * on the next raise.
     */
    private int navBarHeight = 0;
    /**
     * Set to 9dp at the end of initViews; it is the start button's bottom margin when it is not
     * raised, and it is added on top of navBarHeight when it is.
     */
    private int baseMargin = 0;

    /**
     * Used only by the start handler, which ignores a tap whenever isFastClick(1200L) reports
     * true.
     */
    ClickThrottle clickThrottle = new ClickThrottle();

    public LiveCreateView(Context context) {
        super(context);
        initViews();
    }

    public LiveCreateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LiveCreateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * All three constructors call this, so every view field is assigned before any public method
     * can run; resetShareIcons needs the three share icons looked up first.
     */
    private void initViews() {
        // inflate
        LayoutInflater.from(getContext()).inflate(R.layout.bm_live_stream_layout_live_create, this);
        channelView = (TextView) findViewById(R.id.tv_channel);
        nameEdit = (EditText) findViewById(R.id.et_live_name);
        wechatShare = (ImageView) findViewById(R.id.iv_share_wechat);
        quanShare = (ImageView) findViewById(R.id.iv_share_quan);
        qqShare = (ImageView) findViewById(R.id.iv_share_qq);
        startButton = (Button) findViewById(R.id.btn_start);
        // Starts with no icon selected, so the share type defaults to none.
        resetShareIcons();

        // setup interaction
        findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
        findViewById(R.id.layout_channel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChannelClick();
                }
            }
        });
        findViewById(R.id.btn_start).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !clickThrottle.isFastClick(1200L)) {
                    String programmeName = nameEdit.getText().toString();
                    // Length counts UTF-16 chars: "abc" shows the toast and returns without
                    // calling the listener, while "abcd" passes.
                    if (programmeName.length() < 4) {
                        ToastUtil.showToast(getContext(), R.string.bm_live_stream_create_begin_programme_name_not_enough);
                        return;
                    }
                    String channel = channelView.getText().toString();
                    // toggleShare and resetShareIcons keep at most one icon selected, so at most
                    // one branch matches; with none selected the type stays none.
                    LiveStreamShareType shareType = LiveStreamShareType.none;
                    if (wechatShare.isSelected()) {
                        shareType = LiveStreamShareType.wechat;
                    } else if (quanShare.isSelected()) {
                        shareType = LiveStreamShareType.quan;
                    } else if (qqShare.isSelected()) {
                        shareType = LiveStreamShareType.qq;
                    }
                    listener.onStartClick(programmeName, channel, shareType);
                }
            }
        });
        // The hint is cleared while the field has focus and restored when focus leaves.
        bindHintToFocus(nameEdit);
        // The keyboard is hidden only when the context is an Activity that has a focused view,
        // because hiding needs that view's window token.
        setOnClickListener(new OnClickListener() { // 在空白的地方点击后, 若输入法软键盘显示, 则隐藏
            @Override
            public void onClick(View v) {
                Context context = getContext();
                if (context != null && context instanceof Activity) {
                    Activity activity = (Activity) context;
                    View focus = activity.getCurrentFocus();
                    if (focus != null) {
                        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }
                }
            }
        });

        // share icon interaction
        wechatShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleShare(wechatShare, getContext().getString(R.string.bm_live_stream_create_share_tips_wechat));
            }
        });
        quanShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleShare(quanShare, getContext().getString(R.string.bm_live_stream_create_share_tips_friend));
            }
        });
        qqShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleShare(qqShare, getContext().getString(R.string.bm_live_stream_create_share_tips_qq));
            }
        });

        // dip2px converts dp to pixels for the current screen, so the margin in pixels depends on
        // the device density.
        baseMargin = DensityUtil.dip2px(getContext(), 9.0f);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void bindHintToFocus(final EditText editText) {
        final Context context = getContext();
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // After the first focus change, an unfocused field always shows this string,
                // replacing any hint set in the layout.
                editText.setHint(hasFocus ? "" : context.getString(R.string.bm_live_stream_create_click_to_name));
            }
        });
    }

    /**
     * With up, the button is raised to navBarHeight + baseMargin, e.g. 144px + 27px = 171px;
     * otherwise it drops back to baseMargin. Any share tip is hidden first. Layout params are
     * replaced only when the margin really changes.
     */
    @Deprecated
    public void adjustBottomMargin(boolean up) {
        hidePopupTip();
        if (startButton != null) {
            if (up) {
                if (navBarHeight == 0) {
                    Resources resources = getContext().getResources();
                    // getIdentifier returns 0 when the system dimension is not found, which leads
                    // to the 50dp fallback.
                    int navBarHeightId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                    if (navBarHeightId > 0) {
                        navBarHeight = resources.getDimensionPixelSize(navBarHeightId);
                    }
                    if (navBarHeight == 0) {
                        navBarHeight = DensityUtil.dip2px(getContext(), 50.0f);
                    }
                }
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) startButton.getLayoutParams();
                if (lp != null) {
                    int margin = navBarHeight + baseMargin;
                    if (lp.bottomMargin != margin) {
                        lp.bottomMargin = margin;
                        startButton.setLayoutParams(lp);
                    }
                }
            } else {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) startButton.getLayoutParams();
                if (lp != null && lp.bottomMargin != baseMargin) {
                    lp.bottomMargin = baseMargin;
                    startButton.setLayoutParams(lp);
                }
            }
        }
    }

    /**
     * An empty mainColor changes nothing, and textColor is then ignored too. An unparsable main
     * color falls back to yellow, and an unparsable text color to black.
     */
    public void applyColors(final String mainColor, final String textColor) {
        if (!TextUtils.isEmpty(mainColor)) {
            int mainColorInt = ColorUtil.parseColor(mainColor, Color.YELLOW);
            int pressColorInt = mainColorInt;
            // For a 7-char color such as "#FF8800", "95" is inserted after the first char, giving
            // "#95FF8800" for the pressed color. Any other length, such as an 8-digit color, gives
            // the normal color for the pressed state.
            if (mainColor.length() == 7) {
                try {
                    pressColorInt = ColorUtil.parseColor(mainColor.substring(0, 1) + "95" + mainColor.substring(1), mainColorInt);
                } catch (Exception e) {
                    pressColorInt = mainColorInt;
                }
            }

            applyButtonBackground(mainColorInt, pressColorInt); // normal, pressed color

            if (!TextUtils.isEmpty(textColor)) {
                startButton.setTextColor(ColorUtil.parseColor(textColor, Color.BLACK));
            }
        }
    }

    /**
     * Builds two 4dp-rounded rectangles that differ only in fill color.
     */
    private void applyButtonBackground(int normalColor, int pressColor) {
        Context context = getContext();
        StateListDrawable stateListDrawable = new StateListDrawable();

        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setShape(GradientDrawable.RECTANGLE);
        normalDrawable.setColor(normalColor);
        normalDrawable.setCornerRadius(DensityUtil.dip2px(context, 4.0f));

        GradientDrawable pressDrawable = new GradientDrawable();
        pressDrawable.setShape(GradientDrawable.RECTANGLE);
        pressDrawable.setColor(pressColor);
        pressDrawable.setCornerRadius(DensityUtil.dip2px(context, 4.0f));

        // A StateListDrawable uses the first state that matches, so the pressed entry must come
        // first; the negated state_pressed matches every unpressed state.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
        startButton.setBackgroundDrawable(stateListDrawable);
    }

    /**
     * The new state is read before resetShareIcons clears it. Tapping the selected icon turns them
     * all off and hides the tip. Tapping another icon moves the selection and the tip to it.
     */
    private void toggleShare(ImageView imageView, String tips) {
        boolean selected = !imageView.isSelected();
        resetShareIcons();
        if (selected) {
            imageView.setSelected(true);
            imageView.setAlpha(1f);
            showPopupTip(imageView, tips);
        } else {
            hidePopupTip();
        }
    }

    /**
     * Alpha 0.5 is how an unselected icon is shown; toggleShare sets the chosen one back to 1.
     */
    private void resetShareIcons() {
        wechatShare.setAlpha(0.5f);
        quanShare.setAlpha(0.5f);
        qqShare.setAlpha(0.5f);
        wechatShare.setSelected(false);
        quanShare.setSelected(false);
        qqShare.setSelected(false);
    }

    /**
     * The popup is inflated and added as a child only once, then reused. It is measured with no
     * limits so its size is known before layout, centered over the anchor and placed 6dp above it.
     * For example, an anchor at x=300 with width 100 has its center at 350, so a 200px popup is
     * placed at x=250.
     */
    private void showPopupTip(View anchor, String text) {
        if (popupView == null) {
            popupView = LayoutInflater.from(getContext()).inflate(R.layout.bm_live_stream_layout_live_create_popup, null);
            popupText = (TextView) popupView.findViewById(R.id.text);
            addView(popupView);
        }
        popupText.setText(text);

        popupView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int popupWidth = popupView.getMeasuredWidth();
        int popupHeight = popupView.getMeasuredHeight();

        float x = anchor.getX();
        float y = anchor.getY();
        float centerX = x + (anchor.getWidth() >> 1);

        popupView.setX(centerX - (popupWidth >> 1));
        popupView.setY(y - popupHeight - DensityUtil.dip2px(getContext(), 6.0f));

        popupView.setVisibility(VISIBLE);
        popupView.startAnimation(AnimationUtil.createAlphaAnimation(0f, 1f, 200L, false, null, null));
    }

    /**
     * The fade-in is cleared first so the view hides right away, even partway through the
     * animation.
     */
    private void hidePopupTip() {
        if (popupView != null) {
            popupView.clearAnimation();
            popupView.setVisibility(GONE);
        }
    }

    public void setChannel(String channelName) {
        channelView.setText(channelName);
    }

    public void setListener(LiveCreateListener listener) {
        this.listener = listener;
    }

    public void setShareVisible(boolean visible) {
        if (visible) {
            wechatShare.setVisibility(VISIBLE);
            quanShare.setVisibility(VISIBLE);
            qqShare.setVisibility(VISIBLE);
        } else {
            wechatShare.setVisibility(GONE);
            quanShare.setVisibility(GONE);
            qqShare.setVisibility(GONE);
            // Hiding also clears the selection, so onStartClick then reports none.
            resetShareIcons(); // 当分享区域不可见时, 重置分享按钮
            hidePopupTip();
        }
    }

    public void setButtonText(String text) {
        if (startButton != null) {
            startButton.setText(text);
        }
    }

    public boolean isShareVisible() {
        // setShareVisible always sets all three icons together, so checking one is enough.
        return wechatShare.getVisibility() == VISIBLE;
    }

    /**
     * Implemented by the host to receive the channel, start and cancel actions.
     */
    public interface LiveCreateListener {

        void onChannelClick();

        /**
         * liveName is at least 4 chars long; shareType is none when no icon is selected.
         */
        void onStartClick(String liveName, String channel, LiveStreamShareType shareType);

        void cancel();

    }

}
