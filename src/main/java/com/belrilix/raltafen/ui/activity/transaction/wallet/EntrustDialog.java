/*
 * Dialog for placing a limit close order on one held position. The constructor only stores the
 * position data; onCreate sizes the window, binds views for the held side, and then asks WareQuery
 * for the latest price and price limits. When a long position exists (buyQuantity > 0), the dialog
 * offers a sell; otherwise it offers a buy against the short quantity. The confirm button disables
 * itself and sends the order through the shared OrderPlacer. A success dismisses the dialog after
 * a delay, while a failure restores the button. The progress bar is shared by the price load and
 * the order submission.
 */
package com.belrilix.raltafen.ui.activity.transaction.wallet;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.WareBean;
import com.belrilix.raltafen.trade.order.OrderPlacer;
import com.belrilix.raltafen.trade.order.WareQuery;
import com.belrilix.raltafen.ui.activity.transaction.purchase.InputPriceLayout;
import com.belrilix.raltafen.ui.activity.transaction.sell.InputNumLayout;
import com.raltafen.util.ToastUtils;

public class EntrustDialog extends Dialog implements View.OnClickListener{

    private ProgressBar progressBar;

    private Context context;
    private String wareId;
    private String wareName;
    private double buyAvgPrice;
    private double sellAvgPrice;
    private int buyQuantity;
    private int sellQuantity;

    private InputPriceLayout priceInput;
    private InputNumLayout numInput;
    private TextView priceRangeText;
    /**
     * This holds the quantity of the held side chosen in bindViews, which is also given to
     * numInput as its upper bound.
     */
    private int maxNum;

    /**
     * The application's main-thread handler, used for delayed dismissal, hiding the progress bar
     * and re-enabling the button.
     */
    private Handler handler = RaltaFenApplication.getMainHandler();

    public EntrustDialog(Context context, String wareId, String wareName, double buyAvgPrice,
                         double sellAvgPrice, int buyQuantity, int sellQuantity) {
        super(context);

        this.context = context;
        this.wareId = wareId;
        this.wareName = wareName;
        this.buyAvgPrice = buyAvgPrice;
        this.sellAvgPrice = sellAvgPrice;
        this.buyQuantity = buyQuantity;
        this.sellQuantity = sellQuantity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hold_entrust_dialog);

        Window dialogWindow = getWindow();
        Display d = dialogWindow.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        dialogWindow.setAttributes(p);
        // A transparent window background lets the layout's own drawable define the dialog's
        // visible shape.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

        bindViews();

        // This must run after bindViews, because its callback writes into priceInput and
        // priceRangeText.
        loadPrice();
    }

    private void bindViews() {

        progressBar = findViewById(R.id.return_progress);

        TextView buyOrSale = findViewById(R.id.return_buy_or_sal);
        TextView holdPrice = findViewById(R.id.return_price_keep);
        TextView ware = findViewById(R.id.return_ware);
        TextView priceName = findViewById(R.id.return_price_name);
        TextView numName = findViewById(R.id.return_num_name);
        priceRangeText = findViewById(R.id.return_price_range);
        TextView sure = findViewById(R.id.return_sure);
        priceInput = findViewById(R.id.return_input_price);
        numInput = findViewById(R.id.return_input_num);

        sure.setOnClickListener(this);

        ware.setText(wareName + wareId);
        // A positive buyQuantity is treated as a long position, so the close is a sell of
        // buyQuantity. Any other case uses the short side with sellQuantity, even when that is
        // zero. The quantity input is prefilled with the full amount and capped at it.
        if (buyQuantity > 0) {
            buyOrSale.setText("买");
            buyOrSale.setBackgroundResource(R.drawable.order_buyorsale_bg_red);
            holdPrice.setText(buyAvgPrice + "");

            maxNum = buyQuantity;

            priceName.setText("卖出价格");
            numName.setText("卖出数量");
            numInput.setMaxNum(buyQuantity);
            numInput.setNum(buyQuantity + "");

            sure.setBackgroundResource(R.drawable.button_selector_green);
            sure.setText("平仓卖出");

        } else {
            buyOrSale.setText("卖");
            buyOrSale.setBackgroundResource(R.drawable.order_buyorsale_bg_green);
            holdPrice.setText(sellAvgPrice + "");

            maxNum = sellQuantity;

            priceName.setText("买入价格");
            numName.setText("买入数量");
            numInput.setMaxNum(sellQuantity);
            numInput.setNum(sellQuantity + "");

            sure.setBackgroundResource(R.drawable.button_selector_red);
            sure.setText("平仓买入");
        }

    }

    /**
     * On success, the price input is filled with the latest price and restricted to the down/up
     * limits, which are also shown as "down~up". On failure, only a toast appears, and the
     * progress bar stays visible.
     */
    private void loadPrice() {
        WareQuery query = new WareQuery();
        query.setListener(new WareQuery.WareQueryCallback() {
            @Override
            public void onResult(boolean success, String des, WareBean newData) {
                if (success) {
                    hideProgress();
                    priceInput.setPriceBuyOrSale(newData.newPrice + "");
                    double limitDown = newData.limitDown;
                    double limitUp = newData.limitUp;
                    priceInput.setPriceLimit(limitDown, limitUp);
                    priceRangeText.setText(limitDown + "~" + limitUp);
                } else {
                    ToastUtils.showShort("获取数据失败");
                }
            }
        });
        query.queryWare(wareId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_sure:
                // The button is disabled first so repeated taps cannot send duplicate orders; it
                // is re-enabled only on a failed result.
                v.setEnabled(false);
                submitOrder();
                break;
        }
    }

    private void submitOrder() {
        OrderPlacer placer = OrderPlacer.getInstance();
        // OrderPlacer is a shared instance, so this replaces any listener set earlier by other
        // screens.
        placer.setListener(new OrderPlacer.OrderPlaceCallback() {
            @Override
            public void onResult(boolean success, String s) {
                if (success) {
                    ToastUtils.showLong("下单成功");
                    // A 500 ms delay lets the success toast appear before the dialog closes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 500);
                } else {
                    ToastUtils.showLong(s);
                    hideProgress();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.return_sure).setEnabled(true);
                        }
                    });
                }
            }
        });
        // The order side is the opposite of the held side: a long position is closed with "S", and
        // a short one with "B".
        String dir = buyQuantity > 0 ? "S" : "B";
        showProgress();
        placer.placeOrder(dir, wareId, priceInput.getPrice() + "",
                numInput.getNum() + "");
    }

    /**
     * Hiding is deferred by 1000 ms and posted to the main handler. A null check skips the post if
     * the views are not yet bound.
     */
    private void hideProgress() {
        if (progressBar != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
