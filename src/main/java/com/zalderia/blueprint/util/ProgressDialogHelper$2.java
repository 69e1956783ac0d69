package com.zalderia.blueprint.util;

import android.content.DialogInterface;

public class ProgressDialogHelper$2 implements android.content.DialogInterface.OnClickListener {

    public ProgressDialogHelper owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button re-runs show(), so a custom show action still takes precedence.
        owner.show();
    }
}
