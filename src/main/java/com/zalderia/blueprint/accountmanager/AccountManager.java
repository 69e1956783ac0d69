/*
 * Keeps the logged-in accounts in memory, keyed by user id, and tracks which one is current.
 * Adding an account or its extra servers also registers each server address with the shared
 * GDChannelMaintainer. The key for that is built from the user id and a server id, and the
 * account's own host uses an empty server id. Removing accounts re-points the current id through
 * resetCurrentUserId, so it names a stored account or becomes null.
 */
package com.zalderia.blueprint.accountmanager;

import android.text.TextUtils;

import com.zalderia.blueprint.host.model.BpAccount;
import com.zalderia.blueprint.host.model.BpAppServerInfo;
import com.zalderia.blueprint.net.message.core.channelv2.buz.GDChannelMaintainer;
import com.zalderia.blueprint.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccountManager {
    public static final AccountManager instance = new AccountManager();

    /**
     * Keyed by getUserId(); adding an account whose id is already present replaces the stored one.
     */
    public Map<String, BpAccount> accounts = new HashMap();
    public String currentUserId;

    public final static AccountManager getInstance() {
        return instance;
    }

    public synchronized boolean addAccount(BpAccount account) {
        LogUtil.debugTagged("BLUEPRINT_JS", "add accounts:" + account);
        // A null or invalid account is rejected before anything is stored or registered.
        if (null == account || !account.validAccount()) {
            return false;
        }
        // Runs before the account is stored and before its server fields are read below.
        account.makeRight();

        accounts.put(account.getUserId(), account);

        if (!TextUtils.isEmpty(account.getServerIp())) {
            // Records the account's host server under the empty server id, the same id used to
            // build the channel key on the next line.
            account.addServerInfo("", null);

            GDChannelMaintainer.shared().addServer(
                    GDChannelMaintainer.buildComplexServerKey(account.getUserId(), ""),
                    account.getServerIp(), account.getServerPort(), account.isHostEncryption());
        }

        return true;
    }

    public synchronized boolean addAccountServers(String userId, List<BpAppServerInfo> appServerInfos) {
        BpAccount account = getAccount(userId);
        if (null == account || !account.validAccount()) {
            return false;
        }

        // Each extra server uses its own address but the account's port and encryption flag; a
        // null list makes this loop throw.
        for (BpAppServerInfo appServerInfo : appServerInfos) {
            account.addServerInfo(appServerInfo.getServerId(), appServerInfo);

            GDChannelMaintainer.shared().addServer(
                    GDChannelMaintainer.buildComplexServerKey(account.getUserId(), appServerInfo.getServerId()),
                    appServerInfo.getBpServerAddress(), account.getServerPort(), account.isHostEncryption());
        }

        return true;
    }

    public BpAccount getAccount(final String userId) {
        return accounts.get(userId);
    }

    public synchronized List<String> getAccountIds() {
        return new ArrayList<>(accounts.keySet());
    }

    public synchronized Set<String> getAccountIdSet() {
        return new HashSet<>(accounts.keySet());
    }

    public synchronized String getCurrentUserId() {
        if (!TextUtils.isEmpty(currentUserId) && accounts.containsKey(currentUserId)) {
            return currentUserId;
        }

        // Reached when the stored id is empty or no longer in the map. The reset picks a
        // replacement, or null when there are no accounts, and that value is returned.
        resetCurrentUserId();

        return currentUserId;
    }

    public Set<String> getServerIds2(String userId) {
        // The caller must pass a stored userId: for an unknown one, get returns null and the
        // dereference throws NullPointerException.
        return accounts.get(userId).getServerIds();
    }

    public boolean hasAccount(final String userId) {
        return accounts.containsKey(userId);
    }

    public synchronized void removeAccount(final String userId) {
        LogUtil.debugTagged("BLUEPRINT", "remove accounts" + userId);
        accounts.remove(userId);

        // Resetting only when the removed id was current keeps any other selection intact; a null
        // userId throws here.
        if (userId.equals(currentUserId)) {
            resetCurrentUserId();
        }
    }

    public synchronized void removeAllAccounts() {
        LogUtil.debugTagged("BLUEPRINT_JS", "remove all accounts");
        accounts.clear();

        resetCurrentUserId();
    }

    /**
     * Keeps the current id pointing at a stored account. With no accounts, the current id is
     * cleared.
     */
    public final void resetCurrentUserId() {
        // Nothing to do when there are no accounts and no current id. An empty-string id with no
        // accounts still falls through and is set to null.
        if (accounts.isEmpty() && currentUserId == null) {
            return;
        }

        if (accounts.isEmpty()) {
            setCurrentUserId(null);
        } else if (TextUtils.isEmpty(currentUserId) || !accounts.containsKey(currentUserId)) {
            // Takes the first value in HashMap iteration order, which is unspecified, so which
            // account becomes current cannot be predicted.
            setCurrentUserId(accounts.values().iterator().next().getUserId());
        }
    }

    public synchronized void setCurrentUserId(final String userId) {
        if (TextUtils.isEmpty(userId)) {
            this.currentUserId = null;
        } else if (accounts.containsKey(userId)) {
            this.currentUserId = userId;
        }
    }
}
