/*
 * A ListView whose DragItem rows can be dragged to reorder a caller-supplied list.
 * onInterceptTouchEvent records where a touch went down, and a subclass then calls startDrag,
 * which snapshots the row into a bitmap, floats it in its own WindowManager window and hides the
 * row. While dragging, onTouchEvent moves the floating image and has handleDragMove reorder the
 * list in place, until up, down or cancel calls stopDrag. setRawAdapter and setDragListener must
 * both be called before a drag.
 */
package com.belrilix.raltafen.widget.draglv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

public class DragListView<T> extends ListView {

	protected BaseAdapter adapter;
	protected List<T> items;

	ImageView dragImage;
	DragItem draggedView;
	Bitmap dragBitmap;
	WindowManager.LayoutParams dragParams;
	
	private boolean movingUp = false;
	float downX = 0, downY = 0;
	int dragOffsetY = 0, dragOffsetTop = 0;
	int downPosition = DragListView.INVALID_POSITION;
	int touchPosition = DragListView.INVALID_POSITION;
	int dragPosition = DragListView.INVALID_POSITION;
	boolean dragging = false;
	/**
	 * Starts as the row that was picked up, but it moves along with the item during the drag, so
	 * it names the row now holding the dragged item.
	 */
	private int dragStartPosition;
	/**
	 * currentPosition is the last valid row under the pointer and previousPosition is the one
	 * before it; their difference tells an adjacent swap from a jump over several rows.
	 */
	private int currentPosition, previousPosition;
	private DragListener dragListener;
	private WindowManager windowManager;
	
	private boolean spacingMeasured;

