/*
 * Adapter that draws a payment schedule, one Payment per item_calc row. getView reuses the
 * ViewHolder kept in a recycled view's tag, copies the entry's values into instance fields and
 * calls setTextParams. That method applies text size, column visibility and the year header from
 * SharPref preferences, reading the date field getView has just set. getView then fills the number
 * column by its marker code, formats the amounts, puts a green arrow on the row at curDatePos and
 * greys rows whose entry carries any extra-payment value. The header logic calls getPositions,
 * which scans the whole list on each bind.
 */
package com.pritelor.creditcalc;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AdapterPaymentArray extends BaseAdapter {
    private ArrayList<Payment> entries = null;

    /**
     * Values of the row currently being bound; getView writes them and setTextParams reads date,
     * so they only hold during one getView call.
     */
    Integer number;
    Long date;
    Double osndolg, percent, ostdolg, platej, com_2;

    NumberFormat formatter = NumberFormat.getNumberInstance();
    Context context;
    ViewHolder holder;
    boolean[] tvinvis = {true, true, true, true, true, true};
    Integer textsize = 12;

    LayoutInflater inflater;

    private static class ViewHolder {
        LinearLayout Litem;
        TextView item_number, item_date, item_percent, item_osndolg,
                item_ostdolg, item_platej, tvYearDisplay;
    }

    /**
     * Index of the row given the arrow marker; an index outside the list marks no row.
     */
    int curDatePos = 0;

    //////Конструктор
    public AdapterPaymentArray(Context context, int textViewResourceId,
                               ArrayList<Payment> entries, int curdatepos) {
        this.entries = entries;
        this.context = context;
        this.curDatePos = curdatepos;

        // Amounts show with one or two decimals in the default locale, e.g. 1500 as 1,500.0 and
        // 12.3456 as 12.35 in a US-style locale.
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(1);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Collects the payment date of each entry whose year is later than the previous entry's year;
     * entries dated Y, Y, Y+1, Y+1, Y+2 yield the dates of the third and fifth. For the first
     * entry date_2 still holds what NullCalendar.getInstance() gave it, so whether the first date
     * is included depends on that value.
     */
    public ArrayList<Long> getPositions(ArrayList<Payment> entries) {
        Calendar date_1 = NullCalendar.getInstance();
        Calendar date_2 = NullCalendar.getInstance();
        ArrayList<Long> positions = new ArrayList<Long>();
        boolean flag = false;
        for (int i = 0; i < entries.size(); i++) {
            // Copies the previous entry's time into date_2 before date_1 moves on, so each
            // comparison is between neighbours.
            if (i > 0)
                date_2.setTimeInMillis(date_1.getTimeInMillis());
            date_1.setTimeInMillis(entries.get(i).getDate_payment());
            if (date_1.get(Calendar.YEAR) > date_2.get(Calendar.YEAR))
                flag = true;
            if (flag) {
                positions.add(date_1.getTimeInMillis());
                // flag is reset right after use, so each boundary adds exactly one date.
                flag = false;
                Log.e("adapterpaymentarray", String.valueOf(i)
                        + " " + NullCalendar.dateFormat(date_2.getTimeInMillis()));
            }
        }
        return positions;
    }


    /**
     * Reads all settings from SharPref on every call, defaulting each column to shown and the text
     * size to 10. Keys ch1 to ch6 map in order to item_number, item_date, item_platej,
     * item_osndolg, item_percent and item_ostdolg, so ch3 governs item_platej, not item_percent.
     */
    public void setTextParams(ViewHolder holder, Integer textsize,
                              boolean[] tvinvis) {
        SharPref sharPref = new SharPref(context);
        boolean[] tvinvis1 = {sharPref.getSharedPreferences().getBoolean("ch1", true),
                sharPref.getSharedPreferences().getBoolean("ch2", true),
                sharPref.getSharedPreferences().getBoolean("ch3", true),
                sharPref.getSharedPreferences().getBoolean("ch4", true),
                sharPref.getSharedPreferences().getBoolean("ch5", true),
                sharPref.getSharedPreferences().getBoolean("ch6", true)};

        Integer textsize1 = sharPref.getSharedPreferences().
                getInt("textsize", 10);

        holder.item_number.setTextSize(textsize1);
        holder.item_date.setTextSize(textsize1);
        holder.item_percent.setTextSize(textsize1);
        holder.item_osndolg.setTextSize(textsize1);
        holder.item_ostdolg.setTextSize(textsize1);
        holder.item_platej.setTextSize(textsize1);
        holder.tvYearDisplay.setTextSize(textsize1);

        if (tvinvis1[0])
            holder.item_number.setVisibility(View.VISIBLE);
        else
            holder.item_number.setVisibility(View.GONE);
        if (tvinvis1[1])
            holder.item_date.setVisibility(View.VISIBLE);
        else
            holder.item_date.setVisibility(View.GONE);
        if (tvinvis1[2])
            holder.item_platej.setVisibility(View.VISIBLE);
        else
            holder.item_platej.setVisibility(View.GONE);
        if (tvinvis1[3])
            holder.item_osndolg.setVisibility(View.VISIBLE);
        else
            holder.item_osndolg.setVisibility(View.GONE);
        if (tvinvis1[4])
            holder.item_percent.setVisibility(View.VISIBLE);
        else
            holder.item_percent.setVisibility(View.GONE);
        if (tvinvis1[5])
            holder.item_ostdolg.setVisibility(View.VISIBLE);
        else
            holder.item_ostdolg.setVisibility(View.GONE);
        // The background is reset on every bind, so a recycled row does not keep the gainsboro
        // colour getView may set afterwards.
        holder.Litem.setBackgroundDrawable(context.getResources().
                getDrawable(R.drawable.button_states_calendar));

        // When chDivideGraph is false the header's visibility is left as it already was.
        if (sharPref.getSharedPreferences().getBoolean("chDivideGraph", true)) {

            // Shows the year above a row whose date is one of the year-start dates from
            // getPositions; indexOf compares the Long values by equals.
            if (getPositions(entries).indexOf(date) != -1) {
                holder.tvYearDisplay.setVisibility(View.VISIBLE);
                Calendar calendar = NullCalendar.getInstance();
                calendar.setTimeInMillis(date);
                holder.tvYearDisplay.setText(String.valueOf(calendar.get(Calendar.YEAR)));
            } else holder.tvYearDisplay.setVisibility(View.GONE);
        }

    }

    ////////////Класс требует чтоб был метод getCount(). Этот метод говорит адаптеру,
    //сколько у него строк
    public int getCount() {
        return entries.size();
    }

    ////////////Стандартный (заданный абстрактным классом) метод, отдает элемент при
    //нажатии на который выполняется onItemClick в ListActivity
    public Object getItem(int index) {
        return entries.get(index);
    }

    ////Этот метод должен быть определен, однако он
    //может ничего не делать (в простейшем случае)
    public long getItemId(int index) {
        return index;
    }

    //=====================================================
///////метод отрисовки каждого отдельного View------метод getView
//=====================================================
    public View getView(int index, View view, ViewGroup parent) {
        // A fresh holder is created each call but replaced by the tagged one when the view is
        // recycled.
        holder = new ViewHolder();
        if (view == null) {
            view = inflater.inflate(R.layout.item_calc, parent, false);
            holder.item_number = ((TextView) view.findViewById(R.id.item_number));
            holder.item_date = ((TextView) view.findViewById(R.id.item_date));
            holder.item_percent = ((TextView) view.findViewById(R.id.item_percent));
            holder.item_osndolg = (TextView) view.findViewById(R.id.item_osndolg);
            holder.item_ostdolg = (TextView) view.findViewById(R.id.item_ostdolg);
            holder.item_platej = (TextView) view.findViewById(R.id.item_platej);
            // Set up the ViewHolder
            holder.Litem = (LinearLayout) view.findViewById(R.id.Litem);
            holder.item_number.setGravity(Gravity.CENTER);
            holder.item_date.setGravity(Gravity.CENTER);
            holder.item_percent.setGravity(Gravity.CENTER);
            holder.item_osndolg.setGravity(Gravity.CENTER);
            holder.item_ostdolg.setGravity(Gravity.CENTER);
            holder.item_platej.setGravity(Gravity.CENTER);
            holder.tvYearDisplay = (TextView) view.findViewById(R.id.tvYearDisplay);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Payment entry = entries.get(index);
        number = entry.getNumber();
        date = entry.getDate_payment();
        osndolg = entry.getDept();
        percent = entry.getPercent();
        ostdolg = entry.getRemain_dept();
        platej = entry.getPlatej();
        com_2 = entry.getCom();

        // Must come after the fields above are set, because setTextParams reads date for the year
        // header.
        setTextParams(holder, textsize, tvinvis);

        // -1 shows the знак_сумма string, -2 clears the number and -3 shows знак_галочка in green.
        // Zero and other negatives leave whatever text the recycled view held. The number takes
        // the date's colour first, so green does not stay on a recycled row.
        holder.item_number.setTextColor(holder.item_date.getTextColors());
        if (number == -1) {
            holder.Litem.setVisibility(View.VISIBLE);
            holder.item_number.setText(context.getResources().
                    getString(R.string.знак_сумма));
            holder.item_number.setVisibility(View.VISIBLE);
        } else if (number == -2) {
            holder.Litem.setVisibility(View.VISIBLE);
            holder.item_number.setText(null);
        } else if (number == -3) {
            holder.item_number.setText(context.getResources().
                    getString(R.string.знак_галочка));
            holder.item_number.setTextColor(context.getResources().
                    getColor(R.color.green));
        } else if (number > 0) {
            holder.item_number.setText(String.valueOf(number));
            holder.Litem.setVisibility(View.VISIBLE);
            holder.item_number.setVisibility(View.VISIBLE);
        }

        // A date of 0 or less counts as no date and blanks the column.
        if (date > 0)
            holder.item_date.setText(NullCalendar.dateFormat(date));
        else holder.item_date.setText(null);

        // Null amounts blank their column instead of keeping text from a recycled row.
        if (percent != null)
            holder.item_percent.setText(formatter.format(percent));
        else holder.item_percent.setText(null);

        if (osndolg != null)
            holder.item_osndolg.setText(formatter.format(osndolg));
        else holder.item_osndolg.setText(null);

        if (ostdolg != null)
            holder.item_ostdolg.setText(formatter.format(ostdolg));
        else holder.item_ostdolg.setText(null);

        if (platej != null)
            holder.item_platej.setText(formatter.format(platej));
        else holder.item_platej.setText(null);

        //Чтобы выделить цветом строчку. соответсвующую сегодняшней дате
        if (index == curDatePos) {
            // Overrides whatever marker the number cases set above, including the checkmark of -3.
            holder.item_number.setText(context.getResources().
                    getString(R.string.знак_стрелка_вправо));
            holder.item_number.setTextColor(context.getResources().
                    getColor(R.color.green));
        }


        // Rows with any extra-payment value get a grey background: an entry with um_summ 5000 and
        // the other seven fields 0 sums to 5000 > 0 and is greyed, while all zeros keeps the
        // drawable set in setTextParams.
        if (entries.get(index).getUm_summ() +
                entries.get(index).getUm_term() +
                entries.get(index).getIzm_percent() +
                entries.get(index).getCom() +
                entries.get(index).getInsuranse() +
                entries.get(index).getBaks() +
                entries.get(index).getTodebt() +
                entries.get(index).getIzm_payment() > 0)

        {
            holder.Litem.setBackgroundColor(context.getResources().
                    getColor(R.color.gainsboro));

        }

        return view;
    }

}
