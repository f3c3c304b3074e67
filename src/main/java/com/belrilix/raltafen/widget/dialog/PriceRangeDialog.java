/*
 * Confirm dialog that hides the view with id cancel_dialog_cancel in onCreate and closes on
 * confirm.
 */
package com.belrilix.raltafen.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.belrilix.raltafen.R;

/**
 * 价格超出范围提示: a ConfirmDialog showing the message with the confirm button only, which
 * closes it.
 */
public class PriceRangeDialog extends ConfirmDialog {

    public PriceRangeDialog(Context context, String message) {
        super(context, message);
        setConfirmListener(new ConfirmListener() {
            @Override
            public void onConfirm() {
                dismiss();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up after super.onCreate, which is where the dialog's views are set up.
        findViewById(R.id.cancel_dialog_cancel).setVisibility(View.GONE);
    }
}
