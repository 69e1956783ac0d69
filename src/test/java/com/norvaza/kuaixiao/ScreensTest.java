/*
 * Opens the SDK's screens under Robolectric the way their callers do and checks what each shows,
 * stores or starts next. Helpers open an activity through setup(), pull the next intent an
 * activity started from its shadow, and find rows or fields by walking view trees. Each test
 * starts MainActivity through AppHarness without privacy consent, some also sign in, and the
 * harness backend supplies apps, their packages and the debug key. Screens are chained: each
 * next() consumes one started intent, so taps and next() calls must follow the order in which the
 * screens start one another.
 */
package com.norvaza.kuaixiao;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalderia.blueprint.BpSDKInstance;
import com.zalderia.blueprint.appmanager.AppDownloadAction;
import com.zalderia.blueprint.appmanager.AppUtil;
import com.zalderia.blueprint.apppackage.model.BpApp;
import com.zalderia.blueprint.base.BpSchema;
import com.zalderia.blueprint.capture.activity.AbstractPreviewActivity;
import com.zalderia.blueprint.capture.activity.AudioPreviewActivity;
import com.zalderia.blueprint.capture.activity.MediaRecorderActivity;
import com.zalderia.blueprint.capture.activity.VideoPreviewActivity;
import com.zalderia.blueprint.capture.activity.WatchFileActivity;
import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.framework.debug.DebugActivity;
import com.zalderia.blueprint.framework.debug.DebugAppListActivity;
import com.zalderia.blueprint.framework.debug.DebugAuthActivity;
import com.zalderia.blueprint.framework.debug.DebugDatabaseActivity;
import com.zalderia.blueprint.framework.debug.DebugDatabaseTableActivity;
import com.zalderia.blueprint.framework.debug.DebugFileListActivity;
import com.zalderia.blueprint.framework.debug.DebugTextActivity;
import com.zalderia.blueprint.framework.ui.activity.AppSettingActivity;
import com.zalderia.blueprint.framework.ui.activity.BluePrintFeedBackActivity;
import com.zalderia.blueprint.framework.ui.activity.CordovaAppActivity;
import com.zalderia.blueprint.framework.ui.activity.WebPrintActivity;
import com.zalderia.blueprint.framework.ui.view.DebugEnterView;
import com.zalderia.blueprint.framework.ui.view.WebviewPromptDialog;
import com.zalderia.blueprint.uibase.TitleBarView;
import com.zalderia.blueprint.util.LantuFileLocationConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static com.norvaza.kuaixiao.AppHarness.signIn;
import static com.norvaza.kuaixiao.AppHarness.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J28: the screens of the sources, each opened the way its caller opens it (or, where nothing does, as a caller would).
 * MainActivity starts without privacy consent: push (UMeng's ACCS client) stays off, whose service connection
 * Robolectric's unbind emulation would call back without end.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The user id the tests pass to every screen; the debug user-info screen is expected to show
     * it.
     */
    static final String USER = "10001";
    /**
     * App id and domain joined by "@", the form the page reports back from
     * getAppIdWithDomainServer for the "notes" app added to the backend.
     */
    static final String NOTES = "notes@0.blueprint";
    private final Application ctx = RuntimeEnvironment.getApplication();

    /** A host screen named like the SDK's app page, whose TitleBarView opens the debug screen. */
    public static class AppActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The TitleBarView is the only content view, so it is child 0 of android.R.id.content
            // when the test looks it up.
            setContentView(new TitleBarView(this, null));
        }
    }

    /**
     * setup() takes the activity through create, start and resume; an activity that finishes
     * itself in onCreate is still returned, which is why tests check isFinishing right after
     * opening.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen the activity started, opened. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Consumes the intent from the queue; if nothing was started this is null and the next
        // line throws rather than asserting.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** A tap on the preference with this key, as its list row is tapped. */
    static void tapPreference(PreferenceFragment fragment, String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are the Preference objects themselves, so identity comparison finds
            // the row; performItemClick with a null view still reaches the list's listener, which
            // hands the click to the preference. No match ends in an AssertionError naming the
            // key.
            if (list.getAdapter().getItem(i) == fragment.findPreference(key)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(key);
    }

    /** A tap on the row that shows this text. */
    static void tapRow(RecyclerView list, String text) {
        // A RecyclerView creates child rows only during layout, so a fixed 1080 by 4000 pass is
        // forced; only rows that fit in that height are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Substring match on the row's joined text, so a row reading "_setting|12|" matches
            // "_setting".
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(text);
    }

    static String texts(View view) {
        // Depth-first: each TextView, EditText included, contributes its text followed by "|";
        // leaves that are neither TextView nor ViewGroup contribute nothing.
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder s = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) s.append(texts(((ViewGroup) view).getChildAt(i)));
        return s.toString();
    }

    static String shown(Activity activity) {
        // Joins the texts of the whole window, so it finds anything drawn on the screen.
        return texts(activity.getWindow().getDecorView());
    }

    @Test
    public void debugScreens() throws Exception {
        try (AppHarness app = new AppHarness()) {
            MainActivity main = app.startMain(false);
            signIn(app);
            // Writes a row that the config database's _setting table must show later in this test.
            app.call("setGlobalData", new JSONObject().put("key", "lastShop").put("value", "shop-7"));

            // DebugEnterView (a widget a host layout places): ten quick taps open the debug screen through BpSDKInstance
            DebugEnterView enter = new DebugEnterView(main, null);
            enter.setUserUniId("http://127.0.0.1:5000/debug");
            // Every event has down and event time 0, so the ten presses fall inside any timing
            // window the view checks.
            for (int i = 0; i < 10; i++) enter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            DebugActivity debug = next(main, DebugActivity.class);
            // Lets the debug screen's fragment transaction run so the preference fragment can be
            // found.
            ShadowLooper.idleMainLooper();
            PreferenceFragment menu = (PreferenceFragment) debug.getFragmentManager().findFragmentById(R.id.bp_debug_fragment);
            // The version row's summary is the SDK version.
            assertEquals(BpSchema.sdkVersion, menu.findPreference("version").getSummary());
            tapPreference(menu, "userInfo");
            assertTrue(shown(next(debug, DebugTextActivity.class)).contains(USER));

            // the config database: its tables with row counts, the _setting table's rows, a row as JSON
            tapPreference(menu, "watchGlobalDb");
            DebugDatabaseActivity tables = next(debug, DebugDatabaseActivity.class);
            tapRow(tables.recyclerView, "_setting");
            DebugDatabaseTableActivity rows = next(tables, DebugDatabaseTableActivity.class);
            tapRow(rows.recyclerView, "lastShop");
            // Both sides go through JSONObject, so the screen's text is compared as JSON content
            // rather than as laid-out characters.
            assertEquals(new JSONObject().put("key", "lastShop").put("value", "shop-7").toString(),
                    new JSONObject(next(rows, DebugTextActivity.class).textView.getText().toString()).toString());

            // the user's apps (the page's own app, recorded at sign-in), and an app's files
            tapPreference(menu, "watchApp");
            DebugAppListActivity apps = next(debug, DebugAppListActivity.class);
            // The screen's text is the failure message, so a miss shows what was listed.
            assertTrue(shown(apps), shown(apps).contains("kuaixiao|" + FlavorAppConfig.appIdWithDomain));
            // Builds a real view for row 0 so the click carries one; row 0 is the page's own app.
            apps.appList.performItemClick(apps.appList.getAdapter().getView(0, null, apps.appList), 0, 0);
            DebugFileListActivity files = next(apps, DebugFileListActivity.class);
            // The file browser opens inside that app's directory.
            assertTrue(files.currentDir.getPath().contains(FlavorAppConfig.appIdWithDomain));

            // "强制更新应用": the user's app data is cleared and the app list fetched again from the server
            tapPreference(menu, "forceUpdateApp");
            // Clearing and fetching run off the main thread; success is only visible as the toast.
            AppHarness.waitFor(() -> debug.getString(R.string.bp_success).equals(ShadowToast.getTextOfLatestToast()));

            // the title of an "AppActivity" page: ten quick taps open it too
            AppActivity host = Robolectric.buildActivity(AppActivity.class).setup().get();
            TitleBarView title = (TitleBarView) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
            // Clicks go to the title's text view, not the whole bar.
            for (int i = 0; i < 10; i++) title.titleText.performClick();
            // The debug screen is started from the host page itself, so the intent is in its
            // queue.
            assertEquals(DebugActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void appPageAndItsScreens() throws Exception {
        try (AppHarness app = new AppHarness()) {
            // The backend holds "notes" version 2 with an app.json, an empty dataModel and a home
            // page at source/index.html.
            app.backend.addApp(com.alibaba.fastjson.JSON.parseObject("{\"appId\":\"notes\",\"domain\":\"0.blueprint\",\"version\":2,\"name\":\"便签\",\"appDesc\":\"notes app\"}"),
                    zip("app.json", "{\"appId\":\"notes\",\"version\":2}", "dataModel.json", "{\"version\":1,\"models\":[]}",
                            "source/index.html", "<html><head><base href='/'></head></html>"), null);
            // "broken" is listed with no package, which makes its download fail further on.
            app.backend.addApp(com.alibaba.fastjson.JSON.parseObject("{\"appId\":\"broken\",\"domain\":\"0.blueprint\",\"version\":1}"), null, null);
            MainActivity main = app.startMain(false);
            signIn(app);

            // an app this device has never listed: "没有匹配的应用版本", the page closes and the app list is fetched
            BpSDKInstance.getInstance().openAppPage(main, USER, NOTES, null);
            CordovaAppActivity page = next(main, CordovaAppActivity.class);
            // The page finishes in onCreate, so it is already finishing right after setup.
            assertTrue(page.isFinishing());
            assertEquals(page.getString(R.string.bp_app_no_match_app), ShadowToast.getTextOfLatestToast());
            // The app list is fetched in the background; the app's info is stored only once it
            // arrives.
            AppHarness.waitFor(() -> AppUtil.getAppInfo(USER, NOTES) != null);

            // the debug app list opens it (debug mode): the presenter downloads version 2, unpacks it and loads its home page
            DebugAppListActivity apps = open(DebugAppListActivity.class, new Intent(ctx, DebugAppListActivity.class).putExtra("userId", USER).putExtra("isDebug", true));
            int row = 0;
            while (!NOTES.equals(((BpApp) apps.appList.getAdapter().getItem(row)).getAppId())) row++;
            apps.appList.performItemClick(null, row, row);
            AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
            // Item 0 of the options dialog opens the page, started from the list screen.
            shadowOf(options).clickOnItem(0);
            page = next(apps, CordovaAppActivity.class);
            // The home page is loaded from a version-numbered directory, so the URL ending tells
            // which version was unpacked.
            AppHarness.waitFor(() -> RecordingWebView.URLS.stream().anyMatch(u -> u.contains(NOTES) && u.endsWith("/2/source/index.html")));
            assertEquals(NOTES, page.getAppIdObj().getAppIdWithDomainServer());
            assertEquals(2, page.getPresenter().version);

            // version 3 downloaded meanwhile (as AppUtil leaves it, <app dir>/3.zip): "switch to it?" yes unpacks and loads it
            Files.write(LantuFileLocationConfig.newInstance().getDownloadAppZip(USER, NOTES, 3).toPath(), zip("app.json", "{}", "source/index.html", "<html></html>"));
            AppDownloadAction downloaded = new AppDownloadAction();
            // host carries the user id and appId the full id with domain.
            downloaded.host = USER;
            downloaded.appId = NOTES;
            downloaded.version = 3;
            page.showNewerAppDialog(downloaded);
            // Runs the pending transaction so the dialog fragment tagged "update" exists before
            // its button is clicked.
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ((DialogFragment) page.getFragmentManager().findFragmentByTag("update")).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHarness.waitFor(() -> RecordingWebView.URLS.stream().anyMatch(u -> u.contains(NOTES) && u.endsWith("/3/source/index.html")));
            // The presenter now reports version 3, matching the URL just loaded.
            assertEquals(3, page.getPresenter().version);

            // its settings page: name, description, pin to top
            BpSDKInstance.getInstance().openAppSettingPage(main, USER, NOTES);
            AppSettingActivity settings = next(main, AppSettingActivity.class);
            assertEquals("便签", settings.appNameView.getText().toString());
            assertEquals("notes app", settings.appDescView.getText().toString());
            settings.topLayout.performClick();
            // Both the row's selected state and the stored app's isTop flag must change.
            assertTrue(settings.topImageView.isSelected() && AppUtil.getBpApp(USER, NOTES).isTop());

            // the app's debug key: a wrong one is refused; the right one opens the app page with the same extras
            Intent auth = new Intent(ctx, DebugAuthActivity.class).putExtra("userId", USER).putExtra("appIdWithDomainServer", NOTES);
            DebugAuthActivity authScreen = open(DebugAuthActivity.class, auth);
            authScreen.secretKeyInput.setText("wrong");
            authScreen.submitButton.performClick();
            // The key is checked asynchronously; refusal is shown in promptView rather than as a
            // toast.
            AppHarness.waitFor(() -> authScreen.getString(R.string.bp_debug_secret_key_error).equals(authScreen.promptView.getText().toString()));
            // The backend's own debug key is the one accepted.
            authScreen.secretKeyInput.setText(app.backend.debugSecretKey);
            authScreen.submitButton.performClick();
            AppHarness.waitFor(authScreen::isFinishing);
            Intent opened = shadowOf(authScreen).getNextStartedActivity();
            // The started page gets the same appIdWithDomainServer the auth screen was given.
            assertEquals(NOTES, opened.getStringExtra("appIdWithDomainServer"));
            // the key is kept: the next time it is sent without asking
            DebugAuthActivity again = open(DebugAuthActivity.class, auth);
            // The second open finishes without any input, so the key accepted above was stored.
            AppHarness.waitFor(again::isFinishing);

            // a listed app whose package the server cannot give: "应用下载失败" and the page closes
            BpSDKInstance.getInstance().openAppPage(main, USER, "broken@0.blueprint", null);
            CordovaAppActivity broken = next(main, CordovaAppActivity.class);
            AppHarness.waitFor(broken::isFinishing);
            // The toast is the download-failure message, shown before the page closes.
            assertEquals(broken.getString(R.string.bp_app_download_fail), ShadowToast.getTextOfLatestToast());

            // without ids the settings page has nothing to show
            AppSettingActivity none = open(AppSettingActivity.class, new Intent(ctx, AppSettingActivity.class).putExtra("userId", USER));
            // Only userId is given, so the settings page has no app to load and closes.
            assertTrue(none.isFinishing());
            assertEquals(none.getString(R.string.bp_no_app), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void fileAndMediaScreens() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.startMain(false);
            // a server file not yet here: offered for download (downloads: DeviceJobsTest)
            WatchFileActivity watch = open(WatchFileActivity.class, new Intent(ctx, WatchFileActivity.class)
                    .putExtra("userId", USER).putExtra("fileResId", "res-1").putExtra("fileName", "notes.txt"));
            assertEquals("notes.txt", watch.nameView.getText().toString());
            // The file is not on the device, so the button offers a download.
            assertEquals(watch.getString(R.string.bp_watch_file_download), watch.openButton.getText().toString());
            // neither a file nor a resource id: nothing to show
            assertTrue(open(WatchFileActivity.class, new Intent(ctx, WatchFileActivity.class)).isFinishing());

            // previews: numbered pages, delete, and the remaining list handed back
            File video = new File(ctx.getFilesDir(), "v1.mp4");
            ArrayList<String> clips = new ArrayList<>(Arrays.asList(Uri.fromFile(video).toString(), "file:///sdcard/v2.mp4"));
            // KEY_CAN_DELETE turns the delete button on; the audio preview below is opened without
            // it.
            Intent previewIntent = new Intent().putStringArrayListExtra(AbstractPreviewActivity.KEY_RES, clips).putExtra(AbstractPreviewActivity.KEY_CAN_DELETE, true);
            VideoPreviewActivity videos = open(VideoPreviewActivity.class, new Intent(previewIntent).setClass(ctx, VideoPreviewActivity.class));
            // Position out of count, starting at 1.
            assertEquals("1/2", videos.numberText.getText().toString());
            ((ViewGroup) videos.viewPager).getChildAt(((ViewGroup) videos.viewPager).getChildCount() - 1).performClick();
            Intent player = shadowOf(videos).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW + " video/*", player.getAction() + " " + player.getType());
            // Deletes the clip on screen, the first one, leaving one of one.
            videos.deleteButton.performClick();
            assertEquals("1/1", videos.numberText.getText().toString());
            videos.backButton.performClick();
            // Going back returns the remaining list as the result under KEY_RES.
            assertEquals(Arrays.asList("file:///sdcard/v2.mp4"), shadowOf(videos).getResultIntent().getStringArrayListExtra(AbstractPreviewActivity.KEY_RES));
            AudioPreviewActivity audios = open(AudioPreviewActivity.class, new Intent(ctx, AudioPreviewActivity.class)
                    .putStringArrayListExtra(AbstractPreviewActivity.KEY_RES, new ArrayList<>(Arrays.asList("file:///sdcard/a1.amr", "file:///sdcard/a2.amr"))));
            assertEquals("1/2", audios.numberText.getText().toString());
            // Without KEY_CAN_DELETE the delete button is gone.
            assertEquals(View.GONE, audios.deleteButton.getVisibility());

            // the in-app recorder answers the app's own video capture (recordVideo's intent): record, stop, done
            shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
            // A 15-second limit and the output path, the extras of the app's own video capture
            // intent.
            Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15)
                    .putExtra(MediaStore.EXTRA_OUTPUT, video.getPath());
            // The manifest resolves the capture action to the in-app recorder.
            assertEquals(MediaRecorderActivity.class.getName(), ctx.getPackageManager().resolveActivity(capture, 0).activityInfo.name);
            MediaRecorderActivity recorder = open(MediaRecorderActivity.class, capture.setClassName(ctx, MediaRecorderActivity.class.getName()));
            SurfaceView surface = recorder.findViewById(R.id.bp_surfaceView);
            // Robolectric's fake holder does not call its callbacks itself, so surfaceCreated is
            // called by hand to start the preview.
            for (SurfaceHolder.Callback cb : ((ShadowSurfaceView.FakeSurfaceHolder) surface.getHolder()).getCallbacks()) cb.surfaceCreated(surface.getHolder());
            View record = recorder.findViewById(R.id.bp_record);
            record.performClick();
            // The button's selected state marks recording in progress.
            assertTrue(record.isSelected());
            // Advances the main looper one second, after which the button can be tapped again to
            // stop.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertTrue(record.isEnabled());
            record.performClick();
            // Stopping shows the done layout.
            assertEquals(View.VISIBLE, recorder.findViewById(R.id.bp_ly_done).getVisibility());
            recorder.findViewById(R.id.bp_done).performClick();
            assertTrue(recorder.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
            // The result's "url" is the file URI of the EXTRA_OUTPUT path.
            assertEquals(Uri.fromFile(video).toString(), shadowOf(recorder).getResultIntent().getStringExtra("url"));
        }
    }

    @Test
    public void formsAndDialogs() throws Exception {
        try (AppHarness app = new AppHarness()) {
            MainActivity main = app.startMain(false);
            // feedback: empty (or blank) text is refused
            BluePrintFeedBackActivity feedback = open(BluePrintFeedBackActivity.class, new Intent(ctx, BluePrintFeedBackActivity.class));
            // Whitespace only, which counts as empty.
            feedback.contentEdit.setText(" \n\t");
            feedback.titleBarView.rightText.performClick();
            assertEquals(feedback.getString(R.string.bp_person_upload_msg_null), ShadowToast.getTextOfLatestToast());
            feedback.contentEdit.setText("works well");
            feedback.titleBarView.rightText.performClick();
            // The valid text raises no new toast, so the count stays at the refusal's one.
            assertEquals(1, ShadowToast.shownToastCount());

            // print page: shows what it is given; without data it closes
            WebPrintActivity print = open(WebPrintActivity.class, new Intent(ctx, WebPrintActivity.class).setData(Uri.parse("file:///sdcard/order.html"))
                    .putExtra("userId", USER).putExtra("appIdWithDomainServer", NOTES));
            assertEquals(print.getString(R.string.bp_web_print_title), print.titleBarView.titleText.getText().toString());
            // The app id is the part of NOTES before "@".
            assertEquals("notes", print.getAppId());
            // With no data or extras the print page closes at once.
            assertTrue(open(WebPrintActivity.class, new Intent(ctx, WebPrintActivity.class)).isFinishing());

            // the page's prompt(): OK answers the typed text; dismissed otherwise, the page is answered "cancel"
            Class<?> receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
            Object receiver = Proxy.newProxyInstance(receiverType.getClassLoader(), new Class<?>[]{receiverType}, (p, m, a) -> null);
            // First pass confirms with the positive button; the 0 pass dismisses the dialog
            // instead.
            for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, 0}) {
                // JsPromptResult has no public constructor, so it is built by reflection around
                // the proxy receiver.
                JsPromptResult result = (JsPromptResult) JsPromptResult.class.getConstructor(receiverType).newInstance(receiver);
                WebviewPromptDialog prompt = new WebviewPromptDialog();
                prompt.message = "数量";
                prompt.initialText = "1";
                prompt.jsPromptResult = result;
                prompt.show(main.getSupportFragmentManager(), "prompt");
                // Runs the show transaction so getDialog returns the created dialog.
                ShadowLooper.idleMainLooper();
                AlertDialog dialog = (AlertDialog) prompt.getDialog();
                if (button != 0) {
                    // The first EditText in the dialog is the answer field.
                    findEdit(dialog.getWindow().getDecorView()).setText("3");
                    dialog.getButton(button).performClick();
                } else {
                    prompt.dismiss();
                }
                ShadowLooper.idleMainLooper();
                // The result is confirmed only on OK, and carries the typed text then; a dismissed
                // dialog gives false and null.
                assertEquals(button != 0, (boolean) ReflectionHelpers.callInstanceMethod(result, "getResult"));
                assertEquals(button != 0 ? "3" : null, ReflectionHelpers.callInstanceMethod(result, "getStringResult"));
            }
        }
    }

    static EditText findEdit(View view) {
        // Depth-first over children in order, returning the first EditText found, or null if there
        // is none.
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEdit(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
