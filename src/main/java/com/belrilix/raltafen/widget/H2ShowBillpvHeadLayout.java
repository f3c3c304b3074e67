/*
 * Flow layout that places children left to right and starts a new row when the next child would
 * not fit the width. Children must carry MarginLayoutParams, which the generateLayoutParams and
 * checkLayoutParams overrides ensure, because both measuring and layout cast to that type.
 * onMeasure sizes the group from the rows. onLayout walks the rows again to position each child,
 * adding fixed spacing read from a dimension resource.
 */
package com.belrilix.raltafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.belrilix.raltafen.R;

public class H2ShowBillpvHeadLayout extends ViewGroup {
	/**
	 * Field initializers run after the super constructor, so getContext() is already set here.
	 */
	private int verticalSpacing = getContext().getResources()
			.getDimensionPixelSize(R.dimen.dp_px_24);
	private int horizontalSpacing = getContext().getResources()
			.getDimensionPixelSize(R.dimen.dp_px_24);

	public H2ShowBillpvHeadLayout(Context context) {
		this(context, null);
	}

	public H2ShowBillpvHeadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Reads layout_margin attributes from XML so each child gets margins the passes below can cast
	 * to.
	 */
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	/**
	 * When the height mode is EXACTLY, the given width and height are used as they are. Otherwise
	 * each child's slot is its measured size plus margins plus horizontalSpacing, and a row ends
	 * when the next slot would reach the available width. Example with width 300, spacing 24 and
	 * 100 px children without margins: each slot is 124, a row holds two (248), and three children
	 * give width 248. No children give 0 by 0.
	 */
	@SuppressWarnings("ResourceType")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
		int count = getChildCount();

		int widthResult = 0;
		int lineWidth = 0;

		int heightResult = 0;

		int lineHeight = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);

			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + horizontalSpacing;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + horizontalSpacing;

			if (modeHeight == MeasureSpec.EXACTLY) {
				widthResult = sizeWidth;
				heightResult = sizeHeight;
			} else {
				if (lineWidth + childWidth >= sizeWidth) {
					widthResult = Math.max(lineWidth, widthResult);
					lineWidth = childWidth;

					heightResult += lineHeight;
					lineHeight = childHeight;
				} else {
					lineWidth += childWidth;
					lineHeight = Math.max(lineHeight, childHeight);
				}
				// The last child closes the open row, which would otherwise never be added to the
				// totals.
				if (i == count - 1) {
					widthResult = Math.max(widthResult, lineWidth);
					heightResult += Math.max(lineHeight, childHeight);
				}
			}
		}
		setMeasuredDimension(widthResult, heightResult);
	}

	/**
	 * A row breaks when the used width plus the next slot exceeds the measured width. Each row is
	 * as tall as its tallest child plus vertical margins and verticalSpacing, and the next row
	 * starts that far down; each child's top is also pushed down by verticalSpacing.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		int childTop = 0;
		int childRight = 0;
		int childButtom = 0;
		int lineTop = 0;
		int childCount = getChildCount();
		int viewSize = getMeasuredWidth();
		int allViewSize = 0;
		int maxMarginTop = 0;
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			int singleItemWidth = childView.getMeasuredWidth();
			int singleItemHeight = childView.getMeasuredHeight();
			MarginLayoutParams layoutParams = (MarginLayoutParams) childView
					.getLayoutParams();
			if (allViewSize + singleItemWidth + layoutParams.leftMargin
					+ layoutParams.rightMargin + horizontalSpacing > viewSize) {
				allViewSize = 0;
				lineTop += maxMarginTop;
				maxMarginTop = 0;
			}
			childLeft = allViewSize + layoutParams.leftMargin;
			childTop = lineTop + layoutParams.topMargin + verticalSpacing;
			childRight = childLeft + singleItemWidth + layoutParams.rightMargin
					+ horizontalSpacing;
			childButtom = childTop + singleItemHeight + layoutParams.bottomMargin;
			maxMarginTop = Math
					.max(maxMarginTop,
							singleItemHeight + layoutParams.topMargin
									+ layoutParams.bottomMargin
									+ verticalSpacing);
			childView.layout(childLeft, childTop, childRight, childButtom);

			allViewSize += singleItemWidth + layoutParams.leftMargin
					+ layoutParams.rightMargin + horizontalSpacing;
		}
	}
}
