package com.norvaza.kuaixiao;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zalderia.blueprint.accountmanager.AccountManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class J12ScratchTest {
    @Test
    public void explore() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.backend.addUser("u1@0.blueprint", "0.blueprint", "13800000000", "pw", "salt", "tok1");
            app.startMain(true);
            System.out.println("LOGIN " + app.call("login", new JSONObject().put("token", "tok1").put("domainUserId", "u1@0.blueprint").put("loginUserId", "u1@0.blueprint").put("domainId", "0.blueprint")));
            Context c = RuntimeEnvironment.getApplication();
            WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi = shadowOf(wm).getConnectionInfo();
            shadowOf(wi).setIpAddress(0x0100007f);
            System.out.println("WIFI ip " + wm.getConnectionInfo().getIpAddress());
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            System.out.println("NET " + cm.getActiveNetworkInfo());
            c.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            try { AppHarness.waitFor(() -> AccountManager.getInstance().hasAccount("u1@0.blueprint")); System.out.println("ACCOUNT yes " + AccountManager.getInstance().getServerIds2("u1@0.blueprint") + " page=" + app.activity.getUserUniId()); } catch (Throwable t) { System.out.println("ACCOUNT no"); }
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) System.out.println("SERVICE " + i + " " + i.getExtras());
            for (String l : app.backend.log()) System.out.println("  " + l.substring(0, Math.min(200, l.length())));
        }
    }
}
