/*
 * Two-step contract: scale the bitmap first, then wrap it as a drawable for a span.
 */
package com.ralvodor.community.writepost;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Turns a loaded bitmap into the drawable of an image span.
 */
public interface ImageSpanHelper {
    Bitmap scaleBitmap(Bitmap source);

    Drawable toDrawable(Bitmap bitmap);
}
