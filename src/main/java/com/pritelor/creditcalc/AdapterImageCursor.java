/*
 * List adapter for loan rows in the drawler_items layout: each row shows a loan's name from
 * lpList. From calcList at the same index it also shows that Calc's getDebtCurDate in Осталось,
 * its getDebtPrevDate in Выплачено and a progress bar of the share of the sum already repaid.
 * getCount follows lpList alone, so rows past the end of calcList show only the name. Views are
 * looked up again on every getView call, and the lookups go into fields overwritten by the next
 * row.
 */
package com.pritelor.creditcalc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AdapterImageCursor extends BaseAdapter {
    SimpleDateFormat simpleDateFormat;
    NumberFormat formatter = NumberFormat.getNumberInstance();
    private Context context;

    ArrayList<LoanParametr> lpList;
    ArrayList<Calc> calcList = new ArrayList<Calc>();
    TextView dtv1, Выплачено, Осталось;
    LoanParametr lp;
    double Ezhcom = 0;
    ProgressBar шкала;


    public AdapterImageCursor(Context localContext, ArrayList<LoanParametr> lpList, ArrayList<Calc> calcList) {
        // Null lists become empty ones, so getCount returns 0 instead of failing.
        if (lpList != null) {
            this.lpList = lpList;
        } else {
            this.lpList = new ArrayList<LoanParametr>();
        }
        if (calcList != null) {
            this.calcList = calcList;
        } else this.calcList = new ArrayList<Calc>();
        context = localContext;

        // Amounts show with at most two decimals.
        formatter.setMaximumFractionDigits(2);

    }

    public int getCount() {
        return lpList.size();
    }

    public Object getItem(int position) {
        return lpList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.drawler_items, parent, false);
        }
        // Child views of this row, which may be a recycled one
        dtv1 = (TextView) view.findViewById(R.id.dtv1);
        Выплачено = (TextView) view.findViewById(R.id.выплачено);
        Осталось = (TextView) view.findViewById(R.id.остаток_долга_банку);
        шкала = (ProgressBar) view.findViewById(R.id.шкала);

        // Both size checks let the two lists differ in length without an index error.
        if (lpList.size() > position)
            dtv1.setText(lpList.get(position).getNameCredit());
        if (calcList.size() > position) {
            Осталось.setText(formatter.format(calcList.get(position).getDebtCurDate()));
            Выплачено.setText(formatter.format(calcList.get(position).getDebtPrevDate()));
            // Repaid percentage, truncated by the int cast: sum 200000 with 50000 still owed gives
            // 100*150000/200000 = 75.
            шкала.setProgress((int) (100.0 * (calcList.get(position).getLp().getSumm() -
                    calcList.get(position).getDebtCurDate()) / calcList.get(position).getLp().getSumm()));
        }


        return view;

    }
}
