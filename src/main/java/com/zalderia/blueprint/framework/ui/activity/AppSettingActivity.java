/*
 * Shows one blueprint app's settings page. The app is identified by userId and
 * appIdWithDomainServer from the intent, read through AppUtil, and drawn into the title, name,
 * icon, description and pinned-to-top indicator. Tapping the top row flips the app's top flag in
 * storage and, on success, redraws from storage and notifies the host for that user.
 */
package com.zalderia.blueprint.framework.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.blueprint.appmanager.AppUtil;
import com.zalderia.blueprint.apppackage.model.BpApp;
import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.host.Hoster;
import com.zalderia.blueprint.uibase.TitleBarView;
import com.zalderia.blueprint.util.ThreadUtil;
import com.zalderia.blueprint.util.UIUtil;
import com.zalderia.blueprint.util.inter.Consumer;
import com.zalderia.blueprint.util.ui.XBaseFragmentActivity;

import java.io.File;

/**
 * 蓝图应用设置
 */
public class AppSettingActivity extends XBaseFragmentActivity {

    /**
     * userId and appId come from the intent in onPageInit and key every AppUtil lookup; app holds
     * the last record read by refreshView and is null before that or when the lookup finds
     * nothing.
     */
    public String userId;
    public String appId;
    public BpApp app;

    public ImageView appIconView;
    public TextView appNameView;
    public ImageView topImageView;
    public TextView appDescView;
    public LinearLayout topLayout;
    public LinearLayout operateLayout;
    public TitleBarView titleBarView;

    @Override
    public void onPageInit(Bundle savedInstanceState) {
        super.onPageInit(savedInstanceState);

        setContentView(R.layout.bp_activity_app_setting);

        appNameView = (TextView) findViewById(R.id.bp_app_name);
        appIconView = (ImageView) findViewById(R.id.bp_app_icon);
        appDescView = (TextView) findViewById(R.id.bp_app_desc);
        topImageView = (ImageView) findViewById(R.id.bp_app_top);
        topLayout = (LinearLayout) findViewById(R.id.bp_ly_top);
        operateLayout = (LinearLayout) findViewById(R.id.bp_ly_operate);
        titleBarView = (TitleBarView) findViewById(R.id.bp_title_bar);

        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards taps that arrive before refreshView has loaded an app, or after the
                // lookup returned nothing.
                if (app == null) {
                    return;
                }
                // Writes the opposite of the current top state, stamped with the current time;
                // views are redrawn and the host notified only when the update reports success.
                boolean success = AppUtil.updateAppTop(userId, appId, !app.isTop(), System.currentTimeMillis());
                if (success) {
                    refreshView();
                    Hoster.notifySendMessage(userId);
                }
            }
        });

        operateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        Bundle bundle = getIntentData();
        userId = bundle.getString("userId");
        appId = bundle.getString("appIdWithDomainServer");

        // Both keys are required; without either one the page closes before any lookup runs.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(userId)) {
            UIUtil.showToast(R.string.bp_no_app);
            finish();
        } else {
            refreshView();
        }

    }

    public final void refreshView() {
        // Re-reads the record on each call so the views show what storage holds after an update; a
        // null result leaves the views unchanged.
        app = AppUtil.getBpApp(userId, appId);
        if (app == null) {
            return;
        }

        titleBarView.setTitle(app.getName());
        appNameView.setText(app.getName());

        AppUtil.loadAppIcon(AppUtil.getAppInfo(userId, appId), new Consumer<File>() {

            @Override
            public void accept(final File value) {
                // A null file means no icon was found, and the current image is kept.
                if (value == null) {
                    return;
                }
                // The icon arrives through a callback, so setting the image is posted to the UI
                // thread, where views may be touched.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appIconView.setImageURI(Uri.fromFile(value));
                    }
                });
            }
        });
        appDescView.setText(app.getDescription());
        topImageView.setSelected(app.isTop());

    }
}
