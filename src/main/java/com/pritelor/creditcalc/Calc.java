/*
 * Builds a loan repayment schedule as a list of Payment rows and answers sum queries over it. The
 * constructor only stores the loan parameters. FormDataArray, called through start, copies them
 * into a working set and creates one row per month plus extra rows read from the "graph" table,
 * with due dates moved by the "correction" table. It sorts the rows by date, then walks them
 * working out interest, principal and remaining debt, and extra rows may change the rate, the
 * payment or the term. It then appends a totals row, which the getsum methods read, while the
 * PrevDate and CurDate methods split sums at today's position, so the schedule must be built
 * before any query or before the object is written to a parcel.
 */
package com.pritelor.creditcalc;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

// Основной класс по расчету графика платежей

public class Calc implements Parcelable {
    /**
     * Schedule rows once FormDataArray has run: the opening issue-date row, numbered payments,
     * extra rows numbered -2 and a trailing totals row; null before the first run.
     */
    ArrayList<Payment> payment_list;
    DB db;
    /**
     * Working copy rebuilt from lp_origin on each run; its debt, first-payment date, rate and term
     * are overwritten while rows are processed, so afterwards it holds the end state, such as a
     * zero debt and a date past the last payment.
     */
    LoanParametr lp;
     /**
      * Parameters as given to the constructor; every run starts from them, and getPercent and
      * getLp read them directly.
      */
     LoanParametr lp_origin;
    Context context;
    SharPref sharPref;
    /**
     * When false, FormDataArray skips the "graph" table and the schedule holds only the monthly
     * rows.
     */
    private boolean isWithDopPayment = true;


    /**
     * Reads in exactly the order writeToParcel writes. db, context and sharPref are not in the
     * parcel and stay null in a restored instance, which can answer queries over its list but has
     * no database for a rebuild.
     */
    protected Calc(Parcel in) {
        lp_origin = in.readParcelable(LoanParametr.class.getClassLoader());
        payment_list = in.createTypedArrayList(Payment.CREATOR);
        lp = in.readParcelable(LoanParametr.class.getClassLoader());
        Log.e("parcel",String.valueOf(lp.getSumm())+" "+ NullCalendar.dateFormat(lp.getDateOfIssue())+" "+ NullCalendar.dateFormat(lp.getDateOfTheFirstPayment())+" "+String.valueOf(lp.getTerm())+" "+String.valueOf(lp.getNameCredit())+" "+String.valueOf(lp.getNameTable())+" "+String.valueOf(lp.getSumm()));
        Log.e("parcel",String.valueOf(lp_origin.getSumm())+" "+ NullCalendar.dateFormat(lp_origin.getDateOfIssue())+" "+ NullCalendar.dateFormat(lp_origin.getDateOfTheFirstPayment())+" "+String.valueOf(lp_origin.getTerm())+" "+String.valueOf(lp_origin.getNameCredit())+" "+String.valueOf(lp_origin.getNameTable())+" "+String.valueOf(lp_origin.getSumm()));
        isWithDopPayment = in.readByte() != 0;
    }

