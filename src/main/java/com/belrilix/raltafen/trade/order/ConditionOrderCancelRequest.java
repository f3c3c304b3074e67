/*
 * Sends a GET to adapter 011019 carrying a date, serial number and ware id for the current user,
 * and reports success or failure to a single listener. getInstance lazily creates one shared
 * instance, so the listener from setListener is shared by every caller and replaced by the most
 * recent call. A response goes to whichever listener is set when it arrives. cancelOrder builds
 * the URL and logs it with the token masked. The asynchronous callback then routes the reply into
 * parseResponse or notifyFailure.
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

public class ConditionOrderCancelRequest {

    private static ConditionOrderCancelRequest instance;

    private ConditionOrderCancelRequest() {
    }

    public static ConditionOrderCancelRequest getInstance() {
        // The instance is created lazily without locking: the first call creates it and later
        // calls return the same one.
        if (instance == null) {
            instance = new ConditionOrderCancelRequest();
        }
        return instance;
    }


    /**
     * Parameter values are appended to the query string as given, without URL encoding. tickType
     * fills SERIALNO and contNum fills WAREID. No trade-token check is made here, so an empty
     * token is still sent. A missing user returns with no callback.
     */
    public void cancelOrder(String tradeTime ,String tickType, String contNum) {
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
        String serialNo = "&SERIALNO=" + tickType;
        // 商品编号
        String billNo = "&WAREID=" + contNum;
        // 请求Url
        String url = AdapterConfig.adapterUrl + "ADAPTER=011019"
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
                        LogUtil.logErrorWithTag("data", "网络连接失败--011019: " + e.toString());
                        notifyFailure("网络连接异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        parseResponse(response);
                    }
                });
    }

    /**
     * A STATE of 0 reports onResult(true, ""). Any other value forwards MSG. A JSONException from
     * bad JSON or a missing key reports a fixed message instead.
     */
    private void parseResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            int result = Integer.parseInt(json.getString("STATE"));
            if (result == 0) {
                if (listener != null) {
                    listener.onResult(true, "");
                }
            } else {
                String message = json.getString("MSG");
                LogUtil.logErrorWithTag("data", "条件单下单 - - 011019: " + message);
                notifyFailure(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure("异常");
        }
    }

    private void notifyFailure(String msg) {
        if (this.listener != null) {
            this.listener.onResult(false, msg);
        }
    }



    /**
     * This is the singleton's only listener slot; when it is null, results are discarded.
     */
    private Callback2 listener;      // 结果监听

    public void setListener(Callback2 listener) {
        this.listener = listener;
    }


    public interface Callback2 {
        void onResult(boolean success, String msg);
    }
}
