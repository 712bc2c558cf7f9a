/*
 * Stacks three children: the list filling the layout, a centred spinner and a centred status text.
 * show keeps exactly one of them visible. Callers call showLoading before a request, then
 * finishLoading or showEmpty after it. finishLoading asks the listener whether any data exists,
 * then either returns to the list or shows a failure text that retries on a tap.
 */
package com.ralvodor.sharelibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;

/**
 * Holds a RefreshListView and switches between it, a loading spinner and an empty/failed text.
 */
public class CusRelativeLayout extends RelativeLayout {

    /**
     * hasData decides what finishLoading shows; onRetry must start a new load after a tap on the
     * failure text; onFailed runs each time that failure text is shown.
     */
    public interface OnStatusListener {
        boolean hasData();

        void onRetry();

        void onFailed();
    }

    public RefreshListView refreshListView;
    private ProgressBar loadingView;
    private TextView statusView;

    public CusRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshListView = new RefreshListView(context);
        addView(refreshListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        center.addRule(CENTER_IN_PARENT);
        loadingView = new ProgressBar(context);
        addView(loadingView, center);
        statusView = new TextView(context);
        statusView.setGravity(Gravity.CENTER);
        // The status text gets a copy of the centred params, so it does not share the spinner's
        // instance.
        addView(statusView, new LayoutParams(center));
        // Starts on the list, so the spinner and the text stay hidden until asked for.
        showContent();
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showContent() {
        // Collapses any pull header, so the list comes back closed.
        refreshListView.stopRefresh();
        show(refreshListView);
    }

    public void showEmpty(String text) {
        refreshListView.stopRefresh();
        statusView.setText(text);
        // Clears a retry listener left by finishLoading, so tapping the empty text does nothing.
        statusView.setOnClickListener(null);
        show(statusView);
    }

    /**
     * Ends loading: the list when there is data, otherwise the failed text, which retries on a tap.
     */
    public void finishLoading(final OnStatusListener listener) {
        if (listener.hasData()) {
            showContent();
            return;
        }
        // The pull header is collapsed here too, since this path never reaches showContent.
        refreshListView.stopRefresh();
        statusView.setText(R.string.cus_layout_load_failed);
        statusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner shows before onRetry runs, and the caller's next finishLoading
                // replaces it.
                showLoading();
                listener.onRetry();
            }
        });
        show(statusView);
        listener.onFailed();
    }

    /**
     * Exactly one child ends up VISIBLE; any view that is not one of the three hides all of them.
     */
    private void show(View view) {
        refreshListView.setVisibility(view == refreshListView ? VISIBLE : GONE);
        loadingView.setVisibility(view == loadingView ? VISIBLE : GONE);
        statusView.setVisibility(view == statusView ? VISIBLE : GONE);
    }
}
