/*
 * Boots the app under Robolectric and reports each stage in turn: what application startup left in
 * shared singletons, then the main activity's fragments and dialogs, the privacy step if it
 * appears, the web page load and its bridge, and what the backend harness logged. start owns one
 * AppHarness for the whole run through try-with-resources, and keeps the activity controller and
 * activity on it. Waits go through AppHarness.waitFor on conditions rather than fixed sleeps. main
 * runs the class through JUnitCore and turns the outcome into the exit code.
 */
package com.norvaza.kuaixiao;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ionicframework.cordova.webview.IonicWebViewEngine;
import com.zalderia.blueprint.capture.capture.Capture;
import com.zalderia.blueprint.capture.driver.base.DriverHolder;
import com.zalderia.blueprint.capture.driver.base.IDriver;
import com.zalderia.blueprint.net.message.core.business.GdpDispatcher;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.net.message.core.channelv2.buz.GDChannelMaintainer;
import com.zalderia.blueprint.util.LantuFileLocationConfig;
import com.zalderia.blueprint.util.MyPreferences;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): boots the app in its host as Android starts it, with the stand-in backend running, and
 * prints what it shows and does. Not a test of its own (not named *Test): run by {@link #main}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (AppHarness harness = new AppHarness()) {
            // Robolectric creates the application, running its onCreate, before this method
            // starts, so the lines after this header report state that onCreate already left
            // behind.
            System.out.println("== KXApplication.onCreate (process " + Application.getProcessName() + ")");
            // A TreeSet sorts the signs so the output is stable between runs, and folds
            // duplicates, so the count printed is of distinct signs rather than of drivers.
            TreeSet<String> signs = new TreeSet<>();
            for (IDriver driver : DriverHolder.getInstance().getDrivers()) signs.add(driver.getSign());
            System.out.println("drivers registered (" + signs.size() + "): " + signs);
            System.out.println("captures: location=" + name(Capture.locationCapture) + ", sendWX=" + name(Capture.sendWXCapture));
            List<String> ops = new ArrayList<>();
            // Walked by index with keyAt and valueAt, so entries print in the map's own key order;
            // a missing default prints as none.
            for (int i = 0; i < GdpDispatcher.operations.size(); i++)
                ops.add(GdpDispatcher.operations.keyAt(i) + "=" + name(GdpDispatcher.operations.valueAt(i)));
            System.out.println("dispatcher operations: " + ops + ", default=" + name(GdpDispatcher.defaultOperation));
            List<String> channels = new ArrayList<>();
            for (NotificationChannel c : ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannels())
                channels.add(c.getId() + " " + c.getName() + " sound=" + c.getSound());
            System.out.println("notification channels: " + channels);

            System.out.println("heartbeat operation: " + name(GDChannelMaintainer.shared().getHeartBeatOperation()));

            System.out.println("== MainActivity (privacy agreed as stored: " + MyPreferences.isPrivacyAgreed() + ")");
            // setup() takes the activity through create, start, post-create, resume and visible,
            // as a launch would.
            harness.controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = harness.activity = harness.controller.get();
            // The wait ends on whichever comes first: the WebView asked for the local server, the
            // activity is finishing, or a toast appeared. The last two let the report go on when
            // no page ever loads.
            AppHarness.waitFor(() -> RecordingWebView.URLS.contains("http://localhost") || activity.isFinishing() || !toasts().isEmpty());
            printScreen(activity);
            // Null if no dialog was ever built; isShowing rules out one that was already
            // dismissed.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("tapping \"" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "\" as a user would");
                // performClick goes through the dialog's own click handling, so whatever agreeing
                // does in the app runs here as it would on a tap.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                AppHarness.waitFor(() -> !dialog.isShowing());
                System.out.println("privacy agreed stored: " + MyPreferences.isPrivacyAgreed() + ", push started: " + UMConfigure.getInitStatus()
                        + " (handler " + name(PushAgent.getInstance(activity).getMessageHandler()) + ")");
                printScreen(activity);
            }
            int version = MyPreferences.INSTANCE.getAppVersion();
            // appView is read by reflection; if the engine is of another kind, the cast throws
            // ClassCastException and the run fails.
            IonicWebViewEngine engine = (IonicWebViewEngine) ((CordovaWebView) ReflectionHelpers.getField(activity, "appView")).getEngine();
            System.out.println("web app version stored: " + version + ", home " + LantuFileLocationConfig.newInstance().getAppHomeUrl(String.valueOf(version)));
            System.out.println("IonicWebView server base path: " + engine.getServerBasePath());
            // Checked again instead of reusing the first wait, because the page may only load
            // after the privacy dialog is agreed.
            boolean shown = RecordingWebView.URLS.contains("http://localhost");
            if (shown) {
                harness.pageLoaded();
                // Moves the main looper's clock on by 200 ms and runs the tasks that fall due, so
                // work posted after the page finishes has run before the cover is read.
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
                System.out.println("page finished; cover " + (activity.findViewById(R.id.bp_cover).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
                System.out.println("page call bpLog answered: " + harness.call("bpLog", new JSONObject().put("level", 4).put("msg", "StartApp")));
            }
            for (String url : RecordingWebView.URLS) System.out.println("WebView loaded: " + shorten(url));
            System.out.println("page bridge window.JSBridge: " + name(shadowOf(harness.webView()).getJavascriptInterface("JSBridge")));
            printScreen(activity);
            System.out.println("toasts: " + toasts());
            System.out.println("activity finishing: " + activity.isFinishing());
            System.out.println("== stand-in backend saw:");
            for (String line : harness.backend.log()) System.out.println("  " + line);
            // Thrown only after the whole report is printed, so a start with no page still shows
            // what happened; the failure makes main exit with 1.
            if (!shown) throw new AssertionError("no page shown");
        }
    }

    private static void printScreen(MainActivity activity) {
        List<String> fragments = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) fragments.add(f.getClass().getSimpleName() + "(" + f.getTag() + ")");
        System.out.println("fragments up: " + fragments);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog up: " + shadowOf(dialog).getTitle() + " / buttons: " + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText()
                    + ", " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        } else {
            System.out.println("dialog up: none");
        }
    }

    /**
     * Each toast's text is read from a private field of its shadow by reflection, for every toast
     * shown so far in this run, in order.
     */
    private static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) texts.add(ReflectionHelpers.getField(shadowOf(t), "text"));
        return texts;
    }

    private static String name(Object o) {
        // Prints the class name rather than toString, showing which implementation is wired in;
        // null prints as none.
        return o == null ? "none" : o.getClass().getName();
    }

    private static String shorten(String url) {
        // A 200-character URL prints as its first 160 characters plus …; one of exactly 160
        // characters prints whole.
        return url.length() > 160 ? url.substring(0, 160) + "…" : url;
    }

    public static void main(String[] args) {
        // Each failure's message and stack trace is printed. The exit code is 0 only when every
        // test passed.
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.toString());
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
