// Stands in for MPAndroidChart v2 (com.github.mikephil.charting.data.BarData): a plain replacement written from the app's calls.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {

    public BarData(List<String> xVals, BarDataSet dataSet) {
        super(xVals);
        if (dataSet != null) mDataSets.add(dataSet);
    }

    public BarData(String[] xVals, BarDataSet dataSet) {
        super(xVals);
        if (dataSet != null) mDataSets.add(dataSet);
    }
}
