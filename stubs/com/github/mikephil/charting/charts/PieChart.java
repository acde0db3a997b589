// Replacement for the chart library, which is not served here: slices in proportion to their values,
// each in its colour and labelled with its x value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

public class PieChart extends Chart<PieData> {
    private boolean drawHole = true;
    private float rotationAngle = 270f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored here: no centre text is ever drawn, while the library draws it when enabled.
     */
    public void setDrawCenterText(boolean enabled) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /**
     * Ignored here: this view never turns on touch, unlike the library's chart, which can be spun
     * by dragging when enabled.
     */
    public void setRotationEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) return;
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getEntries();
        float total = 0;
        for (Entry e : entries) total += e.getVal();
        if (total <= 0) return;
        float radius = Math.min(getWidth(), getHeight()) / 2f - dp(8);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float start = rotationAngle;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360f * entries.get(i).getVal() / total;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, start + set.getSliceSpace() / 2, Math.max(sweep - set.getSliceSpace(), 0), true, paint);
            start += sweep;
        }
        if (drawHole) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * 0.4f, paint);
        }
        paint.setColor(set.getValueTextColor());
        paint.setTextSize(dp(set.getValueTextSize()) * 0.6f);
        paint.setTypeface(set.getValueTypeface());
        paint.setTextAlign(Paint.Align.CENTER);
        start = rotationAngle;
        for (Entry e : entries) {
            float sweep = 360f * e.getVal() / total;
            double middle = Math.toRadians(start + sweep / 2);
            canvas.drawText(data.getXVals().get(entries.indexOf(e)), cx + (float) Math.cos(middle) * radius * 0.7f,
                    cy + (float) Math.sin(middle) * radius * 0.7f, paint);
            start += sweep;
        }
    }
}
