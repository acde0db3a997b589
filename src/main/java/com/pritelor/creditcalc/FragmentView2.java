/*
 * Fills the loan summary page from a Calc passed in the fragment arguments: the loan terms, totals
 * for debt, interest, getsumcom and insurance, and the amounts before and from the current date.
 * Two values are filled after onCreateView returns, through Runnables posted to a Handler. One is
 * an effective rate that Epercent computes from the payment list. The other is the saving and term
 * advance, found by recalculating the same loan without extra payments. Tapping either of two
 * explanatory labels shows a popup with its text.
 */
package com.pritelor.creditcalc;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

public class FragmentView2 extends Fragment implements View.OnClickListener{
    Calc calc;
    TextView summ, term, percent, typepayment,
            comall, overpaid, total, resultDebtAll, Tvpervvznos, Tvsumm,
            TVpervznos, Tvresultcom, tvEpercent1,tvEpercent2, Tvresultoverpaid,Tvresulttotal,tvEconomy1,tvEconomy2,
            tvPaidTotal, tvPaidDebt, tvPaidPercent, tvPaidCom, tvPaidIns, tvRemainTotal,
            tvRemainDebt, tvRemainPercent, tvRemainCom, tvRemainIns, tvAdvance, TvInsurance;

    /**
     * Resolves the string resource id to text and shows it in the package's PopupWindow, anchored
     * at v.
     */
    public void showPopup(int id, View v){
        PopupWindow popupWindow = new PopupWindow(getActivity(), getResources().getText(id).toString());
        popupWindow.show(v);
    }
    @Override
    public void onClick(View v) {
        // Only the two labels registered in onCreateView send clicks here; any other id falls
        // through and does nothing.
        switch (v.getId()){
            case R.id.tvEconomy1:
                showPopup(R.string.popup_economy, tvEconomy1);
                break;
            case R.id.tvEpercent1:
                showPopup(R.string.popup_epercent, tvEpercent1);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.page2, container, false);
        Bundle b = getArguments();
        // Without arguments no view is bound, and the layout's default texts stay.
        if (b != null) {
            calc = b.getParcelable("calc");
            summ = (TextView) v.findViewById(R.id.resultSumm);
            term = (TextView) v.findViewById(R.id.resultterm);
            percent = (TextView) v.findViewById(R.id.resultPercent);
            typepayment = (TextView) v.findViewById(R.id.resultTypePayment);
            comall = (TextView) v.findViewById(R.id.resultComAll);
            overpaid = (TextView) v.findViewById(R.id.resultOverpaid);
            total = (TextView) v.findViewById(R.id.resulttotal);
            resultDebtAll = (TextView) v.findViewById(R.id.resultDebtAll);
            Tvpervvznos = (TextView) v.findViewById(R.id.Tvpervvznos);
            Tvsumm = (TextView) v.findViewById(R.id.tvSumm);
            TVpervznos = (TextView) v.findViewById(R.id.TVpervznos);
            Tvresultcom = (TextView) v.findViewById(R.id.Tvresultcom);
            tvEpercent1 = (TextView) v.findViewById(R.id.tvEpercent1);
            tvEpercent1.setOnClickListener(this);
            tvEpercent2 = (TextView) v.findViewById(R.id.tvEpercent2);
            Tvresultoverpaid = (TextView) v.findViewById(R.id.Tvresultoverpaid);
            Tvresulttotal = (TextView) v.findViewById(R.id.Tvresulttotal);
            tvEconomy1 = (TextView) v.findViewById(R.id.tvEconomy1);
            tvEconomy1.setOnClickListener(this);
            tvEconomy2 = (TextView) v.findViewById(R.id.tvEconomy2);
            TvInsurance = (TextView) v.findViewById(R.id.insurance);
            tvPaidTotal = (TextView) v.findViewById(R.id.tvPaidTotal);
            tvPaidDebt = (TextView) v.findViewById(R.id.tvPaidDebt);
            tvPaidPercent = (TextView) v.findViewById(R.id.tvPaidPercent);
            tvPaidCom = (TextView) v.findViewById(R.id.tvPaidCom);
            tvPaidIns = (TextView) v.findViewById(R.id.tvPaidIns);
            tvRemainTotal = (TextView) v.findViewById(R.id.tvRemainTotal);
            tvRemainDebt = (TextView) v.findViewById(R.id.tvRemainDebt);
            tvRemainPercent = (TextView) v.findViewById(R.id.tvRemainPercent);
            tvRemainCom = (TextView) v.findViewById(R.id.tvRemainCom);
            tvRemainIns = (TextView) v.findViewById(R.id.tvRemainIns);
            tvAdvance = (TextView) v.findViewById(R.id.tvAdvance);
            comall.setText(Globals.format(calc.getsumcom()));
            TvInsurance.setText(Globals.format(calc.getSummInsuranse()));
            // The Handler is created here on the main thread, so the Runnable posted from the new
            // thread runs back on the main thread; the Epercent computation and its setText happen
            // there, after onCreateView has returned.
            final Handler myHandler = new Handler();
            Thread myThread = new Thread(new Runnable() {
                public void run() {
                    myHandler.post(new Runnable() {
                        public void run() {
                            tvEpercent2.setText(Globals.eformat(new Epercent(calc.getPayment_list()).setSeriesSum()));
                        }
                    });
                }
            });
            myThread.start();
            TVpervznos.setText(Globals.format(calc.getLp().getFirstPayment()));
            summ.setText(Globals.format(calc.getLp().getSumm()));
            term.setText(String.valueOf(calc.getLp().getTerm()));
            percent.setText(Globals.format(calc.getLp().getPercent()) + "%");
            // Type 1 and type 2 each pick a label; any other value leaves the layout's default
            // text.
            if (calc.getLp().getTypeOfPayment() == 1)
                typepayment.setText(getResources().getString(R.string.дифференцированный));
            else if (calc.getLp().getTypeOfPayment() == 2)
                typepayment.setText(getResources().getString(R.string.аннуитетный));

            // Recalculate without extra payments to show the saving and the term advance
            final Handler myHandler_economy = new Handler();
            Thread myThread_economy = new Thread(new Runnable() {
                public void run() {
                    myHandler_economy.post(new Runnable() {
                        public void run() {
                            // The posted Runnable runs later, when the fragment may already be
                            // detached. Then there is no Context for DB, so nothing is shown and
                            // the case is reported to FirebaseCrash.
                            if(getActivity()!=null) {
                                DB db = new DB(getActivity());
                                // If the database does not open, tvEconomy2 and tvAdvance keep
                                // their layout text.
                                if (db.open()) {
                                    // A second Calc on the same LoanParametr, with extra payments
                                    // turned off, gives the baseline. For example, 120000 baseline
                                    // interest against 95000 here shows a saving of 25000, and
                                    // getCurTerm 60 against 48 shows an advance of 12.
                                    Calc c = new Calc(db, calc.getLp(), getActivity());
                                    c.setWithDopPayment(false);
                                    c.start();
                                    tvEconomy2.setText(Globals.format(c.getsumpercent() - calc.getsumpercent()));
                                    tvAdvance.setText(String.valueOf(c.getCurTerm() - calc.getCurTerm()));
                                }
                            }else FirebaseCrash.report(new Exception("Fragment2 null Activity"));
                        }
                    });
                }
            });
            myThread_economy.start();

            Tvsumm.setText(getResources().getString(R.string.сумма_кредита));
            overpaid.setText(String.valueOf(Globals.format(calc.getsumpercent())));
            total.setText(String.valueOf(Globals.format(calc.getsumplatej())));
            // The tvPaid fields read the Calc's PrevDate totals, and the tvRemain fields read its
            // CurDate totals.
            tvPaidTotal.setText(Globals.format(calc.getPlatejPrevDate()));
            tvPaidDebt.setText(Globals.format(calc.getDebtPrevDate()));
            tvPaidPercent.setText(Globals.format(calc.getPercentPrevDate()));
            tvPaidCom.setText(Globals.format(calc.getComPrevDate()));
            tvPaidIns.setText(Globals.format(calc.getInsPrevDate()));
            tvRemainTotal.setText(Globals.format(calc.getPlatejCurDate()));
            tvRemainDebt.setText(Globals.format(calc.getDebtCurDate()));
            tvRemainPercent.setText(Globals.format(calc.getPercentCurDate()));
            tvRemainCom.setText(Globals.format(calc.getComCurDate()));
            tvRemainIns.setText(Globals.format(calc.getInsCurDate()));
            resultDebtAll.setText(Globals.format(calc.getSummOsn()));
        }
        return v;
    }

}
