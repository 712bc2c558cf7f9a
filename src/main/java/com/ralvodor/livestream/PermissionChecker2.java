/*
 * Checks the camera and microphone permissions before streaming and opens a streaming screen with
 * the programme data as extras. checkPermissions asks only for the missing permissions. The answer
 * arrives later through the activity's permission result, so after a false return the check has to
 * be made again once that result comes in.
 */
package com.ralvodor.livestream;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import com.ralvodor.sharelibrary.bean.live.LiveStreamConfig;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera and microphone permissions of live streaming, and the start of a streaming screen.
 */
public class PermissionChecker2 {
    /**
     * Request code that the activity receives in onRequestPermissionsResult for this request.
     */
    private static final int REQUEST_CODE = 0x1e;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /**
     * Requests the permissions not granted yet; true when all are granted.
     */
    public static boolean checkPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (PermissionChecker.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // Only the permissions not yet granted are requested, in the order of PERMISSIONS.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
        return missing.isEmpty();
    }

    /**
     * Starts the streaming screen on a created (or cached) programme.
     */
    public static void startLive(Activity activity, Class<? extends Activity> screen,
                                 LiveStreamCreateBean bean, LiveStreamConfig config) {
        Intent intent = new Intent(activity, screen);
        // bean.data must be non-null; its kindergarten id and name are sent as separate extras
        // alongside the whole bean.
        intent.putExtra("kindergartenid", bean.data.kindergartenId);
        intent.putExtra("kindergartenname", bean.data.kindergartenName);
        intent.putExtra("LIVE_STREAM_CREATE_BEAN", bean);
        intent.putExtra("LIVE_STREAM_CONFIG", config);
        activity.startActivity(intent);
    }
}
