// Replacement for the chart library, which is not served here: x labels with the one series drawn over them.
package com.github.mikephil.charting.data;

import java.util.List;

public class ChartData<S extends DataSet<?>> {
    final List<String> xVals;
    final S dataSet;

    public ChartData(List<String> xVals, S dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public S getDataSet() {
        return dataSet;
    }
}
