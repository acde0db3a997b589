/*
 * Exercises export and import through the action bar. The first test saves a loan with a 20000
 * extra payment, exports it, deletes the loan through the drawer, imports the file and compares
 * the schedule row for row. The second overwrites the exported file with plain text and expects a
 * refusal toast, with the saved loan kept. The third writes a version 20 database by hand and
 * checks that DB upgrades it on open and that its loan then calculates.
 */
package com.pritelor.creditcalc;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Export and import of the database through the action bar, and the upgrade of an older one.
 */
public class ExportImportTest extends AppTestBase {

    @Test
    public void exportedLoanComesBackWithItsPaymentOnImport() {
        start();
        Calc plain = calculateLoan("100000", "12");
        Calc withPayment = recalculated(() -> {
            // Writes the extra payment straight to the database, as DialogDopPayClick does, then
            // recalculates without the dialog.
            activity.db.addRecDop(plain.getPaymentListIndex(6).getDate_payment(), activity.lp.getNameTable(),
                    20000.0, 0.0, 0.0, 0.0, 0.0, 0, 0, 0.0);
            activity.restartCalc();
        });
        save("Car");
        shadowOf(activity).clickMenuItem(R.id.action_export);
        assertTrue(new File(Environment.getExternalStorageDirectory(), DB.DB_NAME).exists());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" " + Environment.getExternalStorageDirectory() + "/" + DB.DB_NAME));
        // Drawer item 2 deletes the loan, leaving the drawer empty before the import.
        assertEquals(0, drawerAfter(() -> drawerMenu(0, 2)).getCount());

        assertEquals(1, drawerAfter(() -> shadowOf(activity).clickMenuItem(R.id.action_import)).getCount());
        assertEquals(activity.getString(R.string.базы_успешно_погружены), ShadowToast.getTextOfLatestToast());
        assertEquals("Car", PagesTest.text(drawerRow(0), R.id.dtv1));
        // Opening row 0 from the drawer recalculates the imported loan from its stored data.
        Calc imported = recalculated(() -> activity.drawerList.performItemClick(drawerRow(0), 0, 0));
        assertEquals(withPayment.getPayment_list().size(), imported.getPayment_list().size());
        for (int i = 0; i < imported.getPayment_list().size(); i++)
            assertEquals(withPayment.getPaymentListIndex(i).getPlatej(), imported.getPaymentListIndex(i).getPlatej(), 1e-9);
        assertEquals(20000, imported.getPaymentListIndex(6).getUm_summ(), 1e-9);
    }

    @Test
    public void importOfAFileThatIsNoDatabaseKeepsTheData() throws IOException {
        start();
        calculateLoan("100000", "12");
        save("Car");
        File file = new File(Environment.getExternalStorageDirectory(), DB.DB_NAME);
        // Plain text replaces the exported file at the path import reads from.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a database, just some text that is long enough to fill a page header".getBytes());
        }
        shadowOf(activity).clickMenuItem(R.id.action_import);
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.некорректный_файл_баз_данных)));
        // A fresh reload from the database shows the saved loan is still there after the refused
        // import.
        assertEquals(1, drawerAfter(() -> activity.refreshDrawer()).getCount());
        assertEquals("Car", activity.db.getLpFromDB(0).getNameCredit());
    }

    @Test
    public void version20DatabaseIsUpgradedOnOpenAndItsLoanCalculates() {
        Context context = RuntimeEnvironment.getApplication();
        File path = context.getDatabasePath(DB.DB_NAME);
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // Tables graph and prefdata use the old column names that the upgrade must carry over.
        old.execSQL("create table graph(_id integer primary key, date integer, tablename text, um_sum real, um_term real, "
                + "strahovka real, comission real, izm_percent real, baks integer)");
        old.execSQL("create table prefdata(_id integer primary key, tablename text, namecredit text, sumcredit real, date integer, "
                + "termcredit integer, percent real, radio integer, pervvznos real, edcom real, ezhcom real, date_vidachi long, "
                + "weekendcheck long, firstpaycheck long, last_day_month long)");
        old.execSQL("insert into prefdata(tablename, namecredit, sumcredit, date, termcredit, percent, radio, pervvznos, edcom, ezhcom, "
                + "date_vidachi, weekendcheck, firstpaycheck, last_day_month) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{"old", "Old loan", 100000, monthsFromToday(1), 12, 12, 2, 0, 0, 0, monthsFromToday(0), 0, 0, 0});
        old.execSQL("insert into graph(date, tablename, um_sum, um_term, strahovka, comission, izm_percent, baks) values (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{monthsFromToday(3), "old", 10000, 0, 0, 0, 0, 0});
        old.setVersion(20);
        old.close();

        DB db = new DB(context);
        db.open();
        assertEquals(context.getString(R.string.база_успешно_обновлена), ShadowToast.getTextOfLatestToast());
        LoanParametr lp = db.getLpFromDB(0);
        assertEquals("Old loan", lp.getNameCredit());
        Calc calc = new Calc(db, lp, context);
        calc.start();
        // 14 rows: the opening row, 12 payments and the totals row.
        assertEquals(14, calc.getPayment_list().size());
        assertEquals(10000, calc.getPaymentListIndex(3).getUm_summ(), 1e-9);
        // A correction is accepted on the upgraded database.
        assertTrue(db.addRecCorrection("old", monthsFromToday(5), monthsFromToday(5) + 86400000L));
    }
}
