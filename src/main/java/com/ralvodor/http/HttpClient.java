/*
 * Runs every request as a JSON POST on a pool of daemon threads and hands the outcome back through
 * a main-thread Handler. send builds the URL and body on the calling thread and may show a loading
 * dialog. It then posts the worker's result to the main thread, which closes the dialog, drops the
 * reply if init has installed another client since, shows the error toast and calls the callback
 * with the endpoint resource id as tag. download follows the same thread path for files. The
 * pending counter rises when work is queued and falls when its outcome reaches the main thread.
 */
package com.ralvodor.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralvodor.teacher.R;
import com.ralvodor.util.LogUtils;
import com.ralvodor.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import base.app.util.PreferenceUtils;

/**
 * Sends each request off the main thread as a POST with the params as a JSON object, to the
 * setting http_base_url (a preference of that key overrides the string resource) plus the path
 * the endpoint's string resource holds. The reply is delivered on the main thread, tagged with
 * the endpoint's resource id.
 */
public class HttpClient {

    /**
     * Preference key whose non-empty value replaces the string resource as the base URL.
     */
    public static final String KEY_BASE_URL = "http_base_url";
    /**
     * Milliseconds, used for both the connect timeout and the read timeout, so a stalled connect
     * or read fails after 15 seconds.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Null until init runs; getInstance returns it as is, so init must come before any use.
     */
    private static HttpClient instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool makes a thread when none is idle and reuses idle ones; the threads are
     * daemons, so they never hold back the VM from exiting.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "http");
            t.setDaemon(true);
            return t;
        }
    });
    /**
     * Incremented when a request or download is queued, and decremented on the main thread when
     * its outcome is handled, even for a replaced client.
     */
    private final AtomicInteger pending = new AtomicInteger();
    private final Gson gson = new Gson();

    private HttpClient(Context context) {
        // Keeps the application context, so an activity passed in is not held by this long-lived
        // singleton.
        this.context = context.getApplicationContext();
    }

    /**
     * Each call installs a fresh client, and isReplaced then drops the replies of the previous
     * one.
     */
    public static synchronized void init(Context context) {
        instance = new HttpClient(context);
    }

    public static synchronized HttpClient getInstance() {
        return instance;
    }

    /** A client that init has replaced (the app was started again) delivers no more replies. */
    private boolean isReplaced() {
        synchronized (HttpClient.class) {
            return instance != this;
        }
    }

    public String getBaseUrl() {
        String base = PreferenceUtils.getString(KEY_BASE_URL, null);
        // An unset or empty preference falls back to the R.string.http_base_url resource.
        return TextUtils.isEmpty(base) ? context.getString(R.string.http_base_url) : base;
    }

    /** Requests sent whose reply has not been delivered yet. */
    public int getPendingCount() {
        return pending.get();
    }

    /**
     * request, get, post and getNotificationFloat all go through send, so each one is a JSON POST
     * whatever its name.
     */
    public void request(int urlRes, RequestParams params, ResponseCallback callback) {
        send(urlRes, params, callback);
    }

    public void get(int urlRes, RequestParams params, ResponseCallback callback) {
        send(urlRes, params, callback);
    }

    public void post(int urlRes, RequestParams params, ResponseCallback callback) {
        send(urlRes, params, callback);
    }

    public void getNotificationFloat(int urlRes, RequestParams params, ResponseCallback callback) {
        send(urlRes, params, callback);
    }

    private void send(final int urlRes, RequestParams params, final ResponseCallback callback) {
        // With null params the defaults apply: default values are added, there is no activity and
        // so no loading dialog, and a toast appears on failure.
        final RequestParams p = params == null ? new RequestParams() : params;
        // The URL and body are built now on the caller's thread, so the preferences read here are
        // those of the moment of the call.
        final String url = resolve(context.getString(urlRes));
        final String body = gson.toJson(buildBody(p));
        // One-slot holder that lets the main-thread runnable showing the dialog and the later one
        // closing it share the dialog.
        final ProgressDialog[] loading = new ProgressDialog[1];
        pending.incrementAndGet();
        // Both runnables go through the same main Handler, and this one is posted before the
        // worker is even queued, so it runs first and a shown dialog is there to dismiss.
        if (p.showLoading && p.activity != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A finishing activity cannot host a dialog, so none is shown and the slot
                    // stays null.
                    if (!p.activity.isFinishing()) {
                        loading[0] = ProgressDialog.show(p.activity, null, context.getString(R.string.http_loading));
                    }
                }
            });
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String reply = null;
                Throwable error = null;
                try {
                    // Any Throwable, including runtime errors and a non-200 status, becomes a
                    // failure instead of being lost on the worker thread.
                    reply = postJson(url, body);
                } catch (Throwable e) {
                    LogUtils.error(url, e);
                    error = e;
                }
                final String result = reply;
                final Throwable failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The counter drops before the replaced check, so dropped replies still
                        // count as done.
                        pending.decrementAndGet();
                        // The dialog is closed before anything else, so it never stays up, even
                        // when the reply is dropped.
                        if (loading[0] != null && loading[0].isShowing()) {
                            loading[0].dismiss();
                        }
                        if (isReplaced()) {
                            return;
                        }
                        // The toast depends only on showError, so it also appears when there is no
                        // callback.
                        if (failure != null && p.showError) {
                            ToastUtil.show(context, R.string.http_error);
                        }
                        if (callback == null) {
                            return;
                        }
                        if (failure == null) {
                            callback.onSuccess(urlRes, result);
                        } else {
                            callback.onFailure(urlRes, failure);
                        }
                    }
                });
            }
        });
    }

    private Map<String, Object> buildBody(RequestParams p) {
        // A TreeMap orders the keys alphabetically, so the JSON and the signature use the same
        // sorted order; copying leaves the caller's params unchanged.
        Map<String, Object> body = new TreeMap<>(p.values);
        // Caller values win: each default is added only if its key is absent and the stored value
        // is non-empty; clientid falls back to "1".
        if (p.defaultParams) {
            putIfAbsent(body, "openid", PreferenceUtils.getString("openid", ""));
            putIfAbsent(body, "accesstoken", PreferenceUtils.getString("accesstoken", ""));
            putIfAbsent(body, "clientid", PreferenceUtils.getString("clientid", "1"));
        }
        if (p.mobile != null) {
            // Overwrites any caller-supplied "mobile" with 1 or 0.
            body.put("mobile", p.mobile ? 1 : 0);
        }
        if (p.sign) {
            // Signed last, over every other value including the defaults and mobile; the sign key
            // itself is not part of the input.
            body.put("sign", sign(body));
        }
        return body;
    }

    private static void putIfAbsent(Map<String, Object> body, String key, String value) {
        if (!body.containsKey(key) && !TextUtils.isEmpty(value)) {
            body.put(key, value);
        }
    }

    /** MD5 over the sorted key=value pairs. */
    private static String sign(Map<String, Object> body) {
        // Example: {a=1, b=x} becomes "a=1&b=x&", trailing ampersand included, before it is
        // hashed.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : body.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x on a byte gives two lowercase hex digits, negatives included (-1 gives ff),
                // so the result is always 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String resolve(String path) {
        // Absolute URLs pass through unchanged; anything else is appended to the base URL as is,
        // so the slash between the two must come from one of the strings.
        return path.startsWith("http://") || path.startsWith("https://") ? path : getBaseUrl() + path;
    }

    private static String postJson(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, becomes an IOException, which
            // send reports as a failure.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            // The whole reply is buffered in memory and decoded as UTF-8, whatever charset the
            // response declares.
            return buffer.toString("UTF-8");
        } finally {
            // disconnect runs on both the success path and the exception path.
            conn.disconnect();
        }
    }

    /**
     * Downloads url (a path is taken against the base url) into file, off the main thread; the
     * callback runs on the main thread with tag 0.
     */
    public void download(String url, final File file, final DownloadCallback callback) {
        // Resolved on the caller's thread like send, but with no loading dialog or toast; callback
        // is called without a null check, so it must be set.
        final String target = resolve(url);
        pending.incrementAndGet();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Throwable error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        // A non-200 response fails the download before the file is opened.
                        throw new IOException("HTTP " + conn.getResponseCode() + " " + target);
                    }
                    // This is -1 when the server sends no length, and progress then stays 0
                    // throughout.
                    final long length = conn.getContentLength();
                    File parent = file.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] chunk = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(chunk)) != -1) {
                        out.write(chunk, 0, n);
                        done += n;
                        // A fraction from 0 to 1, posted once per chunk read; for example, a
                        // length of 16384 and a first read of 8192 bytes gives 0.5.
                        final float progress = length > 0 ? (float) done / length : 0f;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked on the main thread, so the progress of a replaced client
                                // is dropped just like its outcome.
                                if (!isReplaced()) {
                                    callback.onProgress(0, progress, length);
                                }
                            }
                        });
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                } catch (Throwable e) {
                    LogUtils.error(target, e);
                    error = e;
                }
                final Throwable failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pending.decrementAndGet();
                        if (isReplaced()) {
                            return;
                        }
                        // onComplete carries the absolute path of the written file, and the tag
                        // for downloads is always 0.
                        if (failure == null) {
                            callback.onComplete(0, file.getAbsolutePath());
                        } else {
                            callback.onError(0, failure);
                        }
                    }
                });
            }
        });
    }
}
