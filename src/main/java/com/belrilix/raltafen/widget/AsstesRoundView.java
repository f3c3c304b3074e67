package com.belrilix.raltafen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 资产占比圆环: draws one share of a ring, progress percent of the full circle starting at the
 * given angle (degrees, clockwise from three o'clock). Two such views stacked show the two
 * parts of the assets.
 */
public class AsstesRoundView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF bounds = new RectF();
    private int progress = 0;
    private float startAngle = 0;

    public AsstesRoundView(Context context) {
        this(context, null);
    }

    public AsstesRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
    }

    public void setPaitColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * @param progress   share in percent, 0 to 100
     * @param startAngle where the share begins
     */
    public void setProgress(int progress, float startAngle) {
        this.progress = Math.max(0, Math.min(100, progress));
        this.startAngle = startAngle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0 || progress <= 0) {
            return;
        }
        float stroke = size * 0.12f;
        paint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (width - size) / 2 + stroke / 2;
        float top = getPaddingTop() + (height - size) / 2 + stroke / 2;
        bounds.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(bounds, startAngle, progress * 3.6f, false, paint);
    }
}
