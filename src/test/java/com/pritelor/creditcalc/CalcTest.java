/*
 * Checks Calc directly against a freshly opened DB, building LoanParametr values by hand without
 * the activity. The last test instead runs the form's validation inside a real
 * ActivityInputParams. The loan helper gives every loan table name "test" and a first payment one
 * month after issue; calc() then runs start to fill the payment list. The assertions show type 2
 * producing equal annuity payments and type 1 equal principal parts, with row 0 as the opening
 * row.
 */
package com.pritelor.creditcalc;

import android.content.Context;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules Calc rests on, and the form's refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class CalcTest {
    Context context;
    DB db;

    @Before
    public void openDb() {
        context = RuntimeEnvironment.getApplication();
        db = new DB(context);
        db.open();
    }

    /** A loan issued on the given day, its first payment a month later. */
    static LoanParametr loan(double sum, int term, double percent, int type, Calendar issue) {
        LoanParametr lp = new LoanParametr();
        lp.setNameTable("test");
        lp.setSumm(sum);
        lp.setTerm(term);
        lp.setPercent(percent);
        lp.setTypeOfPayment(type);
        lp.setDateOfIssue(issue.getTimeInMillis());
        // Cloned so that moving the first payment date does not shift the caller's issue date.
        Calendar first = (Calendar) issue.clone();
        first.add(Calendar.MONTH, 1);
        lp.setDateOfTheFirstPayment(first.getTimeInMillis());
        return lp;
    }

    static LoanParametr loan(double sum, int term, double percent, int type) {
        return loan(sum, term, percent, type, NullCalendar.getInstance());
    }

    Calc calc(LoanParametr lp) {
        Calc calc = new Calc(db, lp, context);
        calc.start();
        return calc;
    }

    static Calendar at(long millis) {
        Calendar c = NullCalendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    @Test
    public void annuityPaysEqualAmountsAndDifferentiatedEqualPrincipal() {
        Calc annuity = calc(loan(100000, 12, 12, 2));
        // getPlatej is given rate, months and sum; rows 1 to 11 must match it, and the last row is
        // left out of the check.
        double payment = annuity.getPlatej(12.0, 12, 100000.0);
        for (int i = 1; i < 12; i++)
            assertEquals(payment, annuity.getPaymentListIndex(i).getPlatej(), 1e-6);
        assertEquals(100000, annuity.getSummOsn(), 1e-6);

        Calc differentiated = calc(loan(120000, 12, 12, 1));
        for (int i = 1; i <= 12; i++) {
            Payment p = differentiated.getPaymentListIndex(i);
            // 120000 over 12 months gives 10000 of principal each month, and the payment is that
            // plus the month's interest. Because interest falls with the debt, the first payment
            // exceeds the last.
            assertEquals(10000, p.getDept(), 1e-6);
            assertEquals(10000 + p.getPercent(), p.getPlatej(), 1e-6);
        }
        assertTrue(differentiated.getPaymentListIndex(1).getPlatej() > differentiated.getPaymentListIndex(12).getPlatej());
    }

    @Test
    public void weekendPaymentsMoveToMondayAndLastDayFlagMovesToMonthEnd() {
        Calendar issue = NullCalendar.getInstance();
        issue.add(Calendar.MONTH, -1);
        // Moves the issue day until the first payment falls on a Saturday, keeping the day at 28
        // or less so that it exists in every month.
        while (issue.get(Calendar.DAY_OF_MONTH) > 28 || at(loan(1, 1, 1, 2, issue).getDateOfTheFirstPayment()).get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY)
            issue.add(Calendar.DATE, 1);
        LoanParametr lp = loan(100000, 12, 12, 2, issue);
        lp.setWeekend(1);
        Calc calc = calc(lp);
        Calendar first = at(calc.getPaymentListIndex(1).getDate_payment());
        assertEquals(Calendar.MONDAY, first.get(Calendar.DAY_OF_WEEK));
        // Saturday plus two days is Monday; the one-hour tolerance absorbs a daylight-saving
        // shift.
        assertEquals(lp.getDateOfTheFirstPayment() + 2 * 86400000L, first.getTimeInMillis(), 3600000L);
        for (int i = 1; i <= 12; i++) {
            int day = at(calc.getPaymentListIndex(i).getDate_payment()).get(Calendar.DAY_OF_WEEK);
            assertTrue(day != Calendar.SATURDAY && day != Calendar.SUNDAY);
        }

        lp = loan(100000, 12, 12, 2, issue);
        lp.setLastDayMonth(1);
        calc = calc(lp);
        for (int i = 1; i <= 12; i++) {
            Calendar c = at(calc.getPaymentListIndex(i).getDate_payment());
            // With the last-day flag, every payment lands on the final day of its month.
            assertEquals(c.getActualMaximum(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
    }

    @Test
    public void firstPaymentInterestOnlyThenAnnuityOverTheRest() {
        LoanParametr lp = loan(100000, 12, 12, 2);
        lp.setFirstInterestOnly(1);
        Calc calc = calc(lp);
        Payment first = calc.getPaymentListIndex(1);
        // The first row is interest only: no principal, and the debt stays at 100000. Row 2 then
        // carries the annuity over the remaining 11 months.
        assertEquals(first.getPercent(), first.getPlatej(), 1e-9);
        assertEquals(0.0, first.getDept(), 1e-9);
        assertEquals(100000, first.getRemain_dept(), 1e-9);
        assertEquals(calc.getPlatej(12.0, 11, 100000.0), calc.getPaymentListIndex(2).getPlatej(), 1e-6);
    }

    @Test
    public void downPaymentIsTakenOffTheSum() {
        LoanParametr lp = loan(100000, 12, 12, 2);
        lp.setFirstPayment(20000);
        Calc calc = calc(lp);
        Payment opening = calc.getPaymentListIndex(0);
        assertEquals(-1, (int) opening.getNumber());
        // The opening row, numbered -1, records the 20000 down payment and leaves 80000. The
        // annuity is computed on that 80000.
        assertEquals(20000, opening.getPlatej(), 1e-9);
        assertEquals(80000, opening.getRemain_dept(), 1e-9);
        assertEquals(calc.getPlatej(12.0, 12, 80000.0), calc.getPaymentListIndex(1).getPlatej(), 1e-6);
    }

    @Test
    public void simpleInterestChargesATwelfthOfTheYearlySum() {
        LoanParametr lp = loan(120000, 12, 12, 1);
        lp.setSimpleInterest(1);
        Calc calc = calc(lp);
        // 120000 at 12% a year is 14400, and a twelfth is 1200. After 10000 of principal, 110000
        // gives 1100.
        assertEquals(1200, calc.getPaymentListIndex(1).getPercent(), 1e-9);
        assertEquals(1100, calc.getPaymentListIndex(2).getPercent(), 1e-9);
    }

    @Test
    public void interestAcrossTheNewYearIsSplitByEachYearsLength() {
        Calendar december = NullCalendar.getInstance();
        // December 15 of next year, so the month to January 15 crosses a year boundary.
        december.set(december.get(Calendar.YEAR) + 1, Calendar.DECEMBER, 15);
        Calendar january = (Calendar) december.clone();
        january.add(Calendar.MONTH, 1);
        double year1 = december.getActualMaximum(Calendar.DAY_OF_YEAR);
        double year2 = january.getActualMaximum(Calendar.DAY_OF_YEAR);

        Calc plain = new Calc(db, loan(100000, 12, 12, 2), context);
        // 12000 is a year's interest on 100000 at 12%. It is charged for 16 days at the first
        // year's length and 15 at the next year's; with the flag set the split becomes 17 and 14.
        assertEquals(16 * 12000 / year1 + 15 * 12000 / year2,
                plain.getPercent(100000, 12, december.getTimeInMillis(), january.getTimeInMillis()), 1e-9);

        LoanParametr lp = loan(100000, 12, 12, 2);
        lp.setRaiffeisen(1);
        Calc flagged = new Calc(db, lp, context);
        assertEquals(17 * 12000 / year1 + 14 * 12000 / year2,
                flagged.getPercent(100000, 12, december.getTimeInMillis(), january.getTimeInMillis()), 1e-9);
    }

    @Test
    public void formRefusesAnEmptySumAndATermOver850() {
        // Built directly rather than through AppTestBase, since only the form's checks are needed.
        ActivityInputParams activity = org.robolectric.Robolectric.buildActivity(ActivityInputParams.class).setup().get();
        Params params = activity.params;
        params.edTerm.setText("12");
        params.edPercent.setText("12");
        // An empty sum is refused with an error on its label and a toast naming the required
        // fields.
        assertFalse(params.setAccept());
        assertNotNull(((TextView) params.tvSumm).getError());
        assertEquals(context.getString(R.string.заполните_обязательные_поля), ShadowToast.getTextOfLatestToast());

        params.edSumm.setText("100000");
        // 851 is one past the 850-month limit the form enforces.
        params.edTerm.setText("851");
        assertFalse(params.setAccept());
        assertNotNull(params.tvTerm.getError());
        assertTrue(ShadowToast.shownToastCount() >= 2);
        assertTrue(ShadowToast.showedToast(context.getString(R.string.системное_ограничение_срока_равно_850)));
        // Neither refusal reached OnSelectParams, so the activity still has no loan.
        assertEquals(null, activity.lp);
    }
}
