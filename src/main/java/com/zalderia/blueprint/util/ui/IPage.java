/*
 * Page operations a presenter can call: showing and dismissing progress, finishing, reading intent
 * extras, checking activity and showing toasts.
 */
package com.zalderia.blueprint.util.ui;

import android.os.Bundle;

public interface IPage extends IActive, IToast {

    void dismissProgress();

    void finish();

    Bundle getIntentData();

    void showIndeterminateProgress();
}
