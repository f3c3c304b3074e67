/*
 * A ListView with pull-to-refresh and pull-up or automatic load-more. onTouchEvent turns finger
 * movement, damped by 1.8, into header height or footer bottom margin. On release, onTouchEvent
 * starts a refresh or load when the threshold is passed, then resetHeaderHeight or
 * resetFooterHeight animates back through the Scroller. computeScroll applies the animation to
 * whichever of the two scrollTarget selects. The list stays its own scroll listener so it can
 * track totalItemCount and auto-load, and it forwards the callbacks to the listener stored by
 * setOnScrollListener. Refresh and load-more results go to XListViewListener; the caller ends a
 * refresh with stopRefresh.
 */
package com.belrilix.raltafen.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.belrilix.raltafen.R;

public class XListView extends ListView implements AbsListView.OnScrollListener {

	private XListViewListener xListViewListener;
	private AbsListView.OnScrollListener scrollListener;
	private XHeaderView headerView;
	private XFooterView footerView;
	private RelativeLayout headerContent;
	private TextView headerTimeText;
	/**
	 * Height of the header content, measured once on the first global layout; pulling the header
	 * past it is what arms a refresh.
	 */
	private int headerContentHeight;
	private LinearLayout footerContainer;

	/**
	 * -1 marks that no touch is being tracked, so the first event of a gesture sets the baseline.
	 */
	private float lastTouchY = -1.0F;
	private Scroller scroller;
	/**
	 * Pull-up threshold in pixels: a footer margin above 50 puts the footer in READY and triggers
	 * a load on release.
	 */
	private final static int FOOTER_MOVE_MIN = 50;

	/**
	 * Chooses which view computeScroll drives from the scroller: the header height or the footer
	 * margin.
	 */
	private int scrollTarget;
	private final static int SCROLL_TARGET_HEADER = 0;
	private final static int SCROLL_TARGET_FOOTER = 1;

