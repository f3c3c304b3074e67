/*
 * getView binds each StopOrderItem to a reused row through its ViewHolder, and the item's state
 * decides whether the last cell is a live cancel button or a plain label. A cancel takes this
 * path: button, then ConfirmDialog, then a listener set on the shared HistoryEntrustRequest
 * instance, then queryHistory with the order's fDate, billNo and commodityId. The result shows a
 * toast and, on success, calls CancelCallback. The adapter never changes its own list, so the
 * owner is expected to reload and supply new items after the callback.
 */
package com.belrilix.raltafen.ui.activity.transaction.wallet.stop;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.trade.data.WareNames;
import com.belrilix.raltafen.trade.order.HistoryEntrustRequest;
import com.belrilix.raltafen.widget.dialog.ConfirmDialog;
import com.raltafen.util.ToastUtils;

import java.util.List;

/**
 * 止盈止损单列表适配器. An active order ("N") has a cancel button; the cancel is confirmed first,
 * then sent through adapter 011017, and the owner is told after a successful cancel.
 */
public class StopOrderAdapter extends BaseAdapter {

    private Context context;
    private List<StopOrderItem> items;
    private CancelCallback cancelCallback;

    public StopOrderAdapter(Context context, List<StopOrderItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setCancelCallback(CancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView and getItem are not called for it.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating without a parent drops the root's layout_* attributes, so the ListView
            // gives the row its default layout params.
            convertView = View.inflate(context, R.layout.stop_order_item, null);
            holder.wareText = (TextView) convertView.findViewById(R.id.stop_item_ware);
            holder.numText = (TextView) convertView.findViewById(R.id.stop_item_num);
            holder.upPriceText = (TextView) convertView.findViewById(R.id.stop_item_up_price);
            holder.downPriceText = (TextView) convertView.findViewById(R.id.stop_item_down_price);
            holder.timeText = (TextView) convertView.findViewById(R.id.stop_item_time);
            holder.buttonText = (TextView) convertView.findViewById(R.id.stop_item_cancel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final StopOrderItem item = items.get(position);
        // The name and id are joined with no separator.
        holder.wareText.setText(WareNames.getWareName(item.wareId) + item.wareId);
        holder.numText.setText(item.num + "手");
        // A side that was not set comes back as "0".
        holder.upPriceText.setText(isUnset(item.upPrice) ? "- -" : item.upPrice);
        holder.downPriceText.setText(isUnset(item.downPrice) ? "- -" : item.downPrice);
        holder.timeText.setText(item.setTime);

        // Only "N" gets a live button. A null or unknown state falls into the label branch and
        // reads 已触发.
        if ("N".equals(item.state)) {
            holder.buttonText.setText("撤单");
            // The colour and background are set on every bind because reused rows may carry the
            // label styling from another state.
            holder.buttonText.setTextColor(context.getResources().getColor(R.color.trade_orange));
            holder.buttonText.setBackground(context.getResources().getDrawable(R.drawable.order_button_bg));
            holder.buttonText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelStopOrder(item);
                }
            });
        } else {
            // A triggered or cancelled order is a plain label; a recycled row must lose its listener.
            holder.buttonText.setText("C".equals(item.state) ? "已撤单" : "已触发");
            holder.buttonText.setTextColor(Color.BLACK);
            holder.buttonText.setBackgroundColor(Color.TRANSPARENT);
            holder.buttonText.setOnClickListener(null);
        }
        return convertView;
    }

    private static boolean isUnset(String price) {
        if (price == null) {
            return true;
        }
        try {
            // "0", "0.0" and "0.00" all count as unset. A value that is not a number is shown as
            // it is.
            return Double.parseDouble(price) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 撤销止盈止损单
     */
    private void cancelStopOrder(final StopOrderItem item) {
        // Nothing is sent until the user confirms; choosing cancel does nothing here.
        final ConfirmDialog dialog = new ConfirmDialog(context, "确定撤销该止盈止损单吗?");
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                HistoryEntrustRequest request = HistoryEntrustRequest.getInstance();
                // The request is a shared instance, so this replaces any listener set earlier. The
                // listener refers to this item and adapter.
                request.setListener(new HistoryEntrustRequest.Callback2() {
                    @Override
                    public void onResult(boolean success, String msg) {
                        if (success) {
                            ToastUtils.showSuccess(context, "撤单成功");
                            if (cancelCallback != null) {
                                cancelCallback.onCancelSuccess();
                            }
                        } else {
                            ToastUtils.showFailure(context, msg);
                        }
                    }
                });
                // The order's date, bill number and commodity id are sent. This list is left as it
                // is until the owner reacts to onCancelSuccess.
                request.queryHistory(item.fDate, item.billNo, item.commodityId);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    /**
     * 撤单成功回调
     */
    public interface CancelCallback {
        /**
         * This is called only after the server reports success; a failure shows its message and
         * does not call it.
         */
        void onCancelSuccess();
    }

    class ViewHolder {
        TextView wareText;
        TextView numText;
        TextView upPriceText;
        TextView downPriceText;
        TextView timeText;
        TextView buttonText;
    }
}
