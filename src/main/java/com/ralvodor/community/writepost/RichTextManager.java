/*
 * Manages the media markup in rich text content. buildSourceString writes an img or video tag
 * around a path, SOURCE_PATTERN matches that exact form, and parse splits the content on it into
 * ordered RichTextBeans. loadBitmap decodes media on one shared daemon thread and posts each
 * result to the main thread, so callbacks arrive there in request order. isInsideSpan lets an
 * editor keep the cursor out of a RichImageSpan.
 */
package com.ralvodor.community.writepost;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;

import com.ralvodor.sharelibrary.base.ResultCallback;
import com.ralvodor.sharelibrary.bean.community.RichTextBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Media source strings in the content ({@code <img src="path"/>}, {@code <video src="path"/>}):
 * builds them, loads their bitmaps and parses the content back into RichTextBeans.
 */
public class RichTextManager {
    /**
     * Matches only the form buildSourceString writes: one space, double quotes, nothing before />.
     * Group 1 is the tag and group 2 the path.
     */
    private static final Pattern SOURCE_PATTERN = Pattern.compile("<(img|video) src=\"([^\"]*)\"/>");
    /**
     * Width cap in pixels; wider images are sampled down by powers of two until they fit.
     */
    private static final int MAX_DECODE_SIZE = 1080;

    // One worker, so bitmaps arrive in the order the media were picked.
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "rich-text-loader");
            // Daemon so the static worker never keeps the process from exiting.
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Bound to the main looper so callbacks run on the UI thread, whatever thread calls
     * loadBitmap.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RichTextInput input;

    public RichTextManager(Context context) {
    }

    public void setInput(RichTextInput input) {
        this.input = input;
    }

    public String buildSourceString(boolean isVideo, String sourceUrl) {
        // Precondition: the path must not contain a double quote, or SOURCE_PATTERN will not match
        // it back in parse.
        return "<" + (isVideo ? "video" : "img") + " src=\"" + sourceUrl + "\"/>";
    }

    /**
     * True when the position lies strictly inside a media span (not at its edges).
     */
    public boolean isInsideSpan(CharSequence text, int position) {
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            // A zero-length query also returns spans that merely start or end at the position,
            // hence the strict check below.
            for (RichImageSpan span : spanned.getSpans(position, position, RichImageSpan.class)) {
                // e.g. a span over 5..20: positions 5 and 20 are edges and give false, 6 through
                // 19 give true.
                if (spanned.getSpanStart(span) < position && position < spanned.getSpanEnd(span)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Decodes the image, or a video's frame, off the main thread and hands a mutable bitmap to the
     * callback on the main thread; media that can't be decoded get a plain grey placeholder.
     */
    public void loadBitmap(final String sourceUrl, final ResultCallback<Bitmap> callback) {
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                // Decoding runs on the loader thread; only delivery moves to the main thread.
                final Bitmap bitmap = decode(sourceUrl);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(bitmap);
                    }
                });
            }
        });
    }

    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: fills outWidth without allocating pixels; for a video or unreadable
        // file it stays at 0 or less.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // e.g. a width of 4000 is checked as 4000, then 2000, then 1000, so inSampleSize ends at
        // 4. Only width is checked, so a tall narrow image is not reduced.
        while (options.outWidth / options.inSampleSize > MAX_DECODE_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // Asks for a mutable bitmap directly so the copy at the end is usually skipped.
        options.inMutable = true;
        // Skips the full decode when the bounds pass found no image.
        Bitmap bitmap = options.outWidth > 0 ? BitmapFactory.decodeFile(path, options) : null;
        if (bitmap == null) {
            // Falls back to a frame of a video at the same path.
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        if (bitmap == null) {
            // Last resort, so the callback is never handed null from here.
            bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.LTGRAY);
        }
        // A thumbnail may come back immutable, so it is copied into a mutable ARGB_8888 bitmap.
        return bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Splits the content into text, image and video parts in order. The new line that follows
     * each inserted media is dropped, and so are blank text parts.
     */
    public List<RichTextBean> parse(String content) {
        List<RichTextBean> beans = new ArrayList<>();
        // content must not be null, since the matcher runs on it directly.
        Matcher matcher = SOURCE_PATTERN.matcher(content);
        int textStart = 0;
        while (matcher.find()) {
            // The text before each tag becomes its own bean if it is not blank.
            addText(beans, content.substring(textStart, matcher.start()));
            boolean isVideo = "video".equals(matcher.group(1));
            beans.add(new RichTextBean(isVideo ? RichTextBean.TYPE_VIDEO : RichTextBean.TYPE_IMAGE,
                    matcher.group(2)));
            textStart = matcher.end();
            // e.g. hi, an img tag for a, a new line, then ok, gives TEXT hi, IMAGE a, TEXT ok,
            // without the new line in front of ok.
            if (content.startsWith("\n", textStart)) {
                textStart++;
            }
        }
        // The tail after the last tag, or the whole content when there is no tag.
        addText(beans, content.substring(textStart));
        return beans;
    }

    private void addText(List<RichTextBean> beans, String text) {
        // Blank parts are dropped; kept parts keep their spaces and new lines untrimmed.
        if (!text.trim().isEmpty()) {
            beans.add(new RichTextBean(RichTextBean.TYPE_TEXT, text));
        }
    }
}
