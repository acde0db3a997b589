// Replacement for the chart library, which is not served here: the entries of one series and how to show them.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class DataSet<T extends Entry> {
    final List<T> entries;
    final String label;
    List<Integer> colors = new ArrayList<Integer>();
    float valueTextSize = 12f;
    Typeface valueTypeface = Typeface.DEFAULT;
    int valueTextColor = Color.BLACK;

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
        colors.add(Color.GRAY);
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public List<T> getEntries() {
        return entries;
    }

    /** Colours repeat when there are fewer of them than slices or stack parts. */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public Typeface getValueTypeface() {
        return valueTypeface;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
