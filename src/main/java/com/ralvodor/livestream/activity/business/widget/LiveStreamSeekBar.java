/*
 * Builds a label and a seek bar in code and converts between the bar's integer steps and a 0-to-1
 * fraction in both directions. Only drags by the user reach the listener, so setting the progress
 * from code never echoes back to it.
 */
package com.ralvodor.livestream.activity.business.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Zoom bar: a label and a seek bar whose progress runs from 0 to 1.
 */
public class LiveStreamSeekBar extends LinearLayout {
    /**
     * Number of integer steps, so the fraction moves in hundredths.
     */
    private static final int MAX = 100;

    private final TextView label;
    private final SeekBar seekBar;
    private OnProgressChangeListener listener;

    public LiveStreamSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        seekBar = new SeekBar(context);
        seekBar.setMax(MAX);
        addView(label);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // A drag to step 37 reports 0.37; changes made through setProgress arrive with
                // fromUser false and are dropped here.
                if (fromUser && listener != null) {
                    listener.onProgressChanged(progress / (float) MAX);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(float progress) {
        // Rounds to the nearest step, e.g. 0.456 becomes 46.
        seekBar.setProgress(Math.round(progress * MAX));
    }

    public void setText(String text) {
        label.setText(text);
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(float progress);
    }
}
