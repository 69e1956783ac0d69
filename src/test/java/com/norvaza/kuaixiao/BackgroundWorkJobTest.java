package com.norvaza.kuaixiao;

import com.zalderia.blueprint.background.BackgroundTaskController;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.norvaza.kuaixiao.AppHarness.signIn;
import static com.norvaza.kuaixiao.DataSyncJobsTest.APP;
import static com.norvaza.kuaixiao.DataSyncJobsTest.TABLE;
import static com.norvaza.kuaixiao.DataSyncJobsTest.USER;
import static com.norvaza.kuaixiao.DataSyncJobsTest.json;
import static com.norvaza.kuaixiao.DataSyncJobsTest.ok;
import static com.norvaza.kuaixiao.DataSyncJobsTest.publishApp;
import static com.norvaza.kuaixiao.DataSyncJobsTest.pushSync;
import static com.norvaza.kuaixiao.DataSyncJobsTest.sql;
import static com.norvaza.kuaixiao.DataSyncJobsTest.wifiUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J24 background work: behaviour upload, tasks (with a native script on Rhino), and their restart by BluePrintService. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkJobTest {
    @Test
    public void backgroundWork() throws Exception {
        try (AppHarness app = new AppHarness()) {
            publishApp(app);
            app.startMain(true);
            signIn(app);
            app.pageLoaded();
            pushSync(app);
            // a behaviour record: uploaded (6101), answered, and marked uploaded in the local store
            JSONObject answer = (JSONObject) ok(app, "uploadBehaviorData", "{'behavior':{'_appId':'" + APP + "','_guid':'b1','_data':{'_modelId':'m1','_guid':'r9','title':'note'}}}");
            assertTrue(answer.getBoolean("result"));
            assertEquals("b1", app.backend.behaviors.get(0).getString("_guid"));
            assertEquals(1, sql(app, "select _state from _dataModelStore where _guid = ?", "b1").getJSONObject(0).getInt("_state"));
            // a task run at once: a behaviour child (merged with the server's answer) and the app's native script (Rhino), which inserts a joined string
            String task = "{'taskId':'t1','immediately':true,'tasks':[{'type':2,'data':[{'_appId':'" + APP + "','_guid':'b2','_data':{'_modelId':'m1'}}]},"
                    + "{'type':5,'command':{'function':'run','jsFile':'main','args':{'title':'scripted'}}}]}";
            assertEquals(0, ((JSONObject) ok(app, "executeTask", task)).getInt("code"));
            assertEquals("b2", app.backend.behaviors.get(1).getString("_guid"));
            assertEquals(1, sql(app, "select * from \"" + TABLE + "\" where _guid = ?", "b2").length()); // the answered row, stored
            assertEquals("scripted-R", sql(app, "select title from \"" + TABLE + "\" where _guid = ?", "s1").getJSONObject(0).getString("title"));
            // a task a stopped run left unfinished starts again when the network comes back (BluePrintService ACTION_SYNC_UP)
            // (its deadline, past the int range, reads back whole)
            BackgroundTaskController controller = BackgroundTaskController.getController(USER, "");
            controller.saveTaskFromJson(json("{'taskId':'t2','overtime':3000000000,'tasks':[{'type':2,'data':[{'_appId':'" + APP + "','_guid':'b3','_data':{}}]}]}"), APP);
            assertEquals(3000000000L, controller.loadTaskInfos().stream().filter(t -> "t2".equals(t.getTaskId())).findFirst().get().getOvertime());
            wifiUp();
            AppHarness.waitFor(() -> AppHarness.runStartedServices().stream().anyMatch(i -> "ACTION_SYNC_UP".equals(i.getAction())));
            AppHarness.waitFor(() -> app.backend.behaviors.size() == 3 && sql(app, "select * from _TaskInfo where taskId = ?", "t2").length() == 0);
        }
    }
}
