/*
 * Builds the overlay's top bar in code: a title text that takes all spare width, and an exit text
 * whose clicks go to the listener if one has been set. The title changes through setText, and
 * clicks before setListener do nothing.
 */
package com.ralvodor.livestream.activity.business.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.livestream.R;

/**
 * Top bar of the streaming overlay: the programme title and the exit button.
 */
public class LiveStatusBar extends LinearLayout {
    private final TextView titleView;
    private LiveStreamingViewListener listener;

    public LiveStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        TextView exitView = new TextView(context);
        exitView.setText(R.string.bm_live_stream_streaming_exit);
        // Zero width with weight 1 lets the title fill only what the exit text leaves, so a long
        // title never pushes the exit text off the bar.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(exitView);
        exitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onExitClick();
                }
            }
        });
    }

    public void setListener(LiveStreamingViewListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        titleView.setText(text);
    }
}
