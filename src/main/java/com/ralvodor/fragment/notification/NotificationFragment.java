/*
 * Shows a teacher's notification list for one kindergarten, optionally narrowed to one class, on
 * top of a base list fragment, and adds bottom padding and a small header spacer. The factory
 * methods pack the kindergarten id, class id, inner flag, self-init flag and tab position into the
 * arguments bundle. setupAdapter reads these back, gives the filter to the presenter and starts
 * the first load. The presenter fetches pages of teacher notifications, using the last loaded
 * item's id as the cursor for later pages. When the server reports a self-initiated group, it adds
 * a footer tip once and stops further paging.
 */
package com.ralvodor.fragment.notification;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.notification.BaseNotificationPresenter;
import com.ralvodor.notification.NotificationBaseFragment;
import com.ralvodor.notification.NotificationListAdapter;
import com.ralvodor.sharelibrary.bean.notification.NotificationListBean;
import com.ralvodor.sharelibrary.bean.notification.NotificationTeacherBean;
import com.ralvodor.sharelibrary.stats.EventTracker;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DisplayUtil;
import com.ralvodor.util.JsonUtils;

import java.util.HashMap;
import java.util.List;

public class NotificationFragment extends NotificationBaseFragment {

    private static final String KEY_INNER = "INTENT_INNER";
    private static final String KEY_SELFINIT = "INTENT_SELFINIT";
    private static final String KEY_POSITION = "INTENT_POSITION";
    /**
     * Read from the arguments in setupAdapter and sent with every list request. It is false unless
     * the fragment was built with the inner factory.
     */
    boolean inner;
    /**
     * Set when the self-init footer tip is added, so the tip is added at most once per fragment
     * instance.
     */
    boolean selfInitShown;
    /**
     * Tab position taken from the arguments, or -1 if it is missing. It only affects getListType.
     */
    private int position;

    /**
     * Builds a fragment with no class filter, with inner and self-init both false.
     */
    public static NotificationFragment newInstance(String kindergartenid, int position) {
        return newInstance(kindergartenid, null, false, position);
    }

    public static NotificationFragment newInstance(String kindergartenid, String classid,
            boolean isSelfInit, int position) {
        return newInstance(kindergartenid, classid, false, isSelfInit, position);
    }

    /**
     * Builds a fragment with no class filter and with inner set to true.
     */
    public static NotificationFragment newInstance(String kindergartenid, boolean isSelfInit,
            int position) {
        return newInstance(kindergartenid, null, true, isSelfInit, position);
    }

    /**
     * Every public overload ends here. The "kindergartenid" and "classid" keys must match the ones
     * setupAdapter reads.
     */
    private static NotificationFragment newInstance(String kindergartenid, String classid,
            boolean inner, boolean isSelfInit, int position) {
        NotificationFragment fragment = new NotificationFragment();

        Bundle arg = new Bundle();
        arg.putString("kindergartenid", kindergartenid);
        arg.putString("classid", classid);
        arg.putBoolean(KEY_INNER, inner);
        arg.putBoolean(KEY_SELFINIT, isSelfInit);
        arg.putInt(KEY_POSITION, position);

        fragment.setArguments(arg);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTracker(null);

    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View contentView = super.createContentView(inflater);

        Context context = getContext();
        // Leaves 50dp of empty space below the list content.
        contentView.setPadding(0, 0, 0, DisplayUtil.dpToPx(context, 50));

        // list的headerview
        View headerView = new View(context);
        // An empty view with a 10dp minimum height that acts as top spacing above the first row.
        headerView.setMinimumHeight(DisplayUtil.dpToPx(context, 10));
        listView.addHeaderView(headerView);

        return contentView;
    }

    @Override
    public void setupAdapter() {
        super.setupAdapter();
        // The fields must be set from the arguments before refresh, because the request reads
        // inner and, through getListType, position.
        Bundle arg = getArguments();
        String kgId = arg.getString("kindergartenid");
        String classId = arg.getString("classid");
        inner = arg.getBoolean(KEY_INNER, false);
        position = arg.getInt(KEY_POSITION, -1);
        presenter.setFilter(kgId, classId);
        presenter.refresh();
    }

    @Override
    public NotificationListAdapter createAdapter(final Context context) {
        return new NotificationListAdapter(context, false) {
            @Override
            protected void onItemClick(NotificationListBean item) {

                // Clicking a row only logs two events here. The second event carries the
                // notification's id.
                EventTracker.onEvent(context, R.string.event_teacher_notification_detail);

                HashMap<String, String> map = new HashMap<>();
                map.put("notify_id", item.id);
                EventTracker.onEvent(context, R.string.event_list_notification, map);
            }
        };
    }

