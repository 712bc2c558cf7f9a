/*
 * Reads and writes six on/off notification settings through PreferenceUtils under fixed keys, each
 * true while unsaved. The object holds no values of its own, so every getter returns the latest
 * stored value, whichever caller wrote it.
 */
package easemob.ext.helper;

import android.content.Context;

import base.app.util.PreferenceUtils;

/**
 * 推送与聊天提醒开关，保存在偏好设置中，默认打开。
 */
public class EasemobConnectionHelper {

    /**
     * The three push keys have only getters here, so they read true unless something else writes
     * these keys.
     */
    private static final String KEY_DEFAULT_PUSH = "push_default_enabled";
    private static final String KEY_ACTIVITY_PUSH = "push_activity_enabled";
    private static final String KEY_SYSTEM_PUSH = "push_system_enabled";
    private static final String KEY_MESSAGE_NOTIFY = "chat_message_notify";
    private static final String KEY_SOUND_NOTIFY = "chat_sound_notify";
    private static final String KEY_VIBRATE_NOTIFY = "chat_vibrate_notify";

    private static EasemobConnectionHelper instance;

    /**
     * Synchronized so that two threads racing on the first call cannot create two instances.
     */
    public static synchronized EasemobConnectionHelper getInstance(Context context) {
        if (instance == null) {
            instance = new EasemobConnectionHelper();
        }
        return instance;
    }

    public boolean isDefaultPushEnabled() {
        return PreferenceUtils.getBoolean(KEY_DEFAULT_PUSH, true);
    }

    public boolean isActivityPushEnabled() {
        return PreferenceUtils.getBoolean(KEY_ACTIVITY_PUSH, true);
    }

    public boolean isSystemPushEnabled() {
        return PreferenceUtils.getBoolean(KEY_SYSTEM_PUSH, true);
    }

    public boolean isMessageNotify() {
        return PreferenceUtils.getBoolean(KEY_MESSAGE_NOTIFY, true);
    }

    /**
     * Saved at once; the next isMessageNotify call returns the new value.
     */
    public void setMessageNotify(boolean notify) {
        PreferenceUtils.putBoolean(KEY_MESSAGE_NOTIFY, notify);
    }

    public boolean isSoundNotify() {
        return PreferenceUtils.getBoolean(KEY_SOUND_NOTIFY, true);
    }

    public void setSoundNotify(boolean notify) {
        PreferenceUtils.putBoolean(KEY_SOUND_NOTIFY, notify);
    }

    public boolean isVibrateNotify() {
        return PreferenceUtils.getBoolean(KEY_VIBRATE_NOTIFY, true);
    }

    public void setVibrateNotify(boolean notify) {
        PreferenceUtils.putBoolean(KEY_VIBRATE_NOTIFY, notify);
    }
}
