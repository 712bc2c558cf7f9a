/*
 * Implements ImageSpanHelper against an EditText. scaleBitmap fits wide bitmaps into the text
 * area. toDrawable wraps the result and sets its bounds so a span can draw it.
 */
package com.ralvodor.community.writepost;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.EditText;

/**
 * Scales media bitmaps to the editor's width and wraps them as span drawables.
 */
public class RichEditController implements ImageSpanHelper {
    private final EditText editText;

    /**
     * The RichTextManager argument is not stored.
     */
    public RichEditController(EditText editText, RichTextManager richTextManager) {
        this.editText = editText;
    }

    @Override
    public Bitmap scaleBitmap(Bitmap source) {
        int maxWidth = editText.getWidth() - editText.getPaddingLeft() - editText.getPaddingRight();
        if (maxWidth <= 0) {
            // Before layout the width is 0 or less, so the screen width stands in.
            maxWidth = editText.getResources().getDisplayMetrics().widthPixels;
        }
        if (source.getWidth() <= maxWidth) {
            return source;
        }
        // Keeps the aspect ratio; e.g. 2000x1500 into 1000 gives 750. Math.max stops a very flat
        // image from reaching height 0.
        int height = Math.max(1, source.getHeight() * maxWidth / source.getWidth());
        return Bitmap.createScaledBitmap(source, maxWidth, height, true);
    }

    @Override
    public Drawable toDrawable(Bitmap bitmap) {
        BitmapDrawable drawable = new BitmapDrawable(editText.getResources(), bitmap);
        // ImageSpan sizes itself from the drawable's bounds, so they are set to the bitmap's size.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return drawable;
    }
}
