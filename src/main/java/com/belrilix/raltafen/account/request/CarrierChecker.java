/*
 * Looks up the device's public IP information over HTTP and, when the reported ISP equals one
 * fixed carrier name, repoints the shared AdapterConfig.adapterUrl at another adapter endpoint.
 * The request is asynchronous, so the switch happens only later in onResponse, and code that reads
 * adapterUrl before then still sees its earlier value.
 */
package com.belrilix.raltafen.account.request;

import android.util.Log;

import com.belrilix.raltafen.config.AdapterConfig;
import com.raltafen.util.LogUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CarrierChecker {
    public void checkCarrier() {
        OkHttpUtils.get()
                .url("http://ip.taobao.com/service/getIpInfo.php?ip=myip")
                .addHeader("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)")
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("carrier_check", "error");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("data", response);
                        try {
                            JSONObject js = new JSONObject(response);
                            // A missing data object or isp field throws JSONException, which is
                            // only printed, so adapterUrl keeps its previous value; a network
                            // error leaves it unchanged as well.
                            String res = js.getJSONObject("data").getString("isp");
                            // Any ISP other than this exact string falls through to the log-only
                            // branch.
                            if ("联通".equals(res)) {
                                AdapterConfig.adapterUrl = "http://203.0.113.10:31634/MIS-Adapter/openJqAdapter.action?";
                                Log.e("data", "联通");
                            } else {
                                LogUtil.logErrorWithTag("data", "非联通,即电信移动,不用修改了");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
