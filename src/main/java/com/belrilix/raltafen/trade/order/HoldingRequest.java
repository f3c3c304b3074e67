/*
 * Fetches the user's current holdings with one GET to the trade adapter and turns each DATAS
 * record into a NanHoldBean, adding the ware's plain name looked up from its code. The full list
 * goes to HoldingCallback.onSuccess, while a network error, a non-zero STATE or a JSON error goes
 * to onFailure with a fixed text. Without a logged-in user the call returns at once and no
 * callback fires.
 */
package com.belrilix.raltafen.trade.order;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.NanHoldBean;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.config.AdapterConfig;
import com.belrilix.raltafen.trade.data.WareNames;
import com.raltafen.util.LogUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HoldingRequest {

    private HoldingCallback callback;


    public void setCallback(HoldingCallback callback) {
        this.callback = callback;
    }

    /**
     * 获取持仓
     */
    public void requestHoldings() {
        UserBean user = RaltaFenApplication.getUserBean();
        if (null == user) return;

        String adapter = "ADAPTER=011007";
        String token = "&TOKEN=" + user.getTradeToken();
        String trader = "&TRADERID=" + user.getTradeId();

        // Same URL shape as the other adapter calls: the parameters are appended directly to
        // AdapterConfig.adapterUrl.
        String orderData = AdapterConfig.adapterUrl + adapter + token + trader;

        OkHttpUtils.get().url(orderData).build().execute(
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        LogUtil.logErrorWithTag("data", "网络连接失败--011007: " + e.toString());
                        reportError("网络连接异常");
                    }

                    @Override
                    public void onResponse(String data, int id) {
                        parseHoldings(data);
                    }
                }
        );
    }


    private void parseHoldings(String jsonData) {
        try {
            JSONObject result = new JSONObject(jsonData);
            int state = Integer.parseInt(result.getString("STATE"));

            if (state == 0) {
                // An empty DATAS array is still a success and delivers an empty list, not a
                // failure.
                List<NanHoldBean> holdingList = new ArrayList<>();

                JSONArray datas = result.getJSONArray("DATAS");
                if (datas.length() > 0) {

                    int size = datas.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject json = datas.getJSONObject(i);

                        NanHoldBean hold = new NanHoldBean();
                        hold.wareId = json.getString("WAREID");
                        // A code unknown to WareNames gives an empty name rather than an error.
                        hold.sWareName = WareNames.getWareName(hold.wareId);

                        hold.newPrice = json.getDouble("NEWPRICE");
                        hold.consultFlat = json.getDouble("CONSULTFLAT");
                        hold.flatScale = json.getDouble("FLATSCALE");
                        // GOODSNUM and RHNUMBER are read as ints and the rest as doubles; a
                        // missing key or a value that cannot convert throws JSONException, which
                        // discards the whole list.
                        hold.goodSum = json.getInt("GOODSNUM");
                        hold.bAvgPrice = json.getDouble("BAVGPRICE");
                        hold.rhNumber = json.getInt("RHNUMBER");
                        hold.sAvgPrice = json.getDouble("SAVGPRICE");
                        hold.consultMarkVal = json.getDouble("CONSULTMARKVAL");

                        holdingList.add(hold);
                    }
                }

                if (null != callback) {
                    // The list keeps the server's order, unlike the today-deals parser, which
                    // reverses it.
                    callback.onSuccess(holdingList);
                }

            } else {
                // The server's MSG goes only to the log; the callback gets a fixed text.
                String msg = result.getString("MSG");
                LogUtil.logErrorWithTag("data", "获取持仓失败--011007: " + msg);
                reportError("获取持仓失败");
            }

        } catch (JSONException exception) {
            exception.printStackTrace();
            reportError("获取持仓数据异常");
        }
    }


    private void reportError(String msg) {
        if (null != callback) {
            callback.onFailure(msg);
        }
    }


    public interface HoldingCallback {
        void onSuccess(List<NanHoldBean> holdings);

        void onFailure(String failedMsg);
    }

}
