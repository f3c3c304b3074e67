/*
 * List adapter that shows the user's open positions and offers three actions for each row.
 * setHolds replaces the list and refreshes the view. Each row decides long or short by goodSum >
 * 0, then shows the matching average price, quantity and recovery price. The stop action opens
 * TradeStopActivity with the position's details. The quick-close action opens a confirmation
 * through the shared ConfirmedOrderPlacer at the latest price, and the entrust action opens
 * EntrustDialog. A successful quick close is reported to the OnCloseSuccessListener so the owner
 * can reload the list.
 */
package com.belrilix.raltafen.ui.activity.transaction.wallet;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.NanHoldBean;
import com.belrilix.raltafen.trade.data.PriceFormat;
import com.belrilix.raltafen.trade.order.ConfirmedOrderPlacer;
import com.belrilix.raltafen.ui.activity.transaction.wallet.stop.TradeStopActivity;
import com.raltafen.util.ToastUtils;

import java.util.List;

public class HoldAdapter extends BaseAdapter {

    /**
     * The owner registers this callback to refresh the positions after a quick close succeeds.
     */
    public interface OnCloseSuccessListener {

        void onCloseSuccess();
    }

    private Context context;

    private OnCloseSuccessListener closeListener;

    private List<NanHoldBean> holds;

    public HoldAdapter(Context context) {
        this.context = context;
    }