	public DragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		windowManager = (WindowManager)this.getContext().getSystemService("window");
	}
	
	public DragListView(Context context){
		this(context, null);
	}
	
	public DragListView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	/**
	 * listview自动滚动
	 * @param position
	 */
	private void autoScroll(int position) {
		int firstVisiblePosition = getFirstVisiblePosition();
		int lastVisiblePosition = getLastVisiblePosition();

		// A pointer on the first two or last two visible rows scrolls one row past them unless the
		// list edge is already shown; for example, with rows 5–12 visible, a pointer on row 6
		// scrolls to row 4.
		if(position == firstVisiblePosition || position == firstVisiblePosition+1){
			if(firstVisiblePosition != 0)
				smoothScrollToPosition(firstVisiblePosition - 1);
		}
		if(position == lastVisiblePosition || position == lastVisiblePosition-1){
			if(lastVisiblePosition != getCount()-1)
				smoothScrollToPosition(lastVisiblePosition + 1);
		}
	}
	/**
	 * 在设置适配器时初始化类型BaseAdapter
	 * @param adapter 传进来的适配器
	 */
	protected void setRawAdapter(ListAdapter adapter){
		// The cast throws ClassCastException for any adapter that is not a BaseAdapter.
		this.adapter = (BaseAdapter)adapter;
	}

	/**
	 * 运行在touch事件之前，用于拦截事件，获取手指按下我们需要的X，Y坐标以及选择的position
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN){			
			downX = ev.getX();
			downY = ev.getY();
			touchPosition = dragPosition = downPosition = pointToPosition((int)downX, (int)downY);
			if(!spacingMeasured){
				getSpacing();
			}

			// Both offsets are shifted up by 20 pixels; dragOffsetTop is later added to the touch
			// y to place the floating image in window coordinates.
			dragOffsetTop = getTop() - 20;
			dragOffsetY = (int)downY - 20;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private void getSpacing(){
		// Set first so the measurement is tried at most once, even when fewer than two ViewGroup
		// children exist and the method returns early.
		spacingMeasured = true;
		int[] location1 = new int[2];
		int[] location2 = new int[2];
		if(!(getChildAt(0) instanceof ViewGroup) || !(getChildAt(1) instanceof ViewGroup)){
			return;
		}
		ViewGroup item1 = ((ViewGroup)getChildAt(0));
		ViewGroup item2 = ((ViewGroup)getChildAt(1));
		if(item1 != null) item1.getLocationOnScreen(location1);
		if(item2 != null) item2.getLocationOnScreen(location2);
	}

	/**
	 * 处理触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While dragging, every event is consumed so the list neither scrolls nor selects rows; an
		// exception from reordering ends the drag.
		if(dragging){
			if(ev.getAction() == MotionEvent.ACTION_MOVE){
				updateDragPosition((int)ev.getY());
				try {
					handleDragMove(ev);
				} catch (Exception e) {
					e.printStackTrace();
					stopDrag();
				}
			}else if(ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_CANCEL  || ev.getAction() == MotionEvent.ACTION_UP){
				stopDrag();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
	
	/**
	 * 停止拖动
	 */
	private void stopDrag() {
		try {
			dragImage.setBackgroundResource(android.R.color.transparent);
			windowManager.removeView(dragImage);
			dragImage = null;
			dragBitmap = null;
			adapter.notifyDataSetChanged();
			dragging = false;
			View v = getChildAt(dragStartPosition - getFirstVisiblePosition());
			if(v != null && v.getVisibility() == View.INVISIBLE){
				v.setVisibility(View.VISIBLE);
			}
			
			if (dragListener != null) {
				dragListener.onDragEnd(dragStartPosition);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param y 更新当前的y坐标
	 */
	public void updateDragPosition(int y){
		int dragPos = y - dragOffsetTop;
		// The image moves only while y lies between 20 and the list height. For example, with the
		// list top at 200, a touch at y 150 puts the image at window y 330. Alpha goes from 0.8 to
		// fully opaque on the first move.
		if(dragImage != null && y >= 20 && y <= getMeasuredHeight()){
			dragParams.alpha = 1f;
			dragParams.y = dragOffsetTop + y;
			windowManager.updateViewLayout(dragImage, dragParams);
		}
			
	}
	
	/**
	 * 开始拖动
	 * @param position
	 * @param relativeToChild
	 */
	protected void startDrag(int position, boolean relativeToChild) {
		if(dragImage != null) stopDrag();
		dragStartPosition = position;
		currentPosition = position;
		previousPosition = position;

		// Only DragItem rows can be dragged; position is an adapter position, so the child index
		// subtracts the first visible position.
		if(this.getChildAt(position - this.getFirstVisiblePosition()) instanceof DragItem){
			draggedView = (DragItem)this.getChildAt(position - this.getFirstVisiblePosition());

			// The side menus are hidden and a white background is painted before a fresh drawing
			// cache is taken, so the snapshot shows only the row's content on an opaque
			// background.
			draggedView.getLeftMenuView().setVisibility(View.GONE);
			draggedView.getRightMenuView().setVisibility(View.GONE);
			draggedView.destroyDrawingCache();
			draggedView.setDrawingCacheEnabled(true);
			draggedView.setBackgroundColor(Color.WHITE);
			Bitmap bitmap = Bitmap.createBitmap(draggedView.getDrawingCache(true));
			dragging = true;
			draggedView.setVisibility(View.INVISIBLE);
			createDragView(bitmap);
			
			if (dragListener != null) {
				dragListener.onDragStart(position);
			}
		}
	}

	/**
	 * 创建可移动的拖动视图
	 * @param bitmap 
	 */
	private void createDragView(Bitmap bitmap) {
		int y = (int) (downY + dragOffsetTop);
		dragParams = new WindowManager.LayoutParams();
		dragParams.gravity = 48;
		dragParams.x = 0;
		dragParams.y = y;
		dragParams.width = LayoutParams.WRAP_CONTENT;
		dragParams.height = LayoutParams.WRAP_CONTENT;
		// Not focusable and not touchable, so touches keep going to the list beneath while the
		// image follows the finger.
		dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
		| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
		| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		dragParams.windowAnimations = 0;
		dragParams.alpha = 0.8f;
		dragParams.format = PixelFormat.TRANSLUCENT;
		ImageView view = new ImageView(getContext());
		view.setImageBitmap(bitmap);
		
		windowManager.addView(view, dragParams);
		dragImage = view;
		dragBitmap = bitmap;
	}

	/**
	 * 处理拖动事件
	 * @param ev
	 * @throws Exception 
	 */
	private void handleDragMove(MotionEvent ev) throws Exception {
		if (dragging) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);

			if(currentPosition != position && position >= 0){
				movingUp = position-currentPosition <= 0;
				previousPosition = currentPosition;
				currentPosition = position;
			}
			
			autoScroll(position);
			
			if (position >= 0) {

				if (position != dragStartPosition) {						
					if(movingUp){
						// List indexes are adapter positions minus the header count.
						position = position - getHeaderViewsCount();
						
						if(position >= 0 && position < items.size()){
							// An adjacent move swaps two entries. A jump saves the item at the
							// previous index and shifts the rows in between by one; from 7 to 4,
							// entries 6, 5 and 4 move to 7, 6 and 5, and the saved item lands at
							// 4.
							if(currentPosition-previousPosition == -1){
								T item = items.get(position);
								items.set(position, items.get(position + 1));
								items.set(position + 1, item);
							}else{
								T item = items.get(previousPosition - getHeaderViewsCount());
								for (int i = previousPosition - getHeaderViewsCount(); i > position; i--) {
									items.set(i, items.get(i - 1));
								}
								items.set(position, item);
							}

							adapter.notifyDataSetChanged();
							dragStartPosition = currentPosition;
						}
					}else{
						position = position - getHeaderViewsCount();
						
						// Downward moves mirror this but need a position above 0, since the swap
						// uses position - 1; a jump from 2 to 5 moves entries 3, 4 and 5 to 2, 3
						// and 4, and puts the saved item at 5.
						if(position > 0 && position < items.size()){
							if(currentPosition-previousPosition ==  1){							
								T item = items.get(position);
								items.set(position, items.get(position - 1));
								items.set(position - 1, item);
							}else{
								T item = items.get(previousPosition - getHeaderViewsCount());
								for (int i = previousPosition - getHeaderViewsCount(); i < position; i++) {
									items.set(i,  items.get(i + 1));
								}
								items.set(position, item);						
							}

							adapter.notifyDataSetChanged();
							dragStartPosition = currentPosition;
						}

					}
				}
				
				DragItem layout = (DragItem)this.getChildAt(dragStartPosition - this.getFirstVisiblePosition());		
				int childCount = this.getChildCount();

				// Only the child now holding the dragged item stays hidden; recycled rows left
				// invisible by earlier moves are shown again.
				for (int i = 0; i < childCount; i++) {
					if(this.getChildAt(i) == layout){
						this.getChildAt(i).setVisibility(View.INVISIBLE);
					}else{
						if(this.getChildAt(i).getVisibility() == View.INVISIBLE){
							this.getChildAt(i).setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
		if (dragListener != null) {
			dragListener.onDragMove(dragStartPosition);
		}
	}

	@Override
	@Deprecated
	public void setOnDragListener(View.OnDragListener l) {
	}
	
	/**
	 * items must be the same list the adapter displays, because handleDragMove reorders it in
	 * place and then only calls notifyDataSetChanged.
	 */
	public void setDragListener(DragListener dragListener, List<T> items) {
		this.dragListener = dragListener;
		this.items = items;
	}
	
	public interface DragListener {
		void onDragStart(int position);
		void onDragMove(int position);
		void onDragEnd(int position);
	}

}
