/*
 * An ImageView that paints its own bitmap through a Matrix so the image can be fit to the view,
 * pinch-zoomed and dragged. onTouchEvent turns gestures into state (mode, scale, scaleRatio,
 * pending drag deltas, finger midpoint) and invalidates. onDraw then picks a draw routine by mode;
 * each routine rebuilds the matrix and writes back the image offset and displayed size that the
 * next gesture clamps against. drawFit sets minScale, and zoom is held between it and four times
 * it. A touch that lifts within 200 ms of going down is reported through OnClickTouchListener.
 */
package com.belrilix.raltafen.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 自定义一个IMageView实现图片的拖动
 */
public class OnlyImageView extends ImageView
{
    /**
     * setImageBitmap stores the bitmap here rather than passing it to ImageView, so only onDraw
     * paints it.
     */
    private Bitmap bitmap;

    /**
     * Refreshed in onLayout only when the layout changed.
     */
    private int viewWidth, viewHeight;

    /**
     * Midpoint of the two fingers, the pivot for zoom in drawScaled.
     */
    private float midX, midY;
    /**
     * Finger spacing at the last applied zoom step; the next step's ratio is measured from it.
     */
    private double lastDistance;
    /**
     * Top-left of the displayed image in view coordinates; positive when the image is centered
     * inside a larger view, zero or negative when it overflows.
     */
    private float offsetX, offsetY;
    /**
     * Displayed image size in pixels at the current scale.
     */
    private float imageWidth, imageHeight;
    /**
     * Fit scale from drawFit, the lower zoom bound; four times it is the upper bound.
     */
    private float minScale;
    /**
     * scaleRatio is the factor of the latest pinch step; drawScaled applies it to the offsets and
     * resets it to 1.
     */
    private float scale, scaleRatio;
    /**
     * Drag movement waiting to be applied; drawDragged adds it to the offsets and zeroes it.
     */
    private float deltaX, deltaY;
    private Matrix matrix = new Matrix();
    private long lastTouchTime = 0;

    OnClickTouchListener clickListener;

    public final int MODE_FIT = 1;
    public final int MODE_ZOOM_IN = 2;
    public final int MODE_ZOOM_OUT = 3;
    public final int MODE_DRAG = 4;

    private int mode;

    /**
     * -1 marks that no single-finger position is recorded yet.
     */
    private float lastX = -1;
    private float lastY = -1;

    public OnlyImageView(Context context)
    {
        super(context, null);
        mode = MODE_FIT;
    }

