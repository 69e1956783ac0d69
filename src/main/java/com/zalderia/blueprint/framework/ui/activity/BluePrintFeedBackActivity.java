/*
 * Feedback entry screen. onCreate sets the layout and init binds the title bar, text field and
 * counter, making the title bar's right button call submitFeedback. Submission trims the text,
 * rejects it with a toast when nothing but whitespace remains, and otherwise passes it to
 * dismissProgress2. The soft keyboard is hidden in both cases.
 */
package com.zalderia.blueprint.framework.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.uibase.TitleBarView;
import com.zalderia.blueprint.util.ProgressDialogHelper;
import com.zalderia.blueprint.util.ui.XBaseFragmentActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 意见反馈
 */
public class BluePrintFeedBackActivity extends XBaseFragmentActivity {
    public static final String TAG = "WriteActivity";
    public static String KEY_SAVE_NULL = "saveNull", KEY_SAVE_SPACE = "saveSpace", KEY_MAX_LENGTH = "maxLength";
    public TitleBarView titleBarView;
    public EditText contentEdit;
    public TextView countView;
    public boolean sending = false;
    public boolean sendEnabled = true;
    public ProgressDialogHelper progressDialog2;

    public final void init() {
        titleBarView = (TitleBarView) findViewById(R.id.bp_titlebarview);
        contentEdit = (EditText) findViewById(R.id.write_ev);
        countView = (TextView) findViewById(R.id.vCount);
        titleBarView.setRightText(getResources().getString(R.string.bp_feedback_send));
        titleBarView.setTitle(getResources().getString(R.string.bp_feedback_title));
        titleBarView.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }

    public void submitFeedback() {
        String content = contentEdit.getText().toString().trim();
        // All inner whitespace is stripped only for this emptiness test; the trimmed text keeps
        // its inner spaces, so "  a b " is passed on as "a b".
        if (TextUtils.isEmpty(stripWhitespace(content))) {
            Toast.makeText(this, getString(R.string.bp_person_upload_msg_null), Toast.LENGTH_SHORT).show();
        } else {
            dismissProgress2(content);
        }
        // Runs after both branches so the keyboard closes whether or not the text was accepted.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }

    public String stripWhitespace(String str) {
        String dest = "";
        // Matches runs of whitespace or a single tab, carriage return or newline; replacing every
        // match with "" turns " a\tb\n" into "ab".
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        Matcher m = p.matcher(str);
        dest = m.replaceAll("");
        return dest;
    }

    public final void dismissProgress2(String content) {
        // Closes the dialog only when one has been created.
        if (progressDialog2 != null) {
            progressDialog2.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before init, because its findViewById calls look up views in
        // it.
        setContentView(R.layout.bp_feedback_activity);
        init();
    }
}
