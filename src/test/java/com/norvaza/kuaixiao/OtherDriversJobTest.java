package com.norvaza.kuaixiao;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.zalderia.blueprint.framework.ui.activity.CordovaAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;

import static com.norvaza.kuaixiao.AppHarness.signIn;
import static com.norvaza.kuaixiao.DataSyncJobsTest.failed;
import static com.norvaza.kuaixiao.DataSyncJobsTest.json;
import static com.norvaza.kuaixiao.DataSyncJobsTest.ok;
import static com.norvaza.kuaixiao.DataSyncJobsTest.wifiUp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J26: the drivers with source that nothing registered, reached from the page and answering as KXHost allows. */
@RunWith(RobolectricTestRunner.class)
public class OtherDriversJobTest {
    @Test
    public void otherDrivers() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.backend.files.put("hello.txt", "hi".getBytes(StandardCharsets.UTF_8));
            app.startMain(true);
            signIn(app);
            String url = app.backend.publicBaseUrl + "/files/hello.txt";
            // what KXHost does not offer answers so
            assertEquals("宿主不支持!", failed(app, "transferMess", "{}"));
            assertEquals("宿主不支持!", failed(app, "transferOrder", "{}"));
            assertEquals("宿主不支持!", failed(app, "shareMessage", "{'contentObject':{'title':'t'}}"));
            assertEquals("应用不支持！", failed(app, "openCard", "{'userID':'20002'}"));
            assertEquals("", failed(app, "getUserInfo", "{}"));
            assertEquals("", ok(app, "notifyEvent", "{'event':2}"));
            // ajax: sent at once, or kept while Wi-Fi is off and sent when it comes back
            assertEquals("hi", ok(app, "ajax", "{'type':'get','url':'" + url + "'}"));
            assertEquals("404:Not Found", failed(app, "ajax", "{'type':'get','url':'" + url + "x'}"));
            assertEquals("", ok(app, "ajax", "{'type':'get','url':'" + url + "?later','delayCommit':1}"));
            wifiUp();
            AppHarness.waitFor(() -> app.backend.log().contains("http GET /files/hello.txt?later"));
            // the date picker dialog answers the chosen time (a minimum alone leaves the maximum open)
            String picked = app.post("pickDate", json("{'type':0,'defaultTime':86400000,'minTime':60000}"));
            AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHarness.waitFor(() -> AppHarness.answer(picked) != null);
            assertEquals(1440, AppHarness.answer(picked).getJSONObject("responseData").getLong("time") / 60000);
            // the host's receiver picker (11012) is answered by its result
            String chosen = app.post("chooseReceiver", json("{'maxCount':2}"));
            Thread.sleep(200);
            app.activity.onActivityResult(11012, Activity.RESULT_CANCELED, null);
            AppHarness.waitFor(() -> AppHarness.answer(chosen) != null);
            assertEquals("cancel", AppHarness.answer(chosen).getString("status"));
            // updateNative hands the APK to DownloadManager
            app.post("updateNative", json("{'url':'" + app.backend.publicBaseUrl + "/files/kx.apk'}"));
            DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
            AppHarness.waitFor(() -> shadowOf(downloads).getRequestCount() == 1 && "开始下载".equals(ShadowToast.getTextOfLatestToast()));
            // windows: a new page with the given address; closing this one starts a full sync
            app.post("bpOpenWindow", json("{'uri':'https://example.org/a'}"));
            AppHarness.waitFor(() -> shadowOf(app.activity).peekNextStartedActivity() != null);
            Intent opened = shadowOf(app.activity).getNextStartedActivity();
            assertEquals(CordovaAppActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("https://example.org/a", opened.getStringExtra("url"));
            app.post("bpCloseWindow", json("{'stip':1}"));
            AppHarness.waitFor(() -> app.activity.isFinishing());
            List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
            assertEquals("ACTION_SYNC_ALL", started.get(started.size() - 1).getAction());
        }
    }
}