    @Override
    public void setImageBitmap(Bitmap bmp)
    {
        bitmap = bmp;
        // A new bitmap returns to MODE_FIT so the next draw recomputes the fit scale and offsets.
        mode = MODE_FIT;
        invalidate();
    }

    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3)
    {
        super.onLayout(b, i, i1, i2, i3);
        if (b) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // At minimum zoom the parent may intercept the gesture; once zoomed in, the parent is
        // asked not to, so moves pan the image instead.
        if(minScale==scale){
            getParent().requestDisallowInterceptTouchEvent(false);
        }else {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                lastX = -1;
                lastY = -1;
                // An up event 150 ms after the down counts as a tap; 250 ms does not.
                if (System.currentTimeMillis() - lastTouchTime < 200 && clickListener != null) {
                    clickListener.onClickTouch();
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                if (event.getPointerCount() == 1) {
                    float currentX = event.getX();
                    float currentY = event.getY();
                    // The first move after a reset seeds the last position, so the first delta is
                    // zero instead of a jump.
                    if (lastX == -1 && lastY == -1) {
                        lastX = currentX;
                        lastY = currentY;
                    }
                    mode = MODE_DRAG;
                    deltaX = currentX - lastX;
                    deltaY = currentY - lastY;
                    //限制不能拖出边界
                    if (offsetX + deltaX > 0) {
                        deltaX = 0;
                    }
                    else if (viewWidth - (offsetX + deltaX) > imageWidth) {
                        deltaX = 0;
                    }
                    if (offsetY + deltaY > 0) {
                        deltaY = 0;
                    }
                    else if (viewHeight - (offsetY + deltaY) > imageHeight) {
                        deltaY = 0;
                    }
                    invalidate();
                    lastX = currentX;
                    lastY = currentY;

                }
                else if (event.getPointerCount() == 2) {
                    updateMidpoint(event);  //两指可以放大和缩小
                    double currentDistance = spacing(event);
                    // Direction comes from comparing the spread with the last applied step's
                    // spread.
                    if (currentDistance > lastDistance) {
                        mode = MODE_ZOOM_IN;
                    }
                    else {
                        mode = MODE_ZOOM_OUT;
                    }
                    //条件是，放大时不能大于上限 ，缩小时不能小于最小值
                    if ((mode == MODE_ZOOM_IN && scale < minScale * 4) || (mode == MODE_ZOOM_OUT && scale > minScale)) {
                        // With lastDistance 200 and currentDistance 300 the ratio is 1.5, so scale
                        // 0.5 becomes 0.75.
                        scaleRatio = (float) (currentDistance / lastDistance);
                        scale *= scaleRatio;
                        // With minScale 0.5, scale is held between 0.5 and 2.0.
                        if (scale > minScale * 4) {
                            //最大值不能超过minscale的4倍
                            scale = minScale * 4;
                        }
                        else if (scale < minScale) {
                            scale = minScale;
                        }
                        invalidate();
                        lastDistance = currentDistance;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    // Seeds the spread when the second finger lands, so the first pinch ratio is
                    // measured from that starting spread.
                    lastDistance = spacing(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // On a pointer-up the count still includes the lifting finger, so 2 means one
                // finger remains; clearing the last position stops the next single-finger move
                // from jumping.
                if (event.getPointerCount() == 2) {
                    lastX = -1;
                    lastY = -1;
                }
                break;
            default:
                break;
        }
        // Consuming every event keeps the whole gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        switch (mode) {
            case MODE_FIT:
                drawFit(canvas);
            default:

                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, matrix, null);
                }

                break;
            case MODE_ZOOM_IN:
            case MODE_ZOOM_OUT:
                drawScaled(canvas);
                break;
            case MODE_DRAG:
                drawDragged(canvas);
                break;
        }

    }

    //可以带缩放的的图片，带缩放的image
    private void drawScaled(Canvas canvas) {
        // This is reached only after a pinch; nothing is drawn until a bitmap is set.
        if (bitmap == null) {
            return;
        }
        // The matrix is rebuilt each frame: scale first, then translate to the computed offset.
        matrix.reset();
        matrix.postScale(scale, scale);
        float scaledWidth = bitmap.getWidth() * scale;
        float scaledHeight = bitmap.getHeight() * scale;
        float x, y;
        // When the image was narrower than the view it is centered on that axis: viewWidth 1000
        // and scaledWidth 800 give x 100.
        if (imageWidth < viewWidth) {
            x = (viewWidth - scaledWidth) / 2;
        }
        else {
            // Otherwise the image scales about the finger midpoint: offsetX -100, midX 500 and
            // ratio 1.2 give -120 - 100 = -220, then clamped so no edge of the view is exposed.
            x = (offsetX * scaleRatio + midX * (1 - scaleRatio));
            if (x > 0) {
                x = 0;
            }
            else if (viewWidth - x > scaledWidth) {
                x = viewWidth - scaledWidth;
            }
        }
        if (imageHeight < viewHeight) {
            y = (viewHeight - scaledHeight) / 2;
        }
        else {
            y = (offsetY * scaleRatio + midY * (1 - scaleRatio));
            if (y > 0) {
                y = 0;
            }
            else if (viewHeight - y > scaledHeight) {
                y = viewHeight - scaledHeight;
            }
        }
        matrix.postTranslate(x, y);
        offsetX = x;
        offsetY = y;
        // Stored size and offsets are what the drag clamp and the next zoom step start from.
        imageWidth = scaledWidth;
        imageHeight = scaledHeight;
        // Resetting the ratio means a redraw with no new pinch does not rescale the offsets a
        // second time.
        scaleRatio = 1;
        canvas.drawBitmap(bitmap, matrix, null);
    }

    //可以拖动的image
    private void drawDragged(Canvas canvas) {
        // Applies the pending delta once and zeroes it, so extra redraws do not move the image
        // again.
        matrix.reset();
        float x = offsetX + deltaX;
        float y = offsetY + deltaY;
        matrix.postScale(scale, scale);
        matrix.postTranslate(x, y);
        offsetX = x;
        offsetY = y;
        deltaX = 0;
        deltaY = 0;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }
    //适应屏幕可以变大变小
    private void drawFit(Canvas canvas)
    {
        if (bitmap != null) {
            matrix.reset();
            int bmpWidth = bitmap.getWidth();
            int bmpHeight = bitmap.getHeight();
            if (bmpWidth <= viewWidth && bmpHeight <= viewHeight) {
                //同时小于屏幕的宽高
                if (bmpWidth * (long) viewHeight > bmpHeight * (long) viewWidth) {
                    //宽高比大于屏幕 让宽对齐屏幕宽度，viewWidth/(bmpWidth*1.0f)
                    scale = viewWidth / (bmpWidth * 1.0f);
                    matrix.postScale(scale, scale);
                    float translateY = (viewHeight-bmpHeight*scale)/2;
                    matrix.postTranslate(0, translateY);
                    offsetY = translateY;
                    minScale = scale;
                }
                else {
                    //否则 让高对齐屏幕高度
                    scale = viewHeight / (bmpHeight * 1.0f);
                    matrix.postScale(scale, scale);
                    float translateX = (viewWidth-bmpWidth*scale)/2;
                    matrix.postTranslate(translateX, 0);
                    offsetX = translateX;
                    minScale = scale;
                }
                imageWidth = bmpWidth * minScale;
                imageHeight = bmpHeight * minScale;
            }
            else {
                //图片大于屏幕
                if ((bmpWidth - viewWidth) > (bmpHeight - viewHeight)) {
                    //宽超出更多 让宽对齐屏幕宽度，viewWidth/(bmpWidth*1.0f)
                    scale = viewWidth / (bmpWidth * 1.0f);
                    matrix.postScale(scale, scale);
                    float translateY = (viewHeight-bmpHeight*scale)/2;
                    matrix.postTranslate(0, translateY);
                    offsetY = translateY;
                    minScale = scale;
                }
                else {
                    //高超出更多 让高对齐屏幕高度
                    scale = viewHeight / (bmpHeight * 1.0f);
                    matrix.postScale(scale, scale);
                    float translateX = (viewWidth-bmpWidth*scale)/2;
                    matrix.postTranslate(translateX, 0);
                    offsetX = translateX;
                    minScale = scale;
                }
                imageWidth = bmpWidth * minScale;
                imageHeight = bmpHeight * minScale;
            }

            canvas.drawBitmap(bitmap, matrix, null);
        }

    }

    /**
     * 触摸点的距离
     *
     */
    private double spacing(MotionEvent event)
    {
        // Distance between the first two pointers; 3 and 4 pixels apart give 5. Only called while
        // two pointers are down.
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt((double) (x * x + y * y));
    }

    /**
     * 两指的中点
     *
     */
    private void updateMidpoint(MotionEvent event)
    {
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        midX = (x0 + x1) / 2;
        midY = (y0 + y1) / 2;
    }
    public interface OnClickTouchListener{
        void onClickTouch();
    }
    public void setOnClickTouchListener(OnClickTouchListener listener)
    {
        this.clickListener = listener;
    }
}
