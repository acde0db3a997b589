/*
 * Builds a settings dialog that loads checkbox states, a text-size slider, a notification day and
 * a notification time from SharPref, lets the user edit them, and on OK writes them back and
 * reports to the hosting activity. onAttach casts the activity to TableParamsDialogListener, and
 * the OK handler relies on that cast having succeeded. The time is picked in a separate
 * DialogTimePicker, whose callback commits the new time to preferences as soon as it is set,
 * whether the user later presses OK or Cancel. The notification-day spinner also writes on
 * selection, while the checkboxes and the slider are written only by the OK handler.
 */
package com.pritelor.creditcalc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

public class DialogSetting extends DialogFragment {
    /**
     * Each checkbox is stored under a preference key spelled like its field name;
     * chTurnerNotification goes through TURN_NOTIFICATION, which holds that same string.
     */
    CheckBox ch1, ch2, ch3, ch4, ch5, ch6, chLoadLastLoan, chDivideGraph, chPassToPayment,
            payPaymentToPack, chTurnerNotification;
    /**
     * Used both when restoring the checkbox and in the OK handler, so both read and write the same
     * entry.
     */
    public static final String TURN_NOTIFICATION = "chTurnerNotification";
    LinearLayout llTurnerNotification;
    SharPref sharPref;
    Spinner spDayPicker;//список для выбора дня уведомления
    /**
     * The spinner's zero-based position is saved under this key, not the item text, so the first
     * entry is stored as 0, which is also the default read back.
     */
    public static final String DAY_NOTIFICATION="day_notification";
    /**
     * Progress is the text size minus 8: a stored size of 14 shows as progress 6.
     */
    SeekBar SB;
    EditText tvTimePicker;//поле для выбора времени

    /**
     * Shows the slider value, and is visible only while the user is dragging.
     */
    TextView edprog;
    /**
     * Holds the notification time shown in tvTimePicker; the picker callback and the click handler
     * read and change this same instance.
     */
    Calendar calendar;
    /**
     * Kept so the OK handler can dismiss the dialog itself, because its click listener replaces
     * the button's default one.
     */
    AlertDialog dialog;
    /**
     * Implemented by the hosting activity and called once from the OK handler with this fragment
     * and the notification checkbox state.
     */
    public interface TableParamsDialogListener{
        void TableParamsDialogClick (DialogFragment dialog, boolean turnNotification);
    }
    /**
     * Assigned in onAttach, which runs before onCreateDialog, so it is set by the time OK can be
     * pressed.
     */
    TableParamsDialogListener mListener;
    LinearLayout.LayoutParams lParams1;
    LinearLayout.LayoutParams lParams2;
    /**
     * Stored as epoch milliseconds taken from calendar; the default 0 means no time has been saved
     * yet.
     */
    public static final String TIME_NOTIFICATION="time_notification";//время уведомления
    /**
     * Created in onCreateDialog and handed to each DialogTimePicker, so the picked time comes back
     * into this fragment's calendar.
     */
    TimePickerDialog.OnTimeSetListener onTime;

