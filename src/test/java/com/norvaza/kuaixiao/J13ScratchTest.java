package com.norvaza.kuaixiao;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.zalderia.blueprint.BpSDKInstance;
import com.zalderia.blueprint.appmanager.AppUtil;
import com.zalderia.blueprint.capture.activity.WatchFileActivity;
import com.zalderia.blueprint.remoteresource.download.DownUploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class J13ScratchTest {
    @Test
    public void flows() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        try (AppHarness app = new AppHarness()) {
            app.backend.addApp(com.alibaba.fastjson.JSON.parseObject("{\"appId\":\"notes\",\"domain\":\"0.blueprint\",\"version\":2,\"name\":\"n\",\"appDesc\":\"notes app\"}"), ScreensTest.zip("app.json", "{}"), new byte[]{1,2});
            MainActivity main = app.startMain(true);
            app.backend.putResource("res-1", "notes.txt", "text/plain", "hello file".getBytes(StandardCharsets.UTF_8));
            DownUploadService service = Robolectric.buildService(DownUploadService.class).create().get();
            shadowOf(ctx).setComponentNameAndServiceForBindService(new ComponentName(ctx, DownUploadService.class), service.onBind(null));
            ScreensTest.signIn(app);
            BpSDKInstance.getInstance().openAppPage(main, "10001", "notes@0.blueprint", null);
            ScreensTest.next(main, com.zalderia.blueprint.framework.ui.activity.CordovaAppActivity.class);
            Thread.sleep(3000);
            try { AppHarness.waitFor(() -> false, 3000); } catch (AssertionError e) {}
            System.out.println("APPS " + com.alibaba.fastjson.JSON.toJSONString(AppUtil.getAllBpApps("10001")));
            WatchFileActivity watch = ScreensTest.open(WatchFileActivity.class, new Intent(ctx, WatchFileActivity.class)
                    .putExtra("userId", "10001").putExtra("fileResId", "res-1").putExtra("fileName", "notes.txt"));
            watch.openButton.performClick();
            for (int i = 0; i < 30 && !watch.localFile.exists(); i++) Thread.sleep(100);
            try { AppHarness.waitFor(() -> false, 1000); } catch (AssertionError e) {}
            System.out.println("WATCH " + watch.openButton.getText() + " " + watch.localFile + " " + watch.localFile.exists());
        }
    }
}
