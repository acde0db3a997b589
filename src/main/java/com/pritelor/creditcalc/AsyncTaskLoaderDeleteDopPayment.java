/*
 * Background loader that clears selected kinds of extra payment from one loan's "graph" rows and
 * then drops rows left empty. The first pass walks the loan's rows by date. For each row dated
 * from дата_с to дата_по inclusive, it calls updateRecDop with that date, each column name from
 * платежи_на_удаление and 0. The second pass re-reads the rows and deletes by _id every one whose
 * seven extra-payment columns sum to zero. lp is returned unchanged, so the result only signals
 * that the work is done.
 */
package com.pritelor.creditcalc;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

class AsyncTaskLoaderDeleteDopPayment extends AsyncTaskLoader<LoanParametr> {
    private Long дата_с, дата_по;
    private ArrayList<String> платежи_на_удаление;
    private LoanParametr lp;
    private DB db;


    public AsyncTaskLoaderDeleteDopPayment(Context context, Long дата_с, Long дата_по,
                                     ArrayList<String> платежи_на_удаление, LoanParametr lp,
                                     DB db ) {
        super(context);
        this.дата_с = дата_с;
        this.дата_по = дата_по;
        this.платежи_на_удаление = платежи_на_удаление;
        this.lp = lp;
        this.db = db;

        }

@Override
public LoanParametr loadInBackground() {

            Cursor cursor = db.getAllDataForCulomn("graph", "tablename=?",
                    new String[]{lp.getNameTable()}, "date");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                Long Cursor_date = cursor.getLong(cursor.getColumnIndex("date"));
                // Both bounds are inclusive: with дата_с equal to дата_по only rows at exactly
                // that moment are touched.
                if (Cursor_date >= дата_с && Cursor_date <= дата_по) {

                    for (int i = 0; i < платежи_на_удаление.size(); i++) {
                        //Удаляем записи
                        db.updateRecDop(Cursor_date, платежи_на_удаление.get(i), 0);

                    }
                }
                cursor.moveToNext();
            }

            //Метод для удаления строк, где при удалении остались нулевые значения
            cursor.close();
            // Queried again so the second pass sees the zeros written by the first.
            cursor = db.getAllDataForCulomn("graph", "tablename=?",
                    new String[]{lp.getNameTable()}, "date");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                Double  dop_um_summ=cursor.getDouble(cursor.getColumnIndex("um_sum")),
                        dop_um_term=cursor.getDouble(cursor.getColumnIndex("um_term")),
                        dop_izm_percent=cursor.getDouble(cursor.getColumnIndex("izm_percent")),
                        dop_com=cursor.getDouble(cursor.getColumnIndex("comission")),
                        dop_insuranse=cursor.getDouble(cursor.getColumnIndex("strahovka")),
                        dop_baks=cursor.getDouble(cursor.getColumnIndex("baks")),
                        dop_debt=cursor.getDouble(cursor.getColumnIndex("todebt"));
                Log.e("delOneRec", dop_um_summ.toString() + " " + dop_um_summ.toString() + " " + dop_um_term.toString() + " " +
                        dop_izm_percent.toString() + " " + dop_com.toString() + " " + dop_insuranse.toString() + " " +
                        dop_baks.toString() + " " + dop_debt.toString()+" ");
                // Example: all seven columns at 0 sum to 0 and the row is deleted, while a single
                // comission of 300 keeps it; izm_payment is not part of this sum.
                if(dop_um_summ+ dop_um_term+ dop_izm_percent+
                             dop_com+dop_insuranse +dop_baks+
                             dop_debt==0){
                    Log.e("delOneRec", "true");
                    db.delOneRec("graph", "_id", cursor.getString(cursor.getColumnIndex("_id")));
                }
                cursor.moveToNext();
            }
            cursor.close();




        return lp;
        }
}
