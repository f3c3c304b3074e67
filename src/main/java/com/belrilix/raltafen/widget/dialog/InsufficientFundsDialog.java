/*
 * Confirm dialog whose confirm action closes it and then calls onTransfer; onCreate relabels the
 * view with id cancel_dialog_sure when it is a TextView, and cancel adds nothing of its own.
 */
package com.belrilix.raltafen.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.belrilix.raltafen.R;

/**
 * 可用资金不足提示: a ConfirmDialog whose confirm button reads 去转账; it closes the dialog and
 * calls OnTransferListener.onTransfer(). Cancel just closes it.
 */
public class InsufficientFundsDialog extends ConfirmDialog {

    public interface OnTransferListener {
        void onTransfer();
    }

    public InsufficientFundsDialog(Context context, String message, final OnTransferListener listener) {
        super(context, message);
        setConfirmListener(new ConfirmListener() {
            @Override
            public void onConfirm() {
                // The dialog closes before the listener runs, so whatever onTransfer opens is not
                // covered by it.
                dismiss();
                if (listener != null) {
                    listener.onTransfer();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // instanceof also guards against a missing view, since null fails the test.
        if (findViewById(R.id.cancel_dialog_sure) instanceof TextView) {
            ((TextView) findViewById(R.id.cancel_dialog_sure)).setText("去转账");
        }
    }
}
