/*
 * Shows a string passed in the launching intent as scrollable text filling the whole screen.
 */
package com.zalderia.blueprint.framework.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

public class DebugTextActivity  extends Activity {

    public TextView textView;
    public static final String KEY_DATA = "data";

    /**
     * The text travels as the KEY_DATA extra, which onCreate reads back.
     */
    public static void watchText(Context context,String text) {
        Intent intent = new Intent(context, DebugTextActivity.class);
        intent.putExtra(KEY_DATA, text);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textView = new TextView(this);
        setContentView(textView);

        String text = getIntent().getStringExtra(KEY_DATA);
        textView.setText(text);
        // The TextView is the whole content view with no ScrollView around it, so this movement
        // method is what lets long text scroll.
        textView.setMovementMethod(new ScrollingMovementMethod());
    }
}
