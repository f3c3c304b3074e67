/*
 * Confirmation dialog for closing a position, built entirely in the constructor from string
 * inputs. The constructor stores the side ("B" or "S"), ware code, quantity and price, then
 * fillContent sizes the window, fills the labels, estimates a fee and wires the two buttons. The
 * confirm button reports to the optional OnCloseListener and then dismisses. The cancel button
 * only dismisses.
 */
package com.belrilix.raltafen.ui.activity.transaction.wallet;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.trade.data.PriceFormat;
import com.belrilix.raltafen.trade.data.WareNames;
import com.raltafen.util.LogUtil;

public class CloseDialog extends Dialog{

    private Context context;
    private String buyOrSell;
    private String ware;
    private String num;
    private String price;

    private OnCloseListener listener;

    /**
     * The fields must be assigned before fillContent, because fillContent reads them immediately.
     */
    public CloseDialog(Context context, String buyOrSell, String ware, String num, String price) {

        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.close_dialog);
        this.context = context;
        this.buyOrSell = buyOrSell;
        this.ware = ware;
        this.num = num;
        this.price = price;

        fillContent();
    }

    private void fillContent() {
        Window dialogWindow = getWindow();
        Display d = dialogWindow.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // The dialog width is 90% of the default display width, so a 1080 px wide screen gives 972
        // px.
        p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        dialogWindow.setAttributes(p);

        TextView wareText = findViewById(R.id.close_ware);
        TextView priceNameText = findViewById(R.id.close_price_name);
        TextView priceText = findViewById(R.id.close_price);
        TextView numNameText = findViewById(R.id.close_num_name);
        TextView numText = findViewById(R.id.close_num);
        TextView chargeText = findViewById(R.id.close_charg);
        TextView cancelTv = findViewById(R.id.close_cancel);
        TextView sureTv = findViewById(R.id.close_sure);

        wareText.setText(WareNames.getWareName(ware) + ware);

        // Only "B" and "S" change the labels and button colour; any other value leaves the
        // layout's defaults in place.
        if ("B".equals(buyOrSell)) {
            priceNameText.setText("买入价格");
            numNameText.setText("买入数量");
            sureTv.setText("平仓买入");
            sureTv.setBackgroundColor(context.getResources().getColor(android.R.color.holo_red_light));
        } else if ("S".equals(buyOrSell)) {
            priceNameText.setText("卖出价格");
            numNameText.setText("卖出数量");
            sureTv.setText("平仓卖出");
            sureTv.setBackgroundColor(context.getResources().getColor(android.R.color.holo_green_light));
        }

        priceText.setText(price);
        numText.setText(num + "手");

        // "0.00" is the value shown when price or num cannot be parsed.
        String charge = "0.00";
        try {
            // The fee is price × quantity × 0.0008; for example, price "2500" and num "2" give 4.0
            // before PriceFormat formats it. Non-numeric text throws, which is logged and leaves
            // the default.
            charge = PriceFormat.formatPrice(Float.parseFloat(price) * Integer.parseInt(num) * 0.0008 + "");
        } catch (Exception e) {
            LogUtil.logErrorWithTag("data", "平仓算手续费报错:" + e.toString());
        }
        chargeText.setText(charge);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The listener is read at click time, so setListener may be called after construction.
        // When no listener is set, the click only closes the dialog.
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(true);
                }
                dismiss();
            }
        });
    }

    /**
     * This dialog only ever calls onConfirm with true.
     */
    public interface OnCloseListener {

        void onConfirm(boolean success);
    }

    public void setListener(OnCloseListener listener) {
        this.listener = listener;
    }
}
