// Replacement for the chart library, which is not served here: a stacked bar, its value the sum of the stack.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    final float[] vals;

    public BarEntry(float[] vals, int xIndex) {
        super(sum(vals), xIndex);
        this.vals = vals;
    }

    private static float sum(float[] vals) {
        float s = 0;
        for (float v : vals) s += v;
        return s;
    }

    public float[] getVals() {
        return vals;
    }
}
