/*
 * Runs the full path from form to schedule. A 100 000 loan at 12% for 12 months yields 14 rows
 * (opening, 12 numbered payments, and a totals row numbered -1), an annuity payment of 8884.88 and
 * no debt after the last payment. A second test checks that the sum field groups digits with
 * spaces as they are typed and that the calculation still reads 1234567.
 */
package com.pritelor.creditcalc;

import android.widget.EditText;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CalculateTest extends AppTestBase {

    @Test
    public void calculatesTheScheduleEnteredInTheForm() {
        start();
        fillForm("100 000", "12", "12", 0);
        Calc calc = calculate();
        assertEquals(14, schedule().getCount());
        for (int i = 1; i <= 12; i++)
            assertEquals(i, (int) ((Payment) schedule().getItem(i)).getNumber());
        assertEquals(8884.88, ((Payment) schedule().getItem(1)).getPlatej(), 0.005);
        assertEquals(0.0, ((Payment) schedule().getItem(12)).getRemain_dept(), 1e-9);
        Payment totals = (Payment) schedule().getItem(13);
        assertEquals(-1, (int) totals.getNumber());
        assertEquals(100000, totals.getDept(), 0.01);
        assertEquals(calc.getsumplatej(), totals.getPlatej(), 1e-9);
    }

    @Test
    public void loanSumIsGroupedWhileTyping() {
        start();
        EditText sum = activity.params.edSumm;
        // Digits are appended one at a time so that the field's formatting runs after each
        // keystroke.
        for (char digit : "1234567".toCharArray()) sum.append(String.valueOf(digit));
        assertEquals("1 234 567", sum.getText().toString());
        fillForm(sum.getText().toString(), "12", "12", 1);
        assertEquals(1234567, calculate().getLp().getSumm(), 1e-9);
    }
}
