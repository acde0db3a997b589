/*
 * Fills a home-screen widget with one loan payment. For each widget id, onUpdate passes the
 * "widget_pref" preferences to updateAppWidget. That method looks up the saved row position and
 * table name for the widget, reads that row of "prefdata" and checks that its table name still
 * matches. It then rebuilds the loan parameters, runs Calc on them and pushes the chosen payment's
 * figures into RemoteViews. Keys are "position_" or "table_name_" followed by the widget id, and
 * onDeleted removes both keys for each removed widget.
 */
package com.pritelor.creditcalc;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;

/**
 * Implementation of App Widget functionality.
 */
public class PaymentWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The preferences are fetched once and shared by every widget id in this update, not
        // reopened per widget.
        SharedPreferences sp = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);

        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            updateAppWidget(context, appWidgetManager, appWidgetIds[i], sp);
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId, SharedPreferences sp) {

        // A widget with no saved position gets -1 and is left as it is: no database is opened and
        // nothing is drawn.
        Integer pos = sp.getInt("position_" + appWidgetId, -1);
        String tablename = sp.getString("table_name_" + appWidgetId, "");

        if (pos != -1) {
            DB db = new DB(context);
            db.open();
            Cursor cursor = db.getAllData("prefdata");
            // If the saved position is past the last row, the update is skipped without any
            // message. The cursor and the database are closed on every path.
            if (cursor.moveToPosition(pos)) {
                // The saved position is only a row index, so deleting or reordering loans can move
                // a different loan into that slot. Comparing the stored table name catches this
                // and shows a toast instead of drawing the wrong loan.
                if (!cursor.getString(cursor.getColumnIndex("tablename")).equals(tablename)) {
                    Toast.makeText(context, context.getResources().getString(R.string.кредит_был_удален_или_больше_не_существует), Toast.LENGTH_LONG).show();
                } else {
                    LoanParametr lp = new LoanParametr(cursor.getString(cursor.getColumnIndex("tablename")),
                            cursor.getString(cursor.getColumnIndex("namecredit")),
                            cursor.getDouble(cursor.getColumnIndex("sumcredit")),
                            cursor.getLong(cursor.getColumnIndex("date_vidachi")),
                            cursor.getLong(cursor.getColumnIndex("date")),
                            cursor.getInt(cursor.getColumnIndex("termcredit")),
                            cursor.getDouble(cursor.getColumnIndex("percent")),
                            cursor.getInt(cursor.getColumnIndex("radio")),
                            cursor.getDouble(cursor.getColumnIndex("pervvznos")),
                            cursor.getInt(cursor.getColumnIndex("firstpaycheck")),
                            cursor.getInt(cursor.getColumnIndex("weekendcheck")),
                            cursor.getInt(cursor.getColumnIndex("last_day_month")),
                            cursor.getDouble(cursor.getColumnIndex("edcom")),
                            cursor.getDouble(cursor.getColumnIndex("ezhcom")),
                            cursor.getInt(cursor.getColumnIndex("simple_interest")),
                            cursor.getInt(cursor.getColumnIndex("raiffeisen")));

                    // Every column has already been copied into lp, so the cursor is not needed
                    // while Calc runs.
                    cursor.close();
                    // Calc is handed the still-open db, which is why the database is closed only
                    // after the views are built.
                    Calc calc = new Calc(db, lp, context);
                    calc.start();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
                    NumberFormat formatter = NumberFormat.getNumberInstance();
                    // At most two fraction digits are shown, so 1234.567 is displayed as 1234.57,
                    // with grouping separators as the default locale sets them.
                    formatter.setMaximumFractionDigits(2);

                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.payment_widget);

                    // Every field comes from the single payment at getPosCurDate(). Once every
                    // payment lies in the past that is the totals row, which has no date.
                    views.setTextViewText(R.id.platej, formatter.format(calc.getPayment_list().get(calc.getPosCurDate()).getPlatej()));
                    // A date of zero or less is shown as an empty string instead of being
                    // formatted.
                    views.setTextViewText(R.id.date, calc.getPayment_list().get(calc.getPosCurDate()).getDate_payment() > 0 ? simpleDateFormat.format(calc.getPayment_list().get(calc.getPosCurDate()).getDate_payment()) : "");
                    views.setTextViewText(R.id.ost_dolg, formatter.format(calc.getPayment_list().get(calc.getPosCurDate()).getRemain_dept()));
                    views.setTextViewText(R.id.osn_dolg, formatter.format(calc.getPayment_list().get(calc.getPosCurDate()).getDept()));
                    views.setTextViewText(R.id.percent, formatter.format(calc.getPayment_list().get(calc.getPosCurDate()).getPercent()));
                    views.setTextViewText(R.id.com, formatter.format(calc.getPayment_list().get(calc.getPosCurDate()).getCom()));
                    views.setTextViewText(R.id.ins, formatter.format(calc.getPayment_list().get(calc.getPosCurDate()).getInsuranse()));

                    // Each update builds a fresh RemoteViews from the layout, so rows only need
                    // hiding here, never showing. A commission of zero or less hides lv4, and the
                    // same rule applies to insurance and lv5 below.
                    if (calc.getPayment_list().get(calc.getPosCurDate()).getCom() <= 0) {
                        views.setViewVisibility(R.id.lv4, View.GONE);
                    }

                    if (calc.getPayment_list().get(calc.getPosCurDate()).getInsuranse() <= 0) {
                        views.setViewVisibility(R.id.lv5, View.GONE);
                    }

                    // Replaces the whole view of this widget id only; other widgets keep what they
                    // had.
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            }
            cursor.close();
            db.close();
        }
    }
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        SharedPreferences sp = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            e.remove("position_" + appWidgetIds[i]);
            e.remove("table_name_" + appWidgetIds[i]);
        }
        // commit writes synchronously, so both keys of each removed widget are gone when this
        // returns.
        e.commit();
    }
}
