/*
 * Shows a prompt with yes and no buttons. Yes reloads the app through a presenter. No only closes
 * the dialog.
 */
package com.zalderia.blueprint.framework.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.framework.ui.activity.CordovaAppActivity;
import com.zalderia.blueprint.framework.ui.activity.ICordovaAppPage;

public class NewerAppDialog extends DialogFragment {
    public ICordovaAppPage appPage;
    
    
    
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.bp_app_upgrade_complete_switch_new_ver);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.bp_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An explicitly set appPage takes priority over the host activity; with neither,
                // tapping yes only closes the dialog.
                if(appPage!=null){
                    appPage.getPresenter().reloadApp();
                }else{
                    Activity activity = getActivity();
                    if(activity instanceof CordovaAppActivity){
                        ((CordovaAppActivity) activity).getPresenter().reloadApp();
                    }
                }

            }
        });

        // A null listener still lets the button close the dialog, with no further action.
        builder.setNegativeButton(R.string.bp_no, null);
        return builder.create();
    }
}
