package com.ralvodor.notification;

import android.content.Context;

import com.ralvodor.sharelibrary.bean.notification.NotificationListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the paging state; subclasses issue the requests and report back through showFirstPage or
 * showNextPage.
 */
public abstract class BaseNotificationPresenter implements NotificationContract.NotificationPresenter {

    protected NotificationContract.NotificationView view;
    protected NotificationContract.NotificationModel model;
    protected final int pageSize = 10;
    /**
     * The next page to request, starting at 1; every delivered page advances it, even an empty
     * one.
     */
    private int pageNo = 1;
    protected Context context;
    protected String category;
    protected String subCategory;

    public abstract void requestFirstPage();

    public abstract void requestNextPage();

    public BaseNotificationPresenter(Context context,
            NotificationContract.NotificationView view) {
        this.context = context;
        this.view = view;
        this.model = new NotificationModelImpl();
    }

    @Override
    public void setFilter(String category, String subCategory) {
        this.category = category;
        this.subCategory = subCategory;
    }

    @Override
    public void refresh() {
        reload();
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public String getSubCategory() {
        return subCategory;
    }

    @Override
    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    @Override
    public void reload() {
        // Reset before requesting so requestFirstPage sees page 1.
        pageNo = 1;
        view.clearList();
        requestFirstPage();
    }

    @Override
    public void loadMore() {
        requestNextPage();
    }

    public int getPageNo() {
        return pageNo;
    }

    /**
     * A null page shows the empty page. More is assumed whenever a full page (10) arrives, so an
     * exact multiple costs one extra empty request.
     */
    protected final void showFirstPage(List<NotificationListBean> items) {
        pageNo++;
        boolean more = (items != null && !items.isEmpty() && items.size() >= pageSize);
        view.showFirstPage(items, more);
    }

    protected final void showNextPage(List<NotificationListBean> items) {
        pageNo++;
        boolean more;
        // A null page is treated as empty and ends paging.
        if (items == null) {
            items = new ArrayList<NotificationListBean>();
        }
        more = (!items.isEmpty() && items.size() >= pageSize);
        view.showNextPage(items, more);
    }

}
