/*
 * Marker view that does nothing of its own: both offsets are zero, refreshContent leaves the view
 * unchanged, and the protected constructor passes a null context and layout id 0 to MarkerView.
 */
package com.belrilix.raltafen.kline.view;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class MyCenterMarkerView extends MarkerView{

    @Override
    public int getXOffset(float xpos) {
        return 0;
    }

    @Override
    public int getYOffset(float ypos) {
        return 0;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {

    }

    protected MyCenterMarkerView() {
        super(null,0);
    }
}
