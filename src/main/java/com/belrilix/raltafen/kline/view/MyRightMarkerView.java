package com.belrilix.raltafen.kline.view;

import android.content.Context;

import java.text.DecimalFormat;

/**
 * Shows the change ratio last given to setData as a percent: 0.0125 shows as 1.25%.
 */
public class MyRightMarkerView extends MyLeftMarkerView {

    public MyRightMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        format = new DecimalFormat("#0.00%");
    }
}
