/*
 * Hosts the notification list of the current kindergarten as a child fragment and keeps it matched
 * to HomeTabController. An unchanged kindergarten gets a refresh event, while a changed one gets a
 * new list fragment. Class list loads arrive on the event bus and new release urls arrive through
 * NotificationDataHolder, and both paths end in updateSendButton, which looks up the url under the
 * kindergarten id. Registrations made in onCreate are undone in onDestroy.
 */
package com.ralvodor.fragment.notification;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.event.EventBus;
import com.ralvodor.fragment.tab1.HomeTabController;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.KindergartenSwitchEvent;
import com.ralvodor.sharelibrary.event.RefreshNotificationEvent;
import com.ralvodor.teacher.R;
import com.ralvodor.tracker.manager.TrackManager;
import com.ralvodor.tracker.worker.TrackerFragment;
import com.ralvodor.tracker.worker.TrackerWorker;
import com.ralvodor.util.UrlIntentUtils;

/**
 * The main screen's notification tab: hosts the NotificationFragment of the current kindergarten
 * and shows the title bar's send button while that list has a release url.
 */
public class NotificationTabFragment extends Fragment implements TrackerFragment,
        NotificationDataHolder.OnReleaseUrlListener {

    /**
     * The child list is added under this tag, so a recreated tab finds the restored list instead
     * of adding a second one.
     */
    private static final String TAG_LIST = "notification_list";
    private TrackerWorker trackerWorker;
    /**
     * Id the current list was built for. It is compared with the controller's id to decide between
     * refreshing the list and replacing it.
     */
    private String kindergartenId;
    private NotificationFragment listFragment;

    public static NotificationTabFragment newInstance() {
        return new NotificationTabFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackerWorker = TrackManager.getInstance().createPageTracker();
        NotificationDataHolder.getInstance().setOnReleaseUrlListener(this);
        EventBus.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bm_notification_tab_fragment, container, false);
        // After recreation the child fragment manager restores the list, and its kindergarten id
        // is read back from its arguments.
        listFragment = (NotificationFragment) getChildFragmentManager().findFragmentByTag(TAG_LIST);
        if (listFragment == null) {
            kindergartenId = HomeTabController.getInstance().getKindergartenId();
            if (TextUtils.isEmpty(kindergartenId)) {
                // Opened before the class home: the classes load, and their KindergartenSwitchEvent sets the list up.
                HomeTabController.getInstance().refresh(false, false);
            }
            // The list is added even with an empty id. When the load later posts its events, the
            // id differs and refresh replaces this list.
            listFragment = NotificationFragment.newInstance(kindergartenId, 0);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.notification_tab_content, listFragment, TAG_LIST).commitAllowingStateLoss();
        } else {
            kindergartenId = listFragment.getArguments().getString("kindergartenid");
        }
        return view;
    }

    /**
     * Reloads the list; when the current kindergarten changed, a new list starts fresh for it.
     */
    public void refresh() {
        // Without a view there is no container to put a list into, so nothing happens.
        if (getView() == null) {
            return;
        }
        String kid = HomeTabController.getInstance().getKindergartenId();
        if (TextUtils.equals(kid, kindergartenId)) {
            // The existing list reloads itself through the bus and the child fragment is kept.
            EventBus.post(new RefreshNotificationEvent());
        } else {
            kindergartenId = kid;
            listFragment = NotificationFragment.newInstance(kid, 0);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.notification_tab_content, listFragment, TAG_LIST).commitAllowingStateLoss();
        }
        // Runs on both paths because the release url is looked up by the possibly new id.
        updateSendButton();
    }

    public void onEventMainThread(KindergartenSwitchEvent event) {
        // One class-list load posts several of these: only a changed kindergarten reloads the list.
        if (!TextUtils.equals(HomeTabController.getInstance().getKindergartenId(), kindergartenId)) {
            refresh();
        }
    }

    /**
     * Opens the release url of the current kindergarten's list.
     */
    public void publishNotification() {
        // Looks up the url with the kindergarten id as the category. Nothing opens while no url
        // has arrived for that id.
        String url = NotificationDataHolder.getInstance().getReleaseUrl(kindergartenId);
        if (!TextUtils.isEmpty(url)) {
            UrlIntentUtils.openUrl(getContext(), url);
        }
    }

    @Override
    public void onReleaseUrl(String category, String url) {
        // Any category triggers this, but only the url of the current kindergarten decides the
        // button.
        updateSendButton();
    }

    private void updateSendButton() {
        Activity activity = getActivity();
        // The button is in the host activity's layout, not in this fragment's. A detached or
        // hidden tab leaves it alone, so it does not change the button while another tab is shown.
        View button = activity == null || isHidden() ? null : activity.findViewById(R.id.btn_send_notification);
        if (button != null) {
            boolean has = !TextUtils.isEmpty(NotificationDataHolder.getInstance().getReleaseUrl(kindergartenId));
            button.setVisibility(has ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackerWorker.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        trackerWorker.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
        // Clears the holder's listener, so the process-wide holder no longer calls this destroyed
        // fragment.
        NotificationDataHolder.getInstance().setOnReleaseUrlListener(null);
    }

    @Override
    public TrackerWorker getTrackerWorker() {
        return trackerWorker;
    }
}
