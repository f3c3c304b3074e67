/*
 * Logs a user in and builds the session's user record in two chained requests. login posts the
 * mobile, password and push registration id as JSON; on errcode 0 it creates a UserBean holding
 * the token, publishes it on the application, then calls loadUserInfo and fetchIpAddress.
 * loadUserInfo uses that token to fetch the profile, fills the same bean, resets the stored
 * gesture state, persists the user and reports through the LoginCallback. fetchIpAddress runs
 * alongside it and writes the external IP onto whichever user is current when its reply arrives.
 * The shared user field ties these steps together, so loadUserInfo does nothing until a login
 * response has set it.
 */
package com.belrilix.raltafen.account;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import com.kf5sdk.init.KF5SDKConfig;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.config.ApiUrls;
import com.raltafen.util.AppUtil;
import com.raltafen.util.CipherUtil;
import com.raltafen.util.LogUtil;
import com.raltafen.util.PrefsHelper;
import com.raltafen.util.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {

    /**
     * The user built by the latest successful login; the profile handler fills this same object,
     * and it stays null until a login reply carries errcode 0.
     */
    private UserBean user;
    private static UserManager instance;
    /**
     * Push registration id read once in the constructor; while it is null, login leaves the jgid
     * field out of the request body.
     */
    private String registrationId = null;

    /**
     * Receives the final login outcome as a success flag plus a user-facing message; on the
     * success path it is called from the profile request, not the login request.
     */
    public interface LoginCallback {
        void onResult(boolean success, String message);
    }
    /**
     * Reads the push registration id from the application context when the single instance is
     * built, so every later login reuses that one value.
     */
    private UserManager() {
        if (registrationId == null) {
            registrationId = JPushInterface.getRegistrationID(RaltaFenApplication.getApplication());

        }
    }

    /**
     * Creates the instance on first use and returns the same object afterwards, so all callers
     * share the user and registration id.
     */
    public static UserManager getInstance() {
        if(instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * A successful login reply does not finish the call: the callback gets its result only after
     * the chained profile request ends, either with success or with a failure message.
     */
    public void login(Context context, String mobile, String pass, final LoginCallback callback) {
        // 把用户账户与密码数据 转化为JSON
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("mobile", mobile);
            jsonBody.put("pass", pass);
            // Sends the push id only when one was obtained, so that device can be bound to the
            // account on the server.
            if (registrationId != null) {
                jsonBody.put("jgid", registrationId);
            }
        } catch (JSONException e) {
            // A JSONException here is only printed, and the request still goes out with whatever
            // fields were put before the failure.
            e.printStackTrace();
        }
        String url = ApiUrls.loginUrl();

        // The body is the JSON text posted with a JSON content type, not form fields.
        OkHttpUtils
                .postString()
                .url(url)
                .content(jsonBody.toString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure reports false with a connection message and changes no
                        // user state.
                        callback.onResult(false, "网路连接异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        handleLoginResponse(response, id);
                    }

                    public void handleLoginResponse(String response, int id) {
                        try {
                            JSONObject jobj = new JSONObject(response);
                            // errcode arrives as a string and is parsed to an int; a non-numeric
                            // value throws, and the catch below turns that into the generic login
                            // failure.
                            final int errcode = Integer.parseInt(jobj.getString("errcode"));
                            switch (errcode) {
                                // 14050 is mapped to the wrong mobile-or-password message; any
                                // other non-zero code falls to the generic failure.
                                case 14050:
                                    callback.onResult(false, "手机号码或密码错误");
                                    break;

                                case 0:
                                    final String token = jobj.getString("access_token");
                                    // A fresh bean replaces any earlier user on each login; the
                                    // password is kept as given here and is only encoded when
                                    // saveUserToPrefs writes it.
                                    user = new UserBean();
                                    user.setToken(token);
                                    user.setMobile(mobile);
                                    user.setPass(pass);

                                    // Publishing the user before the profile arrives lets
                                    // fetchIpAddress find it through getCurrentUser.
                                    RaltaFenApplication.setUser(user);

                                    // The callback result comes from here, so a failed profile
                                    // fetch turns a valid login into a failure.
                                    loadUserInfo(callback);

                                    // The IP request runs alongside the profile request; both
                                    // write to the same bean, so their order does not matter.
                                    fetchIpAddress();
                                    break;
                                default:
                                    callback.onResult(false, "登录失败");
                                    break;
                            }
                        } catch (Exception e) {
                            // A missing access_token or a malformed body ends here as a login
                            // failure.
                            e.printStackTrace();
                            callback.onResult(false, "登录失败");
                        }
                    }
                });
    }

    /**
     * Fetches the profile with the stored token; if user is null the method returns at once and
     * the callback is never called.
     */
    private void loadUserInfo(final LoginCallback callback) {
        if (user != null) {
            String url = ApiUrls.userInfoUrl(user.getToken());
            OkHttpUtils.get().url(url).build().execute(new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    callback.onResult(false, "网络连接异常");
                }

                @Override
                public void onResponse(String response, int id) {
                    handleUserInfoResponse(response, id);

                }

                public void handleUserInfoResponse(String response, int id) {
                    try {
                        JSONObject rootObj = new JSONObject(response);
                        // Same string-to-int parse of errcode as in the login reply.
                        int errCode = Integer.parseInt(rootObj.getString("errcode"));
                        switch (errCode) {
                            case 0:
                                // Each getString or getInt throws when its key is absent, so one
                                // missing field sends the whole load to the catch below and leaves
                                // the bean only partly filled.
                                JSONObject infoObj = rootObj.getJSONObject("info");
                                user.setEmail(infoObj.getString("email"));
                                // The picture address comes URL-encoded and is decoded as UTF-8
                                // before it is stored.
                                user.setPic(URLDecoder.decode(infoObj.getString("pic"), "utf-8"));
                                user.setMember(infoObj.getString("member"));
                                user.setId(infoObj.getString("id"));
                                user.setTradeId(infoObj.getString("csrpmeid"));
                                user.setBankId(infoObj.getString("bankcardid"));
                                user.setBankName(infoObj.getString("bank"));
                                user.setTrueName(infoObj.getString("truename"));
                                user.setIdCard(infoObj.getString("idcard"));
                                user.setQytype(infoObj.getInt("qytype"));
                                user.setFirmBankNo(infoObj.getString("firmbankno"));

                                user.setTranPush(infoObj.getString("trade_push"));
                                user.setOpeningPush(infoObj.getString("opening_push"));
                                user.setMerketPush(infoObj.getString("market_push"));
                                user.setCirlesPush(infoObj.getString("circles_push"));
                                user.setRingPush(infoObj.getString("info_ring_push"));

                                // Only the exact string "1" counts as open; any other value,
                                // including "0" or "true", sets false. The signok flag below
                                // follows the same rule.
                                String isOpen = infoObj.getString("csrpmeisopen");
                                if (isOpen.equals("1")) {
                                    user.setIsOpen(true);
                                } else {
                                    user.setIsOpen(false);
                                }

                                String ok =infoObj.getString("signok");
                                if(ok.equals("1")){
                                    user.setSignOk(true);
                                }else {
                                    user.setSignOk(false);
                                }

                                // 第一次进入默认不允许手势登录
                                user.setIsLoginGestures(false);
                                user.setGesture(false);
                                // 对绑定手势状态清空
                                PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putString("tran_key", "");
                                PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putString("tran_pass_key", "");

                                // Set on every successful profile load together with the cleared
                                // keys, so the stored gesture state starts over for each login.
                                PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putBoolean("fristgesture", true);


                                // Publishes the same object again, now carrying the profile
                                // fields, so the persistence steps below read the filled user.
                                RaltaFenApplication.setUser(user);
                                // 保存用户信息
                                AppUtil.saveObject(user,"infokey");
                                // 本地保存用户信息
                                if (callback != null) {
                                    // The user is saved to preferences only when a callback was
                                    // given, and only after it has been told of the success.
                                    callback.onResult(true, "登录成功");
                                    saveUserToPrefs();
                                }
                                // 初始化客服系统
                                initCustomerService();
                                break;
                            default:
                                // For a non-zero code a toast is shown as well as the callback;
                                // the user stays published on the application with only token,
                                // mobile and password set.
                                ToastUtils.showShort("获取用户信息失败");
                                callback.onResult(false, "获取用户信息失败");
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If saveUserToPrefs or the customer service init throws after a success,
                        // this path can report a failure as well.
                        if (callback != null) {
                            callback.onResult(false, "获取用户信息失败");
                        }
                    }
                }
            });
        }
    }

    // 初始化客服系统
    private void initCustomerService(){
        // Initialises the customer service SDK with user info built by AppUtil; this runs again on
        // every successful profile load.
        KF5SDKConfig.INSTANCE.init(RaltaFenApplication.getApplication(),AppUtil.createUserInfo(),null);
    }
    /**
     * Writes the current user to the private "user" preferences, with the password passed through
     * CipherUtil.encode; it does nothing when no user is current.
     */
    public void saveUserToPrefs() {
        UserBean user = RaltaFenApplication.getCurrentUser();
        if (user != null) {
            SharedPreferences preferences = RaltaFenApplication.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("mobile", user.getMobile());
            editor.putString("pass", CipherUtil.encode(user.getPass()));

            editor.putString("email", user.getEmail());
            editor.putString("member", user.getMember());
            editor.putString("pic", user.getPic());
            editor.putString("id", user.getId());
            // commit writes synchronously on the calling thread, so the values are stored when
            // this method returns.
            editor.commit();
        }
    }

    /**
     * Fetches the external IP as plain text; a failure is only logged, and login is not affected.
     */
    private void fetchIpAddress() {
        OkHttpUtils.get().url("http://api.trading.example/?r=ip/get").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // 获取外网ip失败
                LogUtil.logErrorWithTag("data", "获取ip失败: " + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                handleIpResponse(response, id);
            }

            public void handleIpResponse(String response, int id) {
                // The raw reply is logged at error level under the "data" tag.
                LogUtil.logErrorWithTag("data", "外网ip: " + response);
                UserBean currentUser = RaltaFenApplication.getCurrentUser();
                if (currentUser != null) {
                    // The reply is trimmed of whitespace before it is stored; if there is no
                    // current user by then, the value is dropped.
                    currentUser.setIpAddress(response.trim());
                }
            }
        });
    }
}
