/*
 * Shared base for the message center list screens: it shows a pull-to-refresh list inside a status
 * container and acts as the view side of a presenter. Subclasses supply the presenter and adapter;
 * onCreateView inflates the layout, then creates them and starts the loading state, and the
 * presenter answers through showFirstPage, showNextPage, clearList and stopLoading. Pull to
 * refresh, the empty view's retry and a RefreshNotificationEvent from the event bus all call
 * presenter.reload, while pulling up calls loadMore. Lifecycle callbacks are forwarded to a page
 * tracker created in onCreate.
 */
package com.ralvodor.notification;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.event.EventBus;
import com.ralvodor.sharelibrary.event.RefreshNotificationEvent;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.tracker.manager.TrackManager;
import com.ralvodor.tracker.worker.PageTracker;
import com.ralvodor.tracker.worker.Trackable;
import com.ralvodor.util.LogUtils;
import com.windin.notification.R;

import java.util.List;

/**
 * 消息中心各个模块的Fragment基类
 */

public abstract class NotificationBaseFragment<T> extends Fragment implements NotificationContract.NotificationView, Trackable {

    protected CusRelativeLayout container;
    protected RefreshListView listView;
    protected NotificationListAdapter adapter;
    protected NotificationContract.NotificationPresenter presenter;
    /**
     * Created in onCreate; each lifecycle callback forwards to it when it is not null.
     */
    PageTracker tracker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTracker(TrackManager.getInstance().createPageTracker());
        // Paired with the unregister call in onDestroy.
        EventBus.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before setupAdapter, which uses the listView and container set there.
        View content = createContentView(inflater);
        setupAdapter();
        if (tracker != null) {
            tracker.onCreate(this, savedInstanceState);
        }
        return content;
    }

    protected View createContentView(LayoutInflater inflater) {
        // Inflated with no parent; the returned view is attached by the fragment host.
        View view = inflater.inflate(R.layout.bm_notification_fragment_list, null);
        container = (CusRelativeLayout) view.findViewById(R.id.container);
        listView = container.refreshListView;
        listView.setPullRefreshEnable(true);
        // Load-more starts off; showFirstPage and showNextPage turn it on only when the presenter
        // reports more pages.
        listView.setPullLoadEnable(false);
        listView.setRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (presenter != null) {
                    presenter.reload();
                }
            }

            @Override
            public void onLoadMore() {
                if (presenter != null) {
                    presenter.loadMore();
                }
            }
        });

        return view;
    }

    public void setupAdapter() {
        // Called from onCreateView after the content view exists; ends by putting the container in
        // its loading state.
        presenter = createPresenter();
        adapter = createAdapter(getContext());
        listView.setAdapter(adapter);

        //show progress while fetching data
        container.showLoading();
    }

    /**
     * Event bus handler: reloads the list through the presenter whenever a
     * RefreshNotificationEvent is posted.
     */
    public void onEvent(RefreshNotificationEvent event) {
        LogUtils.e("Refresh notification list by event bus");
        presenter.reload();
    }

    /**
     * Only passes the sub-category to the presenter; any reload is left to the presenter.
     */
    public void search(String subCategory) {
        presenter.setSubCategory(subCategory);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void showFirstPage(List list, boolean hasMore) {
        // An empty first page shows the empty message and returns before stopRefresh and the
        // load-more update.
        if (list == null || list.isEmpty()) {
            //show empty view while fetching nothing
            container.showEmpty(getString(R.string.bm_notification_list_empty));
            return;
        }
        // Without an adapter the data is dropped, but load-more is still set from hasMore.
        if (adapter != null) {
            container.showContent();
            adapter.setData(list);
            listView.stopRefresh();
        }
        listView.setPullLoadEnable(hasMore);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void showNextPage(List list, boolean hasMore) {
        if (adapter != null) {
            // Appends the next page; the list is passed to the adapter as it is.
            adapter.addData(list);
        }
        listView.setPullLoadEnable(hasMore);
    }

    @Override
    public void clearList() {
        //hide footer view
        listView.setPullLoadEnable(false);
    }

    @Override
    public void stopLoading() {
        // Returns quietly when the view was never created.
        if (container == null) {
            return;
        }
        container.finishLoading(new CusRelativeLayout.OnStatusListener() {
            @Override
            public boolean hasData() {
                // Tells the container whether content is present by checking that the adapter
                // holds a non-empty list.
                return adapter != null && adapter.getData() != null && !adapter.getData().isEmpty();
            }

            @Override
            public void onRetry() {
                //empty view reload click
                if (presenter != null) {
                    // Retry from the empty view reloads the same way as pull to refresh.
                    presenter.reload();
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
        if (tracker != null) {
            tracker.onDestroy(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (tracker != null) {
            tracker.onStop(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tracker != null) {
            tracker.onPause(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (tracker != null) {
            tracker.onStart(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tracker != null) {
            tracker.onResume(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tracker != null) {
            tracker.onSaveInstanceState(this, outState);
        }
    }

    @Override
    public void setTracker(PageTracker tracker) {
        this.tracker = tracker;
    }

    @Nullable
    @Override
    public PageTracker getTracker() {
        return tracker;
    }

    @Override
    public String getTrackName() {
        // Uses the subclass simple name, so each list screen reports under its own name.
        return getClass().getSimpleName();
    }

    /**
     * 创建Presenter
     * @return BaseNotificationPresenter
     */
    public abstract BaseNotificationPresenter createPresenter();

    /**
     * 创建adapter
     * @return NotificationListAdapter
     */
    public abstract NotificationListAdapter createAdapter(Context context);
}
