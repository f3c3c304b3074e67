/*
 * Sends adapter request 011014, a market order, with no confirmation step. The query string
 * carries the current user's trade token and trader id, the direction, the ware id and the
 * quantity, with PRICE fixed at 0 and IPADDRESS and SUBNO left empty. The JSON reply's STATE
 * decides the result. The one shared listener gets success with an empty message, or failure with
 * the server MSG, a network message or a parse message.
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
 * 011014 - 市价下单
 */
public class MarketOrderPlacer {
    private static MarketOrderPlacer instance;
    /**
     * One listener per process, shared through the singleton; each setListener call replaces the
     * previous listener.
     */
    private MarketOrderCallback listener;

    public void setListener(MarketOrderCallback listener) { this.listener = listener; }

    private MarketOrderPlacer() {}

    public static MarketOrderPlacer getInstance() {
        if (instance == null) {
            instance = new MarketOrderPlacer();
        }
        return instance;
    }

    /**
     * There is no price argument, because the request always sends PRICE=0. With no current user
     * the call returns without any callback.
     */
    public void placeMarketOrder(String buyOrSell, String wareID, String num) {
        UserBean user = RaltaFenApplication.getCurrentUser();
        if (user == null) return;

        String token = "&TOKEN=" + user.getTradeToken();
        String traderId = "&TRADERID=" + user.getTradeId();
        String buyorsal = "&BUYORSAL=" + buyOrSell;
        String wareId = "&WAREID=" + wareID;
        String numParam = "&NUM=" + num;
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
                        LogUtil.logErrorWithTag("data", "网络连接失败--011014: " + e.toString());
                        notifyFailure("网络连接异常");
                    }
                });
    }

    private void parseResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A value of 0 is success; any other value hands the server MSG to the listener as the
            // failure text.
            int state = Integer.parseInt(jsonObject.getString("STATE"));
            if (state == 0) {
                if (listener != null) {
                    listener.onResult(true, "");
                }
            } else {
                String msg = jsonObject.getString("MSG");
                LogUtil.logErrorWithTag("data", "获取历史委托单失败--011014: " + msg);
                notifyFailure(msg);
            }
        } catch (JSONException e1) {
            // Malformed JSON, or a missing STATE or MSG key, reports the fixed generic message.
            e1.printStackTrace();
            notifyFailure("异常");
        }
    }

    private void notifyFailure(String msg) {
        if (listener != null) {
            listener.onResult(false, msg);
        }
    }

    public interface MarketOrderCallback {
        void onResult(boolean success, String msg);
    }
}
