/*
 * ImageSpan subclass used as a marker type: RichTextManager finds media spans by this class. The
 * context argument is unused.
 */
package com.ralvodor.community.writepost;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * The image span drawn over a media source string in the content.
 */
public class RichImageSpan extends ImageSpan {

    public RichImageSpan(Context context, Drawable drawable) {
        // ALIGN_BOTTOM lines the image up with the bottom of the line rather than the text
        // baseline.
        super(drawable, ImageSpan.ALIGN_BOTTOM);
    }
}
