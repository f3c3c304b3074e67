/*
 * Shows a confirmation dialog for a market order and, once the user confirms, sends adapter
 * request 011014 as a GET. The request carries the current user's trade token and trader id, the
 * direction, the ware id and the quantity, with the price fixed at 0. The JSON reply's STATE
 * decides the outcome. The one shared listener then gets success with an empty message, or failure
 * with the server MSG, a network message or a parse message. Set the listener before the dialog is
 * confirmed, because the result goes to whichever listener is set when the reply arrives.
 */
package com.belrilix.raltafen.trade.order;

import android.content.Context;

import com.raltafen.util.LogUtil;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.config.AdapterConfig;
import com.belrilix.raltafen.ui.activity.transaction.wallet.CloseDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 011014 - 确认后市价下单
 */
public class ConfirmedOrderPlacer {
    /**
     * Created lazily on first use, then shared by every caller of getInstance along with its
     * single listener.
     */
    private static ConfirmedOrderPlacer instance;
    /**
     * Only one listener is held, so a later setListener replaces the earlier caller's listener,
     * and with null set the results are dropped.
     */
    private ConfirmCallback listener;

    private ConfirmedOrderPlacer() {}

    public static ConfirmedOrderPlacer getInstance() {
        if (instance == null) {
            instance = new ConfirmedOrderPlacer();
        }
        return instance;
    }

    /**
     * The price only reaches the dialog; the request sent after confirmation uses PRICE=0 no
     * matter what is passed here.
     */
    public void showConfirmDialog(Context context, final String buyOrSell, final String wareID, final String num, String price) {
        CloseDialog closeDialog = new CloseDialog(context, buyOrSell, wareID, num, price);
        closeDialog.setListener(new CloseDialog.OnCloseListener() {
            @Override
            public void onConfirm(boolean isConfirm) {
                // A declined dialog sends nothing and fires no callback.
                if (isConfirm) {
                    placeMarketOrder(buyOrSell, wareID, num);
                }
            }
        });
        closeDialog.show();
    }

    private void placeMarketOrder(String buyOrSell, String wareID, String num) {
        UserBean user = RaltaFenApplication.getCurrentUser();
        // With no logged-in user the call returns silently and no callback fires.
        if (user == null) return;

        String token = "&TOKEN=" + user.getTradeToken();
        String traderId = "&TRADERID=" + user.getTradeId();
        String buyorsal = "&BUYORSAL=" + buyOrSell;
        String wareId = "&WAREID=" + wareID;
        String numParam = "&NUM=" + num;
        // Example: direction B, ware 12 and num 3 give
        // ADAPTER=011014&TOKEN=…&TRADERID=…&BUYORSAL=B&WAREID=12&PRICE=0&NUM=3&IPADDRESS=&SUBNO=,
        // with IPADDRESS and SUBNO sent empty.
        String url = AdapterConfig.adapterUrl + "ADAPTER=011014"
                + token + traderId + buyorsal + wareId + "&PRICE=0" + numParam + "&IPADDRESS=&SUBNO=";

        // 日志中不输出令牌
        LogUtil.logErrorWithTag("data", url.replace(token, ""));

        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        parseResponse(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.logErrorWithTag("data", "网络连接失败--011014_B: " + e.toString());
                        notifyFailure("网络连接异常");
                    }
                });
    }

    private void parseResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // STATE arrives as a string and is parsed to int. A value of 0 is success; any other
            // value reads MSG and passes it on as the failure text.
            int state = Integer.parseInt(jsonObject.getString("STATE"));
            if (state == 0) {
                if (listener != null) {
                    listener.onResult(true, "");
                }
            } else {
                String msg = jsonObject.getString("MSG");
                LogUtil.logErrorWithTag("data", "市价委托下单失败--011014_B: " + msg);
                notifyFailure(msg);
            }
        } catch (JSONException e1) {
            // A body that is not JSON, or that lacks STATE or MSG, ends here and reports the fixed
            // generic message.
            e1.printStackTrace();
            notifyFailure("异常");
        }
    }

    private void notifyFailure(String msg) {
        if (listener != null) {
            listener.onResult(false, msg);
        }
    }

    public void setListener(ConfirmCallback listener) { this.listener = listener; }

    public interface ConfirmCallback {
        void onResult(boolean success, String msg);
    }
}
