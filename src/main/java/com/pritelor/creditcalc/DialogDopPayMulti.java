/*
 * Builds a dialog where the user picks a date, a repeat step, an amount mode and two check boxes,
 * then turns these into a list of DopPayList entries for the host activity. newInstance must run
 * first. It stores the schedule, the loan parameters and a start index in static fields that
 * onCreateDialog reads, and without them no dialog is returned. On OK the entries are dated once,
 * or repeated monthly, half-yearly or yearly, either along the schedule's own dates or by calendar
 * arithmetic. Their amounts are then filled in, interest-only entries are appended, and the list
 * goes to the attached activity's DialogDopPayMultiListener.
 */
package com.pritelor.creditcalc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DialogDopPayMulti extends DialogFragment {

    /**
     * These static fields are set only by newInstance, so every instance reads the values of the
     * latest call; pos is also rewritten when a matching date is picked.
     */
    static DB db;

    NumberFormat formatter = NumberFormat.getNumberInstance();
    SimpleDateFormat simpleDateFormat;

    static final String LOG_TAG = "DialogDopPayMulti";
    /**
     * Holds the date being edited. The picker, the check-box label and the OK handler all share
     * it, and the repeating branches of the OK handler advance it in place.
     */
    Calendar calendar;

    /**
     * Kept so the OK handler can close the dialog itself, since that button has no builder
     * listener.
     */
    AlertDialog d;
    static ArrayList<Payment> paymentList;
    static LoanParametr lp;
    static Integer pos;
    Cursor c;
    Resources res;



    EditText дата_платежа;
    Spinner тип_погашения;
    Spinner тип_платежа;
    Spinner периодичность;
    EditText значение;
    CheckBox учитывать_в_счет_долга;
    CheckBox только_проценты;

    /**
     * Set in onAttach; the OK handler calls it once per confirmed click.
     */
    DialogDopPayMultiListener mListener;

   /**
    * The pattern follows the default locale's month names and formats both the date field and the
    * logged entries.
    */
   public DialogDopPayMulti () {
        simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
    }

    /**
     * Returns a bare fragment; all input goes into the static fields, so this must be called
     * before the dialog is shown.
     */
    public static DialogDopPayMulti newInstance(Integer pos,  Calc calc, DB db) {

        DialogDopPayMulti payFragment = new DialogDopPayMulti();
        paymentList = calc.getPayment_list();
        DialogDopPayMulti.db=db;
        lp=calc.getLp();
        DialogDopPayMulti.pos=pos;
        return payFragment;
    }
    /**
     * Scans every entry except the last and returns true on the first one that
     * NullCalendar.isEqualDate matches and whose getType_plateja() is 0. An empty list gives a
     * bound of -1, so the loop never runs and the result is false.
     */
    public boolean compareDateWithPaymentList(Long date, ArrayList<Payment> paymentList){
        boolean flag=false;
        for( int i=0;i<paymentList.size()-1;i++){
            if(NullCalendar.isEqualDate(paymentList.get(i).getDate_payment(),date) && paymentList.get(i).getType_plateja()==0){flag=true; break;}
        }
        return flag;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        res = getActivity().getResources();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_dop_pay_multi, null);

        // The starting date is that of schedule entry pos, so the field opens on that payment's
        // day.
        calendar=NullCalendar.getInstance();
        // Both static values must be present; otherwise nothing is built and null is returned
        // below.
        if(pos!=null && paymentList!=null) {
            calendar.setTimeInMillis(paymentList.get(pos).getDate_payment());

            дата_платежа = (EditText) v.findViewById(R.id.дата_платежа);
            дата_платежа.setText(simpleDateFormat.format(calendar.getTimeInMillis()));

            // Each picked date also re-points pos and relabels только_проценты, so the OK handler
            // sees the same match state as the label.
            ondate = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    calendar.set(year, monthOfYear, dayOfMonth);
                    дата_платежа.setText(simpleDateFormat.format(calendar.getTimeInMillis()));
                    // A schedule date picked here becomes the entry the package starts from.
                    for (int i = 0; i < paymentList.size() - 1; i++)
                        if (NullCalendar.isEqualDate(paymentList.get(i).getDate_payment(), calendar.getTimeInMillis()) && paymentList.get(i).getType_plateja() == 0) {
                            pos = i;
                            break;
                        }
                    // The label is chosen by the same test the OK handler uses to set the flag to
                    // 1 or 2, so the two stay in step.
                    if (compareDateWithPaymentList(calendar.getTimeInMillis(), paymentList)) {
                        только_проценты.setText(res.getString(R.string.учитывать_только_проценты));
                    } else {
                        только_проценты.setText(res.getString(R.string.следующий_платеж_только_проценты));
                    }
                }
            };
            // The picker starts on the current value of calendar, so it reopens on the last chosen
            // date.
            дата_платежа.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogDatePicker date = new DialogDatePicker();
                    date.setOndate(ondate, calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
                    date.show(getActivity().getFragmentManager(), "Date Picker");
                }
            });

            тип_погашения = (Spinner) v.findViewById(R.id.тип_погашения);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.dialog_dop_pay_multi_sp_item, res.getStringArray(R.array.тип_погашения));
            тип_погашения.setAdapter(adapter);
            тип_погашения.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Only list positions 0 and 1 show учитывать_в_счет_долга. The field is
                    // assigned further down, which works because it is read only when the listener
                    // fires.
                    if (position == 0 || position == 1) {
                        учитывать_в_счет_долга.setVisibility(View.VISIBLE);
                    } else {
                        учитывать_в_счет_долга.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            тип_платежа = (Spinner) v.findViewById(R.id.тип_платежа);
            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(), R.layout.dialog_dop_pay_multi_sp_item, res.getStringArray(R.array.тип_платежа));
            тип_платежа.setAdapter(adapter1);
            периодичность = (Spinner) v.findViewById(R.id.периодичность);
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), R.layout.dialog_dop_pay_multi_sp_item, res.getStringArray(R.array.периодичность));
            периодичность.setAdapter(adapter2);
            значение = (EditText) v.findViewById(R.id.значение);
            учитывать_в_счет_долга = (CheckBox) v.findViewById(R.id.учитывать_в_счет_долга);
            только_проценты = (CheckBox) v.findViewById(R.id.только_проценты);
            // Sets the initial label for the starting date; onDateSet repeats this test after each
            // change.
            if (compareDateWithPaymentList(calendar.getTimeInMillis(), paymentList)) {
                только_проценты.setText(res.getString(R.string.учитывать_только_проценты));
            } else {
                только_проценты.setText(res.getString(R.string.следующий_платеж_только_проценты));
            }
            builder.setView(v);
            builder.setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            // The null listener means clicks are handled only by the listener set on the button
            // below, and the dialog closes only through d.dismiss().
            builder.setPositiveButton(getResources().getString(android.R.string.ok), null);
            d = builder.show();
            // AlertDialog creates its buttons only once shown, so builder.show() has to come
            // before getButton.
            Button theButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
            theButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry collects the spinner positions read back below; its value and
                    // flags start at zero and are set from the widgets next.
                    DopPayList dopPayList = new DopPayList(calendar.getTimeInMillis(), тип_погашения.getSelectedItemPosition(), тип_платежа.getSelectedItemPosition(), периодичность.getSelectedItemPosition(), 0.0, 0, 0);

                    if (учитывать_в_счет_долга.isChecked())
                        dopPayList.setУчитывать_в_счет_долга(1);
                    // Flag 1 means the picked date matches a schedule payment; flag 2 means the
                    // interest-only entry is later moved to the next schedule payment.
                    if (только_проценты.isChecked()) {

                        if (compareDateWithPaymentList(calendar.getTimeInMillis(), paymentList)) {
                            dopPayList.setТолько_проценты(1);
                        } else {
                            dopPayList.setТолько_проценты(2);
                        }

                    }
                    // Spaces and commas are removed before parsing, so "1 500" gives 1500.0. Empty
                    // text or a lone "." gives 0.0, and other non-numeric text makes
                    // Double.parseDouble throw NumberFormatException.
                    if (значение.getText().toString().length() > 0 && !значение.getText().toString().equals("."))
                        dopPayList.setЗначение(Double.parseDouble(значение.getText().toString().replaceAll(" ", "").replaceAll(",", "")));
                    else
                        dopPayList.setЗначение(0.0);
                    ArrayList<DopPayList> dopPayLists = new ArrayList<DopPayList>();
                    // Index 0 yields a single entry on the picked date. Any index outside 0 to 3
                    // leaves the list empty, and the listener still receives it.
                    if (dopPayList.getПериодичность() == 0) {
                            dopPayLists.add(new DopPayList());
                            getPrevArrayDopPayList(dopPayLists).setДата_платежа(calendar.getTimeInMillis());
                            getPrevArrayDopPayList(dopPayLists).setТип_погашения(dopPayList.getТип_погашения());
                            getPrevArrayDopPayList(dopPayLists).setУчитывать_в_счет_долга(dopPayList.getУчитывать_в_счет_долга());
                    } else if (dopPayList.getПериодичность() == 1) {
                        if (compareDateWithPaymentList(calendar.getTimeInMillis(), paymentList)) {
                            // If the date matches a schedule payment, entries copy the schedule's
                            // own dates from pos, the entry of that date, up to size()-3.
                            // Otherwise the date is stepped by the calendar until it reaches the
                            // date of entry size()-2.
                            for (int i = pos; i < paymentList.size() - 2; i++) {
                                dopPayLists.add(new DopPayList());
                                getPrevArrayDopPayList(dopPayLists).setДата_платежа(paymentList.get(i).getDate_payment());
                                getPrevArrayDopPayList(dopPayLists).setТип_погашения(dopPayList.getТип_погашения());
                                getPrevArrayDopPayList(dopPayLists).setУчитывать_в_счет_долга(dopPayList.getУчитывать_в_счет_долга());
                            }
                        } else {
                            // Entries start on the picked day and step one month while they stay
                            // before the date of entry size()-2. Day 15 with a limit of day 20
                            // three months later gives four entries: months 0, 1, 2 and 3.
                            while (calendar.getTimeInMillis() < paymentList.get(paymentList.size() - 2).getDate_payment()) {
                                dopPayLists.add(new DopPayList());
                                getPrevArrayDopPayList(dopPayLists).setДата_платежа(calendar.getTimeInMillis());
                                getPrevArrayDopPayList(dopPayLists).setТип_погашения(dopPayList.getТип_погашения());
                                getPrevArrayDopPayList(dopPayLists).setУчитывать_в_счет_долга(dopPayList.getУчитывать_в_счет_долга());

                                calendar.add(Calendar.MONTH, 1);
                            }
                        }
                    } else if (dopPayList.getПериодичность() == 2) {
                        if (compareDateWithPaymentList(calendar.getTimeInMillis(), paymentList)) {
                            // k starts at 0 on index pos, so the chosen entry and every sixth one
                            // after it are taken. With pos = 3 the picks are i = 3, 9, 15 and so on.
                            int k = 0;
                            for (int i = pos; i < paymentList.size() - 2; i++) {
                                if (k % 6 == 0) {
                                    dopPayLists.add(new DopPayList());
                                    getPrevArrayDopPayList(dopPayLists).setДата_платежа(paymentList.get(i).getDate_payment());
                                    getPrevArrayDopPayList(dopPayLists).setТип_погашения(dopPayList.getТип_погашения());
                                    getPrevArrayDopPayList(dopPayLists).setУчитывать_в_счет_долга(dopPayList.getУчитывать_в_счет_долга());
                                }
                                k++;
                            }
                        } else {
                            // Same as the monthly loop but six months per step. With a limit ten
                            // months away, entries fall at months 0 and 6.
                            while (calendar.getTimeInMillis() < paymentList.get(paymentList.size() - 2).getDate_payment()) {
                                dopPayLists.add(new DopPayList());
                                getPrevArrayDopPayList(dopPayLists).setДата_платежа(calendar.getTimeInMillis());
                                getPrevArrayDopPayList(dopPayLists).setТип_погашения(dopPayList.getТип_погашения());
                                getPrevArrayDopPayList(dopPayLists).setУчитывать_в_счет_долга(dopPayList.getУчитывать_в_счет_долга());

                                calendar.add(Calendar.MONTH, 6);
                            }
                        }
                    } else if (dopPayList.getПериодичность() == 3) {
                        if (compareDateWithPaymentList(calendar.getTimeInMillis(), paymentList)) {
                            int k = 0;
                            for (int i = pos; i < paymentList.size() - 2; i++) {
                                // Same stepping as above, but every twelfth schedule entry. With
                                // pos = 0 the picks are i = 0, 12, 24 and so on.
                                if (k % 12 == 0) {
                                    dopPayLists.add(new DopPayList());
                                    getPrevArrayDopPayList(dopPayLists).setДата_платежа(paymentList.get(i).getDate_payment());
                                    getPrevArrayDopPayList(dopPayLists).setТип_погашения(dopPayList.getТип_погашения());
                                    getPrevArrayDopPayList(dopPayLists).setУчитывать_в_счет_долга(dopPayList.getУчитывать_в_счет_долга());
                                }
                                k++;
                            }
                        } else {
                            // Yearly steps; a limit thirty months ahead gives entries at years 0,
                            // 1 and 2.
                            while (calendar.getTimeInMillis() < paymentList.get(paymentList.size() - 2).getDate_payment()) {
                                dopPayLists.add(new DopPayList());
                                getPrevArrayDopPayList(dopPayLists).setДата_платежа(calendar.getTimeInMillis());
                                getPrevArrayDopPayList(dopPayLists).setТип_погашения(dopPayList.getТип_погашения());
                                getPrevArrayDopPayList(dopPayLists).setУчитывать_в_счет_долга(dopPayList.getУчитывать_в_счет_долга());

                                calendar.add(Calendar.YEAR, 1);
                            }
                        }
                    }
                    // Fills each entry's value from getТип_платежа(). Mode 0 copies the typed
                    // number and mode 1 takes that percent of getSumm() minus getFirstPayment(),
                    // so 1000000 minus 200000 at 5 gives 40000. Mode 2 takes that percent of the
                    // remaining debt at the entry's date. Other modes keep what new DopPayList()
                    // set.
                    int i, count = dopPayLists.size();
                    for (i = 0; i < count; i++) {
                        if(dopPayList.getТип_платежа()==0){
                            getIndexArrayDopPayList(dopPayLists,i).setЗначение(dopPayList.getЗначение());

                        }else if (dopPayList.getТип_платежа()==1){

                            getIndexArrayDopPayList(dopPayLists,i).setЗначение((lp.getSumm()-lp.getFirstPayment())*dopPayList.getЗначение()/100);
                        }else if (dopPayList.getТип_платежа()==2){
                            // A remaining debt of 300000 with a typed 10 gives 30000; if no
                            // schedule date is on or before the entry's date, the result is 0.
                            getIndexArrayDopPayList(dopPayLists,i).setЗначение(getRemainDebt(getIndexArrayDopPayList(dopPayLists,i).getДата_платежа())*dopPayList.getЗначение()/100);
                        }
                    }
                    // The count is taken before appending, so only the original entries are read
                    // by index and the interest-only entries added here are not revisited.
                    count = dopPayLists.size();
                    for (i = 0; i < count; i++) {
                        if (dopPayList.getТолько_проценты() == 1) {
                            dopPayLists.add(new DopPayList());
                            getPrevArrayDopPayList(dopPayLists).setДата_платежа(getIndexArrayDopPayList(dopPayLists,i).getДата_платежа());
                            getPrevArrayDopPayList(dopPayLists).setТолько_проценты(1);


                        } else if (dopPayList.getТолько_проценты() == 2) {
                            dopPayLists.add(new DopPayList());

                            // The interest-only entry moves to the first qualifying schedule date
                            // on or after this entry's date, or to 0 when none exists.
                            getPrevArrayDopPayList(dopPayLists).setДата_платежа(getNearDate(getIndexArrayDopPayList(dopPayLists,i).getДата_платежа()));
                            getPrevArrayDopPayList(dopPayLists).setТолько_проценты(1);

                        }
                    }
                    // Writes every entry at error level under the tag "dopPayLists".
                    for (i = 0; i < dopPayLists.size(); i++) {

                        Log.e("dopPayLists", simpleDateFormat.format(dopPayLists.get(i).getДата_платежа()) + " " + dopPayLists.get(i).getТип_погашения() + " " + dopPayLists.get(i).getЗначение() + " " + dopPayLists.get(i).getУчитывать_в_счет_долга() + " " + dopPayLists.get(i).getТолько_проценты());
                    }

                    // The activity gets the list before the dialog is dismissed.
                    mListener.DialogDopPayMultiClick(DialogDopPayMulti.this, dopPayLists);

                    d.dismiss();
                }
            });
        }else{Log.e(LOG_TAG,"pos == null || paymentList == null");
            d=null;}
        return d;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
    /**
     * Assigned in onCreateDialog and passed to DialogDatePicker each time the date field is
     * clicked.
     */
    DatePickerDialog.OnDateSetListener ondate;
    /**
     * Returns the last entry. Every caller appends just before calling, so the list is never empty
     * here; an empty list would throw IndexOutOfBoundsException.
     */
    public DopPayList getPrevArrayDopPayList(ArrayList<DopPayList> dopPayLists){
        return dopPayLists.get(dopPayLists.size()-1);
    }

    public DopPayList getIndexArrayDopPayList(ArrayList<DopPayList> dopPayLists, Integer i){
        return dopPayLists.get(i);
    }
    /**
     * Walks every entry except the last and keeps the getRemain_dept() of the last one in list
     * order dated on or before date; it returns 0 if there is none.
     */
    public Double getRemainDebt(Long date){
        double remain=0;
        for(int i=0;i<paymentList.size()-1;i++){
            if (paymentList.get(i).getDate_payment() <= date) {remain=paymentList.get(i).getRemain_dept();}
        }
        return remain;

    }
    /**
     * Returns the date of the first entry in list order, excluding the last, that is on or after
     * date with getType_plateja() 0, and returns 0L if none matches.
     */
    public Long getNearDate(Long date){
        for(int i=0;i<paymentList.size()-1;i++){
            if (paymentList.get(i).getDate_payment() >= date && paymentList.get(i).getType_plateja() == 0) {
                return paymentList.get(i).getDate_payment(); }
        }
        return 0L;

    }

    /**
     * The host activity implements this to receive the finished list, which may be empty.
     */
    public interface DialogDopPayMultiListener {
        public void DialogDopPayMultiClick(DialogFragment dialog, ArrayList<DopPayList> dopPayList);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast ties the fragment to its activity, so any activity that shows this dialog
            // must implement the listener or attaching fails.
            mListener = (DialogDopPayMultiListener) activity;
        } catch (ClassCastException e) {
            // В случае ошибки - генерируется исключение
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }



}
