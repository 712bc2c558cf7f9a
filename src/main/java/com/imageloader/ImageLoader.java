/*
 * Thin static front over Glide. Every method starts its request with Glide.with(context). The
 * plain url variants all route through display. The placeholder and sized-bitmap variants build
 * RequestOptions before loading.
 */
package com.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Image loading through Glide.
 */
public class ImageLoader {

    /** Loads a url, file or resource id (the model) into the view. */
    public static void display(Context context, Object model, ImageView view) {
        Glide.with(context).load(model).into(view);
    }

    public static void displayImage(Context context, String url, ImageView view) {
        // Same as loadImage: both delegate to display with the url as the model.
        display(context, url, view);
    }

    public static void loadImage(Context context, String url, ImageView view) {
        display(context, url, view);
    }

    public static void displayWithPlaceholder(Context context, int placeholder, int error, String url, ImageView view) {
        // placeholder shows while loading and error replaces it if the load fails; both are
        // drawable resource ids.
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(placeholder).error(error)).into(view);
    }

    /** Loads a bitmap into the target, resized to width x height when both are above 0. */
    public static void load(Context context, String url, int width, int height, SimpleTarget<Bitmap> target) {
        RequestOptions options = new RequestOptions();
        // If either size is 0 or less, the size is left to Glide; e.g. 200 x 0 is not overridden.
        if (width > 0 && height > 0) {
            options = options.override(width, height);
        }
        // asBitmap makes the target receive a Bitmap instead of a Drawable.
        Glide.with(context).asBitmap().load(url).apply(options).into(target);
    }
}
