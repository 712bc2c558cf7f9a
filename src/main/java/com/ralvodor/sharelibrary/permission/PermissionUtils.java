/*
 * Reads the app-wide notification switch through NotificationManagerCompat on the application
 * instance, so no activity is needed for the check. Also shows a dialog whose positive button
 * opens this app's system settings page. The negative button has no listener, so cancelling only
 * dismisses the dialog.
 */
package com.ralvodor.sharelibrary.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TeacherApplication;

/**
 * 通知权限：是否允许发通知，以及引导用户去系统设置打开。
 */
public class PermissionUtils {

    public static boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(TeacherApplication.getInstance()).areNotificationsEnabled();
    }

    public static void showNotificationSettingDialog(final Activity activity, String title, String content) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(content)
                .setPositiveButton(R.string.main_go_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        // From Android O on, the app's notification settings page opens directly,
                        // with the package passed as an extra. Older versions open the app details
                        // page addressed by a package: uri instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                        } else {
                            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
                        }
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
