/*
 * Confirm dialog that cannot be cancelled and hides the view with id cancel_dialog_cancel. Its own
 * setConfirmListener adapts a one-method listener to the parent's, closing the dialog before
 * calling it.
 */
package com.belrilix.raltafen.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.belrilix.raltafen.R;

/**
 * 操作成功提示: a ConfirmDialog with the confirm button only. Confirming closes the dialog and
 * then tells the listener.
 */
public class SuccessDialog extends ConfirmDialog {

    /**
     * Separate from ConfirmDialog.ConfirmListener: callers only implement onConfirm.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    public SuccessDialog(Context context, String message) {
        super(context, message);
        // Back presses and taps outside do not close it, so confirm is the way out.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.cancel_dialog_cancel).setVisibility(View.GONE);
    }

    /**
     * Overloads the parent's setConfirmListener by parameter type; a null listener still makes
     * confirm close the dialog.
     */
    public void setConfirmListener(final ConfirmListener listener) {
        setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
