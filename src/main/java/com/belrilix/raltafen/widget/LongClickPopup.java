/*
 * Popup window of a fixed 100 by 50 dp whose content layout is chosen by the type passed to the
 * constructor; callers look up its child views through findViewById.
 */
package com.belrilix.raltafen.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.raltafen.util.DensityUtil;
import com.belrilix.raltafen.R;

public class LongClickPopup extends PopupWindow {
    private LayoutInflater inflater = null;
    private View contentView = null;
    private int popupType;

    public LongClickPopup(Context context, int popupType) {
        super(context);
        this.popupType = popupType;
        inflater = LayoutInflater.from(context);
        setWidth(DensityUtil.dpToPx(100.0F));
        setHeight(DensityUtil.dpToPx(50.0F));
        inflateContent();
        setContentView(contentView);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void inflateContent() {
        // Only type 5 has a layout; any other type leaves contentView null.
        switch (popupType) {
            case 5:
                contentView = inflater.inflate(R.layout.pw_webview_longclick_saveimag_layout, null);
                break;
        }
    }

    /**
     * Searches the inflated content rather than the window, so it needs a type that inflated a
     * layout.
     */
    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

}
