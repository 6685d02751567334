/*
 * Wraps the platform time picker in a support DialogFragment. The picker opens at the current time
 * in 24-hour mode and reports the chosen time as strings to the listener given at construction.
 * show adds the fragment under a fixed tag.
 */
package com.zendanix.doit.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * 时间选择对话框：选中后回调小时和两位数的分钟，例如 "8" 和 "05"
 */
public class TimePickerDialog extends DialogFragment {

    private OnTimeListener listener;

    public TimePickerDialog(OnTimeListener listener) {
        this.listener = listener;
    }

    public void show(FragmentManager manager) {
        show(manager, "TimePickerDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        return new android.app.TimePickerDialog(getActivity(), new android.app.TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Minutes below 10 get a leading zero, so 9:05 gives "9" and "05". Hours are not
                // padded, so midnight gives "0".
                listener.onTimeSelected(String.valueOf(hourOfDay), minute < 10 ? "0" + minute : String.valueOf(minute));
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
    }

    public interface OnTimeListener {
        void onTimeSelected(String hour, String minuteStr);
    }
}
