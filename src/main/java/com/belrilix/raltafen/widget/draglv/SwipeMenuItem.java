package com.belrilix.raltafen.widget.draglv;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu. direction 1 puts it in the left menu (shown by sliding the
 * row right), -1 (the default) in the right menu (shown by sliding the row left). A title makes
 * a text button; without one the icon is shown.
 */
public class SwipeMenuItem {

    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;

    public Drawable background;
    public int direction = DIRECTION_RIGHT;
    public Drawable icon;
    public String title;
    public int titleColor;
    public int titleSize;
    public int width;

    public static class Builder {
        private Drawable background;
        private Drawable icon;
        private String title;
        private int titleColor;
        private int titleSize = 14;
        private int width;
        private int iconColor;
        private boolean iconColorSet = false;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        /**
         * Tints the item's icon, if it has one.
         */
        public Builder setIconColor(int iconColor) {
            this.iconColor = iconColor;
            this.iconColorSet = true;
            return this;
        }

        public Builder setTitleSize(int titleSize) {
            this.titleSize = titleSize;
            return this;
        }

        public SwipeMenuItem build() {
            SwipeMenuItem item = new SwipeMenuItem();
            item.background = background;
            item.icon = icon;
            item.title = title;
            item.titleColor = titleColor;
            item.titleSize = titleSize;
            item.width = width;
            if (item.icon != null && iconColorSet) {
                item.icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
            }
            return item;
        }
    }
}
