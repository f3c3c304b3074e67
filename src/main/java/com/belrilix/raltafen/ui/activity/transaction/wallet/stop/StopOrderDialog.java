/*
 * Confirmation dialog for a take-profit / stop-loss order. The constructor only stores the display
 * strings; onCreate lays the dialog out through PasswordDialog.setUp and copies those strings into
 * its text views unchanged. The confirm button calls the listener and then closes the dialog,
 * while cancel only closes it.
 */
package com.belrilix.raltafen.ui.activity.transaction.wallet.stop;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.ui.activity.transaction.transfer.PasswordDialog;
import com.belrilix.raltafen.trade.data.WareNames;

/**
 * 止盈止损下单确认Dialog. It shows the ware, the quantity and both trigger prices with their
 * distance from the latest price ("- -" for a side that is not set); the order is placed only from
 * the confirm button.
 */
public class StopOrderDialog extends Dialog implements View.OnClickListener {

    /**
     * The six values are shown as given, with no formatting here, so callers pass ready-made
     * display text.
     */
    private String wareId;
    private String num;
    private String winPrice;
    private String winScale;
    private String losePrice;
    private String loseScale;

    private ConfirmListener listener;

    public StopOrderDialog(Context context, String wareId, String num, String winPrice, String winScale,
                           String losePrice, String loseScale) {
        super(context);
        this.wareId = wareId;
        this.num = num;
        this.winPrice = winPrice;
        this.winScale = winScale;
        this.losePrice = losePrice;
        this.loseScale = loseScale;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before any findViewById, because it sets the content view and asks for no
        // title before that.
        PasswordDialog.setUp(this, R.layout.stop_order_dialog);
        ((TextView) findViewById(R.id.stop_dialog_ware)).setText(WareNames.getWareName(wareId) + wareId);
        ((TextView) findViewById(R.id.stop_dialog_num)).setText(num + "手");
        ((TextView) findViewById(R.id.stop_dialog_win_price)).setText(winPrice);
        ((TextView) findViewById(R.id.stop_dialog_win_scale)).setText(winScale);
        ((TextView) findViewById(R.id.stop_dialog_lose_price)).setText(losePrice);
        ((TextView) findViewById(R.id.stop_dialog_lose_scale)).setText(loseScale);

        findViewById(R.id.stop_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.stop_dialog_sure).setOnClickListener(this);
    }

    /**
     * The listener is read only when confirm is clicked, so it may be set before or after show.
     */
    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stop_dialog_cancel:
                dismiss();
                break;
            case R.id.stop_dialog_sure:
                // With no listener, confirm just closes the dialog and nothing is placed; the
                // callback runs before dismiss.
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 止盈止损下单确认
     */
    public interface ConfirmListener {
        void onConfirm();
    }
}
