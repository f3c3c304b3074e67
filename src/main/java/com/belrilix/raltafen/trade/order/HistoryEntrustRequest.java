/*
 * Sends the current user's date, serial number and ware id to adapter 011017 and reports only
 * whether the reply's STATE was 0. The shared instance from getInstance holds one listener, so
 * setListener affects every caller and the response goes to the listener set when it arrives.
 * queryHistory masks the token before logging the URL, sends it asynchronously and routes the
 * reply through parseResponse. Apart from MSG on failure, no data from the reply is passed on.
 */
package com.belrilix.raltafen.trade.order;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.config.AdapterConfig;
import com.raltafen.util.LogUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryEntrustRequest {

    private static HistoryEntrustRequest instance;

    private HistoryEntrustRequest() {
    }

    public static HistoryEntrustRequest getInstance() {
        if (instance == null) {
            instance = new HistoryEntrustRequest();
        }
        return instance;
    }

    /**
     * Arguments go into the query unencoded: tradeTime fills FDATE, serialNum fills SERIALNO and
     * wareId fills WAREID. With no current user the method returns and the listener is never
     * called.
     */
    public void queryHistory(String tradeTime, final String serialNum, String wareId) {
        UserBean user = RaltaFenApplication.getCurrentUser();
        if (user == null) {
            return;
        }
        // 交易令牌
        String token = "&TOKEN=" + user.getTradeToken();
        // 交易员ID
        String traderId = "&TRADERID=" + user.getTradeId();
        // 日期
        final String traNo = "&FDATE=" + tradeTime;
        // 流水号
        String serialNo = "&SERIALNO=" + serialNum;
        // 商品编号
        String billNo = "&WAREID=" + wareId;
        // 请求Url
        String url = AdapterConfig.adapterUrl + "ADAPTER=011017"
                + token + traderId
                + traNo + serialNo + billNo;

        // 日志中不输出令牌
        LogUtil.logErrorWithTag("data", url.replace(token, "&TOKEN=***"));

        OkHttpUtils//
                .get()//
                .url(url)//
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.logErrorWithTag("data", "网络连接失败--011017: " + e.toString());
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
            // STATE is read as a string and parsed to an int, so "0" succeeds. Any other number
            // sends MSG to the listener.
            int result = Integer.parseInt(json.getString("STATE"));
            if (result == 0) {
                if (listener != null) {
                    listener.onResult(true, "");
                }
            } else {
                String message = json.getString("MSG");
                LogUtil.logErrorWithTag("data", "止盈止损单撤单 - - 011019: " + message);
                notifyFailure(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure("异常");
        }
    }

    /**
     * Network errors, a non-zero STATE and JSON errors all arrive as onResult(false, msg).
     */
    private void notifyFailure(String msg) {
        if (this.listener != null) {
            this.listener.onResult(false, msg);
        }
    }


    private Callback2 listener;      // 结果监听

    public void setListener(Callback2 listener) {
        this.listener = listener;
    }


    public interface Callback2 {
        void onResult(boolean success, String msg);
    }
}
