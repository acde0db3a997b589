/*
 * Cursor adapter for a table of extra-payment records: newView inflates item_dop_payments for each
 * new row, and bindView first lets SimpleCursorAdapter bind the from/to columns, then writes nine
 * text views itself. The date goes through NullCalendar.dateFormatWithTime and six amounts go
 * through Globals.format. "baks" and "todebt" are read as integers and printed as plain whole
 * numbers.
 */
package com.pritelor.creditcalc;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;

public class AdapterDopPayments extends SimpleCursorAdapter {
    SimpleDateFormat simpleDateFormat;
    NumberFormat formatter = NumberFormat.getNumberInstance();

    public AdapterDopPayments(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);

        formatter.setMaximumFractionDigits(2);

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Default binding runs first, so the explicit setText calls below win for any view it also
        // filled.
        super.bindView(view, context, cursor);

            if (cursor != null) {
                ((TextView) view.findViewById(R.id.date)).setText(NullCalendar.dateFormatWithTime(cursor.getLong(cursor.getColumnIndex("date"))));
                ((TextView) view.findViewById(R.id.um_summ)).setText(Globals.format(cursor.getDouble(cursor.getColumnIndex("um_sum"))));
                ((TextView) view.findViewById(R.id.um_term)).setText(Globals.format(cursor.getDouble(cursor.getColumnIndex("um_term"))));
                ((TextView) view.findViewById(R.id.izm_percent)).setText(Globals.format(cursor.getDouble(cursor.getColumnIndex("izm_percent"))));
                ((TextView) view.findViewById(R.id.insurance)).setText(Globals.format(cursor.getDouble(cursor.getColumnIndex("strahovka"))));
                ((TextView) view.findViewById(R.id.dop_payments)).setText(Globals.format(cursor.getDouble(cursor.getColumnIndex("comission"))));
                ((TextView) view.findViewById(R.id.izm_payment)).setText(Globals.format(cursor.getDouble(cursor.getColumnIndex("izm_payment"))));
                ((TextView) view.findViewById(R.id.baks)).setText(String.valueOf(cursor.getInt(cursor.getColumnIndex("baks"))));
                ((TextView) view.findViewById(R.id.todebt)).setText(String.valueOf(cursor.getInt(cursor.getColumnIndex("todebt"))));
            }
        }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false because the list itself adds the row to parent.
        return inflater.inflate(R.layout.item_dop_payments, parent, false);
    }
}
