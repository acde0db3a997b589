/*
 * Shows a dialog with two date fields, дата_с and дата_по, each backed by its own Calendar, and
 * reports the chosen pair to the hosting Activity. Tapping a field opens a DialogDatePicker seeded
 * from that field's Calendar. The picker's OnDateSetListener writes the new date back into that
 * Calendar and refreshes the field text. When built by newInstance, both Calendars start at the
 * passed time and дата_с is disabled, so only дата_по can change. On OK the host's
 * DialogCorrectionListener is called only when NullCalendar.isEqualDate says the two dates differ.
 */
package com.pritelor.creditcalc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;

public class DialogCorrection extends android.app.DialogFragment {
    /**
     * Callbacks handed to DialogDatePicker; they are created in onCreateDialog, so they stay null
     * until the dialog is built.
     */
    DatePickerDialog.OnDateSetListener ondate_с, ondate_по;
    DialogCorrectionListener mListener;
    /**
     * Hold the currently chosen start and end dates; the OK handler reads their millis directly.
     */
    Calendar calendar_с, calendar_по;
    private static final String DATE_BEFORE = "date_before";

    /**
     * Storing the timestamp under DATE_BEFORE makes onCreateDialog start both dates at it and lock
     * дата_с. An instance made with the plain constructor has no arguments, so both dates keep
     * whatever NullCalendar.getInstance gives.
     */
    public static DialogCorrection newInstance(Long date_before) {
        DialogCorrection dialogCorrection = new DialogCorrection();
        Bundle bundle = new Bundle();
        bundle.putLong(DATE_BEFORE,date_before);
        dialogCorrection.setArguments(bundle);
        return dialogCorrection;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_correction, null);
        builder.setView(v);

        calendar_с = NullCalendar.getInstance();
        calendar_по = NullCalendar.getInstance();

        дата_с = (EditText) v.findViewById(R.id.дата_с);
        if (getArguments() != null) {
            calendar_с.setTimeInMillis(getArguments().getLong(DATE_BEFORE));
            calendar_по.setTimeInMillis(getArguments().getLong(DATE_BEFORE));
            // A disabled view does not deliver clicks, so the start date cannot be picked in this
            // mode.
            дата_с.setEnabled(false);
        }

        дата_с.setText(NullCalendar.dateFormat(calendar_с.getTimeInMillis()));

        ondate_с = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(
                    android.widget.DatePicker view,
                    int year,
                    int monthOfYear,
                    int dayOfMonth ){

                    calendar_с.set(year, monthOfYear, dayOfMonth);

                    дата_с.setText(NullCalendar.dateFormat(calendar_с.getTimeInMillis()));
            }
        };

        дата_с.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogDatePicker date = new DialogDatePicker();
                // Reads the Calendar at click time, so the picker opens on the last date chosen.
                // Calendar.MONTH is zero-based, which matches what DatePickerDialog takes and
                // returns.
                date.setOndate(ondate_с,calendar_с.get(Calendar.DATE),calendar_с.get(Calendar.MONTH),calendar_с.get(Calendar.YEAR));
                date.show(getActivity().getFragmentManager(),"Date Picker");
            }
        });

        дата_по = (EditText) v.findViewById(R.id.дата_по);
        дата_по.setText(NullCalendar.dateFormat(calendar_по.getTimeInMillis()));

        ondate_по = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(
                    android.widget.DatePicker view,
                    int year,
                    int monthOfYear,
                    int dayOfMonth ){

                // The three-field Calendar.set changes only the date and leaves the time of day as
                // it was.
                calendar_по.set(year, monthOfYear, dayOfMonth);


                дата_по.setText(NullCalendar.dateFormat(calendar_по.getTimeInMillis()));
            }
        };

        дата_по.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogDatePicker date = new DialogDatePicker();
                date.setOndate(ondate_по,calendar_по.get(Calendar.DATE),calendar_по.get(Calendar.MONTH),calendar_по.get(Calendar.YEAR));
                date.show(getActivity().getFragmentManager(),"Date Picker");
            }
        });

        builder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Equal dates only produce a toast and the listener is skipped. Otherwise
                // mListener, assigned in onAttach, gets the start and end millis in that order.
                if (NullCalendar.isEqualDate(calendar_с.getTimeInMillis(),calendar_по.getTimeInMillis())){
                    Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.даты_должны_различаться),Toast.LENGTH_SHORT).show();
                } else {
                    mListener.DialogCorrectionClick(DialogCorrection.this, calendar_с.getTimeInMillis(), calendar_по.getTimeInMillis());
                }
            }
        });

        return builder.show();
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (DialogCorrection.DialogCorrectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    /**
     * Implemented by the host Activity; startDate and endDate are the millis of calendar_с and
     * calendar_по.
     */
    public interface DialogCorrectionListener {
        public void DialogCorrectionClick(DialogFragment dialog, Long startDate, Long endDate);
    }

    EditText дата_с;
    EditText дата_по;
}
