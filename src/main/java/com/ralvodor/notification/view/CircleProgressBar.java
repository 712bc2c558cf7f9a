package com.ralvodor.notification.view;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.ralvodor.util.ColorUtil;
import com.ralvodor.util.DensityUtil;
import com.windin.notification.R;

/**
 * 圆形进度条
 */
public class CircleProgressBar extends View {

    private static final String PERCENT_SIGN = "%";
    private Paint paint;             //画笔
    private float ringWidth;         //圆环宽度
    /**
     * Kept within 0..100 by setProgress.
     */
    private int progress;            //当前进度
    private String label;                    //显示的标签
    private int ringColor;            //圆环背景颜色
    private int progressColor;        //圆环进度颜色
    private int textColor;            //字体颜色
    private float textSize;
    private float percentTextSize;

    /**
     * Does not redraw by itself; in the adapter the invalidate from the setProgress call just
     * before it covers the label.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public CircleProgressBar(Context context) {
        super(context);
        init();
    }


    private void init() {
        Context context = getContext();
        paint = new Paint();
        ringWidth = DensityUtil.dp2px(context, 3.0F);
        ringColor = ColorUtil.parseColor("#b2b3b4", Color.GRAY);
        progressColor = context.getResources().getColor(R.color._ffe100);
        textColor = context.getResources().getColor(R.color._333333);
        textSize = DensityUtil.sp2px(context, 14.0F);
        percentTextSize = DensityUtil.sp2px(context, 10.0F);
        // Allocated once so onDraw creates no objects.
        arcBounds = new RectF();
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private RectF arcBounds;
    private int textHeight;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width alone sets both centre coordinates, so the view is assumed square.
        int center = getWidth() / 2; //获取圆心的x坐标
        // The stroke is centred on the radius, so half the ring width is subtracted to keep it
        // inside the view, e.g. width 60 and ring 9 give centre 30, radius 25.
        int radius = (int) (center - ringWidth / 2); //半径
        paint.setColor(ringColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(center, center, radius, paint);  //画出圆环
        paint.setColor(progressColor);

        arcBounds.set(center - radius, center - radius, center + radius,
                radius + center);
        // 270 degrees is twelve o'clock; the sweep uses integer math, e.g. 33 gives 118 degrees.
        canvas.drawArc(arcBounds, 270, progress * 360 / 100, false, paint);  //根据进度画圆弧

        //画出进度百分比
        if (!TextUtils.isEmpty(label)) {
            paint.setStrokeWidth(0.0f);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            float textWidth = paint.measureText(label);   //测量字体宽度，我们需要根据字体的宽度设置在圆环中间
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            textHeight = (int) (fontMetrics.descent - fontMetrics.ascent);
            // The number's baseline sits on the vertical middle, and the percent sign is drawn one
            // smaller line height below it.
            float baseline = getHeight() / 2;
            canvas.drawText(label, center - textWidth / 2, baseline, paint);  //画出进度百分比

            paint.setTextSize(percentTextSize);
            fontMetrics = paint.getFontMetrics();
            float textY = baseline + fontMetrics.descent - fontMetrics.ascent;
            textWidth = paint.measureText(PERCENT_SIGN);   //测量字体宽度，我们需要根据字体的宽度设置在圆环中间
            canvas.drawText(PERCENT_SIGN, center - textWidth / 2, textY, paint);  //画出进度百分比
        }
    }

    /**
     * 设置进度
     */
    public void setProgress(int progress) {
        // Out-of-range values are clamped, not rejected.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }
        if (progress <= 100) {
            this.progress = progress;
        }
        invalidate();
    }

    private ValueAnimator animator;

    /**
     * Always animates up from 0 over one second, cancelling any animation in progress.
     */
    public void animateProgress(int progress) {
        cancelAnimation();
        animator = ValueAnimator.ofObject(new IntEvaluator(), 0, progress);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int current = (Integer) animation.getAnimatedValue();
                setProgress(current);
            }
        });
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * 取消动画
     */
    public void cancelAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }
}
