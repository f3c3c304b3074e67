package com.belrilix.raltafen.widget.draglv;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View helpers for the slide-and-drag list.
 */
class ViewUtils {

    private ViewUtils() {
    }

    static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
