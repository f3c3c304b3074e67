/*
 * Places a priced order through adapter request 011013. It sends the current user's trade token
 * and trader id, the direction, the ware id, the price, the quantity and the stored IP address as
 * GET query parameters. The JSON reply's STATE decides the result. The shared listener gets
 * success with a null message, or failure with the server MSG, a network message, or an empty
 * message when the reply cannot be parsed.
 */
package com.belrilix.raltafen.trade.order;

import com.raltafen.util.LogUtil;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.config.AdapterConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 011013 - 下单
 */
public class OrderPlacer {
    private static OrderPlacer instance;
    /**
     * Single listener held by the shared instance; each setListener replaces the previous one.
     */
    private OrderPlaceCallback listener;

    public void setListener(OrderPlaceCallback listener) { this.listener = listener; }

    public static OrderPlacer getInstance() {
        if (instance == null) {
            instance = new OrderPlacer();
        }
        return instance;
    }

    /**
     * 下单
     * @param buyOrSell 买卖方向
     * @param wareID 品种ID
     * @param price 价格
     * @param num 数量
     */
    public void placeOrder(String buyOrSell, String wareID, String price, String num) {
        // With no current user the call returns without any callback. The price is sent exactly as
        // given, and the URL is not logged.
        UserBean user = RaltaFenApplication.getCurrentUser();
        if (user == null) return;

        String traderId = "&TRADERID=" + user.getTradeId();
        String token = "&TOKEN=" + user.getTradeToken();
        String buyorsal = "&BUYORSAL=" + buyOrSell;
        String wareId = "&WAREID=" + wareID;
        String priceParam = "&PRICE=" + price;
        String numParam = "&NUM=" + num;
        String ip = "&IPADDRESS=" + user.getIpAddress();
        String url = AdapterConfig.adapterUrl + "ADAPTER=011013" + token + traderId + buyorsal + wareId + priceParam + numParam + ip;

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
                        LogUtil.logErrorWithTag("data", "网络连接失败--011013: " + e.toString());
                        notifyFailure("网络连接异常");
                    }
                });
    }

    private void parseResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int state = Integer.parseInt(jsonObject.getString("STATE"));
            if (state == 0) {
                if (listener != null) {
                    // Success passes null as the message rather than an empty string, so a
                    // listener that shows msg must handle null.
                    listener.onResult(true, null);
                }
            } else {
                String msg = jsonObject.getString("MSG");
                notifyFailure(msg);
            }
        } catch (JSONException e) {
            // An unparseable reply, or one without STATE or MSG, reports an empty message.
            e.printStackTrace();
            notifyFailure("");
        }
    }

    private void notifyFailure(String msg) {
        if (listener != null) {
            listener.onResult(false, msg);
        }
    }

    public interface OrderPlaceCallback {
        void onResult(boolean success, String msg);
    }
}
