/*
 * Places a stop order for the current user through adapter 011016, with an upper price, a lower
 * price and a quantity, and reports success or failure to one listener. placeOrder builds the GET
 * URL, adds a VALIDDATE from TimeUtil.getDateOneWeekLater and sends it asynchronously without
 * logging the URL. The reply goes through parseResponse, and failures go through notifyFailure.
 * getInstance returns one lazily created shared instance, so the listener set through setListener
 * is used for every caller.
 */
package com.belrilix.raltafen.trade.order;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.config.AdapterConfig;
import com.raltafen.util.LogUtil;
import com.raltafen.util.TimeUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class StopOrderRequest {

    private static StopOrderRequest instance;

    private StopOrderRequest() {
    }

    public static StopOrderRequest getInstance() {
        if (instance == null) {
            instance = new StopOrderRequest();
        }
        return instance;
    }

    /**
     * Values are appended unencoded: contNum fills WAREID, upPrice fills UPPRICE, downPrice fills
     * DOWNPRICE and num fills NUM. A missing current user returns without a request or a callback.
     */
    public void placeOrder(final String contNum, String upPrice, String downPrice, String num) {
        UserBean user = RaltaFenApplication.getCurrentUser();
        if (user == null) {
            return;
        }
        // 交易令牌
        String token = "&TOKEN=" + user.getTradeToken();
        // 交易员ID
        String traderId = "&TRADERID=" + user.getTradeId();
        // 商品编号
        String wareId = "&WAREID=" + contNum;
        // 止盈价
        String upPrice_ = "&UPPRICE=" + upPrice;
        // 止损价
        String downPrice_ = "&DOWNPRICE=" + downPrice;
        // 数量
        String num_ = "&NUM=" + num;
        // IP地址
        String ipAddress = "&IPADDRESS=" + user.getIpAddress();
        // 截止日期
        String validDate = "&VALIDDATE=" + TimeUtil.getDateOneWeekLater();
        // 请求Url
        String url = AdapterConfig.adapterUrl + "ADAPTER=011016"
                + token + traderId + wareId
                + upPrice_ + downPrice_ + num_ + "&SUBNO=" + ipAddress
                + validDate;


        OkHttpUtils//
                .get()//
                .url(url)//
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.logErrorWithTag("data", "网络连接失败--011016: " + e.toString());
                        notifyFailure("网络连接异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        parseResponse(response);
                    }
                });
    }


    private void parseResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // A STATE equal to 0 is success. Any other number is logged and its MSG forwarded to
            // the listener, and bad JSON or a missing key yields a fixed message.
            int result = Integer.parseInt(json.getString("STATE"));
            if (result == 0) {
                if (listener != null) {
                    listener.onResult(true, "");
                }
            } else {
                String message = json.getString("MSG");
                LogUtil.logErrorWithTag("data", "获取历史委托单失败--011016: " + message);
                notifyFailure(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure("异常");
        }
    }

    /**
     * Network errors and server rejections both arrive as onResult(false, msg), where msg is
     * either a fixed text or the server's MSG.
     */
    private void notifyFailure(String msg) {
        if (this.listener != null) {
            this.listener.onResult(false, msg);
        }
    }


    /**
     * This is the single listener slot; a null listener drops every result.
     */
    private Callback2 listener;      // 结果监听

    public void setListener(Callback2 listener) {
        this.listener = listener;
    }


    public interface Callback2 {
        void onResult(boolean success, String msg);
    }
}
