package com.belrilix.raltafen.kline.view;

import android.util.SparseArray;

import com.github.mikephil.charting.components.XAxis;

/**
 * X axis that can carry fixed labels keyed by x index (the minute charts' session times); the
 * Chart* x renderers draw those instead of the data's x values.
 */
public class ChartXAxis extends XAxis {

    private SparseArray<String> labels;

    public ChartXAxis() {
        super();
    }

    public SparseArray<String> getLabels() {
        return labels;
    }

    public void setLabels(SparseArray<String> labels) {
        this.labels = labels;
    }
}
