/*
 * Places an order through adapter 011018 for the current user, turning the given side, ware id,
 * price, quantity, trigger price and condition into query parameters, and reports the outcome to
 * one listener. getInstance returns a lazily created shared instance. So setListener replaces the
 * listener for all callers, and a pending response goes to whichever listener is set when it
 * arrives. placeOrder logs the URL with the token masked and sends it asynchronously.
 * parseResponse and notifyFailure turn the reply into onResult calls.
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

public class ConditionOrderRequest {

    private static ConditionOrderRequest instance;

    private ConditionOrderRequest() {
    }

    public static ConditionOrderRequest getInstance() {
        if (instance == null) {
            instance = new ConditionOrderRequest();
        }
        return instance;
    }


    /**
     * All arguments are concatenated into the query string unencoded, so callers must pass values
     * already in the text form the server expects. contractWorth fills CONDITION, and VALIDDATE is
     * always sent with an empty value. A missing current user returns with no callback.
     */
    public void placeOrder(String tickType ,final String contNum ,String price,String num, String touchPrice, String contractWorth) {
        UserBean user = RaltaFenApplication.getCurrentUser();
        if (user == null) {
            return;
        }
        // 交易令牌
        String token = "&TOKEN=" + user.getTradeToken();
        // 交易员ID
        String traderId = "&TRADERID=" + user.getTradeId();
        // 买卖方向
        final String buyOrSale = "&BUYORSAL=" + tickType;
        // 商品编号
        String contNo = "&WAREID=" + contNum;
        // 委托价格
        String orderPrice = "&PRICE=" + price;
        // 委托数量
        String orderNum = "&NUM=" + num;
        // 触发价格
        String orderExePrice = "&TOUCHPRICE=" + touchPrice;
        // 触发条件
        String orderExeCondition = "&CONDITION=" + contractWorth;
        // IP地址
        String ipAddress = "&IPADDRESS=" + user.getIpAddress();
        // 截止日期
        String date = "&VALIDDATE=";
        // 请求Url
        String url = AdapterConfig.adapterUrl + "ADAPTER=011018"
                + token + traderId
                + buyOrSale + contNo + orderPrice + orderNum + orderExePrice + orderExeCondition
                + ipAddress + date;

        // 日志中不输出令牌
        LogUtil.logErrorWithTag("data", url.replace(token, "&TOKEN=***"));

        OkHttpUtils//
                .get()//
                .url(url)//
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.logErrorWithTag("data", "网络连接失败--011018: " + e.toString());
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
            // Only a STATE that parses to 0 counts as success. Otherwise MSG is logged and passed
            // to the listener, and bad JSON or a missing key yields a fixed message.
            int result = Integer.parseInt(json.getString("STATE"));
            if (result == 0) {
                if (listener != null) {
                    listener.onResult(true, "");
                }
            } else {
                String message = json.getString("MSG");
                LogUtil.logErrorWithTag("data", "条件单下单 - - 011018: " + message);
                notifyFailure(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure("异常");
        }
    }

    /**
     * Network errors and server rejections both come through here, so the listener can tell them
     * apart only by the message text.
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
