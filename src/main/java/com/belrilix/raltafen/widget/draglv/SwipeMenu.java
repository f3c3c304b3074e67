package com.belrilix.raltafen.widget.draglv;

import java.util.ArrayList;
import java.util.List;

/**
 * The swipe menu shared by every row of a SlideAndDragListView, and what the list allows:
 * sliding rows open to show the menu, and long-pressing rows to drag them into a new order.
 */
public class SwipeMenu {

    private boolean slideEnabled;
    private boolean dragEnabled;
    private List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public SwipeMenu(boolean slideEnabled, boolean dragEnabled) {
        this.slideEnabled = slideEnabled;
        this.dragEnabled = dragEnabled;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    boolean isSlideEnabled() {
        return slideEnabled;
    }

    boolean isDragEnabled() {
        return dragEnabled;
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
