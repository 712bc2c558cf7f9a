/*
 * The header is a text view whose height follows the pull. Letting go at or past refreshHeight
 * (50dp) holds the header at that height and calls onRefresh, and stopRefresh collapses it. The
 * footer starts a load when the list settles on its last row or when it is tapped; startLoadMore
 * calls onLoadMore once, and setPullLoadEnable re-arms it. The refreshing and loading flags keep a
 * refresh and a load from overlapping and stop repeated calls; callers end them through
 * stopRefresh and setPullLoadEnable.
 */
package com.ralvodor.sharelibrary.view;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.DensityUtil;

/**
 * ListView with a pull-to-refresh header and a load-more footer that loads when it is reached or
 * tapped.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private OnRefreshListener refreshListener;
    private boolean pullRefreshEnable;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loading;
    private TextView headerText;
    private TextView footerText;
    private int refreshHeight;
    /**
     * Raw screen y of the previous touch, so each move adds only its own step.
     */
    private float lastY = -1;

    public RefreshListView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        refreshHeight = DensityUtil.dp2px(context, 50);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        // Header height starts at 0, so the header takes no space until pulled.
        headerText.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Header and footer are added as not selectable. The footer text sits inside a
        // LinearLayout, so hiding the text collapses the row.
        addHeaderView(headerText, null, false);

        LinearLayout footer = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setMinHeight(refreshHeight);
        footerText.setVisibility(View.GONE);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
        // The list listens to its own scroll state, so it can start loading at the bottom.
        setOnScrollListener(this);
    }

    public void setRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Clearing loading and resetting the text is also how a caller reports that a load has
        // finished. Passing false hides the footer and blocks further loads.
        loading = false;
        footerText.setText(R.string.refresh_list_load_more);
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        refreshing = false;
        // Height 0 with refreshing false also resets the header text to the pull prompt.
        setHeaderHeight(0);
    }

    private void startLoadMore() {
        // Loads only when enabled and idle, so a second tap or settle during a load, or any load
        // during a refresh, is ignored.
        if (pullLoadEnable && !loading && !refreshing) {
            loading = true;
            footerText.setText(R.string.refresh_list_loading);
            if (refreshListener != null) {
                refreshListener.onLoadMore();
            }
        }
    }

    private void setHeaderHeight(int height) {
        // Negative heights clamp to 0: a 20px push up from height 6 gives 6 + (-10) = -4, stored
        // as 0.
        headerText.getLayoutParams().height = Math.max(height, 0);
        // The text shows the refreshing prompt while refreshing, the release prompt once the
        // height reaches refreshHeight, and otherwise the pull prompt.
        headerText.setText(refreshing ? R.string.refresh_list_refreshing
                : height >= refreshHeight ? R.string.refresh_list_release : R.string.refresh_list_pull);
        headerText.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing, touches skip the header logic, so the header stays put until
        // stopRefresh.
        if (pullRefreshEnable && !refreshing) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int height = headerText.getLayoutParams().height;
                // The header resizes only while the first row is at the top, and only when the
                // finger moves down or the header is already open, so pushing up can shrink an
                // open header.
                if (getFirstVisiblePosition() == 0 && (dy > 0 || height > 0)) {
                    // Half the finger travel is applied: a 120px drag adds 60px, so with a
                    // refreshHeight of 150px the finger must move 300px to arm a refresh.
                    setHeaderHeight(height + (int) (dy / 2));
                }
                break;
            // Every other action, including ACTION_UP and ACTION_CANCEL, ends the gesture: the
            // header snaps to refreshHeight and refreshes, or closes.
            default:
                if (headerText.getLayoutParams().height >= refreshHeight) {
                    refreshing = true;
                    setHeaderHeight(refreshHeight);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                } else {
                    setHeaderHeight(0);
                }
                break;
            }
        }
        // The list always gets the event too, so it keeps scrolling and handling clicks during a
        // pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer rows, so this fires once scrolling stops with
        // the footer in view.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
            startLoadMore();
        }
    }

    /**
     * Left empty, because only the moment scrolling settles matters here.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }
}
