/*
 * Lists every app installed for the user named in the intent, and lets a tapped row open the app,
 * open it against a typed debug URL, or browse its files. onCreate reads the user ID and debug
 * flag, builds the views, and loads the apps once into a list that the inner Adapter reads by
 * position. It also wires the click and context-menu listeners. Debug mode decides whether the URL
 * bar shows, and whether a tap offers a choice dialog or goes straight to the file browser. A long
 * press offers deletion of the app's directory.
 */
package com.zalderia.blueprint.framework.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalderia.blueprint.BpSDKInstance;
import com.zalderia.blueprint.appmanager.AppUtil;
import com.zalderia.blueprint.apppackage.model.BpApp;
import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.FileUtil;
import com.zalderia.blueprint.util.LantuFileLocationConfig;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugAppListActivity extends Activity {

    /**
     * Intent extra keys: the user whose apps are listed, and whether the caller requested debug
     * mode.
     */
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_DEBUG_MODE = "isDebug";

    /**
     * Set once in onCreate from isDebuggable; false until then.
     */
    public boolean                            debugMode                 = false;

    public String userId;
    public RelativeLayout urlBar;
    public EditText urlInput;
    public Button clearButton;
    public ListView appList;

    /**
     * Filled in onCreate from AppUtil; the Adapter and the click handlers index into it by list
     * position, so a row's position is its index here.
     */
    public List<BpApp>                        apps;
    /**
     * Row taps: in debug mode a dialog offers actions chosen by their index in
     * debug_app_list_options; otherwise the tap opens the file browser directly.
     */
    public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // The adapter returns the BpApp at the same position in apps, so this is the tapped
            // row's app.
            final BpApp app = (BpApp) parent.getAdapter().getItem(position);
            if (isDebugMode(DebugAppListActivity.this)) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                    DebugAppListActivity.this);

                builder.setItems(R.array.debug_app_list_options,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cases follow the order of entries in debug_app_list_options: 0 opens
                            // the app normally, 1 opens it with the typed URL, 2 browses its
                            // files; any other index does nothing.
                            switch (which) {
                            case 0: {
                                BpSDKInstance.getInstance().openAppPage(
                                    DebugAppListActivity.this, getUserId(DebugAppListActivity.this), app.getAppId(), null);
                                break;
                            }

                            case 1: {
                                // Read when the option is chosen, so whatever is in the URL bar at
                                // that moment is used.
                                String webUrl = getUrlInput(DebugAppListActivity.this).getText().toString();
                                if (!TextUtils.isEmpty(webUrl)) {
                                    // The app ID travels as a JSON string and the URL as the
                                    // debugUrl extra; e.g. app ID A with URL U gives initData
                                    // {"appId":"A"} and extraData {debugUrl=U}.
                                    JSONObject initData = new JSONObject();
                                    try {
                                        initData.putOpt("appId", app.getAppId());
                                    } catch (JSONException e) {
                                        // The error is reported and the page still opens with
                                        // whatever initData holds.
                                        ExceptionHandler.getInstance().handleException(e);
                                    }

                                    Map<String, Object> extraData = new HashMap<String, Object>();
                                    extraData.put("debugUrl", webUrl);

                                    BpSDKInstance.getInstance().openAppPage3(
                                        DebugAppListActivity.this,
                                        getUserId(DebugAppListActivity.this),
                                        initData.toString(), extraData);
                                }
                                else {
                                    // An empty URL opens nothing; the user is asked to enter one
                                    // instead.
                                    Toast.makeText(DebugAppListActivity.this,
                                            R.string.bp_write_web_url, Toast.LENGTH_SHORT)
                                            .show();
                                }

                                break;
                            }

                            case 2: {
                                // The directory is keyed by user, app ID and version, so each
                                // installed version has its own folder.
                                File baseDir = LantuFileLocationConfig.newInstance().getApplicationDirFile(
                                    getUserId(DebugAppListActivity.this),
                                    app.getAppId(), app.getVersion());

                                DebugFileListActivity.startActivity(view.getContext(),
                                        Uri.fromFile(baseDir));
                                break;
                            }
                            }

                        }

                    });

                // Back or a touch outside dismisses the dialog without choosing an option.
                builder.setCancelable(true);
                AlertDialog dlg = builder.create();
                dlg.setCanceledOnTouchOutside(true);
                dlg.show();
            }
            else {
                // Without debug mode the only action is browsing the same directory that option 2
                // opens.
                File baseDir = LantuFileLocationConfig.newInstance().getApplicationDirFile(
                    getUserId(DebugAppListActivity.this),
                    app.getAppId(), app.getVersion());

                DebugFileListActivity.startActivity(view.getContext(),
                        Uri.fromFile(baseDir));
            }
        }
    };
    /**
     * Every row's long press gets a single delete item; added without an ID, it has ID 0, which
     * onContextItemSelected matches.
     */
    public View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menu.add(R.string.bp_delete);
        }
    };

    /**
     * Static accessors used by the anonymous listeners and the Adapter to read this activity's
     * fields.
     */
    public static EditText getUrlInput(DebugAppListActivity activity) {
        return activity.urlInput;
    }

    public static List<BpApp> getApps(DebugAppListActivity activity) {
        return activity.apps;
    }

    public static boolean isDebugMode(DebugAppListActivity activity) {
        return activity.debugMode;
    }

    public static String getUserId(DebugAppListActivity activity) {
        return activity.userId;
    }

    /**
     * Returns true if the caller asked for debug mode; otherwise falls back to the bpIsSnapshot
     * boolean in the app's manifest meta-data, false when that key is absent.
     */
    public final boolean isDebuggable(boolean defaultIsDebuggable) {
        if (defaultIsDebuggable) return true;

        try {

            Context ctx = getApplicationContext();
            PackageItemInfo pkgItem = ctx.getPackageManager().getApplicationInfo(
                ctx.getPackageName(), PackageManager.GET_META_DATA);
            // If the application has no meta-data bundle, metaData is null and the resulting
            // exception is caught below, giving false.
            return pkgItem.metaData.getBoolean("bpIsSnapshot", false);

        } catch (Exception e) {
            ExceptionHandler.getInstance().handleException(e);
        }

        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
        // Only menus created for list rows carry AdapterContextMenuInfo; anything else goes to the
        // default handling.
        if (!(menuInfo instanceof AdapterView.AdapterContextMenuInfo)) return super.onContextItemSelected(item);

        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        BpApp app = (BpApp) appList.getAdapter().getItem(position);
        // The same per-version directory that the file browser opens for this row.
        File baseDir = LantuFileLocationConfig.newInstance().getApplicationDirFile(userId,
            app.getAppId(), app.getVersion());

        switch (item.getItemId()) {
        // ID 0 is the delete item added by contextMenuListener.
        case 0:
            FileUtil.deleteFile(baseDir);
            break;
        }

        // Returns true for every row item, so the selection is consumed here.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userId = getIntent().getStringExtra(KEY_USER_ID);
        // An intent flag of true wins; without it the manifest meta-data decides.
        debugMode = isDebuggable(getIntent().getBooleanExtra(KEY_DEBUG_MODE, false));

        // Without a user ID there is no app list or directory to show, so the activity closes
        // before inflating anything.
        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }

        setContentView(R.layout.bp_debug_app_list);
        urlBar = (RelativeLayout) findViewById(R.id.bp_url_bar);
        urlInput = (EditText) findViewById(R.id.bp_url);
        clearButton = (Button) findViewById(R.id.bp_clear);
        appList = (ListView) findViewById(R.id.bp_list);

        // The URL bar only feeds option 1 of the debug dialog, so it is hidden outside debug mode.
        urlBar.setVisibility(debugMode ? View.VISIBLE : View.GONE);
        apps = AppUtil.getAllBpApps(userId);
        appList.setAdapter(new Adapter());
        appList.setOnItemClickListener(onItemClickListener);

        appList.setOnCreateContextMenuListener(contextMenuListener);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUrlInput(DebugAppListActivity.this).getText().clear();
            }
        });
    }

    /**
     * Reads apps through getApps on every call, so it must be attached only after apps is set;
     * each row is a vertical LinearLayout of three TextViews built in code.
     */
    public class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return getApps(DebugAppListActivity.this).size();
        }

        @Override
        public Object getItem(int position) {
            return getApps(DebugAppListActivity.this).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are built only when no recycled view is offered; a recycled view already has
            // its three children in name, ID, version order.
            if (convertView == null) {
                convertView = new LinearLayout(parent.getContext());
                LinearLayout layout = (LinearLayout) convertView;
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(new TextView(parent.getContext()));//标题
                layout.addView(new TextView(parent.getContext()));//appId
                layout.addView(new TextView(parent.getContext()));//version
            }

            BpApp app = (BpApp) getItem(position);
            LinearLayout layout = (LinearLayout) convertView;
            ((TextView) layout.getChildAt(0)).setText(app.getName());
            ((TextView) layout.getChildAt(1)).setText(app.getAppId());
            ((TextView) layout.getChildAt(2)).setText(app.getVersion() + "");

            return convertView;
        }

    }

}
