/*
 * Builds a list of loan parameter objects on a loader worker thread, one per row of the prefdata
 * table, in cursor order; an empty table yields an empty list.
 */
package com.pritelor.creditcalc;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

public class AsyncTaskLoaderGetLpList extends AsyncTaskLoader<ArrayList<LoanParametr>> {

    private DB db;

    public AsyncTaskLoaderGetLpList(Context context, DB db) {
        super(context);
        this.db = db;
    }

    @Override
    public ArrayList<LoanParametr> loadInBackground() {
        ArrayList<LoanParametr> arrayList = new ArrayList<LoanParametr>();
        Cursor c = db.getAllData("prefdata");
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // The cursor's zero-based row position is the index passed to getLpFromDB.
            arrayList.add(db.getLpFromDB(c.getPosition()));
            c.moveToNext();
        }
        c.close();
        Log.e("log_tag", "AsyncTask " + String.valueOf(arrayList.size()));
        return arrayList;
    }

}
