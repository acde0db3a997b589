/*
 * Drives the loan screen through AppTestBase helpers to check the drawer of saved loans. Most
 * tests start from saveTwoLoans, which saves Car (100000 over 12) and then Flat (200000 over 24),
 * so the drawer lists Car at row 0 and Flat at row 1, and Flat's calc stays the open one. Drawer
 * menu items 0, 1 and 2 on a row change, rename and delete that loan. Other tests restart the
 * activity through controller, or write loans and graph rows straight into a DB before starting.
 */
package com.pritelor.creditcalc;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Saved loans in the drawer: save, open, change, rename, delete, and the last one reopened.
 */
public class SavedLoansTest extends AppTestBase {

    void saveTwoLoans() {
        start();
        calculateLoan("100000", "12");
        save("Car");
        // popBackStack only queues the pop; idle() runs it, so the pop has happened before the
        // second loan is calculated.
        activity.getSupportFragmentManager().popBackStack();
        idle();
        calculateLoan("200000", "24");
        save("Flat");
    }

    @Test
    public void savedLoansAreListedInTheDrawerWithPaidAndRemaining() {
        saveTwoLoans();
        ListAdapter drawer = activity.drawerList.getAdapter();
        assertEquals(2, drawer.getCount());
        assertEquals("Car", PagesTest.text(drawerRow(0), R.id.dtv1));
        assertEquals("Flat", PagesTest.text(drawerRow(1), R.id.dtv1));
        // Flat was calculated last, so the open calc is Flat's and its figures must match row 1.
        Calc flat = activity.calc;
        // The row texts use the default-locale number format with at most two decimals, so
        // 1234.567 is expected as 1,234.57 in an English locale.
        java.text.NumberFormat f = java.text.NumberFormat.getNumberInstance();
        f.setMaximumFractionDigits(2);
        assertEquals(f.format(flat.getDebtPrevDate()), PagesTest.text(drawerRow(1), R.id.выплачено));
        assertEquals(f.format(flat.getDebtCurDate()), PagesTest.text(drawerRow(1), R.id.остаток_долга_банку));
    }

    @Test
    public void opensChangesRenamesAndDeletesASavedLoan() {
        saveTwoLoans();
        Calc car = recalculated(() -> activity.drawerList.performItemClick(drawerRow(0), 0, 0));
        assertEquals(100000, car.getLp().getSumm(), 1e-9);
        // The payment list holds two more entries than the term: 12 gives 14 here, 6 gives 8 and
        // 24 gives 26 below.
        assertEquals(14, car.getPayment_list().size());

        Calc changed = recalculated(() -> {
            // Menu item 0 opens a dialog whose edTerm field changes the term; the change is both
            // recalculated and written back, as the term read from position 0 shows.
            AlertDialog d = drawerMenu(0, 0);
            type(d, R.id.edTerm, "6");
            ok(d);
        });
        assertEquals(8, changed.getPayment_list().size());
        assertEquals(6, activity.db.getLpFromDB(0).getTerm());

        drawerAfter(() -> {
            drawerMenu(0, 1);
            answerName("Old car");
        });
        assertEquals("Old car", PagesTest.text(drawerRow(0), R.id.dtv1));

        String table = activity.lp.getNameTable();
        // A graph row dated at the sixth schedule entry is added for the open loan's table, Car's,
        // so deleting Car through menu item 2 must remove it too.
        activity.db.addRecDop(changed.getPaymentListIndex(5).getDate_payment(), table, 1000.0, 0.0, 0.0, 0.0, 0.0, 0, 0, 0.0);
        assertEquals(1, drawerAfter(() -> drawerMenu(0, 2)).getCount());
        assertEquals("Flat", PagesTest.text(drawerRow(0), R.id.dtv1));
        Cursor c = activity.db.getAllDataForCulomn("graph", "tablename=?", new String[]{table}, "date");
        assertEquals(0, c.getCount());
        c.close();
        // Deleting the loan that is open returns to the parameters page with activity.lp cleared.
        assertTrue(activity.params.isVisible());
        assertNull(activity.lp);
    }

