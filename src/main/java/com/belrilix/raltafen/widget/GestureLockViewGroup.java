package com.belrilix.raltafen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码九宫格: a 3x3 pad of points numbered 1 to 9 row by row. The finger draws a path through
 * the points; when it lifts, the chosen points go to the OnGestureLockListener, whose answer
 * colours the path (accepted or wrong). setFinish(true) locks the pad until setFinish(false);
 * reset() clears the path.
 */
public class GestureLockViewGroup extends FrameLayout {

    private static final int COUNT = 3;
    private static final int COLOR_NORMAL = 0xFFCCCCCC;
    private static final int COLOR_SELECTED = 0xFF3B8FE6;
    private static final int COLOR_WRONG = 0xFFE64340;

    /**
     * Hears the finished gesture. The screens name this one event three ways; override any one
     * of them: onGestureComplete is called, and by default hands on to onGestureFinished, which
     * hands on to onGestureLock. The answer says whether the gesture is accepted.
     */
    public static class OnGestureLockListener {
        public boolean onGestureComplete(List<Integer> list) {
            return onGestureFinished(list);
        }

        public boolean onGestureFinished(List<Integer> list) {
            return onGestureLock(list);
        }

        public boolean onGestureLock(List<Integer> list) {
            return false;
        }
    }

    private OnGestureLockListener listener;
    private List<Integer> chosen = new ArrayList<Integer>();
    private float[] centerX = new float[COUNT * COUNT];
    private float[] centerY = new float[COUNT * COUNT];
    private float radius;
    private float touchX, touchY;
    private boolean drawing = false;
    private boolean finished = false;
    /** 0 while drawing, 1 accepted, -1 wrong. */
    private int result = 0;
    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();

    public GestureLockViewGroup(Context context) {
        this(context, null);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        circlePaint.setStrokeWidth(2 * density);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnGestureLockViewListener(OnGestureLockListener listener) {
        this.listener = listener;
    }

    /**
     * While finished, the pad takes no new gesture.
     */
    public void setFinish(boolean finish) {
        finished = finish;
    }

    /**
     * Clears the drawn path.
     */
    public void reset() {
        chosen.clear();
        drawing = false;
        result = 0;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float side = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float cell = side / COUNT;
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - side) / 2;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - side) / 2;
        radius = cell / 4;
        for (int i = 0; i < COUNT * COUNT; i++) {
            centerX[i] = left + cell * (i % COUNT) + cell / 2;
            centerY[i] = top + cell * (i / COUNT) + cell / 2;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (finished) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                chosen.clear();
                result = 0;
                drawing = true;
                choosePoint(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    choosePoint(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    if (!chosen.isEmpty()) {
                        boolean accepted = listener != null
                                && listener.onGestureComplete(new ArrayList<Integer>(chosen));
                        if (!chosen.isEmpty()) {
                            result = accepted ? 1 : -1;
                        }
                    }
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                reset();
                break;
        }
        touchX = x;
        touchY = y;
        invalidate();
        return true;
    }

    private void choosePoint(float x, float y) {
        for (int i = 0; i < COUNT * COUNT; i++) {
            float dx = x - centerX[i];
            float dy = y - centerY[i];
            if (dx * dx + dy * dy <= radius * radius && !chosen.contains(i + 1)) {
                chosen.add(i + 1);
                return;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int activeColor = result < 0 ? COLOR_WRONG : COLOR_SELECTED;
        for (int i = 0; i < COUNT * COUNT; i++) {
            boolean on = chosen.contains(i + 1);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setColor(on ? activeColor : COLOR_NORMAL);
            canvas.drawCircle(centerX[i], centerY[i], radius, circlePaint);
            if (on) {
                circlePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX[i], centerY[i], radius / 3, circlePaint);
            }
        }
        if (chosen.isEmpty()) {
            return;
        }
        path.reset();
        for (int i = 0; i < chosen.size(); i++) {
            int index = chosen.get(i) - 1;
            if (i == 0) {
                path.moveTo(centerX[index], centerY[index]);
            } else {
                path.lineTo(centerX[index], centerY[index]);
            }
        }
        if (drawing) {
            path.lineTo(touchX, touchY);
        }
        linePaint.setColor(activeColor);
        linePaint.setAlpha(result < 0 ? 0xFF : 0xB0);
        canvas.drawPath(path, linePaint);
    }
}
