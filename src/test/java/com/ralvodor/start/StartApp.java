/*
 * Runs as a test but works as a launcher. It reads the data file into `BackendServer` and points
 * `HttpClient` at it. It writes login preferences unless uid is 0 or below, then opens
 * `ClassGuideFragmentAty` with the chosen tab in its "Class" extra. It waits until requests stop
 * and prints every visible text under the window's decor view. It asserts nothing; its output is
 * the printout.
 */
package com.ralvodor.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.app.util.PreferenceUtils;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.http.HttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The app's start under Robolectric (the host): boots the real Application and the main screen
 * against the backend stand-in serving the data file given by -Ddata (default stubs/start-data.json),
 * logged in as -Duid (default 1; 0 for a guest), on the tab -Dtab, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String data = new String(Files.readAllBytes(Paths.get(System.getProperty("data", "stubs/start-data.json"))),
                StandardCharsets.UTF_8);
        BackendServer server = BackendServer.start(data);
        PreferenceUtils.putString(HttpClient.KEY_BASE_URL, server.baseUrl());
        // For uid 1 the openid becomes "t1"; a uid of 0 or below skips all three login keys, so
        // the app starts as a guest.
        int uid = Integer.parseInt(System.getProperty("uid", "1"));
        if (uid > 0) {
            PreferenceUtils.putBoolean("hasLogin", true);
            PreferenceUtils.putInt("uid", uid);
            PreferenceUtils.putString("openid", "t" + uid);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassGuideFragmentAty.class);
        intent.putExtra("Class", System.getProperty("tab", "ClassHome"));
        ClassGuideFragmentAty screen = Robolectric.buildActivity(ClassGuideFragmentAty.class, intent).setup().get();
        // The loop ends only after five rounds in a row, about 100 ms, with no pending request;
        // any pending request resets the count. It has no upper bound, so it waits as long as
        // requests keep coming.
        for (int quiet = 0; quiet < 5; ) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = HttpClient.getInstance().getPendingCount() == 0 ? quiet + 1 : 0;
            Thread.sleep(20);
        }
        StringBuilder out = new StringBuilder("== " + screen.getClass().getSimpleName() + " ==\n");
        print(screen.getWindow().getDecorView(), out);
        System.out.println(out);
        server.stop();
    }

    /** Every shown text on the screen, with the name of its view. */
    private static void print(View view, StringBuilder out) {
        // `isShown` is false when this view or any ancestor is hidden, so a whole hidden subtree
        // is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String name = "text";
            try {
                // Views without an id are labelled "text"; an id not defined in the resources
                // makes the lookup throw, and the label stays "text" too.
                if (view.getId() > 0) name = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException noName) {
                // a view without a named id
            }
            out.append(name).append(": ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
