package com.ralvodor.community.writepost;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ralvodor.community.R;
import com.ralvodor.sharelibrary.base.ResultCallback;
import com.ralvodor.sharelibrary.bean.community.RichTextBean;
import com.ralvodor.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以插入富文本的EditText
 */

public class RichEditText extends EditText implements RichTextInput {
    private RichTextManager richTextManager;
    private ImageSpanHelper spanHelper;
    private Drawable overlayDrawable;

    public RichEditText(Context context) {
        super(context);
        initialize();
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Shared by all constructors, so the manager and span helper exist once construction finishes.
     */
    private void initialize() {
        richTextManager = new RichTextManager(getContext());
        richTextManager.setInput(this);

        spanHelper = new RichEditController(this, richTextManager);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        // Selection callbacks may fire during the superclass constructor, before initialize has
        // run, so the manager can still be null.
        if (richTextManager != null) {
            if (selStart == selEnd && richTextManager.isInsideSpan(getText(), selStart)) {
                // A collapsed cursor inside an image span is pushed right so typing cannot split
                // the span's source string. setSelection re-enters this method, so the cursor
                // keeps stepping until it leaves the span.
                setSelection(selStart + 1);
                LogUtils.e("prevent changing the image span by typing this word");
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void insertImage(String sourceUrl) {
        insertRichContent(sourceUrl, false);
    }

    @Override
    public void insertVideo(String sourceUrl) {
        insertRichContent(sourceUrl, true);
    }

    @Override
    public void destroy() {

    }

    private void insertRichContent(final String sourceUrl, final boolean isVideo) {
        // Insertion waits for the bitmap, and the selection is read when the bitmap arrives, not
        // when the media was picked.
        richTextManager.loadBitmap(sourceUrl, new ResultCallback<Bitmap>() {

            @Override
            public void onResult(Bitmap sourceBitmap) {
                insertImageSpan(sourceUrl, isVideo, sourceBitmap);
            }
        });
    }

    private void insertImageSpan(String sourceUrl, boolean isVideo, Bitmap sourceBitmap) {
        // Edits a copy and calls setText once. Any selected text is replaced by the media.
        Editable editor = Editable.Factory.getInstance().newEditable(getText());

        //clear selection content.
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (end > start) {
            editor.replace(start, end, "");
        }

        //draw overlay content.
        if (isVideo) {
            // Drawn into the source bitmap before scaling, so the loaded bitmap must be mutable
            // for Canvas.
            drawOverlay(sourceBitmap);
        }

        //add all spans
        Bitmap bitmap = spanHelper.scaleBitmap(sourceBitmap);
        Drawable drawable = spanHelper.toDrawable(bitmap);
        RichImageSpan richSpan = new RichImageSpan(getContext(), drawable);
        String sourceString = richTextManager.buildSourceString(isVideo, sourceUrl);
        // The span covers only the source string. The trailing newline stays plain text, so the
        // cursor lands on a fresh line, at start + source length + 1.
        SpannableString spannableString = new SpannableString(sourceString + "\n");
        spannableString.setSpan(richSpan, 0, sourceString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editor.insert(start, spannableString);

        setText(editor);
        //Reset the cursor position
        setSelection(spannableString.length() + start);
    }

    private void drawOverlay(Bitmap sourceBitmap) {
        // Centres the play overlay, and only when the bitmap is strictly larger in both
        // dimensions. For example, a 300x200 bitmap with a 60x60 overlay gives left 120 and top
        // 70.
        Canvas canvas = new Canvas(sourceBitmap);

        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        Drawable overlay = getOverlayDrawable();
        if (overlay != null) {
            Bitmap bitmap = null;
            if (overlay instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) overlay).getBitmap();
            }
            if (bitmap != null) {
                int overlayWidth = overlay.getIntrinsicWidth();
                int overlayHeight = overlay.getIntrinsicHeight();
                if (width > overlayWidth && height > overlayHeight) {
                    int left = (width - overlayWidth) >> 1;
                    int top = (height - overlayHeight) >> 1;
                    canvas.drawBitmap(bitmap, left, top, null);
                }
            }
        }
    }

    @Override
    public void setHintText(CharSequence text) {
        setHint(text);
    }

    @Override
    public List<RichTextBean> getRichTexts() {
        Editable editor = getText();
        // Whitespace-only content yields an empty list, never null.
        if (editor != null && !editor.toString().trim().isEmpty()) {
            return richTextManager.parse(editor.toString());
        }
        return new ArrayList<>();
    }

    private Drawable getOverlayDrawable() {
        // Loaded once and cached, with bounds set to its intrinsic size.
        if (overlayDrawable == null) {
            overlayDrawable = getContext().getResources().getDrawable(R.drawable.bm_comunity_publish_video);
            overlayDrawable.setBounds(0, 0, overlayDrawable.getIntrinsicWidth(), overlayDrawable.getIntrinsicHeight());
        }
        return overlayDrawable;
    }
}
