/*
 * Wraps a DatePickerDialog in a DialogFragment so callers can show it through the FragmentManager
 * with their own start date and OnDateSetListener. setOndate must be called before show, because
 * onCreateDialog reads ondate and calendar when it builds the dialog.
 */
package com.pritelor.creditcalc;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Calendar;

public class DialogDatePicker extends android.app.DialogFragment {
    DatePickerDialog.OnDateSetListener ondate;
    Calendar calendar;

    public DialogDatePicker() {
        super();
        calendar = NullCalendar.getInstance();
    }

    public void setOndate(DatePickerDialog.OnDateSetListener ondate, Integer day, Integer month, Integer year) {
        this.ondate = ondate;
        // month is zero-based, as Calendar.MONTH is.
        calendar.set(year,month,day);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new DatePickerDialog(getActivity(),
                ondate,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE));
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
