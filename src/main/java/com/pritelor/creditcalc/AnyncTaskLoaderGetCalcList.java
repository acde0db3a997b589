/*
 * Builds, off the main thread, a computed Calc for every saved loan: for each row of "prefdata" it
 * loads the loan's parameters with db.getLpFromDB at that row's cursor position, runs calc.start()
 * and keeps the results in cursor order. An empty table gives an empty list, since moveToFirst
 * then returns false and the loop never runs.
 */
package com.pritelor.creditcalc;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

public class AnyncTaskLoaderGetCalcList extends AsyncTaskLoader<ArrayList<Calc>> {

    private DB db;
    private Context context;

    public AnyncTaskLoaderGetCalcList(Context context, DB db) {
        super(context);
        this.db = db;
        this.context = context;

    }
    @Override
    public ArrayList<Calc> loadInBackground() {

    ArrayList<Calc> calclist = new ArrayList<Calc>();

        Cursor c = db.getAllData("prefdata");
        if (c.moveToFirst()) {
        do {
                Calc calc = new Calc(db, db.getLpFromDB(c.getPosition()),context);
                calc.start();
                calclist.add(calc);
        } while (c.moveToNext());
    }
        c.close();

        Log.e("log_tag","AsyncTaskGETCALCLIST "+String.valueOf(calclist.size()));

    return calclist;
}

}
