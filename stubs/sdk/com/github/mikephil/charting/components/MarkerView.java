// Stands in for MPAndroidChart v2 (com.github.mikephil.charting.components.MarkerView): a plain replacement written from the app's calls.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * A small view drawn by the chart at a highlighted value: the layout given is inflated into it,
 * subclasses fill it in refreshContent and place it with the offsets.
 */
public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        if (context != null && layoutResource != 0) {
            LayoutInflater.from(context).inflate(layoutResource, this);
        }
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Fills the view with the values of e before it is drawn. */
    public abstract void refreshContent(Entry e, Highlight highlight);

    /** Horizontal shift from the drawing position, in pixels. */
    public abstract int getXOffset(float xpos);

    /** Vertical shift from the drawing position, in pixels. */
    public abstract int getYOffset(float ypos);

    /** Draws the (measured and laid out) view with its top-left corner at posx/posy plus the offsets. */
    public void draw(Canvas canvas, float posx, float posy) {
        posx += getXOffset(posx);
        posy += getYOffset(posy);
        canvas.translate(posx, posy);
        draw(canvas);
        canvas.translate(-posx, -posy);
    }
}