    @Test
    public void reopensTheLastLoanAtStartUnlessTheSettingIsOff() {
        saveTwoLoans();
        String flat = activity.lp.getNameTable();
        // Destroying the activity and starting it again acts as a restart; the reload is waited
        // for rather than assumed done when start() returns.
        controller.pause().stop().destroy();
        start();
        waitUntil(() -> activity.calc != null && page(FragmentView1.class) != null);
        assertEquals(flat, activity.calc.getLp().getNameTable());
        assertEquals(26, activity.calc.getPayment_list().size());

        // commit() writes the switch-off synchronously, before the next start reads it.
        new SharPref(activity).getEditor().putBoolean("chLoadLastLoan", false).commit();
        controller.pause().stop().destroy();
        start();
        assertTrue(activity.params.isVisible());
        assertNull(activity.lp);
    }

    @Test
    public void aSavedLoanOpensWithItsCommissions() {
        // The loan is saved straight into the database without the UI, with EDcom 500 and Ezhcom
        // 100.
        DB db = new DB(RuntimeEnvironment.getApplication());
        db.open();
        LoanParametr saved = CalcTest.loan(100000, 12, 12, 2);
        saved.setNameCredit("Car");
        saved.setEDcom(500);
        saved.setEzhcom(100);
        db.addRecPref(saved);
        start();
        Calc opened = recalculated(() -> activity.drawerList.performItemClick(drawerRow(0), 0, 0));
        assertEquals(500, opened.getLp().getEDcom(), 1e-9);
        assertEquals(100, opened.getLp().getEzhcom(), 1e-9);
        // With these settings the first schedule entry carries number -1.
        assertEquals(-1, (int) opened.getPaymentListIndex(0).getNumber());
        // Opening the loan leaves the stored Ezhcom at 100.
        assertEquals(100, db.getLpFromDBForName(saved.getNameTable()).getEzhcom(), 1e-9);
    }

    /**
     * Lists the tablename of every graph row, one entry per row so repeats stay, and closes the
     * cursor.
     */
    List<String> graphTables(DB db) {
        List<String> tables = new ArrayList<>();
        Cursor c = db.getAllData("graph");
        while (c.moveToNext()) tables.add(c.getString(c.getColumnIndex("tablename")));
        c.close();
        return tables;
    }

    @Test
    public void unsavedExtraPaymentsAndMissingLoansAreDropped() {
        Context context = RuntimeEnvironment.getApplication();
        DB db = new DB(context);
        db.open();
        // A graph row for a table name with no saved loan; starting ActivityInputParams must drop
        // it.
        db.addRecDop(1L, "unsaved", 1000.0, 0.0, 0.0, 0.0, 0.0, 0, 0, 0.0);
        Robolectric.buildActivity(ActivityInputParams.class).setup();
        assertTrue(graphTables(db).isEmpty());

        LoanParametr saved = CalcTest.loan(1000, 12, 12, 2);
        db.addRecPref(saved);
        db.addRecDop(1L, "unsaved", 1000.0, 0.0, 0.0, 0.0, 0.0, 0, 0, 0.0);
        db.addRecDop(1L, saved.getNameTable(), 1000.0, 0.0, 0.0, 0.0, 0.0, 0, 0, 0.0);
        // Of the two rows dated 1, only the one whose table belongs to a saved loan survives.
        db.deleteExtraPaymentWithoutSave();
        assertEquals(1, graphTables(db).size());
        assertEquals(saved.getNameTable(), graphTables(db).get(0));

        // An unknown name gives an object rather than null, with a blank table name and term 0.
        LoanParametr missing = db.getLpFromDBForName("missing");
        assertEquals("", missing.getNameTable());
        assertEquals(0, missing.getTerm());
        // Pointing LAST_LOAN at that name makes the next start fall back to the parameters page
        // with no loan open.
        new SharPref(context).getEditor().putString(ActivityInputParams.LAST_LOAN, "missing").commit();
        activity = Robolectric.buildActivity(ActivityInputParams.class).setup().get();
        idle();
        assertTrue(activity.params.isVisible());
        assertNull(activity.lp);
    }
}
