/*
 * Confirmation dialog for a conditional buy or sell order. The caller stores the order details
 * with setOrderInfo before the dialog is first shown, and onCreate builds every label from those
 * stored strings. The confirm button reports through ConfirmListener and then closes the dialog,
 * while cancel just closes it.
 */
package com.belrilix.raltafen.ui.activity.transaction.purchase;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.trade.data.WareNames;

public class BuyConditionDialog extends Dialog implements View.OnClickListener {
    private ConfirmListener listener;
    /**
     * Kept for reading the button background colours.
     */
    private Context context;

    public BuyConditionDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.buy_condition_dialog);
        initView();
    }

    private void initView() {
        Window window = getWindow();
        Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        // The dialog takes 90% of the display width, e.g. 972 px on a 1080 px wide screen.
        p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        window.setAttributes(p); // 设置生效

        TextView wareView, priceConditionView, priceEntrustView, priceEntrustNameView,
                numView, numNameView;
        View cancelView;
        TextView sureView;

        wareView = (TextView) findViewById(R.id.buy_condition_ware);
        priceConditionView = (TextView) findViewById(R.id.buy_condition_price_condition);
        priceEntrustView = (TextView) findViewById(R.id.buy_condition_price_entrust);
        priceEntrustNameView = (TextView) findViewById(R.id.buy_condition_price_entrust_name);
        numView = (TextView) findViewById(R.id.buy_condition_num);
        numNameView = (TextView) findViewById(R.id.buy_condition_num_name);
        cancelView = findViewById(R.id.buy_condition_cancel);
        sureView = (TextView) findViewById(R.id.buy_condition_sure);

        cancelView.setOnClickListener(this);
        sureView.setOnClickListener(this);

        // Side "B" gets the buy labels on a red button and "S" gets the sell labels on a green
        // one. Any other value leaves the layout's own labels and colour.
        if ("B".equals(side)) {
            priceEntrustNameView.setText("买入价格");
            numNameView.setText("买入数量");
            sureView.setText("确定买入");
            sureView.setBackgroundColor(context.getResources()
                    .getColor(android.R.color.holo_red_light));
        } else if ("S".equals(side)) {
            priceEntrustNameView.setText("卖出价格");
            numNameView.setText("卖出数量");
            sureView.setText("确定卖出");
            sureView.setBackgroundColor(context.getResources()
                    .getColor(android.R.color.holo_green_light));
        }

        // Fields are joined directly, e.g. a condition ">=" and market price "12.5" give
        // "当市价>=12.5时下单". The count is suffixed with "手".
        wareView.setText(WareNames.getWareName(wareCode) + wareCode);
        priceConditionView.setText("当市价" + priceCondition + marketPrice + "时下单");
        priceEntrustView.setText(entrustPrice);
        numView.setText(num + "手");
    }

    private String side;
    private String wareCode;
    private String priceCondition;
    private String marketPrice;
    private String entrustPrice;
    private String num;

    /**
     * priceCompare "A" maps to ">=", and every other value, null included, maps to "<=". The
     * fields are read only in onCreate, so a call after the dialog has been created does not
     * change what is shown.
     */
    public void setOrderInfo(String side, String wareCode, String priceCompare,
                             String marketPrice, String entrustPrice, String num) {
        this.side = side;
        this.wareCode = wareCode;
        this.priceCondition = "A".equals(priceCompare) ? ">=" : "<=";
        this.marketPrice = marketPrice;
        this.entrustPrice = entrustPrice;
        this.num = num;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy_condition_cancel:
                dismiss();
                break;
            case R.id.buy_condition_sure:
                // The listener is optional, and it is called only on confirm, always with true.
                if (listener != null) {
                    listener.onConfirm(true);
                }
                dismiss();
                break;
        }
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener {
        void onConfirm(boolean confirm);
    }
}