	private boolean pullRefreshEnable = true;
	private boolean refreshing = false;
	private boolean pullLoadEnable = true;
	private boolean autoLoadEnable = false;
	/**
	 * Set by startLoadMore; in the shown code only setPullLoadEnable(true) clears it.
	 */
	private boolean loading = false;
	/**
	 * Item count from the last onScroll, including header and footer, used to detect that the last
	 * row is visible.
	 */
	private int totalItemCount;
	private boolean footerAdded;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());

		// The super call is needed because setOnScrollListener is overridden to store an outside
		// listener instead of replacing this one.
		super.setOnScrollListener(this);

		headerView = new XHeaderView(context);
		headerContent = (RelativeLayout) headerView
				.findViewById(R.id.header_content);
		headerTimeText = (TextView) headerView
				.findViewById(R.id.header_hint_time);
		addHeaderView(headerView);

		footerView = new XFooterView(context);
		footerContainer = new LinearLayout(context);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		footerContainer.addView(footerView, lp);

		// The header content height is only known after layout, so it is read on the first global
		// layout and the listener then removes itself. The pre-Jelly Bean call handles older
		// platforms.
		ViewTreeObserver viewTO = headerView.getViewTreeObserver();
		if (viewTO != null) {
			viewTO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				@Override
				public void onGlobalLayout() {
					headerContentHeight = headerContent.getHeight();
					ViewTreeObserver viewTO = getViewTreeObserver();
					if (viewTO != null) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							viewTO.removeGlobalOnLayoutListener(this);
						} else {
							viewTO.removeOnGlobalLayoutListener(this);
						}
					}
				}
			});
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added only once, on the first setAdapter, so later adapter changes do not
		// add duplicate footers.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerContainer);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 设置是否允许刷新
	 * 
	 * @param enable
	 */
	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		// INVISIBLE keeps the header content's height, so the refresh threshold measurement is
		// unaffected.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Ends a refresh that onRefresh started: the header goes back to normal and closes.
	 */
	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			headerView.setState(XHeaderView.STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/**
	 * 设置是否允许加载
	 * 
	 * @param enable
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// Disabling collapses the footer and removes its click. Enabling resets loading, restores
		// NORMAL and makes a click start a load.
		if(!pullLoadEnable){
			footerView.setBottomMargin(0);
			footerView.hideFooter();
			footerView.setPadding(0, 0, 0, 0);
			footerView.setOnClickListener(null);
		}else{
			loading = false;
			footerView.setPadding(0, 0, 0, 0);
			footerView.showFooter();
			footerView.setState(XFooterView.STATE_NORMAL);
			footerView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * 设置是否自动加载
	 * 
	 * @param enable
	 */
	public void setAutoLoadEnable(boolean enable) {
		autoLoadEnable = enable;
	}

	/**
	 * 更新刷新时间
	 * 
	 * @param time
	 */
	public void setRefreshTime(String time) {
		headerTimeText.setText(time);
	}

	/**
	 * 设置XListView刷新和加载的监听器，当侦测到刷新或要求加载更多数据的时候，就会回调此接口
	 * 
	 * @param l
	 */
	public void setXListViewListener(XListViewListener l) {
		xListViewListener = l;
	}

	private void attachToScrollListener() {
		// Only a listener that implements ScrollTargetListener is given this list, on header drags
		// and on each animation step.
		if (scrollListener instanceof ScrollTargetListener) {
			((ScrollTargetListener) scrollListener).attachTo(this);
		}
	}

	/**
	 * 根据header的高度来更新headerview的visibleheight以及改变state状态
	 * 
	 * @param deltaY
	 */
	private void updateHeader(float deltaY) {
		// deltaY arrives already damped; positive values grow the header and negative values
		// shrink it down to 0.
		headerView
				.setVisibleHeight((int) deltaY + headerView.getVisibleHeight());
		// While refreshing or disabled, the header still follows the finger but keeps its state.
		if (!pullRefreshEnable || refreshing) {
			// 不允许刷新或正在刷新时不改变state
		} else {
			// 如果headerview的高度大于限定高度，我们就设置state为STATE_READY状态，否则为STATE_NORMAL状态
			if (headerView.getVisibleHeight() > headerContentHeight) {
				headerView.setState(XHeaderView.STATE_READY);
			} else {
				headerView.setState(XHeaderView.STATE_NORMAL);
			}
		}
		// Keeps the list at the top so the growing header pushes the content down instead of
		// scrolling.
		setSelection(0); // scroll to top each time
	}

	/**
	 * 重置header的高度
	 */
	private void resetHeaderHeight() {
		// 获取当前header的高度，为0或正在刷新且未超过设定的header高度时，就不需要进行下面的操作了
		int height = headerView.getVisibleHeight();
		// A closed header needs no animation, and a refreshing header already at or below its
		// content height stays where it is.
		if (height == 0) {
			return;
		}
		if (refreshing && height <= headerContentHeight) {
			return;
		}
		int finalHeight = 0;
		// 当前处于刷新状态，并且header高度大于设定的header高度，就把fianlHeight设置为刚好可以完整显示出headercontent的高度
		if (refreshing && (height > headerContentHeight)) {
			finalHeight = headerContentHeight;
		}
		scrollTarget = SCROLL_TARGET_HEADER;
		// 开始自动完成高度伸展动画
		scroller.startScroll(0, height, 0, finalHeight - height, 400);
		invalidate();
	}

	/**
	 * 根据footer高度来更新footerview的bottommargin以及重设state状态
	 * 
	 * @param deltaY
	 */
	private void updateFooter(float deltaY) {
		// For example, a margin of 40 and a damped pull of 15 give 55, which is above 50 and sets
		// READY; negative results are ignored by setBottomMargin.
		int margin = footerView.getBottomMargin() + (int) deltaY;
		if (!pullLoadEnable || loading) {
		} else {
			if (margin > FOOTER_MOVE_MIN) {
				footerView.setState(XFooterView.STATE_READY);
			} else {
				footerView.setState(XFooterView.STATE_NORMAL);
			}
		}
		footerView.setBottomMargin(margin);
	}

	/**
	 * 重置footerview的bottommargin,和重置headerview一样也是展开动画
	 */
	private void resetFooterHeight() {
		int margin = footerView.getBottomMargin();
		if (margin > 0) {
			scrollTarget = SCROLL_TARGET_FOOTER;
			// Animates the margin from its current value to 0 over 400 ms, with computeScroll
			// applying each step.
			scroller.startScroll(0, margin, 0, -margin, 400);
			invalidate();
		}
	}

	/**
	 * 开始加载更多数据
	 */
	private void startLoadMore() {
		loading = true;
		footerView.setState(XFooterView.STATE_LOADING);
		invokeLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// If ACTION_DOWN was not seen, for example because it was consumed elsewhere, the first
		// event becomes the baseline.
		if (lastTouchY == -1) {
			lastTouchY = e.getRawY();
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = e.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen Y is used, so deltaY stays steady while the header changes the list's
			// layout; a downward drag is positive.
			final float deltaY = e.getRawY() - lastTouchY;
			lastTouchY = e.getRawY();
			// The header takes the movement at the top when it is already open or the finger moves
			// down. Dividing by 1.8 makes it trail the finger, so a 90 px drag opens it 50 px.
			if (getFirstVisiblePosition() == 0
					&& (headerView.getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeader(deltaY / 1.8f);
				attachToScrollListener();
			} else if (getLastVisiblePosition() == totalItemCount - 1
					&& (footerView.getBottomMargin() > 0 || deltaY < 0)) {
				// At the last row the sign is flipped, so an upward drag grows the footer margin.
				updateFooter(-deltaY / 1.8f);
			}
			break;
		default:
			// Every action other than down and move, such as up and cancel, ends the gesture and
			// decides between refresh, load or simply closing.
			lastTouchY = -1; // reset
			if (getFirstVisiblePosition() == 0) {
				// invoke refresh
				if (pullRefreshEnable
						&& headerView.getVisibleHeight() > headerContentHeight) {
					refreshing = true;
					headerView.setState(XHeaderView.STATE_LOADING);
					invokeRefresh();
				}
				resetHeaderHeight();
			} else if (getLastVisiblePosition() == totalItemCount - 1) {
				// invoke load more
				if (pullLoadEnable
						&& footerView.getBottomMargin() > FOOTER_MOVE_MIN) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(e);
	}

	/**
	 * startScroll()会导致scroller的computeScrollOffset()值不断更新
	 */
	@Override
	public void computeScroll() {
		// Each frame applies the scroller's current Y to the target view and requests another
		// frame until the animation finishes.
		if (scroller.computeScrollOffset()) {
			if (scrollTarget == SCROLL_TARGET_HEADER) {
				headerView.setVisibleHeight(scroller.getCurrY());
			} else {
				footerView.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			attachToScrollListener();
		}
		super.computeScroll();
	}

	/**
	 * 保存外部设置的滚动监听，XListView自身仍作为ListView的滚动监听
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stored only; the list stays registered as its own scroll listener and forwards each
		// callback to this one.
		scrollListener = l;
	}

	/**
	 * 滚动状态改变
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
         }
		// Auto-load starts once scrolling stops on the last row, which getCount counts including
		// the footer, and no load is already running.
		if (scrollState == SCROLL_STATE_IDLE && autoLoadEnable && !loading &&
				getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	/**
	 * 滚动的时候,记录目前item的总数
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Recorded before forwarding so the touch handler can compare getLastVisiblePosition
		// against the latest count.
		this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem,
                    visibleItemCount, totalItemCount);
        }
	}

	/**
	 * 下拉刷新回调接口
	 */
	private void invokeRefresh() {
		// Both callbacks check their enable flag again, so disabling a feature blocks a pending
		// trigger.
		if (pullRefreshEnable && xListViewListener != null) {
			xListViewListener.onRefresh();
		}
	}

	/**
	 * 上拉加载更多回调接口
	 */
	private void invokeLoadMore() {
		if (pullLoadEnable && xListViewListener != null) {
			xListViewListener.onLoadMore();
		}
	}

	/**
	 * onRefresh runs after a pull past the header content height, and the header shows loading
	 * until stopRefresh. onLoadMore runs after a pull-up, a footer click, or an auto load.
	 */
	public static interface XListViewListener {
		public abstract void onRefresh();
		public abstract void onLoadMore();
	}

	/**
	 * 滚动监听接口
	 */
	public static interface ScrollTargetListener extends OnScrollListener {
		/**
		 * Receives this XListView, so the listener can act on the list it is attached to.
		 */
		public void attachTo(View listView);
	}

}
