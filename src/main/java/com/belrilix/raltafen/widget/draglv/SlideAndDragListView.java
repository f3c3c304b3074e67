/*
 * Extends DragListView with side menus on each row. The caller's adapter is wrapped so every row
 * is a DragItem holding the menu, and each gesture becomes a list scroll, a row slide or, through
 * the long press, a drag. onInterceptTouchEvent records the touched row with onSlideDown and takes
 * the gesture once checkStartSlide sees a mostly horizontal move. onTouchEvent then moves the row,
 * and finishSlide snaps it open or shut. openItem and openPosition track the open row, which taps
 * on other rows, list scrolling, drags and row recycling close or forget. Parent callbacks are
 * turned into adapter positions before they reach the listeners.
 */
package com.belrilix.raltafen.widget.draglv;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * DragListView whose rows also slide sideways to show a SwipeMenu. Rows are wrapped in
 * DragItems; positions given to the listeners are adapter positions (headers not counted).
 * A long press starts a drag (reorder, reported through setDragListener); a sideways slide opens
 * the row's menu; a tap on a menu button asks the OnMenuItemClickListener what to do:
 * MENU_ITEM_NOTHING, MENU_ITEM_CLOSE (close the menu) or MENU_ITEM_DELETE (report the row to
 * the OnItemDeleteListener).
 */
public class SlideAndDragListView<T> extends DragListView<T> {

    public static final int MENU_ITEM_NOTHING = 0;
    public static final int MENU_ITEM_CLOSE = 1;
    public static final int MENU_ITEM_DELETE = 2;

    public interface OnItemDeleteListener {
        void onItemDelete(View view, int position);
    }

    public interface OnListItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnListItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public interface OnListScrollListener {
        void onScrollStateChanged(AbsListView view, int scrollState);

        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public interface OnMenuItemClickListener {
        /**
         * @return MENU_ITEM_NOTHING, MENU_ITEM_CLOSE or MENU_ITEM_DELETE
         */
        int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction);
    }

    public interface OnSlideListener {
        /** A row starts to slide open; direction 1 shows its left menu, -1 its right menu. */
        void onSlideOpen(View view, View parentView, int position, int direction);

        /** A row's menu has closed. */
        void onSlideClose(View view, View parentView, int position, int direction);
    }

    /**
     * Passed to each DragItem when it is created, so setting it after rows exist leaves those
     * rows' buttons unchanged.
     */
    private SwipeMenu menu;
    private ListAdapter innerAdapter;
    private OnItemDeleteListener itemDeleteListener;
    private OnListItemClickListener itemClickListener;
    private OnListItemLongClickListener itemLongClickListener;
    private OnListScrollListener scrollListener;
    private OnMenuItemClickListener menuItemClickListener;
    private OnSlideListener slideListener;

    private int touchSlop;
    /**
     * slideDownX is moved to the point where a slide starts, so the row's offset counts from
     * there.
     */
    private float slideDownX, slideDownY;
    private DragItem slideCandidate;
    private int slideCandidatePosition = INVALID_POSITION;
    /**
     * The row's offset when the slide began, so sliding an open row continues from where it is.
     */
    private int slideStartOffset;
    private boolean sliding = false;
    private DragItem openItem;
    /**
     * Adapter position of openItem, used to notice when recycling puts another position into that
     * row.
     */
    private int openPosition = INVALID_POSITION;
    private WrapperAdapter wrapperAdapter;

