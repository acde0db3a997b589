package com.pritelor.creditcalc;

import java.util.ArrayList;

/**
 * Finds the per-period rate at which the discounted payments sum to zero, then scales it to a
 * yearly percentage.
 */
public class Epercent
{
    // arraylist для хранения платежей
    private ArrayList<Payment> payment;

    // счетчики
    private Integer count;
    private Integer index = 0;

    // доли периодов
    private Double[] fractions;

    // целое количество периодов
    private Double[] periods;

    // разница в днях между датами платежей
    private Double[] days2;

    public Epercent(ArrayList<Payment> payment)
    {
        this.payment = payment;
        // The last payment is left out of every array. An empty list gives count -1, and the array
        // allocation throws.
        this.count = payment.size() - 1;
        this.fractions = new Double[this.count];
        this.periods = new Double[this.count];
        this.days2 = new Double[this.count];
    }
    private Double[] Freq;
    // функция возвращающая количество дней между двумя датами
    public  double substractDate(Long A, Long B)
    {
        // Long division truncates to whole days before rounding, so 36 hours gives 1.0.
        return Math.round((A - B) / 86400000L);
    }

    // функция для вычисления приведенной суммы к нулевому периоду
    public  Double F(Double x1)
    {
        Double x2 = 0.0;

        // F reuses the index field as its counter, so it must not be called from inside another
        // loop over index.
        for (this.index = 0; this.index < this.count; this.index++)
        {
            // приведение к нулевому периоду
            if (this.index == 0)
            {
                // Element 0 is the loan amount, negated as an outflow. For 45 days with bp 30 the
                // divisor is (1 + 0.5x)(1 + x)^1.
                x2 += -1.0 * this.payment.get(this.index).getRemain_dept() /
                        ((this.fractions[this.index] * x1 + 1) *
                                Math.pow(x1 + 1, this.periods[this.index]));
            }
            else
            {
                x2 += this.payment.get(this.index).getPlatej() /
                        ((this.fractions[this.index] * x1 + 1) *
                                Math.pow(x1 + 1, this.periods[this.index]));
            }
        }

        return x2;
    }
    //метод дихотомии
    public   Double Bisect(Double xLeft, Double xRight, Double errorEPS)
    {
        Double xLeftSign = 0.0, xRightSign = 0.0, xMiddleSign = 0.0, xMiddle = 0.0;

        // счетчик количества шагов
        Double i = 0.0;

        xLeftSign  = this.F(xLeft);
        xRightSign = this.F(xRight);

        while (true)
        {
            i++; // увеличение счетчика

            // середина отрезка
            xMiddle = (xLeft + xRight) * 0.5;

            // если длина отрезка меньше eps - выход
            if (Math.abs(xLeft - xRight) <= errorEPS)
            {
                return xMiddle;
            }

            xMiddleSign = this.F(xMiddle);

            // если значение функции в xLeft меньше eps - выход
            if (Math.abs(xLeftSign) <= errorEPS)
            {
                return xLeft;
            }

            if (Math.abs(xRightSign) <= errorEPS)
            {
                return xRight;
            }

            if ((xMiddleSign > 0 && xRightSign < 0) ||
                    (xMiddleSign < 0 && xRightSign > 0))
            {
                xLeft  = xMiddle;
                xLeftSign = this.F(xLeft);
            }
            else
            {
                xRight  = xMiddle;
                xRightSign = this.F(xRight);
            }

            // если число шагов более 1.0E8 - выход
            if (i >= 1.0E8)
            {
                return xMiddle;
            }
        }
    }

    // функция расчета и возврата ПСК
    public  Double setSeriesSum()
    {
        Double maxim = 0.0;
        // вычисление количества дней между платежами (days2)

        for (this.index = 1; this.index < this.count; this.index++)
        {
            // Dates must be non-decreasing; a negative gap gives a negative Freq index and throws.
            this.days2[this.index] = this.substractDate(
                    this.payment.get(this.index).getDate_payment(),
                    this.payment.get(this.index - 1).getDate_payment());
            if (this.days2[this.index] > maxim)
                maxim = this.days2[this.index];
        }

        //==========================================================================================
        // подсчет частоты периодов + поиск базисного платежного периода
        //==========================================================================================

        // расчет частоты
        Freq = new Double[(int) Math.round(maxim) + 1];

        // Freq has round(maxim) + 1 slots, so the largest gap is its last index, and it starts all
        // zero.
        for (this.index = 0; this.index < Freq.length; this.index++)
        {
            Freq[this.index] = 0.0;
        }

        for (this.index = 1; this.index < this.count; this.index++)
        {
            Freq[(int) Math.round(this.days2[this.index])]++;
        }

        // поиск базисного платежного периода
        maxim = 0.0;
        for (this.index = 0; this.index < Freq.length; this.index++)
        {
            if (Freq[this.index] > maxim)
                maxim = Freq[this.index];
        }

        // bp is the smallest most-frequent gap below 30 days, else 30. Gaps 28, 31, 28 give 28;
        // gaps 31, 30, 31 keep 30. With fewer than three payments no gap is counted, Freq[0]
        // matches maxim 0, and bp becomes 0.
        Double bp = 30.0;
        for (this.index = 0; this.index < Freq.length; this.index++)
        {
            if (Freq[this.index].doubleValue() == maxim && Double.valueOf(this.index) < bp)
            {
                bp = Double.valueOf(this.index);
            }
        }

        // количество базовых периодов в году
        Double cbp = 365.0 / bp;

        //==========================================================================================
        // заполнение массивов долевых и целых периодов
        //==========================================================================================

        Double[] days = new Double[this.count]; // массив дней

        for (this.index = 0; this.index < this.count; this.index++)
        {
            // первая дата принимается за нулевую
            if (this.index == 0)
            {
                days[this.index] = 0.0;
            }
            else
            {
                days[this.index] = this.substractDate(this.payment.get(this.index).getDate_payment(),
                        this.payment.get(0).getDate_payment());
            }

            // 45 days with bp 30 gives periods 1 and fraction 0.5.
            this.fractions[this.index] = (days[this.index] % bp) / bp;
            this.periods[this.index] = Math.floor(days[this.index] / bp);
        }

        // запуск метода дихотомии для поиска курса дисконтирования
        // A rate of 0.01 per 30-day period gives 0.01 * 100 * 365 / 30, about 12.17 percent.
        return this.Bisect(0.0, 10000.0, 1.0E-13) * 100 * cbp;
    }
}
