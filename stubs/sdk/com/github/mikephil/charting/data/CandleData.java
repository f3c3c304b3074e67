// Stands in for MPAndroidChart v2 (com.github.mikephil.charting.data.CandleData): a plain replacement written from the app's calls.
package com.github.mikephil.charting.data;

import java.util.List;

public class CandleData extends ChartData<CandleDataSet> {

    public CandleData(List<String> xVals, CandleDataSet dataSet) {
        super(xVals);
        if (dataSet != null) mDataSets.add(dataSet);
    }
}
