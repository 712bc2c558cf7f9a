/*
 * Sends the TV and programme requests of the live streaming feature through the shared HTTP
 * client. Each method builds new request params and passes the caller's callback through
 * unchanged. Only loadTvList lets the caller pick the mobile flag; the other three always set it
 * to false.
 */
package com.ralvodor.livestream.activity;

import android.app.Activity;
import android.content.Context;

import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.ResponseCallback;
import com.ralvodor.livestream.R;

public class TvApiImpl implements LiveStreamContracts.TvApiCallback {


    public TvApiImpl() {
    }

    @Override
    public void loadTvList(boolean isMobile, String kindergartenId, ResponseCallback callback) {
        RequestParams params = new RequestParams();
        params.setMobile(isMobile);
        params.put("kindergartenId", kindergartenId);
        HttpClient.getInstance().request(R.string.api_teacher_tv_list, params, callback);
    }

    @Override
    public void addProgramme(int tvId, String name, ResponseCallback callback) {
        RequestParams params = new RequestParams();
        params.setMobile(false);
        params.put("tvId", tvId);
        params.put("name", name);
        HttpClient.getInstance().request(R.string.api_teacher_tv_programme_add, params, callback);
    }

    @Override
    public void pushProgramme(Context context, String programmeId, ResponseCallback callback) {
        RequestParams params = new RequestParams();
        // Non-Activity contexts are accepted, and the request is then sent without an attached
        // activity.
        if (context instanceof Activity) {
            params.setActivity((Activity) context, true);
        }
        params.setMobile(false);
        params.put("programmeId", programmeId);
        HttpClient.getInstance().request(R.string.api_teacher_tv_programme_push_param, params, callback);
    }

    @Override
    public void closeProgrammeLive(String programmeId, boolean keepProgramme, ResponseCallback callback) {
        RequestParams params = new RequestParams();
        params.setMobile(false);
        params.put("programmeId", programmeId);
        // isDelete is the inverse of keepProgramme: true sends 0 and false sends 1.
        params.put("isDelete", !keepProgramme ? 1 : 0);
        HttpClient.getInstance().request(R.string.api_teacher_tv_programme_live_close, params, callback);
    }
}
