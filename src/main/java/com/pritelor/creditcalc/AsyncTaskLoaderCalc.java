/*
 * Loader that runs one loan's calculation in the background: loadInBackground builds a Calc from
 * the shared DB, the given loan parameters and the context, calls start() and delivers the
 * finished Calc.
 */
package com.pritelor.creditcalc;

import android.content.AsyncTaskLoader;
import android.content.Context;

class AsyncTaskLoaderCalc  extends AsyncTaskLoader<Calc> {
    private LoanParametr lp;
    private Context context;
    private DB db;
    public AsyncTaskLoaderCalc(Context context, LoanParametr lp, DB db) {
        super(context);
        this.lp = lp;
        this.db = db;
        this.context = context;
    }
@Override
public Calc loadInBackground() {

            Calc calc = new Calc(db, lp,context);
            calc.start();
        return calc;
        }
}
