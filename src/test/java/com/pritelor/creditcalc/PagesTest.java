/*
 * Checks what the schedule, summary and chart pages show for a 24-month loan of 100000 whose dates
 * are moved 14 months back, which makes getPosCurDate 14. Tests set preferences through SharPref
 * before calculating. They then read rows from the schedule adapter, texts from the summary, and
 * the data and drawn pixels of the charts, waiting for pages that fill in later. Two tests store
 * an extra payment or a commission on row 16 with DB.addRecDop and restart the calculation, so
 * that results can be compared with the Calc from before.
 */
package com.pritelor.creditcalc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pages 1 to 3 of a loan issued 14 months ago, over 24 months.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagesTest extends AppTestBase {

    Calc calculateOldLoan() {
        start();
        fillForm("100000", "24", "12", 0);
        // The dates are set after fillForm and before calculate, so the calculation uses them; a
        // first payment 13 months back puts payment 14 at today.
        activity.params.calendarDateOfIssue.setTimeInMillis(monthsFromToday(-14));
        activity.params.calendarDateOfTheFirstPayment.setTimeInMillis(monthsFromToday(-13));
        return calculate();
    }

    View row(int position) {
        ListView list = page(FragmentView1.class).getListView();
        // Builds a fresh row view from the adapter, so the row need not be on screen.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void scheduleShowsRowsYearsAndTheCurrentPayment() {
        // chPassToPayment is turned on; the list is expected to scroll to today's payment, which
        // is checked at the end.
        new SharPref(RuntimeEnvironment.getApplication()).getEditor().putBoolean("chPassToPayment", true).commit();
        Calc calc = calculateOldLoan();
        int current = calc.getPosCurDate();
        assertEquals(14, current);
        Payment first = calc.getPaymentListIndex(1);
        View row = row(1);
        assertEquals("1", text(row, R.id.item_number));
        assertEquals(NullCalendar.dateFormat(first.getDate_payment()), text(row, R.id.item_date));
        // Consecutive payment rows show the same amount.
        assertEquals(text(row, R.id.item_platej), text(row(2), R.id.item_platej));
        // The current row shows an arrow instead of its number, and the total row shows Σ.
        assertEquals("→", text(row(current), R.id.item_number));
        assertEquals("Σ", text(row(calc.getPayment_list().size() - 1), R.id.item_number));
        for (int i = 1; i < calc.getPayment_list().size() - 1; i++) {
            Calendar date = CalcTest.at(calc.getPaymentListIndex(i).getDate_payment());
            Calendar before = CalcTest.at(calc.getPaymentListIndex(i - 1).getDate_payment());
            TextView year = (TextView) row(i).findViewById(R.id.tvYearDisplay);
            // A year label shows only on a row whose year is later than the year of the row before
            // it, and its text is that year.
            boolean newYear = date.get(Calendar.YEAR) > before.get(Calendar.YEAR);
            assertEquals(newYear ? View.VISIBLE : View.GONE, year.getVisibility());
            if (newYear) assertEquals(String.valueOf(date.get(Calendar.YEAR)), year.getText().toString());
        }
        // The list settles with the current row third from the top, so the first visible position
        // is current - 2.
        waitUntil(() -> page(FragmentView1.class).getListView().getFirstVisiblePosition() == current - 2);
    }

    @Test
    public void scheduleHidesColumnsAndSizesTextFromTheSettings() {
        // ch3 set to false hides both the tvc3 header and each row's item_platej, and textsize 14
        // gives header and row text the size 14.
        new SharPref(RuntimeEnvironment.getApplication()).getEditor().putBoolean("ch3", false).putInt("textsize", 14).commit();
        calculateOldLoan();
        View header = page(FragmentView1.class).getView();
        assertEquals(View.GONE, header.findViewById(R.id.tvc3).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.tvc4).getVisibility());
        assertEquals(14f, ((TextView) header.findViewById(R.id.tvc1)).getTextSize(), 0.01);
        View row = row(3);
        assertEquals(View.GONE, row.findViewById(R.id.item_platej).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_osndolg).getVisibility());
        assertEquals(14f, ((TextView) row.findViewById(R.id.item_date)).getTextSize(), 0.01);
    }

    @Test
    public void summaryShowsTotalsPaidRemainingRateAndSaving() {
        Calc calc = calculateOldLoan();
        Calc withPayment = recalculated(() -> {
            // Stores an extra payment of 20000 on row 16, which comes after today's row 14, then
            // recalculates.
            activity.db.addRecDop(calc.getPaymentListIndex(16).getDate_payment(), activity.lp.getNameTable(),
                    0.0, 20000.0, 0.0, 0.0, 0.0, 0, 0, 0.0);
            activity.restartCalc();
        });
        // Page 2 is read only once it holds the new Calc and both computed texts are filled in.
        waitUntil(() -> page(FragmentView2.class) != null && page(FragmentView2.class).calc == withPayment
                && page(FragmentView2.class).tvAdvance.getText().length() > 0 && page(FragmentView2.class).tvEpercent2.getText().length() > 0);
        View v = page(FragmentView2.class).getView();
        assertEquals(Globals.format(100000.0), text(v, R.id.resultSumm));
        assertEquals("24", text(v, R.id.resultterm));
        assertEquals(activity.getString(R.string.аннуитетный), text(v, R.id.resultTypePayment));
        assertEquals(Globals.format(withPayment.getsumpercent()), text(v, R.id.resultOverpaid));
        assertEquals(Globals.format(withPayment.getsumplatej()), text(v, R.id.resulttotal));
        assertEquals(Globals.format(withPayment.getPlatejPrevDate()), text(v, R.id.tvPaidTotal));
        assertEquals(Globals.format(withPayment.getDebtCurDate()), text(v, R.id.tvRemainDebt));
        assertEquals(Globals.eformat(new Epercent(withPayment.getPayment_list()).setSeriesSum()), text(v, R.id.tvEpercent2));
        // The saving is the interest of the first schedule minus the interest after the extra
        // payment.
        assertEquals(Globals.format(calc.getsumpercent() - withPayment.getsumpercent()), text(v, R.id.tvEconomy2));
        assertTrue(Integer.parseInt(text(v, R.id.tvAdvance)) > 0);

        // Clicking tvEpercent1 must open a popup showing popup_epercent.
        v.findViewById(R.id.tvEpercent1).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(activity.getString(R.string.popup_epercent), ((TextView) popup.getContentView()).getText().toString());
    }

    /**
     * Renders the view into an ARGB bitmap and scans every pixel for an exact color match. The
     * view must be laid out with a nonzero size, because createBitmap rejects a zero width or
     * height.
     */
    static boolean shows(View chart, int color) {
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) == color) return true;
        return false;
    }

    @Test
    public void summaryOfALoanWhosePaymentsAllLieInThePast() {
        start();
        fillForm("100000", "12", "12", 0);
        // Issued 20 months ago on a 12-month term, so every payment is past: nothing remains and
        // the whole sum counts as paid.
        activity.params.calendarDateOfIssue.setTimeInMillis(monthsFromToday(-20));
        activity.params.calendarDateOfTheFirstPayment.setTimeInMillis(monthsFromToday(-19));
        Calc calc = calculate();
        waitUntil(() -> page(FragmentView2.class) != null && page(FragmentView2.class).calc == calc);
        View v = page(FragmentView2.class).getView();
        assertEquals(Globals.format(0.0), text(v, R.id.tvRemainDebt));
        assertEquals(Globals.format(calc.getsumplatej()), text(v, R.id.tvPaidTotal));
        assertEquals(Globals.format(100000.0), text(v, R.id.tvPaidDebt));
    }

    @Test
    public void chartsShowThePieOfTotalsAndTheBarsPerPayment() {
        Calc calc = calculateOldLoan();
        waitUntil(() -> page(FragmentView3.class) != null);
        View v = page(FragmentView3.class).getView();
        Spinner spinner = (Spinner) v.findViewById(R.id.sp_page3);
        PieChart pie = (PieChart) v.findViewById(R.id.piechart);
        BarChart bars = (BarChart) v.findViewById(R.id.barchart);
        ((ViewGroup) v).measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        waitUntil(() -> bars.getData() != null);
        assertEquals(View.VISIBLE, bars.getVisibility());
        // One bar label for each of the 24 payments.
        assertEquals(24, bars.getData().getXVals().size());
        bars.layout(0, 0, 480, 400);
        assertTrue(shows(bars, activity.getResources().getColor(R.color.steelblue)));
        assertTrue(shows(bars, activity.getResources().getColor(R.color.green_graph)));

        // Selection 0 shows the pie and hides the bars.
        spinner.setSelection(0);
        waitUntil(() -> pie.getVisibility() == View.VISIBLE && pie.getData() != null);
        assertEquals(View.GONE, bars.getVisibility());
        ArrayList<String> labels = new ArrayList<>(pie.getData().getXVals());
        // Without commissions the pie has two slices, debt first, and CadetBlue is not drawn.
        assertEquals(2, labels.size());
        assertTrue(labels.get(0).startsWith(activity.getString(R.string.долг)));
        pie.layout(0, 0, 480, 480);
        assertTrue(shows(pie, activity.getResources().getColor(R.color.Orange)));
        assertTrue(shows(pie, activity.getResources().getColor(R.color.MediumAquamarine)));
        assertFalse(shows(pie, activity.getResources().getColor(R.color.CadetBlue)));

        Calc withCommission = recalculated(() -> {
            // A commission of 500 on row 16.
            activity.db.addRecDop(calc.getPaymentListIndex(16).getDate_payment(), activity.lp.getNameTable(),
                    0.0, 0.0, 0.0, 500.0, 0.0, 0, 0, 0.0);
            activity.restartCalc();
        });
        waitUntil(() -> page(FragmentView3.class) != null && page(FragmentView3.class).calc == withCommission);
        ((Spinner) page(FragmentView3.class).getView().findViewById(R.id.sp_page3)).setSelection(0);
        PieChart commissionPie = (PieChart) page(FragmentView3.class).getView().findViewById(R.id.piechart);
        waitUntil(() -> commissionPie.getVisibility() == View.VISIBLE && commissionPie.getData() != null);
        // The commission adds a third slice at x index 2, labelled with дополнительные_платежи and
        // colored CadetBlue.
        assertEquals(3, commissionPie.getData().getXVals().size());
        assertTrue(commissionPie.getData().getXVals().get(2).startsWith(activity.getString(R.string.дополнительные_платежи)));
        assertEquals(2, commissionPie.getData().getDataSet().getEntries().get(2).getXIndex());
        assertEquals(activity.getResources().getColor(R.color.CadetBlue), commissionPie.getData().getDataSet().getColor(2));
    }
}
