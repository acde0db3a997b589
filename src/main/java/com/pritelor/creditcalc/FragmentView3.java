/*
 * Draws one of two charts for a Calc passed in the fragment arguments, chosen by a spinner.
 * Position 0 shows a pie chart of each total's share in the sum of debt, interest, insurance and
 * getsumcom; any other position shows a stacked bar for each inner payment. onCreateView sets up
 * the spinner and both charts, then calls setChart once. Each later spinner selection calls
 * setChart again, which hides the other chart and replaces the data of the one shown. The charts
 * come from the MPAndroidChart library.
 */
package com.pritelor.creditcalc;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.google.firebase.crash.FirebaseCrash;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FragmentView3 extends Fragment {
    PieChart PieChart;
    BarChart BarChart;
    TextView empty;
    String from[];
    int to[];
    ListView list;
    Calc calc;
    /**
     * Pattern for the bar labels: two-digit day, month and year, separated by dots.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yy");
    Spinner sp_page3;
    NumberFormat formatter = NumberFormat.getNumberInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.page3, container, false);
        Bundle b = getArguments();
        if (b != null) {
            calc = b.getParcelable("calc");
            // The pie percentages always show exactly two decimals, so 15 prints as 15.00, or
            // 15,00 in a locale that uses a comma.
            formatter.setMinimumFractionDigits(2);
            formatter.setMaximumFractionDigits(2);
            sp_page3 = (Spinner) v.findViewById(R.id.sp_page3);
            sp_page3.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    setChart();
                }

                @Override
                public void onNothingSelected(android.widget.AdapterView<?> parent) {
                }
            });
            // The spinner entries come from a string array resource, and each later selection
            // rebuilds the chart through the listener above.
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getActivity().getResources().getStringArray(R.array.данные_для_fragmentview3));
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_page3.setAdapter(spinnerArrayAdapter);
            // Position 1 makes the bar chart the default view.
            sp_page3.setSelection(1);
            PieChart = (PieChart) v.findViewById(R.id.piechart);
            PieChart.setDrawCenterText(false);
            PieChart.setDrawHoleEnabled(true);
            PieChart.setRotationAngle(0);
            PieChart.setRotationEnabled(false);
            PieChart.setDescription("");
            BarChart = (BarChart) v.findViewById(R.id.barchart);
            // MPAndroidChart draws value labels only while the entries in view are fewer than this
            // count times the zoom, so a long schedule shows bare bars until it is zoomed in.
            BarChart.setMaxVisibleValueCount(6);
            BarChart.setDescription("");
            // Called directly once both charts are assigned and configured, since setChart uses
            // them.
            setChart();
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setChart() {
        // An exception while building either chart ends the method and is reported, and the chart
        // keeps its previous state.
        try {
            // Position 0 draws the pie chart; every other position falls through to the bar chart.
            if (sp_page3.getSelectedItemPosition() == 0) {

                PieChart.setVisibility(View.VISIBLE);
                BarChart.setVisibility(View.GONE);
                ArrayList<Entry> yVals1 = new ArrayList<Entry>();
                ArrayList<String> xVals = new ArrayList<String>();
                // Factor that turns an amount into its percentage of the total
                Float itog = Float.valueOf(String.valueOf(100 / (calc.getSummOsn() + calc.getsumpercent() + calc.getSummInsuranse() + calc.getsumcom())));
                // Debt and interest are always slices 0 and 1, whatever the other totals are.
                yVals1.add(new Entry(Float.valueOf(String.valueOf(calc.getSummOsn())), 0));
                xVals.add(getActivity().getResources().getString(R.string.долг) + " (" + formatter.format((calc.getSummOsn() * itog)) + "%)");
                yVals1.add(new Entry(Float.valueOf(String.valueOf(calc.getsumpercent())), 1));
                xVals.add(getActivity().getResources().getString(R.string.проценты) + " (" + formatter.format((calc.getsumpercent() * itog)) + "%)");
                // The insurance and getsumcom slices appear only when positive, each at the next
                // x-index, so the indices follow the labels.
                if (calc.getSummInsuranse() > 0) {
                    yVals1.add(new Entry(Float.valueOf(String.valueOf(calc.getSummInsuranse())), 2));
                    xVals.add(getActivity().getResources().getString(R.string.страховка) + " (" + formatter.format((calc.getSummInsuranse() * itog)) + "%)");
                }
                if (calc.getsumcom() > 0) {
                    yVals1.add(new Entry(Float.valueOf(String.valueOf(calc.getsumcom())), xVals.size()));
                    xVals.add(getActivity().getResources().getString(R.string.дополнительные_платежи) + " (" + formatter.format((calc.getsumcom() * itog)) + "%)");
                }
                PieDataSet PiedataSet = new PieDataSet(yVals1, "");
                ArrayList<Integer> colors = new ArrayList<Integer>();

                // Colours are applied in the order the slices were added, the insurance colour only
                // with its slice.
                colors.add(getResources().getColor(R.color.Orange));
                colors.add(getResources().getColor(R.color.MediumAquamarine));
                if (calc.getSummInsuranse() > 0)
                    colors.add(getResources().getColor(R.color.lightslateblue));
                // CadetBlue is added even when there is no getsumcom slice; it then stays as an
                // unused last colour.
                colors.add(getResources().getColor(R.color.CadetBlue));


                PiedataSet.setColors(colors);
                PiedataSet.setValueTextSize(17f);
                PiedataSet.setValueTypeface(Typeface.DEFAULT_BOLD);
                PiedataSet.setValueTextColor(getActivity().getResources().getColor(R.color.grey2));
                PiedataSet.setSliceSpace(1f);

                // Both axes animate over 1500 ms, and setData followed by invalidate redraws the
                // chart with the new slices.
                PieChart.animateXY(1500, 1500);
                PieData data = new PieData(xVals, PiedataSet);
                PieChart.setData(data);

                PieChart.invalidate();

            } else {
                PieChart.setVisibility(View.GONE);
                BarChart.setVisibility(View.VISIBLE);
                ArrayList<Integer> colors = new ArrayList<Integer>();
                ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
                ArrayList<String> labels = new ArrayList<String>();
                // The loop skips the first and last payment-list entries and shifts x so that the
                // first inner payment is bar 0. For example, 14 entries give 12 bars at x 0 to 11,
                // each labelled with its payment date.
                for (int i = 1; i < calc.getPayment_list().size() - 1; i++) {
                    // Each bar stacks getCom, getInsuranse, getPercent and getDept in this order,
                    // which must match the four colours and the four stack labels below.
                    entries.add(new BarEntry(new float[]{Float.valueOf(String.valueOf((calc.getPayment_list().get(i)).getCom())),
                            Float.valueOf(String.valueOf((calc.getPayment_list().get(i)).getInsuranse())),
                            Float.valueOf(String.valueOf((calc.getPayment_list().get(i)).getPercent())),
                            Float.valueOf(String.valueOf((calc.getPayment_list().get(i)).getDept()))}, i - 1));
                    labels.add(simpleDateFormat.format((calc.getPayment_list().get(i)).getDate_payment()));
                }
                // The colours apply by stack index: yellow to getCom, turquoise to insurance,
                // steelblue to interest and green_graph to debt.
                colors.add(getResources().getColor(R.color.yellow));
                colors.add(getResources().getColor(R.color.turquoise));
                colors.add(getResources().getColor(R.color.steelblue));
                colors.add(getResources().getColor(R.color.green_graph));
                BarDataSet Bardataset = new BarDataSet(entries, "");
                Bardataset.setValueTextSize(16f);
                Bardataset.setColors(colors);
                Bardataset.setStackLabels(new String[]{getResources().getString(R.string.дополнительные_платежи), getResources().getString(R.string.страховка), getResources().getString(R.string.проценты), getResources().getString(R.string.долг)});

                BarData bardate = new BarData(labels, Bardataset);


                BarChart.setData(bardate);

                BarChart.animateXY(1500, 1500);
                BarChart.invalidate();
            }
        } catch (Exception e) {
            // An exception here, such as getActivity returning null after the fragment is
            // detached, is reported to FirebaseCrash instead of ending the app.
            FirebaseCrash.report(e);
        }
    }

}
