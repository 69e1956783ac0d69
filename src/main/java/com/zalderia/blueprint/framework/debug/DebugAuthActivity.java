/*
 * Asks for a debug secret key, checks it with the server through Protocol.debugAuth, and on
 * success remembers the key and opens CordovaAppActivity with the same extras this activity
 * received. onCreate binds views before reading extras, because reading extras may fill the key
 * field at once and start authentication with a key saved earlier for this user. While a check is
 * pending the submit button is disabled; a failure re-enables it and shows an error prompt.
 */
package com.zalderia.blueprint.framework.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.framework.ui.activity.CordovaAppActivity;
import com.zalderia.blueprint.net.message.Protocol;
import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.storage.DBController;
import com.zalderia.blueprint.util.AppID;
import com.zalderia.blueprint.util.inter.Consumer;

public class DebugAuthActivity extends Activity {

    public String userId;
    public String serverId;

    public TextView promptView;
    public EditText secretKeyInput;
    public Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bp_activity_debug_auth);

        bindViews();

        loadIntentExtras();
    }

    public final void loadIntentExtras() {
        Intent intent = getIntent();
        this.userId = intent.getStringExtra("userId");
        String appIdStr = intent.getStringExtra("appIdWithDomainServer");
        AppID appId = AppID.fromFormatString(appIdStr);
        // The server ID is parsed out of the appIdWithDomainServer extra by AppID; only that part
        // is sent for authentication.
        this.serverId = appId.getServerID();

        // Must run after bindViews, since a saved key is written into secretKeyInput and
        // authenticate updates promptView and submitButton.
        loadSavedSecretKey();
    }

    public final void bindViews() {
        promptView = (TextView) findViewById(R.id.bp_prompt);
        secretKeyInput = (EditText) findViewById(R.id.bp_secret_key);
        submitButton = (Button) findViewById(R.id.bp_submit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String secretKey = secretKeyInput.getText().toString();
                authenticate(secretKey);
            }
        });

        findViewById(R.id.bp_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugAuthActivity.this.finish();
            }
        });

        findViewById(R.id.bp_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset only clears the field; the key stored in app settings is kept.
                secretKeyInput.setText("");
            }
        });
    }

    /**
     * A non-empty key stored for this user is submitted automatically, so a previously accepted
     * key skips manual entry.
     */
    public final void loadSavedSecretKey() {
        String saved = DBController.getInstance().getAppSettings(userId).getString("secretKey", null);
        if (!TextUtils.isEmpty(saved)) {
            secretKeyInput.setText(saved);
            authenticate(saved);
        }
    }

    public final void authenticate(final String secretKey) {
        // Disabling submit keeps a second request from starting while this one is pending.
        promptView.setText(R.string.bp_debug_auth_ing);
        submitButton.setEnabled(false);

        Protocol.debugAuth(userId, serverId, secretKey, new Consumer<NetResponse>() {
            @Override
            public void accept(NetResponse netResponse) {
                // Once the activity is closing, the response is ignored.
                if (isFinishing()) {
                    return;
                }

                if (netResponse != null && netResponse.isSuccess()) {
                    // The key is stored only after the server accepts it, so loadSavedSecretKey
                    // later resubmits only a key that succeeded once.
                    DBController.getInstance().getAppSettings(userId).putString("secretKey", secretKey);
                    finish();

                    Intent appPageIntent = new Intent(DebugAuthActivity.this, CordovaAppActivity.class);
                    // Every extra this activity received, including userId and
                    // appIdWithDomainServer, is forwarded to the app page.
                    appPageIntent.putExtras(DebugAuthActivity.this.getIntent().getExtras());
                    DebugAuthActivity.this.startActivity(appPageIntent);
                }
                else {
                    // View updates are posted to the UI thread, and isFinishing is checked again
                    // there because the activity may close before the post runs.
                    DebugAuthActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                promptView.setText(R.string.bp_debug_secret_key_error);
                                submitButton.setEnabled(true);
                            }
                        }
                    });
                }
            }
        });
    }
}
