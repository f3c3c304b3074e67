/*
 * Shows a vertically scrolling ticker of LoopEntity tips with two stacked copies of one item
 * layout that take turns. Each advance binds the next tip into the incoming view, slides it up
 * from below while the other view slides up and out, and the exit animation's end callback starts
 * the next advance. tipIndex is shared state: getNextTip increments it to pick a tip, advance
 * reads its parity to choose which view enters, and onClick derives the clicked position from it.
 * setTipList starts the cycle; setLooping(false) halts it once the current slide ends.
 */
package com.belrilix.raltafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.LoopEntity;

import java.util.List;

/**
 * 上移轮播的提示
 * 使用方法：
 * 设置时调用setTipList(list)
 * 接口回调调用setILoopItemSeletorListener()
 *
 */
public class LoopView extends FrameLayout implements View.OnClickListener
{

    private RelativeLayout viewA;
    private RelativeLayout viewB;
    private Animation exitAnimation;
    private Animation enterAnimation;
    /**
     * Time of the last switch made by tryAdvance, used to ignore end callbacks that arrive within
     * 1000 ms of it.
     */
    private long lastSwitchTime;

    private List<LoopEntity> tipList;

    private TextView[] textViews = null;
    private boolean looping = true;
    private int tipIndex = 0;
    private OnLoopItemSelectListener itemSelectListener;

    public interface OnLoopItemSelectListener
    {
        void onItemSelected(String showurl);
    }

    /**
     * Passing true starts a slide at once through advance; passing false only clears the flag, so
     * tryAdvance stops chaining after the slide in progress.
     */
    public void setLooping(boolean looping)
    {
        if (looping)
        {
            advance();
        }
        this.looping = looping;
    }


    /**
     * Attached to the exit animation only; its end is the trigger for the next switch.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener()
    {
        @Override
        public void onAnimationStart(Animation animation)
        {

        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            tryAdvance();
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }
    };

    public LoopView(Context context)
    {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews(context);
        initAnimations();
    }

    private void initViews(Context context)
    {
        viewA = (RelativeLayout) createItemView(context);
        viewB = (RelativeLayout) createItemView(context);
        addView(viewA);
        addView(viewB);
    }

    private View createItemView(Context context)
    {
        View itemView = LayoutInflater.from(context).inflate(R.layout.h2_loop_item_layout, null, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        itemView.setLayoutParams(params);
        itemView.setOnClickListener(this);
        return itemView;
    }

    private void initAnimations()
    {
        // Offsets are fractions of the view's own height: the exiting view moves from 0 to one
        // height up, the entering one from one height below to 0.
        exitAnimation = createSlideAnimation(0.0f, -1.0f);
        enterAnimation = createSlideAnimation(1.0f, 0.0f);
        // Both animations start together with the same timing, so listening on the exit one alone
        // yields one end callback per switch.
        exitAnimation.setAnimationListener(animationListener);
    }

    /**
     * For a list of three, bindTip moves tipIndex to 1 and puts item 1 into viewB; advance then
     * sees an odd index and binds item 2 into viewA. A single tip is bound and never animated.
     */
    public void setTipList(List<LoopEntity> tipList) {
        this.tipList = tipList;
        tipIndex = 0;
        RelativeLayout nextView = viewB;
        bindTip(nextView);
        if (tipList.size() != 1) {
            advance();
        }
    }

    /**
     * Pre-increments tipIndex and wraps it by the list size, so tipIndex keeps growing while the
     * index cycles: with three tips, tipIndex 5 gives index 2. A one-item list returns that item
     * without touching tipIndex; a null or empty list returns null.
     */
    private LoopEntity getNextTip() {
        LoopEntity tip;
        if (isEmptyList(tipList)) {
            tip = null;
        } else if (tipList.size() == 1) {
            tip = tipList.get(0);
        } else {
            int index = ++tipIndex % tipList.size();
            tip = tipList.get(index);
        }
        return tip;
    }
    public static boolean isEmptyList(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * The item layout's first child is read as a RelativeLayout whose children 0, 1 and 2 are
     * icon, title and date; each slot is filled only when it exists and has the expected type.
     */
    private void bindTip(RelativeLayout nextView) {
        LoopEntity tip = getNextTip();
        if (tip != null) {
            try {
                RelativeLayout rl = (RelativeLayout) nextView.getChildAt(0);
                //图标
                if(rl.getChildAt(0) != null && rl.getChildAt(0) instanceof ImageView){
                }
                //标题
                if(rl.getChildAt(1) != null && rl.getChildAt(1) instanceof TextView){
                    ((TextView) rl.getChildAt(1)).setText(tip.getTitle());
                }
                //时间
                if(rl.getChildAt(2) != null && rl.getChildAt(2) instanceof TextView){
                    ((TextView) rl.getChildAt(2)).setText(tip.getPdate());
                }
            } catch (NullPointerException npe) {

            }
        }
    }

    /**
     * Throttles switching: an end callback 500 ms after the last switch is dropped, one 1200 ms
     * after goes ahead.
     */
    private void tryAdvance() {
        if (!looping) {
            return;
        }
        if (System.currentTimeMillis() - lastSwitchTime < 1000) {
            return;
        }

        lastSwitchTime = System.currentTimeMillis();
        advance();
    }

    private void advance() {
        // Parity is read before bindTip increments tipIndex. Even binds the new tip into viewB and
        // slides it in while viewA leaves; odd does the reverse. The exiting view is the one
        // brought to front.
        if (tipIndex % 2 == 0) {
            RelativeLayout nextView = viewB;
            bindTip(nextView);
            viewB.startAnimation(enterAnimation);
            viewA.startAnimation(exitAnimation);
            bringChildToFront(viewA);
        } else {
            RelativeLayout nextView = viewA;
            bindTip(nextView);
            viewA.startAnimation(enterAnimation);
            viewB.startAnimation(exitAnimation);
            bringChildToFront(viewB);
        }
    }

    private Animation createSlideAnimation(float fromY, float toY) {
        Animation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF,
                0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                fromY,
                TranslateAnimation.RELATIVE_TO_SELF,
                toY);
        animation.setDuration(500);
        // Each tip stays still for 3000 ms, then slides for 500 ms, slowing toward the end.
        animation.setStartOffset(3000);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    @Override
    public void onClick(View v) {
        try {
            int position = 0;
            // The clicked tip is taken as tipIndex minus one wrapped by the list size: tipIndex 4
            // with three tips gives position 0; while tipIndex is 0 the position stays 0.
            if ((tipIndex-1)>=0) {
                position = (tipIndex-1) % tipList.size();
            }
            if (itemSelectListener != null&&tipList!=null) {
                itemSelectListener.onItemSelected(tipList.get(position).getShowurl());
            }
        } catch (IndexOutOfBoundsException e) {
        }
    }

    public void setILoopItemSeletorListener(OnLoopItemSelectListener listener) {
        this.itemSelectListener = listener;
    }
}
