/*
 * One shared instance reads the permissions declared in the app's manifest and keeps those that
 * are dangerous and not yet granted. It then either reports success at once or asks the system for
 * the rest.
 */
package com.ralvodor.permission;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请清单里声明、尚未授予的危险权限；都已授予时直接回调 onGranted。
 */
public class PermissionManager {

    private static final int REQUEST_CODE = 1001;
    private static final PermissionManager instance = new PermissionManager();

    public static PermissionManager getInstance() {
        return instance;
    }

    public void request(Activity activity, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        try {
            // GET_PERMISSIONS is needed, or requestedPermissions is left null.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (isDangerous(activity, permission) && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package can't be looked up, denial is reported with a null name.
            callback.onDenied(null);
            return;
        }
        if (missing.isEmpty()) {
            callback.onGranted();
        } else {
            // The system's answer arrives at the activity's permission result method with
            // REQUEST_CODE; the callback is not called on this path.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
        }
    }

    private boolean isDangerous(Activity activity, String permission) {
        try {
            PermissionInfo info = activity.getPackageManager().getPermissionInfo(permission, 0);
            // Only the base protection level is compared, so flag bits above it don't hide a
            // dangerous permission; a name the system doesn't know counts as not dangerous.
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
