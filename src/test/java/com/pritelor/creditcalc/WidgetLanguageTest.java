/*
 * Checks the home-screen widget through Robolectric's ShadowAppWidgetManager and the configure
 * flow of ActivitySelectSaveLoan, then the language switch. placeWidget creates a widget id,
 * starts the selection screen with it and clicks a saved loan. checkShows recomputes a Calc for a
 * loan on its own and compares the widget's texts with the current payment. saveTwoLoans fills the
 * db, car and flat fields that the widget tests share. The language test goes through the options
 * menu and a dialog, then restarts the activity through controller.
 */
package com.pritelor.creditcalc;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget and the language.
 */
public class WidgetLanguageTest extends AppTestBase {
    Context context = RuntimeEnvironment.getApplication();

    /**
     * The shadow lets the test create widgets and read back the views they show.
     */
    ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(context));
    }

    /** Places a widget as the host does and picks the saved loan at the position. */
    int placeWidget(int position) {
        // Creates a widget id bound to PaymentWidget and its layout, as a host would before
        // configuring.
        int id = widgets().createWidget(PaymentWidget.class, R.layout.payment_widget);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ActivitySelectSaveLoan select = Robolectric.buildActivity(ActivitySelectSaveLoan.class, configure).setup().get();
        ListView list = select.getListView();
        // The row view is taken from the adapter so the click reaches the list's item listener at
        // that position; RESULT_OK shows the pick was accepted.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        return id;
    }

    static String shown(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    static void checkShows(View widget, LoanParametr lp, DB db, Context context) {
        // A fresh Calc gives the expected figures independently of what the widget computed.
        Calc calc = new Calc(db, lp, context);
        calc.start();
        Payment current = calc.getPaymentListIndex(calc.getPosCurDate());
        // Numbers are expected in the default-locale format with at most two decimals.
        NumberFormat f = NumberFormat.getNumberInstance();
        f.setMaximumFractionDigits(2);
        assertEquals(f.format(current.getPlatej()), shown(widget, R.id.platej));
        assertEquals(NullCalendar.dateFormat(current.getDate_payment()), shown(widget, R.id.date));
        assertEquals(f.format(current.getRemain_dept()), shown(widget, R.id.ost_dolg));
        // Only these three figures are expected; lv4 stays hidden.
        assertEquals(View.GONE, widget.findViewById(R.id.lv4).getVisibility());
    }

    DB db;
    LoanParametr car, flat;

    /** Saves two loans: car, then flat. */
    void saveTwoLoans() {
        db = new DB(context);
        db.open();
        car = RemindersTest.saveLoanWithComingPayments(db);
        flat = CalcTest.loan(300000, 24, 10, 1);
        flat.setNameTable("flat");
        // Saved second, so flat sits at position 1 of the selection list and car at 0, which the
        // pairs checked below rely on.
        db.addRecPref(flat);
    }

    @Test
    public void widgetsShowTheCurrentPaymentOfTheirLoans() {
        saveTwoLoans();
        int first = placeWidget(0);
        int second = placeWidget(1);
        checkShows(widgets().getViewFor(first), car, db, context);
        checkShows(widgets().getViewFor(second), flat, db, context);
        // The two widgets must show different payments, so each follows its own loan.
        assertFalse(shown(widgets().getViewFor(first), R.id.platej).equals(shown(widgets().getViewFor(second), R.id.platej)));
    }

    @Test
    public void widgetRules() {
        // No loans are saved yet, so the selection screen finishes at once and toasts the
        // кредит_был_удален_или_больше_не_существует string.
        ActivitySelectSaveLoan empty = Robolectric.buildActivity(ActivitySelectSaveLoan.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals(context.getString(R.string.кредит_был_удален_или_больше_не_существует), ShadowToast.getTextOfLatestToast());

        saveTwoLoans();
        int id = placeWidget(0);
        String before = shown(widgets().getViewFor(id), R.id.platej);
        // Car's row is removed from the loan table while its widget stays placed.
        db.delOneRec(DB.DB_TABLE_LOAN_PARAMETR, DB.COLUMN_TABLE_NAME, car.getNameTable());
        // Clears earlier toasts so the one checked next comes from this update.
        ShadowToast.reset();
        new PaymentWidget().onUpdate(context, AppWidgetManager.getInstance(context), new int[]{id});
        // The update keeps the previous payment text and only toasts.
        assertEquals(before, shown(widgets().getViewFor(id), R.id.platej));
        assertEquals(context.getString(R.string.кредит_был_удален_или_больше_не_существует), ShadowToast.getTextOfLatestToast());

        // Each placed widget keeps position_ and table_name_ keys with its id in the WIDGET_PREF
        // file; the deletion broadcast, delivered by idle(), must remove both.
        SharedPreferences sp = context.getSharedPreferences(ActivitySelectSaveLoan.WIDGET_PREF, Context.MODE_PRIVATE);
        assertTrue(sp.contains("position_" + id));
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(context, PaymentWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        idle();
        assertFalse(sp.contains("position_" + id));
        assertFalse(sp.contains("table_name_" + id));
    }

    @Test
    public void englishIsChosenAndKeptAfterARestart() {
        start();
        assertEquals("Сумма кредита", PagesTest.text(activity.params.getView(), R.id.tvSumm));
        // The language item opens a dialog; its item 1 must switch to English, as checkEnglish
        // then requires.
        shadowOf(activity).clickMenuItem(R.id.action_language);
        idle();
        shadowOf(latest()).clickOnItem(1);
        idle();
        activity = controller.get();
        checkEnglish();
        controller.pause().stop().destroy();
        // After a restart the choice must still hold.
        start();
        checkEnglish();
    }

    void checkEnglish() {
        assertEquals("Loan sum", PagesTest.text(activity.params.getView(), R.id.tvSumm));
        assertEquals("Loan calculator", activity.getTitle().toString());
        // The options menu is built on a RoboMenu so its item titles can be read in the chosen
        // language.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Calculate", menu.findItem(R.id.action_calculate).getTitle().toString());
    }
}