    @Override
    public BaseNotificationPresenter createPresenter() {
        return new BaseNotificationPresenter(getContext(), this) {
            @Override
            public void requestFirstPage() {
                // With neither a category nor a subcategory set, an empty first page is shown and
                // no request is sent.
                if (TextUtils.isEmpty(category) && TextUtils.isEmpty(subCategory)) {
                    //没有分类则返回空
                    view.showFirstPage(null, false);
                    return;
                }

                int listType = getListType();
                // The first page sends a null cursor, so the list starts from the newest items.
                model.requestTeacherNotifyList(null, listType, category, subCategory, inner, 1,
                        getPageNo(), pageSize,
                        new HttpCallback() {
                            @Override
                            public void onSuccess(int tag, String response) {
                                NotificationTeacherBean bean = JsonUtils.fromJson(response,
                                        NotificationTeacherBean.class);
                                if (bean != null && bean.isSuccess()) {
                                    if (bean.data != null) {
                                        //自主建群时，在列表底部展示提示
                                        if (bean.data.isSelfInit() && !selfInitShown) {
                                            selfInitShown = true;
                                            View tipView = LayoutInflater
                                                    .from(NotificationFragment.this.getContext())
                                                    .inflate(
                                                            R.layout.bm_notification_layout_self_init_tip,
                                                            null);
                                            listView.addFooterView(tipView);
                                            listView.setPullLoadEnable(false);
                                        }
                                        //有发布链接时，保存在NotificationDataHolder中
                                        if (!TextUtils.isEmpty(bean.data.releaseUrl)) {
                                            NotificationDataHolder holder = NotificationDataHolder
                                                    .getInstance();
                                            // The release link is cached per category, and only
                                            // when the holder instance exists.
                                            if (holder != null) {
                                                holder.putReleaseUrl(category, bean.data.releaseUrl);
                                            }
                                        }

                                        showFirstPage(bean.data.list);
                                        if (selfInitShown) {
                                            // The tip stays the list's end after every page.
                                            listView.setPullLoadEnable(false);
                                        }
                                    } else {
                                        // A successful response with no data shows an empty first
                                        // page.
                                        showFirstPage(null);
                                    }

                                } else {
                                    // 返回数据失败，视作失败，走失败流程
                                    onFailure(0, new Throwable());
                                }
                            }

                            // Failure only stops the loading indicator and shows no error. The
                            // unsuccessful-response branch above also lands here, with tag 0.
                            @Override
                            public void onFailure(int tag, Throwable error) {
                                view.stopLoading();
                            }
                        });

            }

            @Override
            public void requestNextPage() {
                // 翻页时传前一页的最后一项的id
                String lastId = null;
                // Reads the adapter's current rows to find the paging cursor.
                List<NotificationListBean> list = NotificationFragment.this.adapter.getData();
                if (list != null && !list.isEmpty()) {
                    // The id of the last loaded item is the cursor for the next page. A null item
                    // or an empty list sends a null cursor.
                    NotificationListBean last = list.get(list.size() - 1);
                    // For example, with rows whose ids are a, b and c, the cursor sent is c.
                    lastId = last == null ? null : last.id;
                }
                int listType = getListType();
                model.requestTeacherNotifyList(lastId, listType, category, subCategory, inner, 1,
                        getPageNo(), pageSize,
                        new HttpCallback() {
                            @Override
                            public void onSuccess(int tag, String response) {
                                NotificationTeacherBean bean = JsonUtils.fromJson(response,
                                        NotificationTeacherBean.class);
                                if (bean != null && bean.isSuccess()) {
                                    // Null data passes a null page. An unsuccessful or unparsable
                                    // response makes no change to the list in this callback.
                                    showNextPage(bean.data == null ? null : bean.data.list);
                                }
                            }
                        });
            }
        };
    }


    /**
     * Exposes the inner flag read from the arguments.
     */
    public boolean getInner() {
        return this.inner;
    }

    /**
     * Reports whether the self-init footer tip has been added.
     */
    public boolean getSelfInitShown() {
        return this.selfInitShown;
    }

    /**
     * The tab at position 0 requests list type 1. Any other position, including the
     * missing-argument value -1, requests type 0.
     */
    public int getListType() {
        return position == 0 ? 1 : 0;
    }
}
