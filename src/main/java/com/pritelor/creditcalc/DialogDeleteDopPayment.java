/*
 * Lets the user pick a date range and a set of payment kinds with checkboxes, then passes the
 * range and the kinds, as string codes, to the hosting Activity. The range starts from the static
 * min and max set by newInstance. Each date field opens a DialogDatePicker whose OnDateSetListener
 * updates the matching Calendar and rewrites the field with simpleDateFormat. On OK the checked
 * boxes become codes in a fixed order, and these go with both Calendars' millis to
 * DialogDeleteDopPaymentListener, which onAttach requires the host to implement.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Диалог удаления дополнительных платежей в определённом диапазоне Дат
 */
public class DialogDeleteDopPayment extends android.app.DialogFragment {
    /**
     * Static, so shared by every instance: a later newInstance call replaces the range that any
     * dialog reads when it next builds its view.
     */
    static Long min;
    static Long max;
    DialogDeleteDopPaymentListener mListener;
    DatePickerDialog.OnDateSetListener ondate_с, ondate_по;
    Calendar calendar_с, calendar_по;
    /**
     * Two-digit day, month and year separated by dots; used for both date fields.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yy");
    EditText дата_с, дата_по;
    CheckBox
            уменьшение_суммы,
            уменьшение_срока,
            изменение_процентной_ставки,
            страховка,
            дополнительные_платежи,
            учитывать_только_проценты,
            учитывать_платеж_в_счет_долга;

    /**
     * Assigns through an instance reference, but the fields are static. Both values are unboxed in
     * onCreateDialog, so they must be set before the dialog is shown.
     */
    public static DialogDeleteDopPayment newInstance(Long min, Long max){
        DialogDeleteDopPayment dialogDeleteDopPayment = new DialogDeleteDopPayment();
        dialogDeleteDopPayment.min = min;
        dialogDeleteDopPayment.max = max;

        return dialogDeleteDopPayment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.удалить_внесенные_платежи));
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_delete_dop_payment, null);
        builder.setView(v);

        calendar_с = NullCalendar.getInstance();
        calendar_по = NullCalendar.getInstance();

        // Only the starting dates come from min and max; the user may then move either end.
        calendar_с.setTimeInMillis(min);
        calendar_по.setTimeInMillis(max);

        дата_с = (EditText) v.findViewById(R.id.дата_с);
        дата_с.setText(simpleDateFormat.format(calendar_с.getTimeInMillis()));

        ondate_с = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(
                    android.widget.DatePicker view,
                    int year,
                    int monthOfYear,
                    int dayOfMonth ){

                calendar_с.set(year, monthOfYear, dayOfMonth);

                дата_с.setText(simpleDateFormat.format(calendar_с.getTimeInMillis()));
            }
        };

        дата_с.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogDatePicker date = new DialogDatePicker();
                // Seeds the picker from calendar_с as it is at click time, so reopening shows the
                // last picked start date.
                date.setOndate(ondate_с,calendar_с.get(Calendar.DATE),calendar_с.get(Calendar.MONTH),calendar_с.get(Calendar.YEAR));
                date.show(getActivity().getFragmentManager(),"Date Picker");
            }
        });

        дата_по = (EditText) v.findViewById(R.id.дата_по);
        дата_по.setText(simpleDateFormat.format(calendar_по.getTimeInMillis()));

        ondate_по = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(
                    android.widget.DatePicker view,
                    int year,
                    int monthOfYear,
                    int dayOfMonth ){

                // Only year, month and day change; the time of day carried over from max stays as
                // it was.
                calendar_по.set(year, monthOfYear, dayOfMonth);


                дата_по.setText(simpleDateFormat.format(calendar_по.getTimeInMillis()));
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

        // The checkboxes are kept in fields because both the select-all handler and the OK handler
        // read them later.
        уменьшение_суммы = (CheckBox) v.findViewById(R.id.уменьшение_суммы);
        уменьшение_срока = (CheckBox) v.findViewById(R.id.уменьшение_срока);
        изменение_процентной_ставки = (CheckBox) v.findViewById(R.id.изменение_процентной_ставки);
        страховка = (CheckBox) v.findViewById(R.id.страховка);
        дополнительные_платежи = (CheckBox) v.findViewById(R.id.дополнительные_платежи);
        учитывать_только_проценты = (CheckBox) v.findViewById(R.id.учитывать_только_проценты);
        учитывать_платеж_в_счет_долга = (CheckBox) v.findViewById(R.id.учитывать_платеж_в_счет_долга);

        Button выделить_всё = (Button) v.findViewById(R.id.b_select_all);
        // Only ever checks the boxes; nothing in this dialog clears them in code.
        выделить_всё.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                уменьшение_суммы.setChecked(true);
                уменьшение_срока.setChecked(true);
                изменение_процентной_ставки.setChecked(true);
                страховка.setChecked(true);
                дополнительные_платежи.setChecked(true);
                учитывать_только_проценты.setChecked(true);
                учитывать_платеж_в_счет_долга.setChecked(true);
            }
        });

        builder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Codes are added in the order of the checks below. For example, with only
                // страховка and учитывать_только_проценты checked, the list is [strahovka, baks].
                // With no box checked the listener still runs, with an empty list.
                ArrayList<String> платежи_на_удаление = new ArrayList<>();

                if (уменьшение_суммы.isChecked()){
                    платежи_на_удаление.add("um_sum");
                }

                if (уменьшение_срока.isChecked()){
                    платежи_на_удаление.add("um_term");
                }

                if (изменение_процентной_ставки.isChecked()){
                    платежи_на_удаление.add("izm_percent");
                }

                if (страховка.isChecked()){
                    платежи_на_удаление.add("strahovka");
                }

                if (дополнительные_платежи.isChecked()){
                    платежи_на_удаление.add("comission");
                }

                if (учитывать_только_проценты.isChecked()){
                    платежи_на_удаление.add("baks");
                }

                if (учитывать_платеж_в_счет_долга.isChecked()){
                    платежи_на_удаление.add("todebt");
                }

                // Start and end millis are passed as chosen; the two dates are not compared here.
                mListener.DialogDeleteDopPaymentClick(DialogDeleteDopPayment.this,calendar_с.getTimeInMillis(),calendar_по.getTimeInMillis(),платежи_на_удаление);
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

    /**
     * Runs before onCreateDialog, so mListener is set by the time OK can be pressed. A host that
     * does not implement the interface fails here with a ClassCastException.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (DialogDeleteDopPayment.DialogDeleteDopPaymentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    /**
     * Implemented by the host Activity; платежи_на_удаление holds the codes built in the OK
     * handler.
     */
    public interface DialogDeleteDopPaymentListener {
        void DialogDeleteDopPaymentClick(DialogFragment dialog, Long startDate, Long endDate, ArrayList<String> платежи_на_удаление);
    }
}