    /**
     * Empty public constructor so the framework can re-create the fragment.
     */
    public DialogSetting() {
    }

    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_setting, null);
        sharPref = new SharPref(getActivity());
        ch1 = (CheckBox) v.findViewById(R.id.ch1);
        ch2 = (CheckBox) v.findViewById(R.id.ch2);
        ch3 = (CheckBox) v.findViewById(R.id.ch3);
        ch4 = (CheckBox) v.findViewById(R.id.ch4);
        ch5 = (CheckBox) v.findViewById(R.id.ch5);
        ch6 = (CheckBox) v.findViewById(R.id.ch6);
        chLoadLastLoan=(CheckBox)v.findViewById(R.id.chLoadLastLoan);
        chDivideGraph=(CheckBox)v.findViewById(R.id.chDivideGraph);
        chPassToPayment=(CheckBox)v.findViewById(R.id.chPassToPayment);//включить ли шаг в день платежа
        payPaymentToPack=(CheckBox)v.findViewById(R.id.payPaymentToPack);//учитывать ли шаг платежа при пакете платежей
        chTurnerNotification=(CheckBox) v.findViewById(R.id.chTurnerNotification);//включить-выключить уведомления
        llTurnerNotification=(LinearLayout)v.findViewById(R.id.llTurnerNotification);
        spDayPicker = (Spinner) v.findViewById(R.id.spDayPicker);
        // Spinner entries come from a string array resource, and the saved position indexes into
        // that array.
        spDayPicker.setAdapter(new ArrayAdapter(
                getActivity(),
                R.layout.dialog_dop_pay_multi_sp_item,
                getActivity().getResources().getStringArray(R.array.данные_для_DialogSetting)));
        // The position is restored before the listener is attached; if the spinner reports the
        // initial selection, the listener just writes the same index back.
        spDayPicker.setSelection(sharPref.getSharedPreferences().getInt(DAY_NOTIFICATION,0));
        spDayPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //сохраняем настройки
                sharPref.getEditor().putInt(DAY_NOTIFICATION,position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        SB = (SeekBar) v.findViewById(R.id.SB);
        edprog = (TextView) v.findViewById(R.id.edprog);
        edprog.setGravity(Gravity.RIGHT);
        // Mirrors the progress into edprog and shows it only while the user is dragging.
        SB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                edprog.setText(String.valueOf(progress));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                edprog.setVisibility(View.VISIBLE);
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                edprog.setVisibility(View.INVISIBLE);
            }
        });
        // Restores the checkboxes; each defaults to true when nothing is saved, except
        // chPassToPayment, which defaults to false.
        ch1.setChecked(sharPref.getSharedPreferences().getBoolean("ch1", true));
        ch2.setChecked(sharPref.getSharedPreferences().getBoolean("ch2", true));
        ch3.setChecked(sharPref.getSharedPreferences().getBoolean("ch3", true));
        ch4.setChecked(sharPref.getSharedPreferences().getBoolean("ch4", true));
        ch5.setChecked(sharPref.getSharedPreferences().getBoolean("ch5", true));
        ch6.setChecked(sharPref.getSharedPreferences().getBoolean("ch6", true));
        payPaymentToPack.setChecked(sharPref.getSharedPreferences().getBoolean("payPaymentToPack", true));
        chPassToPayment.setChecked(sharPref.getSharedPreferences().getBoolean("chPassToPayment", false));
        chLoadLastLoan.setChecked(sharPref.getSharedPreferences().getBoolean("chLoadLastLoan", true));
        chDivideGraph.setChecked(sharPref.getSharedPreferences().getBoolean("chDivideGraph", true));
        chTurnerNotification.setChecked(sharPref.getSharedPreferences().getBoolean(TURN_NOTIFICATION, true));
        // Subtracts the 8 added on save: the default text size 10 gives progress 2.
        SB.setProgress(sharPref.getSharedPreferences().getInt("textsize", 10) - 8);
        // Set explicitly because onProgressChanged fires only when the value changes; a saved size
        // of 8 gives progress 0 and would otherwise leave edprog empty.
        edprog.setText(String.valueOf(SB.getProgress()));
        tvTimePicker=(EditText)v.findViewById(R.id.tvTimePicker);
        // Initial visibility follows the restored checkbox; the checked-change listener below
        // keeps it in step afterwards.
        if (chTurnerNotification.isChecked())
            llTurnerNotification.setVisibility(View.VISIBLE);
        else
            llTurnerNotification.setVisibility(View.GONE);

        // A saved time restores the whole timestamp; otherwise only the hour and minute are set to
        // 10:00 on the date returned by NullCalendar.getInstance().
        calendar = NullCalendar.getInstance();
        Long time_notification= sharPref.getSharedPreferences().getLong(TIME_NOTIFICATION,0L);
        if (time_notification>0L)
            calendar.setTimeInMillis(time_notification);
        else {
            calendar.set(Calendar.HOUR_OF_DAY, 10);//час
            calendar.set(Calendar.MINUTE, 0);//минуты
        }

        tvTimePicker.setText(NullCalendar.timeFormat(calendar.getTimeInMillis()));

        // Updates the shared calendar's hour and minute, refreshes the field and commits the
        // timestamp at once, so pressing Cancel on this dialog does not undo a picked time.
        onTime=new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);//час
                calendar.set(Calendar.MINUTE, minute);//минуты
                tvTimePicker.setText(NullCalendar.timeFormat(calendar.getTimeInMillis()));
                sharPref.getEditor().putLong(TIME_NOTIFICATION, calendar.getTimeInMillis()).commit();
            }
        };
        // Each tap creates a new picker preset to the calendar's current hour and minute;
        // setOndate is called before show because the picker reads these values in its
        // onCreateDialog.
        tvTimePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogTimePicker dialogTimePicker=new DialogTimePicker();
                dialogTimePicker.setOndate(onTime,calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE));
                dialogTimePicker.show(getFragmentManager(),"");
            }
        });
        // GONE rather than INVISIBLE, so the hidden notification block takes no space in the
        // layout.
        chTurnerNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    llTurnerNotification.setVisibility(View.VISIBLE);
                else
                    llTurnerNotification.setVisibility(View.GONE);
            }
        });

        builder.setView(v);

        // A null listener is passed here; the real OK handler is attached to the button after show
        // and runs instead of the default dismiss-on-click.
        builder.setPositiveButton(getResources().getString(android.R.string.ok), null);
        builder.setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Shown here because getButton returns the buttons only after the dialog has been created;
        // the same shown instance is then returned to the fragment.
        dialog = builder.show();
        Button theButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        theButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts every checkbox and the text size into the editor and commits once, before
                // notifying the listener, so the activity reads the new values.
                sharPref.getEditor().putBoolean("ch1", ch1.isChecked());
                sharPref.getEditor().putBoolean("ch2", ch2.isChecked());
                sharPref.getEditor().putBoolean("ch3", ch3.isChecked());
                sharPref.getEditor().putBoolean("ch4", ch4.isChecked());
                sharPref.getEditor().putBoolean("ch5", ch5.isChecked());
                sharPref.getEditor().putBoolean("ch6", ch6.isChecked());
                // Reverses the load offset: progress 6 is saved as text size 14.
                sharPref.getEditor().putInt("textsize", SB.getProgress() + 8);
                sharPref.getEditor().putBoolean("chPassToPayment", chPassToPayment.isChecked());
                sharPref.getEditor().putBoolean("payPaymentToPack", payPaymentToPack.isChecked());
                sharPref.getEditor().putBoolean("chLoadLastLoan", chLoadLastLoan.isChecked());
                sharPref.getEditor().putBoolean("chDivideGraph", chDivideGraph.isChecked());
                sharPref.getEditor().putBoolean(TURN_NOTIFICATION, chTurnerNotification.isChecked());
                sharPref.getEditor().commit();
                // Passes the notification flag directly, so the listener does not need to read it
                // back from preferences.
                mListener.TableParamsDialogClick(DialogSetting.this, chTurnerNotification.isChecked());
                // Dismissed by hand because this listener replaced the button's default dismissing
                // one.
                dialog.dismiss();
            }
        });
        return dialog;
    }
    /**
     * These two overrides only delegate to the superclass.
     */
    @Override
    public void onDismiss (DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel (DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * If the activity does not implement TableParamsDialogListener, attachment fails here with a
     * ClassCastException that includes the activity's toString.
     */
    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);
        try{
            mListener=(TableParamsDialogListener)activity;
        }
        catch(ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }
}
