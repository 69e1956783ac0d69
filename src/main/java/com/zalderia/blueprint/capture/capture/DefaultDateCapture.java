/*
 * Shows a date, time or date-time picker in a dialog and reports the chosen value in milliseconds
 * through a Callback. pickDate fills in unset bounds, rejects inverted ones, clamps the start
 * value into range, configures a DatePickerView by type, and calls onSuccess from the OK button.
 */
package com.zalderia.blueprint.capture.capture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.annotation.UiThread;

import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.uibase.datepicker.DatePickerView;
import com.zalderia.blueprint.util.exception.InvalidArgumentException;
import com.zalderia.blueprint.util.inter.Callback;

import java.util.Calendar;

public class DefaultDateCapture {

    @UiThread
    public void pickDate(final Activity activity, final int type, long time, long min, long max, final Callback<Long> callback) {
        if (activity == null) {
            callback.onError(new InvalidArgumentException("pickData activity 不能为空!"));
            return;
        }

        // Zero means unset, so min defaults to 1500 years before now and max, below, to 1500 years
        // after now. The epoch itself cannot be passed as a bound.
        if(min == 0){ //如果未指定最小值
            Calendar minCal = Calendar.getInstance();
            minCal.add(Calendar.YEAR,-1500);
            min = minCal.getTimeInMillis();
        }
        if(max == 0){
            Calendar maxCal = Calendar.getInstance();
            maxCal.add(Calendar.YEAR, 1500);
            max = maxCal.getTimeInMillis();
        }
        if(min > max){
            callback.onError(new InvalidArgumentException("min Time should not bigger than max time"));
            return;
        }
        // Clamping after the order check keeps time inside [min, max]. For example, time 5 with
        // min 10 and max 20 becomes 10.
        if(time < min){
            time = min;
        }
        if(time > max){
            time = max;
        }

        final DatePickerView view = new DatePickerView(activity);
        String title = activity.getString(R.string.bp_please_choose);

        // Types 0, 1 and 2 pass the view modes 7, 24 and 31, where 31 equals 7 | 24. Any other
        // type keeps the bare title and leaves the view unconfigured.
        if (type == 0) {
            title += activity.getString(R.string.bp_date);
            view.setType(7);
            view.setTime(time, min, max);
        } else if (type == 1) {
            title += activity.getString(R.string.bp_time);
            view.setType(24);
            view.setTime(time, min, max);
        } else if (type == 2) {
            title += activity.getString(R.string.bp_data_time);
            view.setType(31);
            view.setTime(time, min, max);
        }

        new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.bp_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSuccess(view.getTime());
                    }
                }).show();
    }

}
