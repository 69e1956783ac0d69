package com.norvaza.kuaixiao;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.Arrays;

import static com.norvaza.kuaixiao.AppHarness.count;
import static com.norvaza.kuaixiao.AppHarness.signIn;
import static com.norvaza.kuaixiao.AppHarness.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25 data sync, queries and their error paths (the helpers here serve the J24 and J26 tests too). */
@RunWith(RobolectricTestRunner.class)
public class DataSyncJobsTest {
    static final String USER = "10001";
    static final String APP = "YOUR_APP_ID@0.blueprint";
    static final String TABLE = "m1&" + APP;

    static JSONObject json(String text) throws Exception {
        return new JSONObject(text.replace('\'', '"'));
    }

    static JSONObject call(AppHarness app, String sign, String args) throws Exception {
        return app.call(sign, json(args));
    }

    /** The answer's data of a call that must succeed. */
    static Object ok(AppHarness app, String sign, String args) throws Exception {
        JSONObject answer = call(app, sign, args);
        assertEquals(answer.toString(), "success", answer.getString("status"));
        return answer.opt("responseData");
    }

    static String failed(AppHarness app, String sign, String args) throws Exception {
        JSONObject answer = call(app, sign, args);
        assertEquals(answer.toString(), "fail", answer.getString("status"));
        return answer.optString("responseData");
    }

    static JSONArray sql(AppHarness app, String sql, String arg) throws Exception {
        JSONObject args = new JSONObject().put("sql", sql).put("selectionArgs", new JSONArray().put(arg));
        return app.call("sqlQuery", args).getJSONObject("responseData").getJSONArray("data");
    }

    /** The app of this page published on the server (package with a data model and a native script) and one row of it. */
    static void publishApp(AppHarness app) throws Exception {
        String[] entries = {"app.json", "{'appId':'YOUR_APP_ID','version':1}",
                "dataModel.json", "{'version':1,'models':[{'modelId':'m1','modelName':'orders','type':2,'downSync':true,"
                        + "'properties':[{'name':'title','type':1},{'name':'amount','type':3}]}]}",
                "NativeScript/main.js", "function run(args) { BluePrint.NativeService.data({'tableName': 'orders', "
                        + "'operateType': 'INSERT', 'operateDatas': {'_guid': 's1', 'title': args.title + '-R'}}, null); }",
                "source/index.html", "<html><head><base href='/'></head></html>"};
        byte[] zip = zip(Arrays.stream(entries).map(e -> e.replace('\'', '"')).toArray(String[]::new));
        app.backend.addApp(com.alibaba.fastjson.JSON.parseObject(("{'appId':'YOUR_APP_ID','domain':'0.blueprint','version':1,"
                + "'appSettings':[{'name':'color','value':'red','userType':'User'}]}").replace('\'', '"')), zip, null);
        app.backend.putRow(TABLE, com.alibaba.fastjson.JSON.parseObject("{\"_guid\":\"r1\",\"title\":\"first\",\"amount\":2.5}"));
    }

    /** The server's sync push (5201) starts BluePrintService, which syncs the app list, the package and the rows. */
    static void pushSync(AppHarness app) throws Exception {
        int changes = AppHarness.events("dataChanged").size();
        app.backend.push(USER, 5201, "{\"synchType\":1}");
        AppHarness.waitFor(() -> !AppHarness.runStartedServices().isEmpty());
        AppHarness.waitFor(() -> AppHarness.events("dataChanged").size() > changes);
    }

