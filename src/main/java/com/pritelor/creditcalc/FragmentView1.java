/*
 * Shows the payment schedule of a Calc passed in the fragment arguments as a list, one row per
 * payment, built by AdapterPaymentArray. onCreateView binds six header cells and sizes or hides
 * them from saved preferences. It then attaches the adapter and picks the starting row: either
 * near the current payment, or the last scroll position that the scroll listener saved in
 * preferences. Tapping an inner row opens a DialogDopPay for that payment.
 */
package com.pritelor.creditcalc;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.NumberFormat;

public class FragmentView1 extends ListFragment {
	View v;
    TextView tvc1, tvc2, tvc3, tvc4, tvc5, tvc6;
    Activity activity;
    long DateVidachiInMills, DataPlatejaInMill;
    LinearLayout lsubitem;
    LinearLayout Linear_cap;
    FrameLayout frameLayout;
    LinearLayout Litem;
    /**
     * Preference key that the scroll listener writes and that onCreateView reads back when jumping
     * to the current payment is turned off.
     */
    private static final String LISTVIEWPOSITION = "listviewposition";
    String from[];
    int to[];
    Cursor c,cursor;
    NumberFormat formatter = NumberFormat.getNumberInstance();
    LoanParametr lp;
    Calc calc;
    Menu menu;
    SharedPreferences Mysave;
    SharPref sharPref;
    SharedPreferences.Editor ed;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list view exists only after onCreateView has returned, so registering it for the
        // context menu waits until onActivityCreated.
        registerForContextMenu(getListView());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	formatter.setMaximumFractionDigits(2);
    	v = inflater.inflate(R.layout.page1, container, false);
        // SharPref is created before the arguments check because both the scroll listener and the
        // column settings below read or write through it.
        sharPref = new SharPref(getActivity());
        tvc1 = (TextView) v.findViewById(R.id.tvc1);
        tvc2 = (TextView) v.findViewById(R.id.tvc2);
        tvc3 = (TextView) v.findViewById(R.id.tvc3);
        tvc4 = (TextView) v.findViewById(R.id.tvc4);
        tvc5 = (TextView) v.findViewById(R.id.tvc5);
        tvc6 = (TextView) v.findViewById(R.id.tvc6);
        
        Bundle b = getArguments();
    	// Without arguments there is no Calc, so the page shows the layout's header cells and no
    	// adapter is attached.
    	if(b!=null){
    		calc = b.getParcelable("calc");
            ListView lv = (ListView) v.findViewById(android.R.id.list);
            lv.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    Log.e("onScroll", String.valueOf(view.getFirstVisiblePosition()));
                    // Each scroll-state change stores the first visible row. The else branch below
                    // passes that stored value to setSelection unchanged.
                    sharPref.getEditor().putInt(LISTVIEWPOSITION, view.getFirstVisiblePosition()).apply();
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
            // Index of the row for the current date in the payment list; it goes to the adapter
            // and decides the starting row below.
            Integer pos = calc.getPosCurDate();
            AdapterPaymentArray padapter = new AdapterPaymentArray(getActivity(), android.R.id.list, calc.getPayment_list(), pos);
            // Each header cell chN, for N from 1 to 6, is shown unless its preference is false,
            // and all six share the textsize preference, which defaults to 10.
            setParamsByChangeDialog(sharPref.getSharedPreferences().getBoolean("ch1", true), tvc1, sharPref.getSharedPreferences().getInt("textsize", 10));
            setParamsByChangeDialog(sharPref.getSharedPreferences().getBoolean("ch2", true), tvc2, sharPref.getSharedPreferences().getInt("textsize", 10));
            setParamsByChangeDialog(sharPref.getSharedPreferences().getBoolean("ch3", true), tvc3, sharPref.getSharedPreferences().getInt("textsize", 10));
            setParamsByChangeDialog(sharPref.getSharedPreferences().getBoolean("ch4", true), tvc4, sharPref.getSharedPreferences().getInt("textsize", 10));
            setParamsByChangeDialog(sharPref.getSharedPreferences().getBoolean("ch5", true), tvc5, sharPref.getSharedPreferences().getInt("textsize", 10));
            setParamsByChangeDialog(sharPref.getSharedPreferences().getBoolean("ch6", true), tvc6, sharPref.getSharedPreferences().getInt("textsize", 10));
            lv.setAdapter(padapter);
            // With chPassToPayment on, the list opens near the current payment: for pos 10 the top
            // row is 8, so two earlier rows stay visible above it, and for pos 6 or less the list
            // starts at the top. Otherwise the saved position is restored, or 0 if none was saved.
            if (sharPref.getSharedPreferences().getBoolean("chPassToPayment", false)) {
                Log.e("log_tag", "POS " + pos);
                if (pos > 6)
                    lv.setSelection(pos - 2);
            } else {
                lv.setSelection(sharPref.getSharedPreferences().getInt(LISTVIEWPOSITION, 0));
            }
    	}
        return v;
    }

    /**
     * Applies one column's settings: GONE removes the cell from the layout instead of leaving a
     * blank gap, and setTextSize with a bare number is in scaled pixels (sp).
     */
    public void setParamsByChangeDialog(Boolean IsChecked, TextView tv, Integer textsize){
        if (IsChecked)
            tv.setVisibility(View.VISIBLE);
        else  tv.setVisibility(View.GONE);
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tv.setTextSize(textsize);
    }

   @Override
   public void onListItemClick(ListView l, View v, final int position, long id) {
       super.onListItemClick(l, v, position, id);
       // The first and last entries of the payment list are excluded, so only inner payment rows
       // open the dialog; the bar chart on the third page skips the same two entries.
       if (position != 0 && position != calc.getPayment_list().size() - 1) {
           // The dialog gets the tapped position and this Calc, and it is shown through the
           // activity's platform FragmentManager, not the support one, under tag "3".
           DialogDopPay payFragment = DialogDopPay.newInstance(position, calc, 1);
           payFragment.show(getActivity().getFragmentManager(), "3");
       }
   }

}
