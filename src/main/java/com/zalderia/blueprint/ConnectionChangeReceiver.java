/*
 * Handles connectivity broadcasts in two steps, each in its own try block, so a failure in the
 * first does not skip the second. When Wi-Fi reports a nonzero IP address, it starts
 * BluePrintService with ACTION_SYNC_UP once for each known account. It then always posts a
 * ConnectionChangeAction describing the active network.
 */
package com.zalderia.blueprint;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zalderia.blueprint.accountmanager.AccountManager;
import com.zalderia.blueprint.ui.service.BluePrintService;
import com.zalderia.blueprint.util.CollectionUtil;
import com.zalderia.blueprint.util.ContextUtil;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.RxBus;
import com.zalderia.blueprint.util.SystemServiceFactory;

import java.util.Set;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            WifiManager manager = SystemServiceFactory.getWifiManager();
            WifiInfo wifiinfo = null;
            if (manager != null) {
                wifiinfo = manager.getConnectionInfo();
            }
            // Once Wi-Fi has an address, ask the service to sync every account
            if (wifiinfo != null && wifiinfo.getIpAddress() != 0) {
                Set<String> accountSet = AccountManager.getInstance().getAccountIdSet();
                if (!CollectionUtil.isCollectionEmpty(accountSet)) {
                    for (String userId : accountSet) {
                        // Each intent carries a single userId, so the service gets one start per
                        // account.
                        Intent intent2 = new Intent(context, BluePrintService.class);
                        intent2.setAction("ACTION_SYNC_UP");
                        intent2.putExtra("userId", userId);
                        ContextUtil.startService(context, intent2);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
        }
        try {
            // Starts as disconnected with type -1 and is posted even when no network is active, so
            // subscribers also learn when the connection is lost.
            ConnectionChangeAction connectionChangeAction = new ConnectionChangeAction(false, -1);
            ConnectivityManager connectivityManager = (ConnectivityManager) ContextUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager.getActiveNetworkInfo() != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo.isConnected()) {
                    connectionChangeAction.setConnected(true);
                    connectionChangeAction.setType(networkInfo.getType());
                }
            }
            RxBus.getInstance().post(connectionChangeAction);
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }
}
