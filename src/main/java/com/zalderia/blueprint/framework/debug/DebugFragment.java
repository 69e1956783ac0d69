/*
 * Builds the debug settings screen from R.xml.bp_debug and ties each entry to a debug action for
 * one user. onCreate takes the user id and debug flag from the fragment arguments, falling back to
 * the current account's id, and looks up that account. The screen is bound to the shared
 * preferences named Constant.CONFIG_SP_NAME. Some entries open the other debug screens: the file
 * list for the log, dump and internal directories, the text viewer for account details, and the
 * app and database activities with the user id. Other entries change the log level, delete the log
 * directory, or clear and re-sync the user's apps behind a progress dialog.
 */
package com.zalderia.blueprint.framework.debug;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zalderia.blueprint.Constant;
import com.zalderia.blueprint.accountmanager.AccountManager;
import com.zalderia.blueprint.appmanager.AppUtil;
import com.zalderia.blueprint.apppackage.ApplicationResManager;
import com.zalderia.blueprint.base.BpSchema;
import com.zalderia.blueprint.database.AppInfo;
import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.host.model.BpAccount;
import com.zalderia.blueprint.host.model.BpAppServerInfo;
import com.zalderia.blueprint.storage.DBController;
import com.zalderia.blueprint.util.FileUtil;
import com.zalderia.blueprint.util.LantuFileLocationConfig;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.ProgressDialogHelper;
import com.zalderia.blueprint.util.UIUtil;
import com.zalderia.blueprint.util.inter.Consumer;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class DebugFragment extends PreferenceFragment {


    /**
     * Set from the "userId" argument or the current account; also passed on to the app-list and
     * user-database screens.
     */
    public String userId;

    /**
     * Read from the "isDebug" argument and forwarded unchanged to DebugAppListActivity.
     */
    public boolean debugMode = false;

    public ProgressDialogHelper progressDialog;

    /**
     * May be null if AccountManager has no account for userId; the user-info click checks for
     * that.
     */
    public BpAccount account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getString("userId");
            debugMode = bundle.getBoolean("isDebug", false);
        }
        // With no userId in the arguments, the id comes from the current account.
        if (TextUtils.isEmpty(userId)) {
            userId = AccountManager.getInstance().getCurrentUserId();
        }
        account = AccountManager.getInstance().getAccount(userId);

        progressDialog = new ProgressDialogHelper(getActivity());

        // Defaults from bp_debug are written into the same named preferences file that the screen
        // is bound to next; the final false means this happens only once rather than on every
        // call.
        PreferenceManager.setDefaultValues(getActivity()
                , Constant.CONFIG_SP_NAME
                , Context.MODE_PRIVATE
                , R.xml.bp_debug, false);

        // This must come before addPreferencesFromResource so the inflated preferences read and
        // store their values in CONFIG_SP_NAME, not the default preferences file.
        getPreferenceManager().setSharedPreferencesName(Constant.CONFIG_SP_NAME);

        addPreferencesFromResource(R.xml.bp_debug);

        Preference versionPref = findPreference("version");
        versionPref.setSummary(BpSchema.sdkVersion);
        findPreference("userInfo").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (account != null) {
                    DebugTextActivity.watchText(preference.getContext(),account.toString());
                }
                return true;
            }
        });

        final ListPreference filterLevelPreference = (ListPreference) findPreference("filterLevel");
        // List values are treated as integers starting at 2, in the same order as the entries:
        // value "2" shows entries[0], "3" shows entries[1], and so on.
        filterLevelPreference.setSummary(filterLevelPreference.getEntries()[(Integer.parseInt(filterLevelPreference.getValue())-2)]);
        filterLevelPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The same value sets both the summary and LogUtil's level; returning true lets
                // the preference save the new value.
                filterLevelPreference.setSummary(filterLevelPreference.getEntries()[(Integer.parseInt(newValue.toString()) - 2)]);
                LogUtil.setLevel(Integer.parseInt(newValue.toString()));
                return true;
            }
        });


        Preference preference = findPreference("watchLog");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The log directory is passed as a file URI, which is what DebugFileListActivity
                // accepts.
                DebugFileListActivity.startActivity(preference.getContext(), Uri.fromFile(LantuFileLocationConfig.newInstance().getLogDir()));
                return true;
            }
        });


        preference = findPreference("cleanLog");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Deletes the log directory as a whole through FileUtil.deleteDirectory, with no
                // confirmation step.
                FileUtil.deleteDirectory(LantuFileLocationConfig.newInstance().getLogDir());
                return true;
            }
        });


        preference = findPreference("watchCrash");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The dump directory is opened in the same file browser as the logs.
                DebugFileListActivity.startActivity(preference.getContext(), Uri.fromFile(LantuFileLocationConfig.newInstance().getDumpDir()));
                return true;
            }
        });

        preference = findPreference("watchApp");
        Intent watchAppIntent = new Intent(getActivity(), DebugAppListActivity.class);
        watchAppIntent.putExtra("userId",userId);
        watchAppIntent.putExtra("isDebug", debugMode);
        // A preference with an intent and no click listener starts that activity when tapped.
        preference.setIntent(watchAppIntent);

        preference = findPreference("watchGlobalDb");
        Intent watchGlobalDbIntent = new Intent(getActivity(), DebugDatabaseActivity.class);
        // The "mode" extra tells DebugDatabaseActivity which database to open; "global" needs no
        // user id, while "user" below also passes userId.
        watchGlobalDbIntent.putExtra("mode", "global");
        preference.setIntent(watchGlobalDbIntent);

        preference = findPreference("watchUserDB");
        Intent watchUserDbIntent = new Intent(getActivity(), DebugDatabaseActivity.class);
        watchUserDbIntent.putExtra("mode", "user");
        watchUserDbIntent.putExtra("userId", userId);
        preference.setIntent(watchUserDbIntent);

        preference = findPreference("forceUpdateApp");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // defer builds a new Single each time the chain is subscribed, so the clearing
                // work runs only when the chain is subscribed.
                Single.defer(
                        new Callable<Single<Boolean>>() {
                            @Override
                            public Single<Boolean> call() {
                                return Single.create(new Single.OnSubscribe<Boolean>() {
                                    @Override
                                    public void call(final SingleSubscriber<? super Boolean> subscriber) {
                                        // The server list is read before the user's app data is
                                        // cleared so that it can be restored afterwards through
                                        // AppUtil.saveAppServerInfos.
                                        List<BpAppServerInfo> serverInfoList = AppUtil.getAppServerInfos(userId);
                                        // In order: the user's app database and app files are
                                        // deleted, the shared caches are cleared, and then the
                                        // saved server list is written back before syncing.
                                        DBController.getInstance().deleteAppDatabase(userId);
                                        AppUtil.deleteAppFiles(userId);
                                        AppUtil.clearCache();
                                        ApplicationResManager.managerCache.clear();
                                        AppUtil.saveAppServerInfos(userId, serverInfoList);
                                        // Each server's sync reports into the same subscriber: a
                                        // non-null app list means success, null means failure. If
                                        // the account has no server ids, nothing is signalled and
                                        // the progress dialog stays shown.
                                        for (String serverId : account.getServerIds()) {
                                            AppUtil.syncAppList(userId, serverId, new Consumer<List<AppInfo>>() {
                                                @Override
                                                public void accept(List<AppInfo> appInfoList) {
                                                    if (appInfoList != null) {
                                                        subscriber.onSuccess(Boolean.TRUE);
                                                    } else {
                                                        subscriber.onError(new RuntimeException("失败!"));
                                                    }
                                                }
                                            });
                                        }


                                    }
                                });
                            }
                        })
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                // Shows the dialog as the chain is subscribed; doAfterTerminate
                                // below dismisses it after either success or error.
                                progressDialog.show();
                            }
                        })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doAfterTerminate(new Action0() {
                            @Override
                            public void call() {
                                progressDialog.dismiss();
                            }
                        })
                        .subscribe(new SingleSubscriber<Boolean>() {
                            @Override
                            public void onError(Throwable error) {

                                // The error detail is dropped; the user sees only the generic
                                // failure toast.
                                UIUtil.showToastRes(R.string.bp_fail);
                            }

                            @Override
                            public void onSuccess(Boolean value) {
                                UIUtil.showToastRes(R.string.bp_success);
                            }
                        });
                return true;
            }
        });

        EditTextPreference appUrlPreference = (EditTextPreference) findPreference("app_url");

        preference = findPreference("watchFile");
        Intent watchFileIntent = new Intent(getActivity(), DebugFileListActivity.class);
        // The internal storage location is turned into a file URI so DebugFileListActivity opens
        // it as its starting directory.
        watchFileIntent.setData(Uri.fromFile(new File(LantuFileLocationConfig.newInstance().getInternalLocation())));
        preference.setIntent(watchFileIntent);
    }


}
