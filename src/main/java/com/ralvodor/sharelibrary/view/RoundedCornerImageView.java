/*
 * Clips the image to a rounded rectangle the size of the view. Each draw rebuilds a path from the
 * current width and height, then lets ImageView draw through that clip.
 */
package com.ralvodor.sharelibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralvodor.util.DensityUtil;

/**
 * An ImageView drawn inside a rectangle with rounded corners.
 */
public class RoundedCornerImageView extends ImageView {

    /**
     * Corner radius in dp. onDraw converts it to pixels through DensityUtil.dip2px on every draw,
     * so it follows the screen density.
     */
    private static final float RADIUS_DP = 10;
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public RoundedCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = DensityUtil.dip2px(getContext(), RADIUS_DP);
        bounds.set(0, 0, getWidth(), getHeight());
        // The same Path object is reused across draws, so it is emptied before the new shape is
        // added; otherwise shapes from earlier sizes would pile up.
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // save and restore limit the clip to this draw, so the canvas passed on by the parent is
        // left unclipped afterwards.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
