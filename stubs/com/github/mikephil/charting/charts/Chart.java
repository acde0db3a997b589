// Replacement for the chart library, which is not served here: a view that draws the data it is given.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<D extends ChartData<?>> extends View {
    protected D data;
    protected String description = "";
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(D data) {
        this.data = data;
    }

    public D getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The chart is drawn at once, without an animation. */
    public void animateXY(int durationX, int durationY) {
        invalidate();
    }

    /** Text sizes are given in dp, as in the library. */
    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
