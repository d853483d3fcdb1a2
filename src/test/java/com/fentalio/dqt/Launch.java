/*
 * Runs the Robolectric test class Start from a plain main method. main turns off preinstrumented
 * jars, hands Start to JUnitCore, prints the trace of each failure and exits with a status code.
 * Start installs Host and QiniuHost before it builds MainActivity, and idles the main looper so
 * work posted during setup has run. It then prints the loaded URL, whether the action bar shows,
 * and an indented tree of the visible views under the content root.
 */
package com.fentalio.dqt;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentalio.dqt.activity.MainActivity;
import com.fentalio.dqt.host.Host;
import com.fentalio.dqt.host.QiniuHost;
import com.fentalio.dqt.host.ShadowQiniuConfigurationBuilder;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the device. It installs the device's stand-ins, launches App and MainActivity
 * as the launcher would and prints what the main screen shows.
 */
public class Launch {

    public static void main(String[] args) {
        // Set before JUnitCore runs so the Robolectric runner sees it when it builds its sandbox;
        // with the value false, Robolectric instruments the Android classes itself at run time.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit status is 0 only when every test passed, so a calling script can check the
        // result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The qiniu storage package has to be instrumented before ShadowQiniuConfigurationBuilder can
     * take effect on its classes.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(instrumentedPackages = "com.qiniu.android.storage", shadows = ShadowQiniuConfigurationBuilder.class)
    public static class Start {
        @Test
        public void start() throws Exception {
            Host.install();
            QiniuHost.install();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Runs whatever the activity posted to the main looper during setup, so the state
            // printed below includes it.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("page loaded: " + Host.loadedUrl(activity));
            System.out.println("action bar shown: " + activity.getSupportActionBar().isShowing());
            System.out.println("visible views:");
            print(activity.findViewById(android.R.id.content), "  ");
        }

        private static void print(View view, String indent) {
            // A hidden view ends the walk for its whole subtree, because its children are never
            // visited.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
            // An LJWebView is printed, but its own children are not walked; every other ViewGroup
            // recurses with two more spaces of indent.
            if (view instanceof ViewGroup && !(view instanceof com.fentalio.widget.LJWebView)) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
