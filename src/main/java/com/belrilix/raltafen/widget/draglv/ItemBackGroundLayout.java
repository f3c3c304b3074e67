/*
 * Holds a row's swipe menu items and lays them out side by side, each at exactly its configured
 * width. Items marked DIRECTION_LEFT stack rightwards from the left edge, and all others stack
 * leftwards from the right edge. addItem builds a TextView or ImageView for each SwipeMenuItem and
 * tags it with that item, and onMeasure and onLayout read the width and direction back from the
 * tags. The layout starts hidden.
 */
package com.belrilix.raltafen.widget.draglv;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表项中用到的自定义layout，将其中的TextView或者
 * ImageView按方向依次排在左侧或右侧。
 */
class ItemBackGroundLayout extends ViewGroup {

	private int leftCursor = 0;
	private int rightEdge = 0;
	private List<View> childViews = new ArrayList<View>();
	
	public ItemBackGroundLayout(Context context){
		this(context, null);
	}
	
	public ItemBackGroundLayout(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	public ItemBackGroundLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setVisibility(View.GONE);
	}

	/**
	 * 添加item
	 * @param menuItem
	 * @return
	 */
	protected View addItem(SwipeMenuItem menuItem){

		// Appends after existing children. Every child must be added here, because measuring and
		// layout cast each child's tag to SwipeMenuItem.
		int id  = getChildCount();
		View view = null;
		// A non-empty title takes precedence over an icon; with neither, IllegalArgumentException
		// is thrown.
		if(!TextUtils.isEmpty(menuItem.title)){
			TextView textView = new TextView(getContext());
			ViewUtils.setBackground(textView, menuItem.background);
			view = textView;
			textView.setText(menuItem.title);
			textView.setTextSize(menuItem.titleSize);
			textView.setTextColor(menuItem.titleColor);
			textView.setGravity(Gravity.CENTER);
			textView.setTag(menuItem);
			addView(textView, id, new LayoutParams(menuItem.width, LayoutParams.MATCH_PARENT));
			requestLayout();
			childViews.add(textView);
		}else{
			if(menuItem.icon == null) 
				throw new IllegalArgumentException("必须得有一个!");
			ImageView view1 = new ImageView(getContext());
			ViewUtils.setBackground(view1, menuItem.background);
			view = view1;
			view1.setImageDrawable(menuItem.icon);
			view1.setScaleType(ImageView.ScaleType.CENTER);
			view1.setTag(menuItem);
			addView(view1, id, new LayoutParams(menuItem.width, LayoutParams.MATCH_PARENT));
			requestLayout();
			childViews.add(view1);
		}
		
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();

		for (int i = 0; i < count; i ++) {
			View child = getChildAt(i);
			SwipeMenuItem item = (SwipeMenuItem)child.getTag();
			int widthSpec = MeasureSpec.makeMeasureSpec(item.width, MeasureSpec.EXACTLY);
			measureChild(child, widthSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		// The cursors reset on each pass; for example, a width of 600 with items L100, R150 and
		// L80 in that order places them at 0–100, 450–600 and 100–180.
		leftCursor  = 0;
		rightEdge = getMeasuredWidth();
		for (int i = 0; i < count; i ++) {
			View child = getChildAt(i);
			SwipeMenuItem item = (SwipeMenuItem)child.getTag();
			if(item.direction == SwipeMenuItem.DIRECTION_LEFT){
				child.layout(leftCursor, t, item.width+leftCursor, b);
				leftCursor += item.width;
			}else{ //right
				child.layout(rightEdge - item.width, t, rightEdge, b);
				rightEdge -= item.width;
			}
			
		}
	}
	
	/**
	 * 获取子view
	 * @return
	 */
	protected List<View> getChildViews(){
		// Returns the internal list itself, in the order the items were added.
		return childViews;
	}
	
}
