/*
 * Wraps a 24-hour TimePickerDialog in a fragment: setOndate stores the callback and the starting
 * hour and minute, and onCreateDialog builds the picker from them.
 */
package com.pritelor.creditcalc;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Calendar;

public class DialogTimePicker extends DialogFragment {
    TimePickerDialog.OnTimeSetListener onTime;
    Calendar calendar;

    public DialogTimePicker() {
        // Starts at the current time, so a picker shown without setOndate opens at the current
        // time and has no callback.
        calendar=Calendar.getInstance();
    }
    public void setOndate(TimePickerDialog.OnTimeSetListener onTime, Integer H, Integer M)
    {
        this.onTime=onTime;
        calendar.set(Calendar.HOUR_OF_DAY,H);
        calendar.set(Calendar.MINUTE,M);
    }
    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {
        return new TimePickerDialog(getActivity(),onTime,
                calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),true);
    }
    @Override
    public void onDismiss (DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel (DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
