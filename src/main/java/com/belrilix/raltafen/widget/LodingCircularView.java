/*
 * Draws a loading spinner: a faint white ring with a 100-degree opaque white arc that a repeating
 * ValueAnimator turns once per second. onMeasure picks the smaller measured side as a square
 * drawing size. onDraw paints the ring and the arc inside that square. The animator's update
 * callback writes the rotation into the shared angle field and invalidates, so rotation only
 * happens between startLoading and stopLoading.
 */
package com.belrilix.raltafen.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class LodingCircularView extends View
{
    private Paint paint;

    /**
     * Side of the square drawing area in pixels, set in onMeasure to the smaller measured
     * dimension; a 200x120 view draws in a 120-pixel square anchored at its top-left.
     */
    private float size = 0;
    /**
     * Pulls the circle and arc 5 pixels in from the square's edges; half of the 8-pixel stroke
     * lies outside the path, so 4 pixels of stroke still fit inside the bounds.
     */
    private float strokeInset = 0;
    /**
     * Start angle in degrees of the bright arc, from 0 up to 360, written by the animator callback
     * and read by onDraw.
     */
    private float angle;

    ValueAnimator animator;

    public LodingCircularView(Context context)
    {
        this(context, null);
    }

    public LodingCircularView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LodingCircularView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        angle = 0;
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getMeasuredWidth() > getMeasuredHeight())
        {
            size = getMeasuredHeight();
        }
        else
        {
            size = getMeasuredWidth();
        }
        strokeInset = 5;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Alpha 0x64 is 100 of 255, so the full ring shows as a dim track under the moving arc.
        paint.setColor(Color.argb(0x64, 0xff, 0xff, 0xff));
        canvas.drawCircle(size / 2, size / 2, size / 2 - strokeInset, paint);
        paint.setColor(Color.WHITE);
        // The arc sweeps 100 degrees clockwise from angle; at angle 180 it covers 180 to 280.
        // Passing false for useCenter strokes only the curve, not a wedge to the center.
        canvas.drawArc(new RectF(strokeInset, strokeInset, size - strokeInset, size - strokeInset),
                angle, 100f, false, paint);
    }

    private void initPaint()
    {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(8);
    }

    /**
     * 开启加载
     */
    public void startLoading()
    {
        // Stopping first keeps repeated calls from leaving an earlier animator running and writing
        // angle alongside the new one.
        stopLoading();
        createAnimator(0f, 1f, 1000);
    }

    /**
     * 关闭加载动画
     */
    public void stopLoading()
    {
        // Before the first startLoading there is no animator, so this does nothing.
        if (animator != null)
        {
            clearAnimation();
            animator.setRepeatCount(1);
            animator.cancel();
            animator.end();
        }

    }

    private ValueAnimator createAnimator(float startValue, float endValue, long durationMillis)
    {
        //valueAnimator只是根据start-end之间的取值范围生成一系列的值，然后提供接口回调监听。
        animator = ValueAnimator.ofFloat(startValue, endValue);
        animator.setDuration(durationMillis);
        //设置插值器，LinearInterpolator：线性，匀速
        animator.setInterpolator(new LinearInterpolator());

        //设置重复次数,动画可以重复执行的次数。若为infinite，动画会一直重复
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        //设置动画的更新监听器
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                // One cycle maps the animated value 0..1 linearly to 0..360 degrees; a value of
                // 0.25 gives angle 90.
                float t = (float) animator.getAnimatedValue();
                angle = t * 360;
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
            }
        });
        //启动动画
        if (!animator.isRunning())
        {
            animator.start();
        }
        return animator;
    }
}
