/*
 * Defines an asynchronous load whose outcome arrives through the onSuccess or onFailure callbacks.
 */
package com.belrilix.raltafen.kline.chart;

public interface ChartRequest {

    interface ChartCallback {

        void onSuccess(ChartEntity data);

        void onFailure(Exception error);
    }

    void load(ChartCallback callback);
}
