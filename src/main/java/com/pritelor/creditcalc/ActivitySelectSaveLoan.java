/*
 * Configuration screen that binds one saved loan to a home-screen widget. onCreate takes the
 * widget id from the launching intent, presets a cancelled result carrying that id, opens DB and
 * lists the "namecredit" value of each row of the "prefdata" table. Tapping a row queries
 * "prefdata" again and reads "tablename" at the tapped position. It stores that with the position
 * in the "widget_pref" preferences under keys ending in the widget id, redraws the widget through
 * PaymentWidget and returns OK. The tap handler relies on both queries returning rows in the same
 * order, and on db staying open until onDestroy.
 */
package com.pritelor.creditcalc;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

// Этот класс нужен для виджета, с помощью этого класса на виджет попадает определённый выбранный кредит
public class ActivitySelectSaveLoan extends ListActivity {
    /**
     * Preferences file shared with the widget update; keys carry the widget id, so each widget
     * keeps its own choice.
     */
    public static final String WIDGET_PREF = "widget_pref";
    /**
     * Stays INVALID_APPWIDGET_ID when the intent has no extras or no id, which makes onCreate
     * finish.
     */
    int widgetID = AppWidgetManager.INVALID_APPWIDGET_ID;
    Intent result_intent;
    Double EditSummCredit = 0d;
    Double EditPercentCredit = 0d;
    Double SummCreditWithVznos = 0d;
    Double EDcom = 0d, Ezhcom = 0d;
    Integer EditTermCredit = 0, radio = 0, weekendcheck = 0,
            last_day_month = 0, firstpaycheck = 0;
    Long DataPlatejaInMill = 0l;
    Long DateVidachiInMills = 0l;
    String NameTable = null;
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yy");
    NumberFormat formatter = NumberFormat.getNumberInstance();
    String[] values = new String[500];
    ArrayList<String> arrayList = new ArrayList<String>();
    DB db;
    Context ctx;

    ListView lv;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_save_loan);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) widgetID = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        // finish() only schedules closing, so the rest of onCreate still runs with the invalid id.
        if (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
        result_intent = new Intent();
        result_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                widgetID);
        // Cancelled is set before anything else, so leaving without a tap reports that no loan was
        // chosen; onListItemClick replaces it with RESULT_OK.
        setResult(RESULT_CANCELED, result_intent);
        db = new DB(this);
        db.open();
        Cursor c = db.getAllData("prefdata");
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop adds
        // nothing and the else branch below runs.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            arrayList.add(c.getString(c.getColumnIndex("namecredit")));
            c.moveToNext();
        }
        if (arrayList.size() > 0) {
            ArrayAdapter<String> adapter;
            adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, arrayList);
            setListAdapter(adapter);
        } else {
            finish();
            Toast.makeText(this, getResources()
                    .getString(R.string.кредит_был_удален_или_больше_не_существует),
                    Toast.LENGTH_LONG).show();
        }
        c.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the connection opened in onCreate; list taps depend on it staying open until
        // here.
        db.close();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_select_save_loan, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The list position is used directly as the cursor row, e.g. the third list entry reads
        // "tablename" from the third row of this fresh query.
        Cursor cursor = db.getAllData("prefdata");
        cursor.moveToPosition(position);
        SharedPreferences sp = getSharedPreferences(WIDGET_PREF,
                MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("position_" + widgetID, position);
        ed.putString("table_name_" + widgetID, cursor.getString(
                cursor.getColumnIndex("tablename")));
        cursor.close();
        // Written with commit before the widget is redrawn, so updateAppWidget reads the new
        // choice from sp.
        ed.commit();
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(this);
        PaymentWidget.updateAppWidget(this, appWidgetManager, widgetID, sp);
        setResult(RESULT_OK, result_intent);
        finish();
    }
}
