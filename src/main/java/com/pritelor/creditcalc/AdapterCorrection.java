package com.pritelor.creditcalc;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Cursor adapter for the date corrections of a loan: the scheduled date and the date it moves to.
 */
public class AdapterCorrection extends SimpleCursorAdapter {

    public AdapterCorrection(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        ((TextView) view.findViewById(R.id.date_before)).setText(NullCalendar.dateFormat(cursor.getLong(cursor.getColumnIndex(DB.COLUMN_DATE_BEFORE))));
        ((TextView) view.findViewById(R.id.date_after)).setText(NullCalendar.dateFormat(cursor.getLong(cursor.getColumnIndex(DB.COLUMN_DATE_AFTER))));
    }
}
