/*
 * Fetches the account's fund figures with one GET to the trade adapter, parses the reply into an
 * AccountSummary, copies two of its values onto the shared trade user and hands the summary or an
 * error text to the FundCallback. Without a logged-in user from RaltaFenApplication it returns and
 * no callback fires. The callback is read when the reply or error arrives.
 */
package com.belrilix.raltafen.trade.order;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.bean.UserTradeBean;
import com.belrilix.raltafen.config.AdapterConfig;
import com.belrilix.raltafen.ui.activity.transaction.wallet.AccountSummary;
import com.raltafen.util.LogUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundRequest {
    private FundCallback callback;

    public void setCallback(FundCallback callback) {
        this.callback = callback;
    }

    /**
     * 获取资金
     */
    public void requestFund() {
        UserBean user = RaltaFenApplication.getUserBean();
        if (user == null) return;

        String adapter = "ADAPTER=011008";
        String token = "&TOKEN=" + user.getTradeToken();
        String trader = "&TRADERID=" + user.getTradeId();

        // The adapter code, token and trader id are appended straight onto
        // AdapterConfig.adapterUrl with no separator of their own.
        String orderMoney = AdapterConfig.adapterUrl + adapter + token + trader;

        OkHttpUtils.get().url(orderMoney).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        LogUtil.logErrorWithTag("data", "网络连接失败--011008: " + e.toString());
                        reportError("网络连接异常");
                    }

                    @Override
                    public void onResponse(String data, int id) {
                        parseFund(data);
                    }
                });

    }

    private void parseFund(String data) {
        try {
            JSONObject result = new JSONObject(data);
            // STATE arrives as a string and is parsed to an int; 0 means success and any other
            // value sends the server's MSG text to onFailure.
            int state = Integer.parseInt(result.getString("STATE"));
            if (state == 0) {
                JSONArray datas = result.getJSONArray("DATAS");
                // Only the first record of DATAS is read; an empty array makes getJSONObject
                // throw, which ends in the parse-error message.
                JSONObject json = datas.getJSONObject(0);

                // AccountSummary fields are filled from keys whose names differ from the field
                // names; the trailing comments give what each key holds.
                AccountSummary summary = new AccountSummary();
                summary.amount = json.getDouble("ENABLEMONEY"); //可用资金
                summary.quantity = json.getDouble("ASSETTOTALVALUE"); //总资产
                summary.averagePrice = json.getDouble("ASSETNETVALUE"); //资产净值
                summary.name = json.getString("BAILMONEY"); //保证金
                summary.marketPrice = json.getDouble("SAFERATE"); //安全率
                summary.profit = json.getDouble("ENABLEOUTMONEY"); //可取资金

                UserTradeBean tradeUser = RaltaFenApplication.getTradeUser();
                // Appending "" turns the double into its Java text, e.g. 1500 becomes "1500.0";
                // these writes happen before onSuccess, so the callback already sees the updated
                // trade user.
                tradeUser.enableOutMoney = summary.profit + ""; // 可取资金
                tradeUser.assetNetValue = summary.averagePrice + ""; // 资产净值
                if (null != callback) {
                    callback.onSuccess(summary);
                }

            } else {
                String msg = result.getString("MSG");
                LogUtil.logErrorWithTag("data", "获取资金失败-011008: " + msg);
                reportError(msg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            reportError("解析json异常");
        }
    }

    /**
     * With no callback set, a failure reaches nothing beyond any log written before this call.
     */
    private void reportError(String msg) {
        if (null != callback) {
            callback.onFailure(msg);
        }
    }

    public interface FundCallback {
        void onSuccess(AccountSummary group);

        void onFailure(String msg);
    }

}
