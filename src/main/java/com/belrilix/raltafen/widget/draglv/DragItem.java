package com.belrilix.raltafen.widget.draglv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * One row of a SlideAndDragListView: the adapter's view on top of a left and a right menu
 * (ItemBackGroundLayout). Sliding the row moves the adapter's view aside and shows the menu
 * underneath.
 */
public class DragItem extends FrameLayout {

    /** Told when a menu button of this row is tapped. */
    interface MenuButtonListener {
        void onMenuButtonClick(DragItem item, View button, int buttonPosition, int direction);
    }

    private ItemBackGroundLayout leftMenu;
    private ItemBackGroundLayout rightMenu;
    private View contentView;
    private int leftMenuWidth = 0;
    private int rightMenuWidth = 0;
    private int slideOffset = 0;

    DragItem(Context context, SwipeMenu menu, final MenuButtonListener listener) {
        super(context);
        leftMenu = new ItemBackGroundLayout(context);
        rightMenu = new ItemBackGroundLayout(context);
        addView(leftMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(rightMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (menu == null) {
            return;
        }
        List<SwipeMenuItem> items = menu.getMenuItems();
        int leftIndex = 0;
        int rightIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            final SwipeMenuItem item = items.get(i);
            final int buttonPosition;
            View button;
            if (item.direction == SwipeMenuItem.DIRECTION_LEFT) {
                button = leftMenu.addItem(item);
                leftMenuWidth += item.width;
                buttonPosition = leftIndex++;
            } else {
                button = rightMenu.addItem(item);
                rightMenuWidth += item.width;
                buttonPosition = rightIndex++;
            }
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMenuButtonClick(DragItem.this, v, buttonPosition, item.direction);
                    }
                }
            });
        }
    }

    View getContentView() {
        return contentView;
    }

    /**
     * Puts the adapter's view on top of the menus, replacing the previous one.
     */
    void setContentView(View view) {
        if (view == contentView) {
            return;
        }
        if (contentView != null) {
            removeView(contentView);
        }
        ViewGroup.LayoutParams old = view.getLayoutParams();
        int height = old != null ? old.height : LayoutParams.WRAP_CONTENT;
        contentView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        view.setTranslationX(slideOffset);
    }

    public View getLeftMenuView() {
        return leftMenu;
    }

    public View getRightMenuView() {
        return rightMenu;
    }

    int getLeftMenuWidth() {
        return leftMenuWidth;
    }

    int getRightMenuWidth() {
        return rightMenuWidth;
    }

    int getSlideOffset() {
        return slideOffset;
    }

    /**
     * Moves the row's view by offset pixels (positive: right, showing the left menu), within
     * the width of the menu it uncovers.
     */
    void setSlideOffset(int offset) {
        if (offset > leftMenuWidth) {
            offset = leftMenuWidth;
        }
        if (offset < -rightMenuWidth) {
            offset = -rightMenuWidth;
        }
        slideOffset = offset;
        leftMenu.setVisibility(offset > 0 ? View.VISIBLE : View.GONE);
        rightMenu.setVisibility(offset < 0 ? View.VISIBLE : View.GONE);
        if (contentView != null) {
            contentView.setTranslationX(offset);
        }
    }
}
