/*
 * Saves a batch of extra payments for one loan on a loader worker thread. Each entry is matched by
 * date against the loan's rows in the graph table, then updated in place or added as a new row.
 * The loader's result is null.
 */
package com.pritelor.creditcalc;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

class AsyncTaskLoaderDopPayMulti extends AsyncTaskLoader<ArrayList<LoanParametr>> {

    private DB db;
    private LoanParametr lp;
    private ArrayList<DopPayList> dopPayList;

    public AsyncTaskLoaderDopPayMulti(Context context, DB db, LoanParametr lp, ArrayList<DopPayList> dopPayList) {
        super(context);
        this.db = db;
        this.lp = lp;
        this.dopPayList = dopPayList;
    }

    @Override
    public ArrayList<LoanParametr> loadInBackground() {
        for (int i = 0; i < dopPayList.size(); i++) {
            // update the payment record with the same date, otherwise add a new one
            boolean flag = false;
            // The cursor is reopened for every entry, so a row added for an earlier entry in this
            // batch is found when a later entry has the same date.
            Cursor cursor = db.getAllDataForCulomn("graph", "tablename=?", new String[]{lp.getNameTable()}, "date");
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                Long Cursor_date = cursor.getLong(cursor.getColumnIndex("date"));
                if (NullCalendar.isEqualDate(Cursor_date, dopPayList.get(i).getДата_платежа())) {
                    db.updateRecDop(lp.getNameTable(), dopPayList.get(i));
                    flag = true;
                }
                cursor.moveToNext();
            }
            cursor.close();
            if (!flag) {
                db.addRecDop(lp.getNameTable(), dopPayList.get(i));
            }
        }
        return null;
    }
}
