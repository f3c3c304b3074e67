/*
 * A swipe-to-reveal row: a ViewGroup whose first child is the content and second the menu, laid
 * side by side with the menu just past the right edge. A ViewDragHelper moves whichever child is
 * dragged, and onViewPositionChanged lays out the other child so both stay joined. On release the
 * row settles fully open or closed and reports it. dispatchTouchEvent records down and up
 * coordinates, which the release callback compares to detect a tap, and asks ancestors not to
 * intercept mostly horizontal moves. Whether the content can be captured is decided per drag by
 * OnSlopItemClickListener.canSlide.
 */
package com.belrilix.raltafen.widget;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class OptionalSlideDelete extends ViewGroup
{
    /**
     * Children and the drag helper are looked up in onFinishInflate, so measuring, layout and
     * touch handling expect the row to be inflated with content first and menu second.
     */
    private ViewDragHelper dragHelper;
    private View contentView;

    private View menuView;
    /**
     * Sizes are taken in onLayout from the measured children and used by the clamps and settle
     * targets.
     */
    private int menuWidth;
    private int contentWidth;
    private int menuHeight;
    private int contentHeight;
    private OnSlideDeleteListener slideListener;
    private OnItemClickListener itemClickListener;
    /**
     * Consulted in tryCaptureView each time the content view is about to be dragged.
     */
    private OnSlopItemClickListener slopItemClickListener;
    public OptionalSlideDelete(Context context)
    {
        super(context);
    }

    public OptionalSlideDelete(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public OptionalSlideDelete(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
    public  void setOnSlideDeleteListener(OnSlideDeleteListener listener){
        slideListener = listener;
    }
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        contentView = getChildAt(0);
        menuView =getChildAt(1);
        dragHelper =ViewDragHelper.create(this, new DragCallback());
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    class DragCallback extends ViewDragHelper.Callback{

        @Override
        /**
         * 尝试去取得一个view的控制权，这个方法会在Drag开始前被调用，返回true表示需要，这个
         * view可以被拖动，ViewDragHelper为孩子节点捕获的范围是同级的所有孩子
         */
        public boolean tryCaptureView(View child, int pointerId)
        {
            boolean result =false;
            System.out.println("调用tryCaptureView");
            System.out.println("contentView : "+(contentView == child));
            // The content view is captured only when canSlide returns true; the menu view is
            // captured with no such check.
            if (contentView == child) {  //返回ture表示可以捕获该view，contentView是否可拖动由slopItemClickListener决定
                if (slopItemClickListener.canSlide(OptionalSlideDelete.this)
                        && (contentView == child || menuView == child)) {
                    result = true;
                }
            }
            else if (contentView == child || menuView == child) {
                result =true;
            }
            return result;
        }

        @Override
        /**
         * 捕获到正在拖动的view后，在水平方向移动的时候会调用这个方法，
         * 它让我们对child的移动进行限制，返回的就是我们真正想让child达到的left值，
         * 这里限制view不能移出边界。
         */
        public int clampViewPositionHorizontal(View child, int left, int dx)
        {
            //contentView的left是 -menuWidth 和 0 之间的值
            if (child == contentView) {
                // Holds the content's left in [-menuWidth, 0]: with menuWidth 200, left -250
                // becomes -200.
                if (left >0) {
                    left =0;
                }
                else if (-left >menuWidth) {
                    left =-menuWidth;
                }
            }
            if (child ==menuView) {
                // Holds the menu's left in [contentWidth - menuWidth, contentWidth]: with 1080 and
                // 200 that is 880 to 1080.
                if (left <contentWidth -menuWidth) {
                    left = contentWidth -menuWidth;
                }
                else if (left >contentWidth) {
                    left = contentWidth;
                }
            }
            return left;
        }
        @Override
        public int clampViewPositionVertical(View child, int top, int dy)
        {
            // The default callback returns 0, so neither child moves vertically.
            return super.clampViewPositionVertical(child,top,dy);
        }

        @Override
        /**
         * contentView.getLeft() 相对于父容器 左边 的值。 随着往左拖动时contentView的 left值会变小。
         * left、top表示view要移动到的位置，dx代表x轴变化量，dy是y轴变化量。
         */
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy)
        {
            invalidate();
            //  滑动时 设置 menuView的left值。
            if (changedView == contentView) {
                // Keeps the menu glued to the content's right edge: content left -150 with width
                // 1080 lays the menu out from 930 to 1130.
                int menuLeft = contentWidth + left;
                int menuRight = contentWidth + left + menuWidth;
                menuView.layout(menuLeft, 0, menuRight, menuHeight);
            }
            else {
                // When the menu is dragged, the content's right edge follows the menu's left edge.
                int headerLeft = left - contentWidth;
                contentView.layout(headerLeft, 0, left, contentHeight);
            }
        }

        @Override
        /**
         * 当我们拖动的contentView或者menuView被释放的时候会调用这个方法
         */
        public void onViewReleased(View changedView, float xvel, float yvel)
        {

            // A release with identical down and up points counts as a tap; up points are recorded
            // in dispatchTouchEvent before the event reaches the helper, so they are current here.
            if (downX == upX && downY == upY && itemClickListener != null) {
                itemClickListener.onItemClick(contentView);
            }
            // Past half the menu width the row opens: menuWidth 200 and content left -120 give 120
            // > 100.
            if (-contentView.getLeft() > menuWidth / 2) {
                // 滑出超过一半，将menuItem完全显示出来
                smoothSlide(true);
                if (slideListener != null
                        ) {
                    slideListener.onSlideOpened(OptionalSlideDelete.this);
                }
            }
            else {//将menuItem隐藏
                smoothSlide(false);
                if (slideListener != null) {
                    slideListener.onSlideClosed(OptionalSlideDelete.this);
                }
            }
            super.onViewReleased(changedView, xvel, yvel);
        }
    }
    private float upX;
    private float upY;
    private float downX;
    private float downY;

    public  interface OnSlideDeleteListener{
        void onSlideOpened(OptionalSlideDelete view);
        void onSlideClosed(OptionalSlideDelete view);
    }
    public interface OnItemClickListener{
        void onItemClick(View view);
    }


    @Override
    /**
     * 手指事件分发
     * 按下：记录按下的x和y坐标。
     * 移动：获取x轴和y轴的活动距离，水平滑动时请求父view不拦截事件。
     * 抬起：记录抬起的x,y坐标
     */
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //记录手指按下的位置
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //记录手指抬起的位置
                upX = ev.getX();
                upY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveDeltaX = Math.abs(downX - ev.getX());
                float moveDeltaY = Math.abs(downY - ev.getY());
                // A move at least as wide as it is tall, including no movement at all, asks
                // ancestors to stop intercepting so the horizontal drag stays here.
                if (moveDeltaX >= moveDeltaY) {
                    //请求父view不拦截事件
                    requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        //事件分发
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        contentView.measure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams layoutParams =menuView.getLayoutParams();
        // The menu is measured exactly at its layout params width and height, so those are
        // expected to be fixed pixel sizes rather than the negative match or wrap constants.
        int menuItemWidthSpec = MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY);
        int menuItemHeightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
        menuView.measure(menuItemWidthSpec, menuItemHeightSpec);
        // Only the content decides the row's size; the menu sits outside it to the right.
        setMeasuredDimension(resolveSize(contentView.getMeasuredWidth(), widthMeasureSpec),
                resolveSize(contentView.getMeasuredHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        //初始化contentView宽、高
        contentWidth =contentView.getMeasuredWidth();
        contentHeight = contentView.getMeasuredHeight();
        // Each layout pass puts both children back in the closed position.
        contentView.layout(0, 0, contentWidth, contentHeight);
        //初始化menuView的宽、高
        menuWidth =menuView.getMeasuredWidth();
        menuHeight = menuView.getMeasuredHeight();
        menuView.layout(contentWidth, 0, contentWidth+menuWidth, contentHeight);
    }

    /**
     * Open slides the content to -menuWidth and the menu to contentWidth - menuWidth; closed
     * returns them to 0 and contentWidth. Movement continues through computeScroll.
     */
    public void smoothSlide(boolean isSlide){
        if (isSlide){
            dragHelper.smoothSlideViewTo(contentView, -menuWidth, 0);
            dragHelper.smoothSlideViewTo(menuView, contentWidth-menuWidth, 0);
        }else {
            dragHelper.smoothSlideViewTo(contentView, 0, 0);
            dragHelper.smoothSlideViewTo(menuView, contentWidth, 0);
        }
        invalidate();
    }
    @Override
    public void computeScroll()
    {
        // Advances the settle animation one frame and keeps redrawing until the helper reports it
        // has finished.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Feeds every event to the helper; returning true keeps the rest of the gesture coming
        // here.
        dragHelper.processTouchEvent(event);
        return true;
    }
    public interface OnSlopItemClickListener{
        boolean canSlide(OptionalSlideDelete optionalSlideDelete);
    }
    public void setOnSlopItemClick(OnSlopItemClickListener listener){
        slopItemClickListener = listener;
    }
}
