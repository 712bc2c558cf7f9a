package com.ralvodor.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 剪贴板监听：登记的监听器挂到各自的 ClipboardManager 上，记下最近复制的文字。
 */
public class ClipboardMonitor {

    private static ClipboardMonitor instance;

    private final List<Listener> listeners = new ArrayList<>();

    public static synchronized ClipboardMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new ClipboardMonitor();
        }
        return instance;
    }

    public void addListener(Listener listener) {
        if (listener.clipboardManager != null && !listeners.contains(listener)) {
            listeners.add(listener);
            listener.clipboardManager.addPrimaryClipChangedListener(listener);
        }
    }

    public void removeListener(Listener listener) {
        if (listener != null && listeners.remove(listener)) {
            listener.clipboardManager.removePrimaryClipChangedListener(listener);
        }
    }

    public static class Listener implements ClipboardManager.OnPrimaryClipChangedListener {

        private final Context context;
        private ClipboardManager clipboardManager;
        private CharSequence lastText;

        public Listener(Context context) {
            this.context = context;
        }

        public void setClipboardManager(ClipboardManager clipboardManager) {
            this.clipboardManager = clipboardManager;
        }

        @Override
        public void onPrimaryClipChanged() {
            ClipData clip = clipboardManager.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                lastText = clip.getItemAt(0).coerceToText(context);
                LogUtils.debug("clipboard: " + lastText);
            }
        }
    }
}
