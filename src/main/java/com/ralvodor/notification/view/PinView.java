package com.ralvodor.notification.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ralvodor.util.DensityUtil;
import com.windin.notification.R;

/**
 * Corner ribbon: fills the upper-right triangle and writes text along its diagonal.
 */
public class PinView extends View {

    Path path;
    Paint paint;
    TextPaint textPaint;
    String text;

    public PinView(Context context) {
        super(context);
        init();
    }

    private void init() {
        Context context = getContext();
        path = new Path();
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color._ffe100));
        paint.setAntiAlias(true);

        textPaint = new TextPaint();
        textPaint.setTextSize(DensityUtil.sp2px(context, 14.0F));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(context.getResources().getColor(R.color._333333));
        textPaint.setAntiAlias(true);
    }

    public PinView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        int w = getWidth();
        int h = getHeight();
        int x = w >> 1;
        int y = h >> 1;
        canvas.drawPath(path, paint);
        if (!TextUtils.isEmpty(text)) {
            canvas.save();
            // Shifts right and up by h/16 before rotating, pushing the text toward the filled
            // corner, e.g. 4px when h is 64.
            canvas.translate(h >> 4, -(h >> 4));
            // Rotates 45 degrees clockwise about the centre to follow the diagonal; save and
            // restore keep this from leaking.
            canvas.rotate(45, x, y);
            canvas.drawText(text, x, y, textPaint);
            canvas.restore();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int w = getWidth();
        int h = getHeight();

        path.reset();
        // The triangle (0,0), (w,0), (w,h) is the half above the top-left to bottom-right
        // diagonal.
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w, h);
        path.close();
    }

    public void setText(String text) {
        // Redraws only when the text actually changes.
        if (!TextUtils.equals(this.text, text)) {
            this.text = text;
            invalidate();
        }
    }
}
