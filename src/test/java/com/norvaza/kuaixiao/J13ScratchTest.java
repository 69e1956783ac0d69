package com.norvaza.kuaixiao;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class J13ScratchTest {
    void open(Class<? extends Activity> c, Intent i) {
        try {
            i.setClass(RuntimeEnvironment.getApplication(), c);
            Activity a = Robolectric.buildActivity(c, i).setup().get();
            System.out.println("OPENED " + c.getSimpleName() + " finishing=" + a.isFinishing());
        } catch (Throwable t) {
            System.out.println("FAILED " + c.getSimpleName());
            t.printStackTrace(System.out);
        }
    }

    @Test
    public void screens() throws Exception {
        try (AppHarness h = new AppHarness()) {
            h.startMain(true);
            open(com.zalderia.blueprint.framework.debug.DebugActivity.class, new Intent());
            open(com.zalderia.blueprint.framework.debug.DebugDatabaseActivity.class, new Intent().putExtra("mode", "global"));
            open(com.zalderia.blueprint.framework.debug.DebugDatabaseTableActivity.class, new Intent().putExtra("mode", "global").putExtra("tableName", "sqlite_master"));
            open(com.zalderia.blueprint.framework.debug.DebugFileListActivity.class, new Intent().setData(Uri.fromFile(RuntimeEnvironment.getApplication().getFilesDir())));
            open(com.zalderia.blueprint.framework.debug.DebugTextActivity.class, new Intent().putExtra("data", "x"));
            open(com.zalderia.blueprint.framework.debug.DebugAppListActivity.class, new Intent().putExtra("userId", "10001@0.blueprint"));
            open(com.zalderia.blueprint.framework.debug.DebugAuthActivity.class, new Intent().putExtra("userId", "10001@0.blueprint").putExtra("appIdWithDomainServer", "a@0.blueprint"));
            open(com.zalderia.blueprint.framework.ui.activity.CordovaAppActivity.class, new Intent().putExtra("userId", "10001@0.blueprint").putExtra("appIdWithDomainServer", "a@0.blueprint"));
            open(com.zalderia.blueprint.framework.ui.activity.AppSettingActivity.class, new Intent().putExtra("userId", "10001@0.blueprint").putExtra("appIdWithDomainServer", "a@0.blueprint"));
            open(com.zalderia.blueprint.framework.ui.activity.BluePrintFeedBackActivity.class, new Intent());
            open(com.zalderia.blueprint.framework.ui.activity.WebPrintActivity.class, new Intent().setData(Uri.parse("file:///x")));
            open(com.zalderia.blueprint.capture.activity.WatchFileActivity.class, new Intent().putExtra("fileResId", "r1").putExtra("fileName", "a.txt"));
            open(com.zalderia.blueprint.capture.activity.AudioPreviewActivity.class, new Intent().putStringArrayListExtra("res", new ArrayList<>(Arrays.asList("file:///a.amr"))));
            open(com.zalderia.blueprint.capture.activity.VideoPreviewActivity.class, new Intent().putStringArrayListExtra("res", new ArrayList<>(Arrays.asList("file:///a.mp4"))));
            open(com.zalderia.blueprint.capture.activity.MediaRecorderActivity.class, new Intent());
        }
    }
}
