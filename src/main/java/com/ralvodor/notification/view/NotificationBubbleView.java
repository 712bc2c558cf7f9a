package com.ralvodor.notification.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ralvodor.util.DensityUtil;
import com.windin.notification.R;

/**
 * 通知箭头气泡
 */
public class NotificationBubbleView extends View {

    /**
     * Rounded body with a downward triangular arrow beneath it.
     */
    public NotificationBubbleView(Context context) {
        super(context);
        init();
    }

    /**
     * Shapes are computed on layout so onDraw allocates nothing. The body takes the top 82% of the
     * height and the arrow the rest. For example, w 200 and h 50 give a body 41 high, an arrow
     * base from x 24 to 54, and a tip at (39, 50).
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int w = getWidth();
        int h = getHeight();

        bubbleRect.set(0, 0, w, h * (1 - arrowHeightRatio));
        arrowPath.reset();
        arrowPath.moveTo(w * arrowOffsetRatio, h * (1 - arrowHeightRatio));
        arrowPath.lineTo(w * (arrowOffsetRatio + arrowWidthRatio), h * (1 - arrowHeightRatio));
        // The tip's x is the midpoint of the arrow base.
        arrowPath.lineTo((w * (arrowOffsetRatio + arrowWidthRatio) + w * arrowOffsetRatio) / 2, h);
        arrowPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        canvas.drawRoundRect(bubbleRect, cornerRadius, cornerRadius, bubblePaint);

        int centerY = h >> 1;
        int centerX = w >> 1;

        canvas.drawPath(arrowPath, bubblePaint);
        if (!TextUtils.isEmpty(text)) {
            // The text is centred horizontally; centerY is its baseline, so glyphs sit above the
            // middle.
            canvas.drawText(text, centerX, centerY, textPaint);
        }
    }

    /**
     * arrowWidthRatio (the arrow base) and arrowOffsetRatio (its left end) are fractions of the
     * width; arrowHeightRatio (the arrow) is a fraction of the height.
     */
    private final float arrowWidthRatio = 0.15f;
    private final float arrowHeightRatio = 0.18f;
    private final float arrowOffsetRatio = 0.12f;

    public NotificationBubbleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NotificationBubbleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    int cornerRadius;
    Path arrowPath;
    RectF bubbleRect;
    Paint bubblePaint;
    TextPaint textPaint;
    String text = "记得查看哦";

    private void init() {
        Context context = getContext();
        cornerRadius = DensityUtil.dp2px(context, 4.0F);

        arrowPath = new Path();
        bubbleRect = new RectF();
        bubblePaint = new Paint();
        bubblePaint.setColor(context.getResources().getColor(R.color._ffe100));
        bubblePaint.setAntiAlias(true);

        textPaint = new TextPaint();
        textPaint.setTextSize(DensityUtil.sp2px(context, 14.0F));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(context.getResources().getColor(R.color._333333));
        textPaint.setAntiAlias(true);
    }

    /**
     * Does not invalidate; a change shows only on the next redraw.
     */
    public void setText(String text) {
        this.text = text;
    }
}
