/*
 * Cancels an existing order through adapter request 011015, which names the order by its serial
 * number and ware id. The request also sends the current user's trade token, trader id and stored
 * IP address. The JSON reply's STATE decides the outcome. The shared listener gets success with an
 * empty message, or failure with the server MSG, a network message or a parse message.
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
 * 011015 - 撤单
 */
public class OrderCanceller {
    private static OrderCanceller instance;
    /**
     * Single listener shared through the singleton; setting a new one replaces the old one.
     */
    private CancelCallback listener;

    public void setListener(CancelCallback listener) { this.listener = listener; }

    private OrderCanceller() {}

    public static OrderCanceller getInstance() {
        if (instance == null) {
            instance = new OrderCanceller();
        }
        return instance;
    }

    /**
     * With no current user this returns without any callback. The URL is not logged, and the IP
     * address comes from the user record instead of being sent empty.
     */
    public void cancelOrder(String serialNo, String wareId) {
        UserBean user = RaltaFenApplication.getCurrentUser();
        if (user == null) return;

        String token = "&TOKEN=" + user.getTradeToken();
        String traderId = "&TRADERID=" + user.getTradeId();
        String serialParam = "&SERIALNO=" + serialNo;
        String wareParam = "&WAREID=" + wareId;
        String ipParam = "&IPADDRESS=" + user.getIpAddress();
        String url = AdapterConfig.adapterUrl + "ADAPTER=011015"
                + token + traderId + serialParam + wareParam + ipParam;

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
                        LogUtil.logErrorWithTag("data", "网络连接失败--011015: " + e.toString());
                        notifyFailure("网络连接异常");
                    }
                });
    }

    private void parseResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A value of 0 means the cancel succeeded; any other value reports the server MSG.
            int state = Integer.parseInt(jsonObject.getString("STATE"));
            if (state == 0) {
                if (listener != null) {
                    listener.onResult(true, "");
                }
            } else {
                String msg = jsonObject.getString("MSG");
                LogUtil.logErrorWithTag("data", "获取历史委托单失败--011015: " + msg);
                notifyFailure(msg);
            }
        } catch (JSONException e1) {
            // An unparseable reply, or one missing STATE or MSG, reports the fixed generic
            // message.
            e1.printStackTrace();
            notifyFailure("异常");
        }
    }

    private void notifyFailure(String msg) {
        if (listener != null) {
            listener.onResult(false, msg);
        }
    }

    public interface CancelCallback {
        void onResult(boolean success, String msg);
    }
}
