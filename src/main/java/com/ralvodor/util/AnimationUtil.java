package com.ralvodor.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

public class AnimationUtil {

    public static Animation createAlphaAnimation(float from, float to, long duration, boolean fillAfter,
            Interpolator interpolator, Animation.AnimationListener listener) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        if (interpolator != null) {
            animation.setInterpolator(interpolator);
        }
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        return animation;
    }
}
