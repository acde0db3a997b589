/*
 * Checks three calculations that the result pages use, without driving the activity: the effective
 * rate from Epercent, the split of a Calc's sums at today's payment, and where AdapterPaymentArray
 * places year dividers. Payments are built by hand with the payment helper, or a Calc is run
 * directly on a DB opened on the Robolectric application context.
 */
package com.pritelor.creditcalc;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/**
 * The rules the result pages rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PageRulesTest {
    Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets only date, payment and remaining debt; all other fields keep the values of a new
     * Payment.
     */
    static Payment payment(long date, double platej, double remain) {
        Payment p = new Payment();
        p.setDate_payment(date);
        p.setPlatej(platej);
        p.setRemain_dept(remain);
        return p;
    }

    @Test
    public void effectiveRateOfAThirtyDayLoan() {
        long lent = NullCalendar.getInstance().getTimeInMillis();
        ArrayList<Payment> payments = new ArrayList<>(Arrays.asList(
                payment(lent, 0, 1000), payment(lent + 30 * 86400000L, 1010, 0), new Payment()));
        // 10 of interest on 1000 over 30 days is 1 %, and 1 % × 365 / 30 ≈ 12.17, which the result
        // must match within 0.005.
        assertEquals(12.17, new Epercent(payments).setSeriesSum(), 0.005);
    }

    @Test
    public void paidAndRemainingSumsSplitAtTodaysPayment() {
        DB db = new DB(context);
        db.open();
        Calendar issue = NullCalendar.getInstance();
        issue.add(Calendar.MONTH, -3);
        Calc calc = new Calc(db, CalcTest.loan(100000, 12, 12, 2, issue), context);
        calc.start();
        // The loan was issued three months ago, so index 3 is today's payment and index 2 the one
        // before.
        assertEquals(3, (int) calc.getPosCurDate());
        assertEquals(2, (int) calc.getPosPrevCurDate());
        double paid = 0, remaining = 0, principal = 0;
        // Rows 0 to 2 count as paid, and rows 3 up to the one before the total row as remaining.
        for (int i = 0; i <= 2; i++) {
            paid += calc.getPaymentListIndex(i).getPlatej();
            principal += calc.getPaymentListIndex(i).getDept();
        }
        for (int i = 3; i < calc.getPayment_list().size() - 1; i++)
            remaining += calc.getPaymentListIndex(i).getPlatej();
        assertEquals(paid, calc.getPlatejPrevDate(), 1e-6);
        assertEquals(principal, calc.getDebtPrevDate(), 1e-6);
        assertEquals(remaining, calc.getPlatejCurDate(), 1e-6);
        // Paid plus remaining payments give the total, and the two principal parts give the 100000
        // lent.
        assertEquals(calc.getsumplatej(), calc.getPlatejPrevDate() + calc.getPlatejCurDate(), 1e-6);
        assertEquals(100000, calc.getDebtPrevDate() + calc.getDebtCurDate(), 1e-6);
    }

    @Test
    public void yearDividersFallOnTheFirstPaymentOfANewYear() {
        Calendar c = NullCalendar.getInstance();
        // Payments fall on November 10, December 10, January 10 and February 10; only January
        // starts a new year, so getPositions returns just its date.
        c.set(c.get(Calendar.YEAR), Calendar.NOVEMBER, 10);
        ArrayList<Payment> payments = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            payments.add(payment(c.getTimeInMillis(), 0, 0));
            c.add(Calendar.MONTH, 1);
        }
        AdapterPaymentArray adapter = new AdapterPaymentArray(context, 0, payments, 0);
        assertEquals(Arrays.asList(payments.get(2).getDate_payment()), adapter.getPositions(payments));
    }
}
