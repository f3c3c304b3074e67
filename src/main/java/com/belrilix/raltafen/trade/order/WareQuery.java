/*
 * Fetches data for one ware through adapter request 011010 and copies the first DATAS entry into a
 * WareBean. Some fields are read as strings and some as doubles. As a side effect, it writes
 * enableOutMoney and assetNetValue into the application-wide trade user record before notifying
 * the listener. This class is not a singleton, so each instance has its own listener. The listener
 * gets success with the bean, or failure with a null bean and the server MSG, a network message or
 * a parse message.
 */
package com.belrilix.raltafen.trade.order;

import com.raltafen.util.LogUtil;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.bean.UserTradeBean;
import com.belrilix.raltafen.bean.WareBean;
import com.belrilix.raltafen.config.AdapterConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 011010 - 查询单个品种信息
 */
public class WareQuery {

    /**
     * Held per instance, so separate WareQuery objects can run at the same time with different
     * listeners.
     */
    private WareQueryCallback listener;

    public void setListener(WareQueryCallback listener) {
        this.listener = listener;
    }

    /**
     * With no current user the call returns without any callback.
     */
    public void queryWare(String wareID) {
        UserBean user = RaltaFenApplication.getCurrentUser();
        if (user == null) return;

        String token = "&TOKEN=" + user.getTradeToken();
        String traderId = "&TRADERID=" + user.getTradeId();
        String wareId = "&WAREID=" + wareID;
        String url = AdapterConfig.adapterUrl + "ADAPTER=011010" + token + traderId + wareId;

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
                        LogUtil.logErrorWithTag("data", "网络连接失败--011010: " + e.toString());
                        notifyFailure("网络连接异常");
                    }
                });
    }

    private void parseResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            int state = Integer.parseInt(object.getString("STATE"));
            if (state == 0) {
                WareBean wareBean = new WareBean();
                JSONArray jsonArray = object.getJSONArray("DATAS");
                // Only index 0 is read and any further entries are ignored. An empty DATAS throws
                // JSONException, which reports the generic failure.
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                wareBean.wareId = jsonObject.getString("WAREID");
                wareBean.openPrice = jsonObject.getString("OPENPRICE");
                // getDouble throws when a value cannot be read as a number, and that fails the
                // whole query. The getString fields keep the server text unchanged.
                wareBean.newPrice = jsonObject.getDouble("NEWPRICE");
                wareBean.raiseLose = jsonObject.getDouble("RAISELOSE");
                wareBean.raiseLoseF = jsonObject.getDouble("RAISELOSEF");
                wareBean.limitDown = jsonObject.getDouble("LIMITDOWN");
                wareBean.limitUp = jsonObject.getDouble("LIMITUP");
                wareBean.setPrice = jsonObject.getString("SETPRICE");
                wareBean.buyPrice1 = jsonObject.getString("BUYPRICE1");
                wareBean.buyPrice2 = jsonObject.getString("BUYPRICE2");
                wareBean.buyPrice3 = jsonObject.getString("BUYPRICE3");
                wareBean.buyPrice4 = jsonObject.getString("BUYPRICE4");
                wareBean.buyPrice5 = jsonObject.getString("BUYPRICE5");
                wareBean.buyQty1 = jsonObject.getString("BUYQTY1");
                wareBean.buyQty2 = jsonObject.getString("BUYQTY2");
                wareBean.buyQty3 = jsonObject.getString("BUYQTY3");
                wareBean.buyQty4 = jsonObject.getString("BUYQTY4");
                wareBean.buyQty5 = jsonObject.getString("BUYQTY5");
                wareBean.salePrice1 = jsonObject.getString("SALEPRICE1");
                wareBean.salePrice2 = jsonObject.getString("SALEPRICE2");
                wareBean.salePrice3 = jsonObject.getString("SALEPRICE3");
                wareBean.salePrice4 = jsonObject.getString("SALEPRICE4");
                wareBean.salePrice5 = jsonObject.getString("SALEPRICE5");
                wareBean.saleQty1 = jsonObject.getString("SALEQTY1");
                wareBean.saleQty2 = jsonObject.getString("SALEQTY2");
                wareBean.saleQty3 = jsonObject.getString("SALEQTY3");
                wareBean.saleQty4 = jsonObject.getString("SALEQTY4");
                wareBean.saleQty5 = jsonObject.getString("SALEQTY5");
                wareBean.maxSQty = jsonObject.getString("MAXSQTY");
                wareBean.maxBQty = jsonObject.getString("MAXBQTY");
                wareBean.enableOutMoney = jsonObject.getDouble("ENABLEOUTMONEY");
                wareBean.assetNetValue = jsonObject.getDouble("ASSETNETVALUE");

                // 更新用户资产信息
                UserTradeBean tradeBean = RaltaFenApplication.getTradeUser();
                // The doubles become strings through concatenation, so 1500 is stored as 1500.0
                // and 12345678 as 1.2345678E7. The record is updated before the listener runs, so
                // the listener already sees the new values.
                tradeBean.enableOutMoney = wareBean.enableOutMoney + "";
                tradeBean.assetNetValue = wareBean.assetNetValue + "";

                if (listener != null) {
                    listener.onResult(true, "", wareBean);
                }
            } else {
                String msg = object.getString("MSG");
                LogUtil.logErrorWithTag("data", "查询单个品种信息--011010: " + msg);
                // The server MSG is both logged and passed to the listener as the failure text.
                notifyFailure(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure("异常");
        }
    }

    private void notifyFailure(String msg) {
        if (listener != null) {
            // Failure always passes a null WareBean, so a listener must check success before
            // reading it.
            listener.onResult(false, msg, null);
        }
    }

    public interface WareQueryCallback {
        void onResult(boolean success, String msg, WareBean wareBean);
    }
}
