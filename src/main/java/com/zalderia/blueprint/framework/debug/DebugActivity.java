/*
 * Displays the bp_activity_debug layout as its whole screen, with no logic of its own beyond
 * inflating it.
 */
package com.zalderia.blueprint.framework.debug;

import android.app.Activity;
import android.os.Bundle;

import com.zalderia.blueprint.framework.R;

public class DebugActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bp_activity_debug);
    }
}
