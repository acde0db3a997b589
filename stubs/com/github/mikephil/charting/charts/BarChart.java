// Replacement for the chart library, which is not served here: one stacked bar per entry, its parts in
// the stack colours, with the x labels beneath and the stack labels as a legend above.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends Chart<BarData> {
    private int maxVisibleValueCount = 100;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Values are written over the bars only while there are no more bars than this. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data nothing is drawn at all, where the library's chart shows its no-data text.
        if (data == null) return;
        BarDataSet set = data.getDataSet();
        List<BarEntry> entries = set.getEntries();
        float max = 0;
        for (BarEntry e : entries) max = Math.max(max, e.getVal());
        if (entries.isEmpty() || max <= 0) return;
        float text = dp(10);
        paint.setTextSize(text);
        paint.setStyle(Paint.Style.FILL);
        String[] stackLabels = set.getStackLabels();
        float x = dp(4);
        for (int s = 0; s < stackLabels.length; s++) {
            paint.setColor(set.getColor(s));
            canvas.drawRect(x, dp(4), x + text, dp(4) + text, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(stackLabels[s], x + text * 1.3f, dp(4) + text, paint);
            x += text * 2 + paint.measureText(stackLabels[s]);
        }
        float top = text * 3, bottom = getHeight() - text * 2;
        float slot = (getWidth() - dp(8)) / (float) entries.size();
        int labelStep = (int) Math.ceil(paint.measureText("00.00.00") * 1.2f / slot);
        for (BarEntry e : entries) {
            float left = dp(4) + e.getXIndex() * slot + slot * 0.1f;
            float y = bottom;
            float[] vals = e.getVals();
            for (int s = 0; s < vals.length; s++) {
                float h = (bottom - top) * vals[s] / max;
                paint.setColor(set.getColor(s));
                canvas.drawRect(left, y - h, left + slot * 0.8f, y, paint);
                y -= h;
            }
            paint.setColor(Color.DKGRAY);
            if (entries.size() <= maxVisibleValueCount) {
                canvas.drawText(String.valueOf(Math.round(e.getVal())), left, y - text / 3, paint);
            }
            if (e.getXIndex() % Math.max(labelStep, 1) == 0) {
                canvas.drawText(data.getXVals().get(e.getXIndex()), left, bottom + text * 1.5f, paint);
            }
        }
    }
}