    public SlideAndDragListView(Context context) {
        this(context, null);
    }

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideAndDragListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The parent's click listener is replaced by one that drops header and footer rows and
        // passes adapter positions.
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int dataPosition = toDataPosition(position);
                if (dataPosition != INVALID_POSITION && itemClickListener != null) {
                    itemClickListener.onItemClick(view, dataPosition);
                }
            }
        });
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int dataPosition = toDataPosition(position);
                // A long press during a slide is refused and returns false.
                if (dataPosition == INVALID_POSITION || sliding) {
                    return false;
                }
                // The drag starts only with no menu or with a menu that allows it; the long-press
                // listener is called in both cases.
                if (menu == null || menu.isDragEnabled()) {
                    closeMenu();
                    startDrag(position, true);
                }
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(view, dataPosition);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The open menu closes as soon as the user starts scrolling the list.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    closeMenu();
                }
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public void setMenu(SwipeMenu menu) {
        this.menu = menu;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        innerAdapter = adapter;
        setRawAdapter(adapter);
        // The old wrapper stops listening to its adapter, so it does not pass on that adapter's
        // changes.
        if (wrapperAdapter != null) {
            wrapperAdapter.release();
        }
        wrapperAdapter = adapter == null ? null : new WrapperAdapter(adapter);
        super.setAdapter(wrapperAdapter);
    }

    /**
     * True while the list is idle (adapter set, nothing dragged, slid or open), so its rows may
     * be rebuilt.
     */
    public boolean isReady() {
        // dragging comes from DragListView.
        return innerAdapter != null && !dragging && !sliding && openItem == null;
    }

    /**
     * Closes the open menu, if any.
     */
    public void closeMenu() {
        if (openItem == null) {
            return;
        }
        // Values are copied and the fields cleared before the row moves and the listener runs, so
        // a closeMenu() made from onSlideClose returns at once.
        DragItem item = openItem;
        int position = openPosition;
        int direction = item.getSlideOffset() > 0 ? SwipeMenuItem.DIRECTION_LEFT : SwipeMenuItem.DIRECTION_RIGHT;
        openItem = null;
        openPosition = INVALID_POSITION;
        item.setSlideOffset(0);
        if (slideListener != null) {
            slideListener.onSlideClose(item, this, position, direction);
        }
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        itemDeleteListener = listener;
    }

    public void setOnListItemClickListener(OnListItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnListItemLongClickListener(OnListItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    public void setOnListScrollListener(OnListScrollListener listener) {
        scrollListener = listener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setOnSlideListener(OnSlideListener listener) {
        slideListener = listener;
    }

    private int toDataPosition(int listPosition) {
        if (listPosition == INVALID_POSITION || innerAdapter == null) {
            return INVALID_POSITION;
        }
        // Example: with one header, list position 3 is adapter position 2, list position 0 gives
        // -1, and positions past the adapter's count, such as footers, are also INVALID_POSITION.
        int dataPosition = listPosition - getHeaderViewsCount();
        if (dataPosition < 0 || dataPosition >= innerAdapter.getCount()) {
            return INVALID_POSITION;
        }
        return dataPosition;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The parent's test runs on every event so its drag detection sees the whole gesture.
        boolean intercept = super.onInterceptTouchEvent(ev);
        if (dragging) {
            return intercept;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onSlideDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the gesture from the rows; its later events arrive in
                // onTouchEvent.
                if (!sliding && checkStartSlide(ev)) {
                    return true;
                }
                break;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The same test runs here because when no row consumes the DOWN, the list gets the
                // moves in onTouchEvent without intercepting them.
                if (!sliding && checkStartSlide(ev)) {
                    // the row's press, click and long press are over
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (sliding) {
                    // Offset is the start offset plus the finger's travel since the slide began,
                    // and setSlideOffset clamps it to the menu widths. Example: a right menu open
                    // at -200 with the finger 50 px to the right gives -150.
                    slideCandidate.setSlideOffset(slideStartOffset + (int) (ev.getX() - slideDownX));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    finishSlide();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onSlideDown(MotionEvent ev) {
        slideDownX = ev.getX();
        slideDownY = ev.getY();
        sliding = false;
        slideCandidate = null;
        slideCandidatePosition = INVALID_POSITION;
        int position = pointToPosition((int) slideDownX, (int) slideDownY);
        int dataPosition = toDataPosition(position);
        if (dataPosition != INVALID_POSITION) {
            // Children hold only the visible rows, so the index is taken from the first visible
            // position.
            View child = getChildAt(position - getFirstVisiblePosition());
            if (child instanceof DragItem) {
                slideCandidate = (DragItem) child;
                slideCandidatePosition = dataPosition;
            }
        }
        // Touching another row closes the open one; touching the open row keeps it open so it can
        // be slid shut.
        if (openItem != null && openItem != slideCandidate) {
            closeMenu();
        }
        // Cleared after the open menu is handled, so with slides off a touch still closes an open
        // row.
        if (menu == null || !menu.isSlideEnabled()) {
            slideCandidate = null;
        }
    }

    private boolean checkStartSlide(MotionEvent ev) {
        if (slideCandidate == null) {
            return false;
        }
        float dx = ev.getX() - slideDownX;
        float dy = ev.getY() - slideDownY;
        // Example with slop 16: dx 30 and dy 20 is vertical because 40 is at least 30; the row
        // stays still for the rest of the gesture.
        if (Math.abs(dy) > touchSlop && Math.abs(dy) * 2 >= Math.abs(dx)) {
            // a vertical gesture: the list scrolls and this row does not slide
            slideCandidate = null;
            return false;
        }
        // A slide needs dx past the slop and more than twice dy; until then the gesture stays
        // undecided.
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy) * 2) {
            return false;
        }
        int offset = slideCandidate.getSlideOffset();
        // A leftward move can close an open left menu or uncover a right menu that has buttons;
        // rightward is the mirror case.
        boolean canSlide = dx < 0 ? (offset > 0 || slideCandidate.getRightMenuWidth() > 0)
                : (offset < 0 || slideCandidate.getLeftMenuWidth() > 0);
        if (!canSlide) {
            return false;
        }
        sliding = true;
        slideStartOffset = offset;
        // Counting from here avoids a jump by the slop distance already travelled.
        slideDownX = ev.getX();
        if (getParent() != null) {
            // Keeps scrolling parents from taking the gesture mid-slide.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // onSlideOpen fires only when the row starts closed; direction is left for a rightward
        // finger.
        if (offset == 0 && slideListener != null) {
            int direction = dx > 0 ? SwipeMenuItem.DIRECTION_LEFT : SwipeMenuItem.DIRECTION_RIGHT;
            slideListener.onSlideOpen(slideCandidate, this, slideCandidatePosition, direction);
        }
        return true;
    }

    /**
     * A released row stays open if more than half its menu shows, otherwise it closes.
     */
    private void finishSlide() {
        sliding = false;
        DragItem item = slideCandidate;
        int offset = item.getSlideOffset();
        int target = 0;
        // Example with a right menu 200 wide: offset -120 gives 240, more than 200, and the row
        // opens at -200; offset -90 gives 180, and it closes.
        if (offset < 0 && -offset * 2 > item.getRightMenuWidth()) {
            target = -item.getRightMenuWidth();
        } else if (offset > 0 && offset * 2 > item.getLeftMenuWidth()) {
            target = item.getLeftMenuWidth();
        }
        item.setSlideOffset(target);
        if (target != 0) {
            openItem = item;
            openPosition = slideCandidatePosition;
        } else if (offset != 0 || openItem == item) {
            if (openItem == item) {
                openItem = null;
                openPosition = INVALID_POSITION;
            }
            if (slideListener != null) {
                int direction = offset > 0 ? SwipeMenuItem.DIRECTION_LEFT : SwipeMenuItem.DIRECTION_RIGHT;
                slideListener.onSlideClose(item, this, slideCandidatePosition, direction);
            }
        }
    }

    private void onMenuButtonClick(DragItem item, View button, int buttonPosition, int direction) {
        // The position is read from the row now, since recycling may have given it other data
        // after the buttons were wired.
        int position = toDataPosition(getPositionForView(item));
        if (position == INVALID_POSITION || menuItemClickListener == null) {
            return;
        }
        int result = menuItemClickListener.onMenuItemClick(button, position, buttonPosition, direction);
        if (result == MENU_ITEM_CLOSE) {
            closeMenu();
        } else if (result == MENU_ITEM_DELETE) {
            // The menu closes in both cases; the delete listener then gets the DragItem and the
            // adapter position.
            if (itemDeleteListener != null) {
                closeMenu();
                itemDeleteListener.onItemDelete(item, position);
            } else {
                closeMenu();
            }
        }
    }

    /**
     * Wraps each row of the given adapter in a DragItem carrying the menu.
     */
    private class WrapperAdapter extends BaseAdapter {
        private final ListAdapter inner;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Passes the wrapped adapter's changes on to the list so it redraws its rows.
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        WrapperAdapter(ListAdapter inner) {
            this.inner = inner;
            // Registered for the wrapper's whole life; setAdapter calls release when the wrapper
            // is replaced.
            inner.registerDataSetObserver(observer);
        }

        private void release() {
            inner.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            // View types pass through, so a recycled DragItem holds a content view of the type the
            // wrapped adapter expects.
            return inner.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return inner.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return inner.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DragItem item;
            View innerConvert = null;
            // A recycled row is reused, and its content view goes back to the wrapped adapter as
            // convertView.
            if (convertView instanceof DragItem) {
                item = (DragItem) convertView;
                innerConvert = item.getContentView();
            } else {
                item = new DragItem(getContext(), menu, new DragItem.MenuButtonListener() {
                    @Override
                    public void onMenuButtonClick(DragItem row, View button, int buttonPosition, int direction) {
                        SlideAndDragListView.this.onMenuButtonClick(row, button, buttonPosition, direction);
                    }
                });
            }
            item.setContentView(inner.getView(position, innerConvert, parent));
            // Recycling gave the open row another position, so it no longer counts as open.
            if (item == openItem && position != openPosition) {
                openItem = null;
                openPosition = INVALID_POSITION;
            }
            // Rows that are not open or being slid go back to offset 0, since a recycled row may
            // still carry an old offset.
            if (item != openItem && !(sliding && item == slideCandidate)) {
                item.setSlideOffset(0);
            }
            return item;
        }
    }
}
