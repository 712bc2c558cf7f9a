package com.ralvodor.notification;

import com.ralvodor.http.ResponseCallback;

import java.util.List;

public interface NotificationContract {

    /**
     * Maps interface roles of the notification list: model issues requests, presenter pages, view
     * renders.
     */
    String INNER_NOTIFICATION_TYPE = "INNER_NOTIFICATION";

    interface NotificationModel {
        /**
         * A null lastId or a templateType of -1 is left out of the request.
         */
        void requestNotifyList(String lastId, int templateType, int noAckFlag, int pageNo,
                int pageSize, ResponseCallback callback);

        /**
         * classId is sent only when inner is false.
         */
        void requestTeacherNotifyList(String lastId, int listType, String kid, String classId,
                boolean inner, int noAckFlag, int pageNo, int pageSize, ResponseCallback callback);
    }

    interface NotificationPresenter {

        void setSubCategory(String subCategory);

        void setFilter(String category, String subCategory);

        void refresh();

        String getCategory();

        String getSubCategory();

        void reload();

        void loadMore();
    }

    interface NotificationView {

        /**
         * hasMore is true when the delivered page was full.
         */
        void showFirstPage(List list, boolean hasMore);

        void showNextPage(List list, boolean hasMore);

        void clearList();

        void stopLoading();
    }
}
