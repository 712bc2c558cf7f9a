package com.ralvodor.livestream.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import com.ralvodor.livestream.activity.business.utils.LiveStreamShareType;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.teacher.R;
import com.ralvodor.view.dialog.ConfirmDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LiveStreamRulesTest extends LiveStreamTestSupport {

    private String tips() {
        View tips = live.findViewById(R.id.tv_tips);
        return tips.getVisibility() == View.VISIBLE ? text(R.id.tv_tips) : "";
    }

    @Test
    public void exitAsksFromTwentySecondsOn() throws Exception {
        open(intent(addProgramme("Math class"), null));
        live.setStreamingTimeInMillis(20_000);
        live.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        ShadowDialog.getLatestDialog().dismiss();
        live.setStreamingTimeInMillis(19_000);
        live.onBackPressed();
        settle();
        assertTrue(live.isFinishing());
    }

    @Test
    public void networkTipsFollowTheConnection() throws Exception {
        open(intent(addProgramme("Math class"), null));
        LiveStreamContracts.LiveStreamPresenter presenter = presenter();
        presenter.handleWifiConnected();
        settle();
        assertEquals("", tips());
        presenter.handleNetworkLost();
        settle();
        assertEquals("网络已断开，请检查网络", tips());
        presenter.handleMobileConnected();
        settle();
        assertEquals("已切换到移动网络，请注意流量", tips());
        idle(5000);
        assertEquals("", tips());
    }

    @Test
    public void aClosedProgrammeCannotBePushedAgain() throws Exception {
        LiveStreamCreateBean bean = addProgramme("Math class");
        programme(bean.data.programmeId).getAsJsonObject().addProperty("status", "closed");
        open(intent(bean, config("2")));
        assertEquals("推流失败，请退出重试", ((ConfirmDialog) ShadowDialog.getLatestDialog()).contentView.getText().toString());
        assertEquals(View.GONE, live.findViewById(R.id.liveStreamingView).getVisibility());
    }

    @Test
    public void shareFailureOrNoSharePublishesAtOnce() throws Exception {
        Intent intent = new Intent(app, com.ralvodor.teacher.newteacher.livestream.LiveStreamingTeacherActivity.class)
                .putExtra("LIVE_STREAM_TV_ID", 7).putExtra("LIVE_STREAM_PROGRAMME_NAME", "Math class");
        open(intent);
        presenter().shareLiveWith(false, LiveStreamShareType.none);
        settle();
        assertEquals(View.VISIBLE, live.findViewById(R.id.liveStreamingView).getVisibility());

        open(intent);
        LiveStreamPresenter presenter = (LiveStreamPresenter) presenter();
        presenter.shareLiveWith(false, LiveStreamShareType.qq);
        settle();
        presenter.shareCallback.onError(null, new RuntimeException("no qq"));
        settle();
        assertEquals(View.VISIBLE, live.findViewById(R.id.liveStreamingView).getVisibility());
    }
}
