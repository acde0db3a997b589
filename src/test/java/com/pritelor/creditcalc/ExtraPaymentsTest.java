/*
 * Drives the schedule's context menu, its row click and page 4 through Robolectric to check how
 * extra payments, rate and payment changes, commissions, repeating packages and date corrections
 * change the recalculated schedule and the stored rows. Each test first calculates a loan. It then
 * wraps the dialog steps in recalculated and compares the Calc that returns with the one from
 * before. graphDates reads the stored payment dates of the current loan back from the database.
 * Row indices follow the payment list: row 1 is payment 1 and the last row is the total, so a
 * 12-month loan has 14 rows.
 */
package com.pritelor.creditcalc;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Extra payments and date corrections entered through the schedule's menu, its dialogs and page 4.
 */
public class ExtraPaymentsTest extends AppTestBase {

    /**
     * Base loan shared by most tests, with 12 payments, so its payment list holds 14 rows.
     */
    Calc calculateLoan() {
        start();
        fillForm("100000", "12", "12", 0);
        return calculate();
    }

    /** Long-presses a row and chooses an item of the context menu that opens. */
    void contextMenu(ListView list, int position, int item) {
        // The row must be on screen first, because getChildAt takes an index among the visible
        // children; that is why the first visible position is subtracted.
        list.setSelection(position);
        idle();
        assertTrue(list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition())));
        idle();
        // The context menu opens as the latest dialog, and item is the index of the entry in that
        // menu.
        shadowOf(latest()).clickOnItem(item);
        idle();
    }

    /**
     * As the tests below use them, item 0 opens the extra payment dialog, 1 the package dialog, 2
     * the dialog that deletes payments up to a date and 3 the date correction dialog.
     */
    AlertDialog scheduleMenu(int position, int item) {
        contextMenu(page(FragmentView1.class).getListView(), position, item);
        return latest();
    }

    /**
     * Clicks the date field id, sets the picker that opens to the calendar day of date and
     * confirms it; only year, month and day of date are passed on.
     */
    static void pickDate(AlertDialog dialog, int id, long date) {
        dialog.findViewById(id).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = CalcTest.at(date);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        ok(picker);
    }

    /** Enters an extra payment on a schedule row through its dialog. */
    Calc extraPayment(int position, int spinner, String sum, boolean debt) {
        return recalculated(() -> {
            // Spinner 0 lowers later payments and 1 shortens the term, as the tests show; debt
            // sets checkdebt, which puts the sum into that row's principal.
            AlertDialog d = scheduleMenu(position, 0);
            ((Spinner) d.findViewById(R.id.spdialogdoppay)).setSelection(spinner);
            type(d, R.id.dialogdoppaytv1, sum);
            ((CheckBox) d.findViewById(R.id.checkdebt)).setChecked(debt);
            ok(d);
        });
    }

    List<Long> graphDates() {
        List<Long> dates = new ArrayList<>();
        // Reads the graph rows of the current loan by the date column; the tests compare the list
        // in that order.
        Cursor c = activity.db.getAllDataForCulomn("graph", "tablename=?", new String[]{activity.lp.getNameTable()}, "date");
        while (c.moveToNext()) dates.add(c.getLong(c.getColumnIndex("date")));
        c.close();
        return dates;
    }

    @Test
    public void extraPaymentReducingTheSumLowersLaterPayments() {
        Calc before = calculateLoan();
        Calc after = extraPayment(3, 0, "20000", false);
        // Size minus the first and total rows: the term stays at 12 payments.
        assertEquals(12, after.getPayment_list().size() - 2);
        // Rows 4 to 11 follow the extra payment on row 3, and each must drop by more than 1000.
        for (int i = 4; i <= 11; i++)
            assertTrue(after.getPaymentListIndex(i).getPlatej() < before.getPaymentListIndex(i).getPlatej() - 1000);
    }

    @Test
    public void rowClickEditsTheExtraPaymentOnThatDate() {
        calculateLoan();
        Calc first = extraPayment(3, 0, "20000.5", false);
        Calc edited = recalculated(() -> {
            ListView list = page(FragmentView1.class).getListView();
            // A plain click on row 3, which already holds a payment, opens the dialog for that
            // stored payment.
            list.performItemClick(list.getChildAt(3 - list.getFirstVisiblePosition()), 3, 3);
            idle();
            AlertDialog d = latest();
            // The date field is disabled while editing, so an edit cannot move the payment.
            assertFalse(d.findViewById(R.id.dialog_dop_pay_date).isEnabled());
            type(d, R.id.dialogdoppaytv4, "300");
            ok(d);
        });
        // Editing replaces the stored row instead of adding a second one.
        assertEquals(1, graphDates().size());
        assertEquals(20000.5, edited.getPaymentListIndex(3).getUm_summ(), 1e-9);
        assertEquals(300, edited.getPaymentListIndex(3).getCom(), 1e-9);
        // The added commission leaves the next payment as it was after the first extra payment.
        assertEquals(first.getPaymentListIndex(4).getPlatej(), edited.getPaymentListIndex(4).getPlatej(), 1e-9);
    }

    @Test
    public void extraPaymentReducingTheTermShortensTheSchedule() {
        Calc before = calculateLoan();
        Calc after = extraPayment(3, 1, "20000", false);
        // One payment fewer, and row 11 now clears the debt.
        assertEquals(before.getPayment_list().size() - 1, after.getPayment_list().size());
        assertEquals(0.0, after.getPaymentListIndex(11).getRemain_dept(), 1e-9);
        // Row 5's payment is the same as before the extra payment, because the term shrinks
        // instead.
        assertEquals(before.getPaymentListIndex(5).getPlatej(), after.getPaymentListIndex(5).getPlatej(), 1e-6);
    }

    @Test
    public void reducingTheTermOfADifferentiatedLoanKeepsItsPrincipalShare() {
        start();
        fillForm("1000000", "120", "12", 1);
        calculate();
        Calc after = extraPayment(3, 1, "100000", false);
        int last = after.getPayment_list().size() - 2;
        // Months still needed at the unchanged principal share of 1000000 / 120 ≈ 8333.33.
        int months = (int) Math.ceil(after.getPaymentListIndex(3).getRemain_dept() / (1000000 / 120.0));
        // For example, if row 3 leaves 875000, that is 105 more months and the last payment is
        // numbered 108.
        assertEquals(3 + months, (int) after.getPaymentListIndex(last).getNumber());
        assertEquals(1000000 / 120.0, after.getPaymentListIndex(4).getDept(), 1e-6);
        assertEquals(0.0, after.getPaymentListIndex(last).getRemain_dept(), 1e-9);
        // The principal repaid over the whole schedule still adds up to the sum lent.
        assertEquals(1000000, after.getSummOsn(), 1e-6);
    }

    @Test
    public void rateAndPaymentChangesBetweenPaymentDatesAndACommissionOnTheLastRow() {
        Calc calc = calculateLoan();
        // 86400000 ms is one day, so the change falls ten days after row 3's date, between two
        // payments.
        long between = calc.getPaymentListIndex(3).getDate_payment() + 10 * 86400000L;
        Calc rate = recalculated(() -> {
            AlertDialog d = scheduleMenu(3, 0);
            pickDate(d, R.id.dialog_dop_pay_date, between);
            type(d, R.id.dialogdoppaytv3, "24");
            ok(d);
        });
        // A change between payment dates adds its own row, numbered -2, at index 4, which moves
        // the later payments up by one: old row 5 is now index 6.
        assertEquals(-2, (int) rate.getPaymentListIndex(4).getNumber());
        // With rate 24 the interest of that moved row must exceed 1.8 times its old value.
        assertTrue(rate.getPaymentListIndex(6).getPercent() > 1.8 * calc.getPaymentListIndex(5).getPercent());

        Calc payment = recalculated(() -> {
            AlertDialog d = scheduleMenu(7, 0);
            // A second change between dates inserts one more row after row 7, which is why the new
            // payment is checked at index 9.
            pickDate(d, R.id.dialog_dop_pay_date, rate.getPaymentListIndex(7).getDate_payment() + 10 * 86400000L);
            type(d, R.id.dialogdoppaytv6, "15000");
            ok(d);
        });
        assertEquals(15000, payment.getPaymentListIndex(9).getPlatej(), 1e-9);

        Calc commission = recalculated(() -> {
            // size - 2 is the last payment, just before the total row.
            AlertDialog d = scheduleMenu(payment.getPayment_list().size() - 2, 0);
            type(d, R.id.dialogdoppaytv4, "300");
            ok(d);
        });
        Payment last = commission.getPaymentListIndex(commission.getPayment_list().size() - 2);
        // A commission on the last payment is added on top of its principal and interest.
        assertEquals(last.getDept() + last.getPercent() + 300, last.getPlatej(), 1e-9);
    }

    /**
     * Opens the package dialog on a row and sets its three spinners and its value; the caller
     * confirms it or changes more fields first.
     */
    AlertDialog packageDialog(int position, int kind, int type, int period, String value) {
        AlertDialog d = scheduleMenu(position, 1);
        ((Spinner) d.findViewById(R.id.тип_погашения)).setSelection(kind);
        ((Spinner) d.findViewById(R.id.тип_платежа)).setSelection(type);
        ((Spinner) d.findViewById(R.id.периодичность)).setSelection(period);
        type(d, R.id.значение, value);
        return d;
    }

    @Test
    public void monthlyPackageAddsAPaymentOnEachScheduleDateAndDeleteClearsARange() {
        Calc calc = calculateLoan();
        // Kind 0, type 0, period 1 with 1000 from row 3 stores one payment on each schedule date
        // from row 3 to row 11, nine in all.
        Calc withPackage = recalculated(() -> ok(packageDialog(3, 0, 0, 1, "1000")));
        List<Long> dates = graphDates();
        assertEquals(9, dates.size());
        for (int i = 0; i < 9; i++)
            assertEquals(calc.getPaymentListIndex(3 + i).getDate_payment(), dates.get(i));
        assertEquals(1000, withPackage.getPaymentListIndex(3).getUm_summ(), 1e-9);
        // Selection 1 of sp_correction switches page 4 to the extra payment list; the test waits
        // until the adapter is an AdapterDopPayments with nine rows.
        Spinner kind = (Spinner) page(FragmentView4.class).getView().findViewById(R.id.sp_correction);
        kind.setSelection(1);
        waitUntil(() -> page(FragmentView4.class).listView.getAdapter() instanceof AdapterDopPayments
                && page(FragmentView4.class).listView.getAdapter().getCount() == 9);
        ListView payments = page(FragmentView4.class).listView;
        View first = payments.getAdapter().getView(0, null, payments);
        // The first row shows the stored date with its time and the formatted sum.
        assertEquals(NullCalendar.dateFormatWithTime(dates.get(0)), PagesTest.text(first, R.id.date));
        assertEquals(Globals.format(1000.0), PagesTest.text(first, R.id.um_summ));

        recalculated(() -> {
            // Item 2 on row 5 deletes stored payments through row 7's date with уменьшение_суммы
            // checked: three of nine go, six stay, and rows 4 and 8 are kept.
            AlertDialog d = scheduleMenu(5, 2);
            pickDate(d, R.id.дата_по, calc.getPaymentListIndex(7).getDate_payment());
            ((CheckBox) d.findViewById(R.id.уменьшение_суммы)).setChecked(true);
            ok(d);
        });
        dates = graphDates();
        assertEquals(6, dates.size());
        for (int i = 5; i <= 7; i++)
            assertFalse(dates.contains(calc.getPaymentListIndex(i).getDate_payment()));
        assertTrue(dates.contains(calc.getPaymentListIndex(4).getDate_payment()));
        assertTrue(dates.contains(calc.getPaymentListIndex(8).getDate_payment()));
    }

    @Test
    public void correctionMovesThePaymentAndPage4ListsAndDeletesIt() {
        Calc calc = calculateLoan();
        long moved = calc.getPaymentListIndex(3).getDate_payment() + 5 * 86400000L;
        Calc corrected = recalculated(() -> {
            // Here the correction is added from page 4, not from the schedule menu.
            page(FragmentView4.class).getView().findViewById(R.id.tvAddCorrection).performClick();
            idle();
            AlertDialog d = latest();
            pickDate(d, R.id.дата_с, calc.getPaymentListIndex(3).getDate_payment());
            pickDate(d, R.id.дата_по, moved);
            ok(d);
        });
        assertTrue(NullCalendar.isEqualDate(moved, corrected.getPaymentListIndex(3).getDate_payment()));
        // Moving the payment five days later lengthens its period, so its interest rises.
        assertTrue(corrected.getPaymentListIndex(3).getPercent() > calc.getPaymentListIndex(3).getPercent());

        // The page 4 list is read only once it shows the single correction.
        waitUntil(() -> page(FragmentView4.class) != null && page(FragmentView4.class).listView.getChildCount() == 1);
        ListView list = page(FragmentView4.class).listView;
        View row = list.getChildAt(0);
        assertEquals(NullCalendar.dateFormat(calc.getPaymentListIndex(3).getDate_payment()), PagesTest.text(row, R.id.date_before));
        assertEquals(NullCalendar.dateFormat(moved), PagesTest.text(row, R.id.date_after));

        // Item 0 of the correction row's context menu removes it, and the payment returns to its
        // original date.
        Calc restored = recalculated(() -> contextMenu(list, 0, 0));
        assertEquals(calc.getPaymentListIndex(3).getDate_payment(), restored.getPaymentListIndex(3).getDate_payment());
    }

    @Test
    public void extraPaymentKindsChangeTheirRows() {
        Calc calc = calculateLoan();
        Calc rate = recalculated(() -> {
            AlertDialog d = scheduleMenu(3, 0);
            type(d, R.id.dialogdoppaytv3, "24");
            ok(d);
        });
        // Without a date, row 3's own interest stays as it was and later rows pay the higher rate.
        assertEquals(calc.getPaymentListIndex(3).getPercent(), rate.getPaymentListIndex(3).getPercent(), 1e-9);
        assertTrue(rate.getPaymentListIndex(5).getPercent() > 1.8 * calc.getPaymentListIndex(5).getPercent());

        Calc interestOnly = recalculated(() -> {
            AlertDialog d = scheduleMenu(4, 0);
            // checkbaks is offered on row 4; checking it makes that payment interest only.
            assertEquals(View.VISIBLE, d.findViewById(R.id.checkbaks).getVisibility());
            ((CheckBox) d.findViewById(R.id.checkbaks)).setChecked(true);
            ok(d);
        });
        Payment p = interestOnly.getPaymentListIndex(4);
        assertEquals(p.getPercent(), p.getPlatej(), 1e-9);
        assertEquals(0.0, p.getDept(), 1e-9);

        // With the debt flag, the 5000 becomes the row's principal, and the payment is 5000 plus
        // interest.
        Payment toDebt = extraPayment(6, 0, "5000", true).getPaymentListIndex(6);
        assertEquals(5000, toDebt.getDept(), 1e-9);
        assertEquals(5000 + toDebt.getPercent(), toDebt.getPlatej(), 1e-9);

        Calc newPayment = recalculated(() -> {
            AlertDialog d = scheduleMenu(7, 0);
            type(d, R.id.dialogdoppaytv6, "15000");
            ok(d);
        });
        // The new payment amount of 15000 holds for the following rows too.
        for (int i = 7; i <= 9; i++)
            assertEquals(15000, newPayment.getPaymentListIndex(i).getPlatej(), 1e-9);
    }

    @Test
    public void packagesStartOnTheChosenScheduleDate() {
        Calc calc = calculateLoan();
        // Period 2 from row 3 gives rows 3 and 9, six months apart on the 12-month loan.
        recalculated(() -> ok(packageDialog(3, 0, 0, 2, "1000")));
        List<Long> dates = graphDates();
        assertEquals(2, dates.size());
        assertEquals(calc.getPaymentListIndex(3).getDate_payment(), dates.get(0));
        assertEquals(calc.getPaymentListIndex(9).getDate_payment(), dates.get(1));

        recalculated(() -> {
            AlertDialog d = packageDialog(3, 0, 0, 1, "500");
            // Setting дата_платежа to row 5's date starts this monthly package there instead of at
            // row 3.
            pickDate(d, R.id.дата_платежа, calc.getPaymentListIndex(5).getDate_payment());
            ok(d);
        });
        dates = graphDates();
        // Eight is the union of rows 3 and 9 with rows 5 to 11, so row 9's date counts once.
        assertEquals(8, dates.size());
        assertFalse(dates.contains(calc.getPaymentListIndex(4).getDate_payment()));
        for (int i = 5; i <= 11; i++)
            assertTrue(dates.contains(calc.getPaymentListIndex(i).getDate_payment()));
    }

    @Test
    public void packageAmountsInPercentOfTheSumAndOfTheRemainingDebt() {
        calculateLoan();
        // Type 1 with 10 takes 10 % of the loan sum: 10000.
        Calc calc = recalculated(() -> ok(packageDialog(3, 0, 1, 0, "10")));
        // Type 2 takes 10 % of the remaining debt at row 5 of the schedule computed after the
        // first package.
        recalculated(() -> ok(packageDialog(5, 0, 2, 0, "10")));
        Cursor c = activity.db.getAllDataForCulomn("graph", "tablename=?", new String[]{activity.lp.getNameTable()}, "date");
        assertTrue(c.moveToFirst());
        assertEquals(10000, c.getDouble(c.getColumnIndex("um_sum")), 1e-6);
        assertTrue(c.moveToNext());
        assertEquals(calc.getPaymentListIndex(5).getRemain_dept() / 10, c.getDouble(c.getColumnIndex("um_sum")), 1e-6);
        c.close();
    }

    @Test
    public void refusesATakenCorrectionDateAndAnEmptyExtraPayment() {
        Calc calc = calculateLoan();
        long date = calc.getPaymentListIndex(3).getDate_payment();
        // A correction already exists for row 3's date.
        assertTrue(activity.db.addRecCorrection(activity.lp.getNameTable(), date, date + 86400000L));
        AlertDialog d = scheduleMenu(3, 3);
        pickDate(d, R.id.дата_по, date + 3 * 86400000L);
        // Confirming a correction for the taken date only shows the toast and leaves activity.calc
        // equal to calc.
        ok(d);
        assertEquals(activity.getString(R.string.дата_уже_занята), ShadowToast.getTextOfLatestToast());
        assertEquals(calc, activity.calc);

        d = scheduleMenu(3, 0);
        // An extra payment dialog confirmed with no field filled stays open and stores nothing.
        ok(d);
        assertTrue(d.isShowing());
        assertEquals(activity.getString(R.string.заполните_обязательные_поля), ShadowToast.getTextOfLatestToast());
        assertTrue(graphDates().isEmpty());
    }
}