    public static final Creator<Calc> CREATOR = new Creator<Calc>() {
        @Override
        public Calc createFromParcel(Parcel in) {
            return new Calc(in);
        }

        @Override
        public Calc[] newArray(int size) {
            return new Calc[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the parcel constructor. lp is logged here, so FormDataArray must
        // have run before the object is parcelled.
        dest.writeParcelable(lp_origin, flags);
        dest.writeTypedList(payment_list);
        Log.e("parcel","lp_writetoparcel "+String.valueOf(flags)+" "+String.valueOf(lp.getSumm())+" "+ NullCalendar.dateFormat(lp.getDateOfTheFirstPayment()));
        Log.e("parcel","lp_writetoparcel "+String.valueOf(flags)+" "+String.valueOf(lp_origin.getSumm())+" "+ NullCalendar.dateFormat(lp_origin.getDateOfTheFirstPayment()));
        dest.writeParcelable(lp, flags);
        dest.writeByte((byte) (isWithDopPayment ? 1 : 0));
    }

    /**
     * Stores only; lp and payment_list stay null until start or FormDataArray runs.
     */
    public Calc(DB db, LoanParametr lp, Context context) {
        this.lp_origin = lp;
        this.db = db;
        this.context = context;
        sharPref = new SharPref(context);
    }

    public void setWithDopPayment(boolean withDopPayment) {
        isWithDopPayment = withDopPayment;
    }

    /**
     * Always returns true; the result carries no failure information.
     */
    public boolean start() {

        FormDataArray();
        return true;

    }


    public void FormDataArray() {
        int i = 0;
        lp = new LoanParametr(lp_origin);
        payment_list = new ArrayList<>();
        Payment payment = new Payment();
        // With a commission or a down payment, the down payment is taken off the debt and recorded
        // as row -1; otherwise row -2 only records the starting debt. Either way its date opens
        // the first interest period.
        if (lp.getEDcom() > 0 || lp.getFirstPayment() > 0) {
            lp.setSumm(lp.getSumm() - lp.getFirstPayment());
            payment.setNumber(-1);
            payment.setDate_payment(lp.getDateOfIssue());
            payment.setPlatej(lp.getFirstPayment());
            payment.setRemain_dept(lp.getSumm());
        } else {
            payment.setNumber(-2);
            payment.setDate_payment(lp.getDateOfIssue());
            payment.setRemain_dept(lp.getSumm());
        }
        getPayment_list().add(payment);

        ArrayList<Payment> dop_payment = new ArrayList<>();

        // Extra rows for this loan dated after issue each enter as number -9 with type 1, carrying
        // an amount, a term-reducing amount, a new rate, commission, insurance, the baks and
        // todebt flags and a new payment value.
        if (isWithDopPayment) {
            //загрузить все доп платежи
            Cursor cursor = db.getAllDataForCulomn(
                    "graph",
                    "tablename=?",
                    new String[]{
                            lp.getNameTable(),
                    }, "date");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    if (cursor.getLong(cursor.getColumnIndex("date")) > lp.getDateOfIssue()) {
                        dop_payment.add(new Payment(-9,
                                cursor.getLong(cursor.getColumnIndex("date")),
                                0.0,
                                0.0,
                                0.0,
                                0.0,
                                cursor.getDouble(cursor.getColumnIndex("um_sum")),
                                cursor.getDouble(cursor.getColumnIndex("um_term")),
                                cursor.getDouble(cursor.getColumnIndex("izm_percent")),
                                cursor.getDouble(cursor.getColumnIndex("comission")),
                                cursor.getDouble(cursor.getColumnIndex("strahovka")),
                                1,
                                cursor.getInt(cursor.getColumnIndex("baks")),
                                cursor.getInt(cursor.getColumnIndex("todebt")),
                                cursor.getDouble(cursor.getColumnIndex("izm_payment"))
                        ));
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();

        }


        Calendar c = NullCalendar.getInstance();
        c.setTimeInMillis(lp.getDateOfTheFirstPayment());//получаем день первого платежа
        // Kept so that a month shorter than this day clamps to its last day and the following
        // months return to the original day.
        int dayFirstPayment = c.get(Calendar.DAY_OF_MONTH);

        // Adds one dated row per month of the term, using lp's first-payment date as a cursor that
        // each pass moves on by a month.
        for (i = 0; i < lp.getTerm(); i++) { //вносим все платежи в массив
            boolean find = false;
            // Weekend and month-end rules give the due date, then a "correction" row whose
            // date_before equals it replaces it with its date_after; only the first matching row
            // is used.
            Long curdate = checkAdvParamsDate(lp);
            Cursor cursor = db.getAllDataForCulomn(
                    "correction",
                    "tablename=? AND date_before=?",
                    new String[]{
                            lp_origin.getNameTable(),
                            curdate.toString(),
                    }, "date_before");
            if (cursor.moveToFirst()) {
                curdate = cursor.getLong(cursor.getColumnIndex("date_after"));
            }
            cursor.close();

            // An extra row on the same day becomes that month's regular payment (type 0) instead
            // of a separate row, so no -10 row is added and its amounts act on that payment.
            for (int j = 0; j < dop_payment.size(); j++) {
                if (NullCalendar.isEqualDate(dop_payment.get(j).getDate_payment(), curdate)) {
                    dop_payment.get(j).setType_plateja(0);

                    find = true;
                    break;
                }
            }
            if (!find) {
                getPayment_list().add(
                        new Payment(
                                -10,//номер платежа (временный)
                                curdate, //дата
                                0.0, //платеж
                                0.0, //в счет основного долга
                                0.0, //начисл проценты
                                0.0, //остаток
                                0.0, //изм величина кредита
                                0.0, //изм срок
                                0.0, //изм проценты
                                0.0, //ком
                                0.0, //страховка
                                0,//тип платежа
                                0, // признак бакса
                                0, //признак погашения долга
                                0.0 //изм величина платежа
                        )

                );
            }
            //получаем дату следующего платежа
            Calendar cal = NullCalendar.getInstance();
            // The cursor moves from the unadjusted date, so weekend shifts and corrections do not
            // build up. Starting on the 31st, the next date is the 28th of a 28-day month and the
            // one after returns to the 31st, because the day is reset from dayFirstPayment each
            // time.
            cal.setTimeInMillis(lp.getDateOfTheFirstPayment());
            cal.add(Calendar.MONTH, 1);
            if (cal.getActualMaximum(Calendar.DAY_OF_MONTH) < dayFirstPayment)
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            else
                cal.set(Calendar.DAY_OF_MONTH, dayFirstPayment);
            lp.setDateOfTheFirstPayment(cal.getTimeInMillis());
        }


        // Unmatched extra rows join after the monthly loop; the sort then places them among the
        // monthly rows by date.
        for (int j = 0; j < dop_payment.size(); j++) {
            getPayment_list().add(dop_payment.get(j));
        }

        //сортируем все по дате
        Collections.sort(getPayment_list(), new Comparator<Payment>() {
            // Collections.sort is stable, so rows with equal timestamps keep their insertion
            // order.
            public int compare(Payment payment, Payment payment2) {
                return payment.getDate_payment().compareTo(payment2.getDate_payment());
            }
        });

        //проверка
        for (int j = 0; j < getPayment_list().size(); j++) {

            Log.e("check", "//////////////////////////////"+ " "+ getPayment_list().get(j).getNumber().toString() + " " + NullCalendar.dateFormat(getPayment_list().get(j).getDate_payment()) + " "
                    + getPayment_list().get(j).getPlatej().toString() + " "
                    + getPayment_list().get(j).getDept().toString() + " "
                    + getPayment_list().get(j).getPercent().toString() + " "
                    + getPayment_list().get(j).getRemain_dept().toString() + " "
                    + getPayment_list().get(j).getUm_summ().toString() + " "
                    + getPayment_list().get(j).getUm_term().toString() + " "
                    + getPayment_list().get(j).getIzm_percent().toString() + " "
                    + getPayment_list().get(j).getCom().toString() + " "
                    + getPayment_list().get(j).getInsuranse().toString() + " "
                    + getPayment_list().get(j).getType_plateja().toString()+ " "
                    + getPayment_list().get(j).getBaks().toString()+ " "
                    + getPayment_list().get(j).getTodebt().toString()

            );
        }

        // n counts numbered payments made; b indexes the row being processed, starting after the
        // opening row.
        int n = 0, b = 1;

        double summ_percent,  //сумма процентов
                global_platej, //платеж без учета ком и страховки
                cur_pay; // текущий платеж
        // Starting payment on the debt left after any down payment: the principal share for
        // differentiated payments, the full instalment for annuity.
        global_platej = calcPlatej(lp.getTerm(), lp.getSumm());

        Long date_kon, date_nach; //даты период
        //первый платеж с уетом первого платежа проценты не начисл

        date_kon = getPayment_list().get(0).getDate_payment();

        // Stops at the term, at zero debt or at the end of the rows. The term can change inside
        // the loop through calcOstTerm, and rows never reached keep -10 or -9 and are dropped
        // afterwards.
        while (n < lp.getTerm() && lp.getSumm() > 0 && b < getPayment_list().size()) {
            Payment p = getPayment_list().get(b);

            // Only type-0 rows count towards the term and get numbers 1, 2, and so on.
            if (p.getType_plateja()==0) {
                n++;
                p.setNumber(n);
            } else {
                p.setNumber(-2);
            }

            // An extra row with no amount only charges commission and insurance, and a new payment
            // amount or rate takes effect from it. date_kon is left unchanged, so interest for the
            // next row runs from the previous period end.
            if (p.getType_plateja() == 1 && p.getUm_summ() + p.getUm_term() == 0) {

                p.setPlatej(p.getCom() + p.getInsuranse());
                if (p.getIzm_payment() > 0)
                    global_platej = p.getIzm_payment();
                if (p.getIzm_percent() > 0) {
                    lp.setPercent(p.getIzm_percent());
                    global_platej = calcPlatej(lp.getTerm() - n, lp.getSumm());
                }
                b++;
                Log.e("log_tag", NullCalendar.dateFormat(p.getDate_payment()) + " continue");
                continue;
            }
            // Each processed row closes the period opened by the previous processed row; the first
            // period starts at the opening row's date.
            date_nach = date_kon;
            date_kon = p.getDate_payment();
            Log.e("log_tag", NullCalendar.dateFormat(date_nach) + " " + NullCalendar.dateFormat(date_kon));
            // Uses the debt and rate in force before this row's changes, which are applied further
            // down.
            summ_percent = getPercent(lp.getSumm(), lp.getPercent(), date_nach, date_kon);
            p.setPercent(summ_percent);
            // A row carrying an amount pays that amount instead of the scheduled one. For
            // differentiated payments the scheduled value is only principal, so the period's
            // interest is added; an annuity instalment already includes it.
            if ((p.getUm_summ() + p.getUm_term()) > 0) {
                cur_pay = p.getUm_summ() + p.getUm_term();
            } else {
                cur_pay = global_platej;
                if (lp.getTypeOfPayment() == 1) {
                    cur_pay += p.getPercent();
                }
            }

            // A new payment value overrides the amount chosen above and also becomes the payment
            // for later rows.
            if(p.getIzm_payment()>0)
            {
                global_platej = p.getIzm_payment();
                cur_pay =  global_platej;
            }


            // Principal is the payment less interest; e.g. an annuity payment of 8884.88 with 1000
            // interest repays 7884.88.
            p.setPlatej(cur_pay + p.getCom() + p.getInsuranse());
            p.setDept(cur_pay - p.getPercent());


            // Interest-only row, either the first payment when the loan asks for it or a row with
            // baks set: no principal is repaid and the regular payment is recomputed over the
            // months left.
            if ((lp.getFirstInterestOnly() > 0 && b == 1)||p.getBaks()==1) {
                global_platej = calcPlatej(lp.getTerm() - n, lp.getSumm());
                p.setPlatej(p.getPercent());
                p.setDept(0.0);
            }
            // With todebt set, the whole carried amount goes to principal, and interest,
            // commission and insurance are paid on top.
            if(p.getTodebt()==1){
                p.setDept(p.getUm_summ()+p.getUm_term());
                p.setPlatej(p.getDept()+p.getPercent()+p.getCom()+p.getInsuranse());
            }

            // When the principal would clear the debt, or this is the last numbered payment, the
            // row repays exactly the remaining debt instead, which zeroes lp's debt and ends the
            // loop.
            if (lp.getSumm() - p.getDept() > 0 && n != lp.getTerm()) { //если остаток долга положительный и платеж не последний
                lp.setSumm(lp.getSumm() - p.getDept());
            } else {
                p.setDept(lp.getSumm());
                p.setPlatej(lp.getSumm() + p.getPercent() + p.getCom() + p.getInsuranse());
                p.setRemain_dept(0.0);
                lp.setSumm(0.0);

            }

            // Term-reducing amount: keep the payment and shorten the term. This runs before the
            // recalculations below, so they use the new term.
            if (p.getUm_term() > 0) {
                calcOstTerm(global_platej, lp.getSumm(), lp.getPercent(), n);
            }

            // This row's interest is already computed, so a new rate applies from the next period;
            // the payment is recomputed over the months left.
            if (p.getIzm_percent() > 0) {
                lp.setPercent(p.getIzm_percent());
                global_platej = calcPlatej(lp.getTerm() - n, lp.getSumm());
            }

            // Sum-reducing amount: keep the term and lower the payment for the smaller debt.
            if (p.getUm_summ() > 0) {
                global_platej = calcPlatej(lp.getTerm() - n, lp.getSumm());
            }



            p.setRemain_dept(lp.getSumm());
            b++;
        }

        // Sums every row, including the opening and extra rows, skipping null fields; the getsum
        // methods read this row as the last element.
        Payment pay = new Payment();
        pay.setNumber(-1);
        for (int j = 0; j < getPayment_list().size(); j++) {
            if (getPayment_list().get(j).getDept() != null)
                pay.setDept(pay.getDept() + getPayment_list().get(j).getDept());
            if (getPayment_list().get(j).getPercent() != null)
                pay.setPercent(pay.getPercent() + getPayment_list().get(j).getPercent());
            if (getPayment_list().get(j).getPlatej() != null)
                pay.setPlatej(pay.getPlatej() + getPayment_list().get(j).getPlatej());
            if (getPayment_list().get(j).getCom() != null)
                pay.setCom(pay.getCom() + getPayment_list().get(j).getCom());
            if (getPayment_list().get(j).getInsuranse() != null)
                pay.setInsuranse(pay.getInsuranse() + getPayment_list().get(j).getInsuranse());
        }
        getPayment_list().add(pay);

        // Removes rows the loop never reached: monthly rows still numbered -10 and extra rows
        // still -9. The index advances only when nothing is removed, so adjacent removals are not
        // skipped.
        for(i=0;i<getPayment_list().size();){
            if( getPayment_list().get(i).getNumber()==-10||getPayment_list().get(i).getNumber()==-9){
                getPayment_list().remove(i);
                Log.e("remove",String.valueOf(i));
            }
            else{
                i++;
            }
        }
        for (i = 0; i < getPayment_list().size(); i++)
        {
        Log.e("formdataarray", String.valueOf(getPaymentListIndex(i).getNumber()) + " "
                + NullCalendar.dateFormat(getPaymentListIndex(i).getDate_payment()) + " "
                + String.valueOf(getPaymentListIndex(i).getPlatej()) + " "
                + String.valueOf(getPaymentListIndex(i).getDept()) + " "
                + String.valueOf(getPaymentListIndex(i).getPercent()) + " "
                + String.valueOf(getPaymentListIndex(i).getRemain_dept()) + " "
                + String.valueOf(getPaymentListIndex(i).getUm_summ()) + " "
                + String.valueOf(getPaymentListIndex(i).getUm_term()) + " "
                + String.valueOf(getPaymentListIndex(i).getIzm_percent()) + " "
                + String.valueOf(getPaymentListIndex(i).getCom()) + " "
                + String.valueOf(getPaymentListIndex(i).getInsuranse()) + " "
                + String.valueOf(getPaymentListIndex(i).getType_plateja()) + " "
                + String.valueOf(getPaymentListIndex(i).getBaks()) + " "
                + String.valueOf(getPaymentListIndex(i).getTodebt()));
    }}

    /**
     * With weekend set, Saturday and Sunday move to the next Monday; with lastDayMonth set, the
     * day then becomes the month's last. A Saturday on the 31st moves to Monday the 2nd and, with
     * both flags, to the last day of that new month. The lp passed in is not changed.
     */
    public Long checkAdvParamsDate(LoanParametr lp) {
        Calendar cal = NullCalendar.getInstance();
        cal.setTimeInMillis(lp.getDateOfTheFirstPayment());
        if (lp.getWeekend() == 1) {
            // Sunday is tested first, and after one day it is Monday, so the Saturday test cannot
            // fire as well.
            if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                cal.add(Calendar.DATE, 1);
            if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
                cal.add(Calendar.DATE, 2);
        }
        if (lp.getLastDayMonth() == 1) {
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        return cal.getTimeInMillis();
    }

    /**
     * Type 1 gives the monthly principal share, type 2 the annuity instalment at lp's current
     * rate, any other type 0. The division is done in double, so a zero term gives Infinity or NaN
     * rather than an exception.
     */
    public double calcPlatej(Integer term_credit, Double summ_credit) {

        double global_platej = 0;
        if (lp.getTypeOfPayment() == 1) { //если дифференцированный

            global_platej = summ_credit / term_credit;
        } else {
            if (lp.getTypeOfPayment() == 2) { //если аннуитетный

                global_platej = getPlatej(lp.getPercent(), term_credit, summ_credit);
            }
        }
        return global_platej;
    }


    /**
     * Throws if FormDataArray has not run, since the list is null.
     */
    public Payment getPaymentListIndex(Integer number) {
        return payment_list.get(number);
    }


    // Вычисление платежа по формуле для аннуентных платежей
    public Double getPlatej(Double percent, Integer term_credit, Double summ_credit) {
        // m is the monthly rate. At 12% m is 0.01; for 100000 over 12 months 1.01^12 ≈ 1.126825,
        // so the payment ≈ 0.01*1.126825/0.126825*100000 ≈ 8884.88. A zero rate gives 0/0, which
        // is NaN.
        Double m = percent / 12 / 100;
        return ((m * Math.pow((1 + m), term_credit)) / ((Math.pow((1 + m), term_credit)) - 1)) * summ_credit;
    }

    // Метод для вычисления разницы между двумя датами в количестве дней
    public double substractDate(Long date_payment, Long date_last_payment) {
        // Rounding to whole days means a span shifted by a daylight-saving hour, such as 29.96
        // days, still counts as 30.
        double days = (date_payment - date_last_payment) / (1000.0 * 60 * 60 * 24);
        return Math.round(days);
    }


    //Вычисление годовых процентов за период по остаку кредита
    public Double getPercent(double dolg, double percent_summ, Long date_last_payment, Long curdate) {

        //вычислить разницу между датами =

        Calendar lastdaymonth = NullCalendar.getInstance();
        Calendar c1 = NullCalendar.getInstance();
        Calendar c2 = NullCalendar.getInstance();

        c1.setTimeInMillis(date_last_payment);
        c2.setTimeInMillis(curdate);
        // Lengths of the start and end years, 365 or 366, used as day-count divisors.
        double maxday1 = c1.getActualMaximum(Calendar.DAY_OF_YEAR);
        double maxday2 = c2.getActualMaximum(Calendar.DAY_OF_YEAR);
        // A full year's interest on this debt.
        double part1 = (dolg * percent_summ / 100);
        double percent = 0;
        int rfsn = 0;
        // With this flag, one day moves from the new year's share to the old year's share in the
        // split below.
        if (lp_origin.getRaiffeisen() == 1) {
            rfsn = 1;
        }

        // Simple interest charges a twelfth of the yearly amount whatever the period's length.
        if (lp_origin.getSimpleInterest() == 1) {
            percent = part1 / 12;
        } else {
            // Same year: days over that year's length; 100000 at 12% for 31 days of a 365-day year
            // gives 31*12000/365 ≈ 1019.18.
            if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                    ) {
                percent = substractDate(curdate, date_last_payment)
                        * part1 / maxday1;
            } else {

                // Across a year boundary: days to the end of the start month at the old year's
                // length, plus the end date's day of month at the new year's length. From the 15th
                // of a 31-day month to the 15th of a 366-day year with 12000 yearly: 16*12000/365
                // + 15*12000/366 ≈ 526.03 + 491.80.
                lastdaymonth.setTimeInMillis(c1.getTimeInMillis());
                lastdaymonth.set(Calendar.DAY_OF_MONTH, c1.getActualMaximum(Calendar.DAY_OF_MONTH));
                percent = (substractDate(lastdaymonth.getTimeInMillis(), date_last_payment) + rfsn) * part1 / maxday1
                        + (c2.get(Calendar.DATE) - rfsn) * part1 / maxday2;
            }
        }
        return percent;
    }


    /**
     * Returns the first row dated now or later. If none is found it returns the last row, the
     * totals, so that every payment counts as paid.
     */
    public Integer checkCurDatePosition(ArrayList<Payment> payment) {
        // An empty list gives -1.
        Integer pos = payment.size() - 1;
        Calendar c = NullCalendar.getInstance();

        for (int i = 0; i < payment.size(); i++) {
            // Rows without a date are skipped; a row counts as current only if its timestamp is
            // not before this moment.
            if (payment.get(i).getDate_payment() != null
                    && payment.get(i).getDate_payment() >= c.getTimeInMillis()) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * The annuity case solves the instalment formula for months and adds the n already paid; it
     * needs plat above one month's interest i*dolg. With plat 8884.88, dolg 50000 and i 0.01, the
     * ratio 8884.88/8384.88 ≈ 1.0596 gives ln 0.0579 / ln 1.01 ≈ 5.82, so 6 more months. The
     * result replaces lp's term, which bounds the main loop.
     */
    public void calcOstTerm(Double plat, Double dolg, Double percent,Integer n) {
        Double i = percent / 12 / 100;
        // For differentiated payments plat is the principal share alone, so the months left are
        // the debt divided by it.
        if (lp.getTypeOfPayment() == 1) {
            lp.setTerm(n + (int) Math.ceil(dolg / plat));
            return;
        }
        Log.e("Изменение срока","Срок изменился c "+String.valueOf(lp.getTerm())+ " на " + String.valueOf(n+(int)(Math.ceil(Math.log10(plat / (plat -i*dolg))/Math.log10(1+i)))));
        lp.setTerm(n+(int)(Math.ceil(Math.log10(plat / (plat -i*dolg))/Math.log10(1+i))));
    }

    //получить положение текущей даты
    public Integer getPosCurDate() {

        // Index of the first row due now or later in the built list.
        return checkCurDatePosition(payment_list);
    }

    //проверка позиции текущей даты
    public Integer getPosPrevCurDate() {
        // The row just before that position, or 0 when it is the first; when every payment is
        // past, it is the last payment before the totals row.
        return (checkCurDatePosition(payment_list) > 0) ? checkCurDatePosition(payment_list) - 1 : checkCurDatePosition(payment_list);
    }

    //получить проценты на предыдущую дату
    public Double getPercentPrevDate() {
        double sum_percent = 0;

        // Sums the opening row through the previous-position row inclusive, skipping rows without
        // a date.
        for (int j = 0; j <= getPosPrevCurDate(); j++) {
            if (payment_list.get(j).getDate_payment() != null)
                sum_percent = sum_percent + getPaymentListIndex(j).getPercent();
        }
        return sum_percent;
    }


    //получить сумму долга на предыдущую дату
    public Double getDebtPrevDate() {
        double sum_debt = 0;

        for (int j = 0; j <= getPosPrevCurDate(); j++) {
            if (payment_list.get(j).getDate_payment() != null)
                sum_debt = sum_debt + getPaymentListIndex(j).getDept();
        }
        return sum_debt;
    }

    //получить сумму платежей на предыдущую дату
    public Double getPlatejPrevDate() {
        double sum_platej = 0;

        for (int j = 0; j <= getPosPrevCurDate(); j++) {
            if (payment_list.get(j).getDate_payment() != null)
                sum_platej = sum_platej + getPaymentListIndex(j).getPlatej();
        }
        return sum_platej;
    }

    //получить комиссию на предыдущую дату
    public Double getComPrevDate() {
        double com = 0;

        for (int j = 0; j <= getPosPrevCurDate(); j++) {
            // Here the skip tests the commission itself rather than the date.
            if (payment_list.get(j).getCom() != null)
                com = com + getPaymentListIndex(j).getCom();
        }
        return com;
    }

    //получить страховку на предыдущую дату
    public Double getInsPrevDate() {
        double ins = 0;

        for (int j = 0; j <= getPosPrevCurDate(); j++) {
            if (payment_list.get(j).getInsuranse() != null)
                ins = ins + getPaymentListIndex(j).getInsuranse();
        }
        return ins;
    }

    //получить разницу сумм процентов на с текущей даты до конца срока
    public Double getPercentCurDate() {
        double sum_percent = 0;
        // Runs from the current position up to, but not including, the totals row; if nothing is
        // still due the position is the totals row and the sum is 0.
        for (int j = getPosCurDate(); j < payment_list.size() - 1; j++) {
            if (payment_list.get(j).getDate_payment() != null)
                sum_percent = sum_percent + getPaymentListIndex(j).getPercent();
        }
        return sum_percent;
    }

    //получить разницу сумм долга с текущей даты до конца срока
    public Double getDebtCurDate() {
        double sum_debt = 0;
        for (int j = getPosCurDate(); j < payment_list.size() - 1; j++) {
            if (payment_list.get(j).getDate_payment() != null)
                sum_debt = sum_debt + getPaymentListIndex(j).getDept();
        }
        return sum_debt;
    }

    //получить разницу сумм платежей с текущей даты до конца срока
    public Double getPlatejCurDate() {
        double sum_platej = 0;

        for (int j = getPosCurDate(); j < payment_list.size() - 1; j++) {
            if (payment_list.get(j).getDate_payment() != null)
                sum_platej = sum_platej + getPaymentListIndex(j).getPlatej();
        }
        return sum_platej;
    }

    //получить разницу сумм комиссии с текущей даты до конца срока
    public Double getComCurDate() {
        double com = 0;
        for (int j = getPosCurDate(); j < payment_list.size() - 1; j++) {
            if (payment_list.get(j).getCom() != null)
                com = com + getPaymentListIndex(j).getCom();
        }
        return com;
    }

    //получить разницу сумм страховки с текущей даты до конца срока
    public Double getInsCurDate() {
        double ins = 0;
        for (int j = getPosCurDate(); j < payment_list.size() - 1; j++) {
            if (payment_list.get(j).getInsuranse() != null)
                ins = ins + getPaymentListIndex(j).getInsuranse();
        }
        return ins;
    }


    /**
     * Working term, which calcOstTerm may have changed; throws before any run because lp is null.
     */
    public Integer getCurTerm() {

        return lp.getTerm();
    }


    public ArrayList<Payment> getPayment_list() {
        return payment_list;
    }

    /**
     * The totals row is last in the list, so this and the getters below return sums built by
     * FormDataArray.
     */
    public Double getsumcom() {
        return getPayment_list().get(getPayment_list().size() - 1).getCom();
    }

    public Double getsumpercent() {
        return getPayment_list().get(getPayment_list().size() - 1).getPercent();
    }

    public Double getsumplatej() {
        return getPayment_list().get(getPayment_list().size() - 1).getPlatej();
    }

    public Double getSummInsuranse() {
        return getPayment_list().get(getPayment_list().size() - 1).getInsuranse();
    }

    public Double getSummOsn() {
        return getPayment_list().get(getPayment_list().size() - 1).getDept();
    }

    /**
     * Returns the original parameters, not the working copy whose values change during a run.
     */
    public LoanParametr getLp() {
        return lp_origin;
    }
}
