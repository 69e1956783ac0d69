package com.norvaza.kuaixiao;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.zalderia.blueprint.accountmanager.AccountManager;
import com.zalderia.blueprint.host.model.BpAccount;
import com.zalderia.blueprint.ui.service.BluePrintService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class J12SyncScratchTest {
    static byte[] zip(String... nameAndText) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < nameAndText.length; i += 2) {
                zip.putNextEntry(new ZipEntry(nameAndText[i]));
                zip.write(nameAndText[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toByteArray();
    }

    static void runServices() {
        Application a = RuntimeEnvironment.getApplication();
        Intent i;
        int id = 1;
        while ((i = shadowOf(a).getNextStartedService()) != null) {
            System.out.println("SERVICE " + i + " " + i.getExtras());
            if (i.getComponent() != null && i.getComponent().getClassName().equals(BluePrintService.class.getName()))
                Robolectric.buildService(BluePrintService.class, i).create().startCommand(0, id++);
        }
    }

    @Test
    public void explore() throws Exception {
        try (AppHarness app = new AppHarness()) {
            String user = "u1@0.blueprint";
            app.backend.addUser(user, "0.blueprint", "13800000000", "pw", "salt", "tok1");
            app.backend.addApp(com.alibaba.fastjson.JSONObject.parseObject("{\"appId\":\"YOUR_APP_ID\",\"domain\":\"0.blueprint\",\"version\":1,\"name\":\"kx\"}"),
                    zip("app.json", "{\"appId\":\"YOUR_APP_ID\",\"version\":1,\"name\":\"kx\"}",
                        "dataModel.json", "{\"version\":1,\"models\":[{\"modelId\":\"m1\",\"modelName\":\"orders\",\"type\":2,\"downSync\":true,\"properties\":[{\"name\":\"title\",\"type\":1},{\"name\":\"amount\",\"type\":3}]}]}",
                        "source/index.html", "<html><head><base href=\"/\"></head></html>"), null);
            String table = "m1&YOUR_APP_ID@0.blueprint";
            app.backend.putRow(table, com.alibaba.fastjson.JSONObject.parseObject("{\"_guid\":\"r1\",\"title\":\"first\",\"amount\":2.5}"));
            app.startMain(true);
            JSONObject r = app.call("sendMessage", new JSONObject().put("message", new JSONObject().put("_url", "/autoLoginByToken").put("token", "tok1").put("domainUserId", user)));
            System.out.println("LOGIN " + app.call("login", r.getJSONObject("responseData")));
            AppHarness.waitFor(() -> app.activity.getUserUniId() != null);
            if (!AccountManager.getInstance().hasAccount(user)) {
                System.out.println("NO ACCOUNT, adding");
                BpAccount acc = new BpAccount(); acc.setUserId(user); acc.setName(user); acc.addServerInfo("", null);
                AccountManager.getInstance().addAccount(acc);
            }
            app.pageLoaded();
            System.out.println("PUSH " + app.backend.push(user, 5201, "{\"synchType\":1}"));
            AppHarness.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
            runServices();
            try { AppHarness.waitFor(() -> !AppHarness.events("dataChanged").isEmpty()); } catch (AssertionError e) { System.out.println("NO dataChanged"); }
            System.out.println("EVENTS " + AppHarness.events("dataChanged") + " notify=" + AppHarness.events("serverNotify"));
            String[][] calls = {
                {"data", "{\"collectionName\":\"" + table + "\",\"operateType\":\"SELECT\"}"},
                {"data", "{\"tableName\":\"orders\",\"operateType\":\"INSERT\",\"operateDatas\":{\"_guid\":\"r2\",\"title\":\"second\",\"amount\":1}}"},
                {"data", "{\"tableName\":\"orders\",\"operateType\":\"UPDATE\",\"operateDatas\":{\"amount\":3},\"whereClause\":{\"_guid\":\"r2\"}}"},
                {"data", "{\"tableName\":\"orders\",\"operateType\":\"SELECT\",\"whereClause\":{\"amount\":3}}"},
                {"data", "{\"tableName\":\"orders\",\"operateType\":\"SELECT\",\"whereClause\":{\"nosuch\":3}}"},
                {"data", "{\"tableName\":\"nosuch\",\"operateType\":\"INSERT\",\"operateDatas\":{\"a\":1}}"},
                {"data", "{\"tableName\":\"orders\",\"operateType\":\"DELETE\",\"whereClause\":{\"_guid\":\"r2\"}}"},
                {"autoData", "{\"tableName\":\"orders\",\"operateType\":\"SELECT\"}"},
                {"remoteData", "{\"tableName\":\"orders\",\"operateType\":\"SELECT\"}"},
                {"sqlQuery", "{\"sql\":\"select title from \\\"" + table + "\\\" where amount > ?\",\"selectionArgs\":[\"1\"]}"},
                {"sqlQuery", "{\"sql\":\"select * from nosuch\"}"},
                {"database", "{\"sqls\":[{\"sql\":\"select count(*) as n from \\\"" + table + "\\\"\"},{\"sql\":\"select * from nosuch\"}]}"},
                {"syncData", "{}"},
                {"getAppSetting", "{}"},
                {"setExpressionValue", "{\"expression\":\"[a$k]\",\"value\":\"v\"}"},
                {"getExpressionValue", "{\"expression\":\"[a$k]\"}"},
                {"getExpressionValue", "{\"expression\":\"[e$app.version]\"}"},
                {"uploadBehaviorData", "{\"behavior\":{\"_appId\":\"YOUR_APP_ID@0.blueprint\",\"_guid\":\"g2\",\"_data\":{\"_modelId\":\"nosuch\",\"a\":2}}}"},
                {"uploadBehaviorData", "{\"behavior\":{\"_appId\":\"YOUR_APP_ID@0.blueprint\",\"_guid\":\"g3\",\"_data\":{\"_modelId\":\"m1\",\"_guid\":\"r3\",\"title\":\"b\"}}}"},
            };
            for (String[] c : calls) {
                try {
                    System.out.println("CALL " + c[0] + " " + c[1] + " -> " + app.call(c[0], new JSONObject(c[1])));
                } catch (Throwable t) {
                    System.out.println("CALL " + c[0] + " " + c[1] + " FAILED " + t);
                }
            }
            System.out.println("BACKEND " + app.backend.log().size());
            for (String l : app.backend.log()) if (l.contains("op=3103") || l.contains("op=2101") || l.contains("http GET")) System.out.println("  " + l);
        }
    }
}