    public void setOnCloseSuccessListener(OnCloseSuccessListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * The given list reference is kept as is, and notifyDataSetChanged redraws the visible rows.
     */
    public void setHolds(List<NanHoldBean> holds) {
        this.holds = holds;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row before setHolds
        // supplies data.
        return holds != null ? holds.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return holds != null ? holds.get(i) :0;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        // Each row view is inflated once and its child views are cached in the tag, so recycled
        // rows skip the findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.hold_product_item, null);
            viewHolder.sideText = convertView.findViewById(R.id.product_buy_or_sell);
            viewHolder.nameText = convertView.findViewById(R.id.product_name);
            viewHolder.flatText = convertView.findViewById(R.id.product_flat);
            viewHolder.numberText = convertView.findViewById(R.id.product_number);
            viewHolder.holdPriceText = convertView.findViewById(R.id.product_hold_price);
            viewHolder.newPriceText = convertView.findViewById(R.id.product_new_price);
            viewHolder.recoveryPriceText = convertView.findViewById(R.id.product_recovery_price);
            viewHolder.stopView = convertView.findViewById(R.id.product_stop);
            viewHolder.closeFastView = convertView.findViewById(R.id.product_close_fast);
            viewHolder.closeEntrustView = convertView.findViewById(R.id.product_close_entrust);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The list is non-null here, because getCount returns 0 while it is null.
        final NanHoldBean hold = holds.get(i);

        viewHolder.nameText.setText(hold.sWareName + hold.wareId);
        // The sign of flatScale picks the format and colour. A positive value gets "+" before both
        // the amount and the percentage and is shown red. Negative values carry their own minus
        // sign and are shown green. Zero uses the default text colour.
        if (hold.flatScale > 0) {
            viewHolder.flatText.setText("+" + PriceFormat.formatAmount(hold.consultFlat) + "(+" + hold.flatScale + "%)");
            viewHolder.flatText.setTextColor(context.getResources().getColor(R.color.common_red_color));
        } else if (hold.flatScale < 0) {
            viewHolder.flatText.setText(PriceFormat.formatAmount(hold.consultFlat) + "(" + hold.flatScale + "%)");
            viewHolder.flatText.setTextColor(context.getResources().getColor(R.color.common_green_color));
        } else {
            viewHolder.flatText.setText(PriceFormat.formatAmount(hold.consultFlat) + "(" + hold.flatScale + "%)");
            viewHolder.flatText.setTextColor(context.getResources().getColor(R.color.common_text_color));
        }
        viewHolder.newPriceText.setText(PriceFormat.formatAmount(hold.newPrice));
        // A row with goodSum > 0 is shown as a long position with bAvgPrice and goodSum. Any other
        // row is shown as short with sAvgPrice and rhNumber, even if rhNumber is zero. The boolean
        // passed to adjustPrice follows the same side.
        if (hold.goodSum > 0) {
            viewHolder.sideText.setText("买");
            viewHolder.sideText.setBackground(context.getResources().getDrawable(R.drawable.order_buyorsale_bg_red));
            viewHolder.holdPriceText.setText(PriceFormat.formatAmount(hold.bAvgPrice));
            viewHolder.numberText.setText(hold.goodSum+"");
            viewHolder.recoveryPriceText.setText(PriceFormat.adjustPrice(true, hold.bAvgPrice));
        } else {
            viewHolder.sideText.setText("卖");
            viewHolder.sideText.setBackground(context.getResources().getDrawable(R.drawable.order_buyorsale_bg_green));
            viewHolder.holdPriceText.setText(PriceFormat.formatAmount(hold.sAvgPrice));
            viewHolder.numberText.setText(hold.rhNumber+"");
            viewHolder.recoveryPriceText.setText(PriceFormat.adjustPrice(false, hold.sAvgPrice));
        }

        viewHolder.stopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TradeStopActivity.class);
                // The extras carry the ware code, side ("B"/"S"), quantity and average price,
                // chosen by the same goodSum rule as the row display.
                intent.putExtra("ware", hold.wareId);
                if (hold.goodSum > 0) {
                    intent.putExtra("buyOrSal", "B");
                    intent.putExtra("numKeep", hold.goodSum);
                    intent.putExtra("priceKeep", hold.bAvgPrice);
                } else {
                    intent.putExtra("buyOrSal", "S");
                    intent.putExtra("numKeep", hold.rhNumber);
                    intent.putExtra("priceKeep", hold.sAvgPrice);
                }
                context.startActivity(intent);
            }
        });

        viewHolder.closeFastView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared placer's listener is replaced on every tap. The close uses the
                // opposite side at the row's latest price with the full held quantity, for example
                // selling goodSum for a long row.
                ConfirmedOrderPlacer placer = ConfirmedOrderPlacer.getInstance();
                placer.setListener(quickCloseCallback);
                if (hold.goodSum > 0) {
                    placer.showConfirmDialog(context, "S", hold.wareId, hold.goodSum + "", hold.newPrice + "");
                } else {
                    placer.showConfirmDialog(context, "B", hold.wareId, hold.rhNumber + "", hold.newPrice + "");
                }
            }
        });

        viewHolder.closeEntrustView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both sides' prices and quantities are passed, and EntrustDialog chooses the side
                // with the same buyQuantity > 0 test used here.
                new EntrustDialog(context, hold.wareId, hold.sWareName, hold.bAvgPrice,
                        hold.sAvgPrice, hold.goodSum, hold.rhNumber).show();
            }
        });

        return convertView;
    }

    /**
     * On success, a toast is shown and the owner is notified if it registered a listener. On
     * failure, only the returned description is shown.
     */
    private ConfirmedOrderPlacer.ConfirmCallback quickCloseCallback = new ConfirmedOrderPlacer.ConfirmCallback() {
        @Override
        public void onResult(boolean result, String des) {
            if (result) {
                ToastUtils.showLong("快速平仓成功");
                if (closeListener != null) {
                    closeListener.onCloseSuccess();
                }
            } else {
                ToastUtils.showLong(des);
            }
        }
    };

    /**
     * Cached child views of one row, stored as the row view's tag.
     */
    class ViewHolder {

        TextView sideText;
        TextView nameText;
        TextView flatText;
        TextView numberText;
        TextView holdPriceText;
        TextView newPriceText;
        TextView recoveryPriceText;
        View stopView;
        View closeFastView;
        View closeEntrustView;
    }
}