    /** Wi-Fi comes up: the system's connectivity broadcast. */
    static void wifiUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        ReflectionHelpers.callInstanceMethod(info, "setInetAddress",
                ReflectionHelpers.ClassParameter.from(InetAddress.class, InetAddress.getByName("192.168.1.5")));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void dataSyncAndQueries() throws Exception {
        try (AppHarness app = new AppHarness()) {
            publishApp(app);
            app.startMain(true);
            signIn(app);
            app.pageLoaded();
            pushSync(app);
            assertTrue(AppHarness.events("dataChanged").get(0).contains(TABLE));
            JSONArray rows = ((JSONObject) ok(app, "data", "{'collectionName':'" + TABLE + "','operateType':'SELECT'}")).getJSONArray("data");
            assertEquals("first", rows.getJSONObject(0).getString("title"));
            // local changes by model name, where clauses as {l, o, r}; each change reaches the page
            ok(app, "data", "{'tableName':'orders','operateType':'INSERT','operateDatas':{'_guid':'r2','title':'second','amount':1}}");
            ok(app, "data", "{'tableName':'orders','operateType':'UPDATE','operateDatas':{'amount':3},'whereClause':{'l':'_guid','o':'=','r':'r2'}}");
            ok(app, "data", "{'tableName':'orders','operateType':'DELETE','whereClause':{'l':'_guid','o':'=','r':'r1'}}");
            AppHarness.waitFor(() -> AppHarness.events("dataChanged").size() == 4);
            rows = ((JSONObject) ok(app, "data", "{'tableName':'orders','operateType':'SELECT','whereClause':{'l':'amount','o':'>','r':2}}")).getJSONArray("data");
            assertEquals(1, rows.length());
            assertEquals("second", sql(app, "select title from \"" + TABLE + "\" where amount > ?", "2").getJSONObject(0).getString("title"));
            JSONObject batch = (JSONObject) ok(app, "database", "{'sqls':[{'sql':'insert into \\\"" + TABLE + "\\\" (_guid, title) values (?, ?)','params':['r3','third']},"
                    + "{'sql':'select count(*) as n from \\\"" + TABLE + "\\\"'}]}");
            assertEquals(2, batch.getJSONArray("data").getJSONObject(1).getJSONObject("result").getJSONArray("rows").getJSONObject(0).getInt("n"));
            // server queries (3104): remote only, filtered by a nested where tree, and remote first with the local table behind it
            app.backend.putRow(TABLE, com.alibaba.fastjson.JSON.parseObject("{\"_guid\":\"r4\",\"title\":\"fourth\",\"amount\":4}"));
            rows = ((JSONObject) ok(app, "remoteData", "{'tableName':'orders','operateType':'SELECT',"
                    + "'whereClause':{'l':{'l':'amount','o':'>','r':2},'o':'and','r':{'l':'title','o':'like','r':'IRS'}}}")).getJSONArray("data");
            assertEquals(1, rows.length());
            assertEquals("r1", rows.getJSONObject(0).getString("_guid"));
            assertEquals(2, ((JSONObject) ok(app, "autoData", "{'tableName':'orders','operateType':'SELECT'}")).getInt("total"));
            // statistics (3112): the page's SQL over the server's rows
            JSONObject stats = (JSONObject) ok(app, "queryStatisticsData", "{'querySql':'select count(*) as n, sum(amount) as total from \\\"" + TABLE + "\\\"'}");
            assertEquals(2, stats.getJSONArray("data").getJSONObject(0).getInt("n"));
            assertEquals(6.5, stats.getJSONArray("data").getJSONObject(0).getDouble("total"), 0);
            // expressions: the app setting (a) is set and read back; getAppSetting lists it
            ok(app, "setExpressionValue", "{'expression':'[a$color]','value':'blue'}");
            assertEquals("blue", ok(app, "getExpressionValue", "{'expression':'[a$color]'}"));
            assertEquals("blue", ((JSONObject) ok(app, "getAppSetting", "{}")).getJSONArray("data").getJSONObject(0).getString("value"));
            // the page's own sync asks the server again (3103)
            long syncs = count(app, "op=3103");
            assertEquals("", ok(app, "syncData", "{}"));
            assertTrue(count(app, "op=3103") > syncs);
            // bad where clauses: no operator, an operator SQL has not
            assertEquals("No value for o", failed(app, "data", "{'tableName':'orders','operateType':'UPDATE','operateDatas':{'title':'x'},'whereClause':{'l':'_guid','r':'r2'}}"));
            assertEquals("Unsupported operator: ;drop", failed(app, "data", "{'tableName':'orders','operateType':'DELETE','whereClause':{'l':'_guid','o':';drop','r':'r2'}}"));
            // a command that is no JSON fails and deletes nothing; an offset with no limit reads the rest; a bad column fails
            int all = ((JSONObject) ok(app, "data", "{'tableName':'orders','operateType':'SELECT'}")).getJSONArray("data").length();
            assertTrue(failed(app, "data", "{'tableName':'orders','operateType':'DELETE','command':'{'}").length() > 0);
            assertEquals(all - 1, ((JSONObject) ok(app, "data", "{'tableName':'orders','operateType':'SELECT','offset':1}")).getJSONArray("data").length());
            assertTrue(failed(app, "data", "{'tableName':'orders','operateType':'SELECT','columns':['nosuch']}").contains("no such column"));
            // a missing table: the statement's error comes back in the batch answer
            JSONObject result = ((JSONObject) ok(app, "database", "{'sqls':[{'sql':'select * from nosuch'}]}")).getJSONArray("data").getJSONObject(0);
            assertEquals("error", result.getString("type"));
            assertTrue(result.getJSONObject("result").getString("message").contains("no such table"));
            // server errors: the server's reason comes back
            assertTrue(failed(app, "queryStatisticsData", "{'querySql':'select * from nosuch'}").toLowerCase().contains("nosuch"));
            assertEquals("不支持的操作类型!", failed(app, "remoteData", "{'tableName':'orders','operateType':'DELETE'}"));
            // signed out, the page has no user: the data drivers refuse
            ok(app, "logout", "{}");
            assertEquals("未登录或没有应用信息!", failed(app, "data", "{'tableName':'orders','operateType':'SELECT'}"));
            assertEquals("未登录或没有应用信息!", failed(app, "sqlQuery", "{'sql':'select 1'}"));
            assertEquals("未登录或没有应用信息!", failed(app, "executeTask", "{'immediately':true}"));
        }
    }
}
