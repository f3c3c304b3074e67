/*
 * Loads the current user's profile and writes bank card, bank name, real name, ID card and two
 * status flags onto the UserBean from RaltaFenApplication.getCurrentUser. load shows a
 * non-cancelable loading dialog, then sends the GET request. Every outcome goes through
 * notifySuccess or notifyFailure, and both dismiss that dialog before calling the listener.
 * Callers learn only success or failure from the listener and then read the updated fields from
 * the user object. The shared instance keeps the context, dialog and user between calls.
 */
package com.belrilix.raltafen.account.request;

import android.content.Context;

import com.raltafen.util.LogUtil;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.widget.LoadingDialog2;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 获取用户信息接口
 */

public class UserInfoLoader {
    private static UserInfoLoader instance;
    private UserInfoListener listener;
    /**
     * The object getCurrentUser returned at load time; the response handler sets its fields
     * directly.
     */
    private UserBean userBean;
    /**
     * Used only to build the loading dialog and kept until the next load call.
     */
    private Context context;
    /**
     * Replaced on every showLoading, so if load runs twice before a response, only the newest
     * dialog is dismissed.
     */
    private LoadingDialog2 loadingDialog;

    private UserInfoLoader() {
    }

    public static UserInfoLoader getInstance() {
        if (instance == null) {
            instance = new UserInfoLoader();
        }
        return instance;
    }

    /**
     * With no current user, no dialog appears and no callback runs.
     */
    public void load(Context context) {
        this.context = context;
        userBean = RaltaFenApplication.getCurrentUser();
        if (userBean != null) {
            String url = ApiUrls.userInfoUrl(userBean.getToken());
            showLoading();
            OkHttpUtils.get().url(url)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            handleBody(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtil.logErrorWithTag("data", "获取历史成交记录:网络连接失败" + e.toString());
                            notifyFailure("网络连接失败");
                        }

                        public void handleBody(String response, int id) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // errcode is read as a string and parsed; a non-numeric value
                                // throws and is caught by the broad catch below.
                                int errcode = Integer.parseInt(jsonObject.getString("errcode"));
                                switch (errcode) {
                                    case 0:
                                        JSONObject info = jsonObject.getJSONObject("info");
                                        userBean.setBankId(info.getString("bankcardid"));
                                        userBean.setBankName(info.getString("bank"));
                                        userBean.setTrueName(info.getString("truename"));
                                        userBean.setIdCard(info.getString("idcard"));
                                        // Only the exact string "1" gives true; "0", an empty
                                        // string or any other value gives false.
                                        boolean isOpen = info.getString("csrpmeisopen").equals("1");
                                        userBean.setIsOpen(isOpen);
                                        boolean signOk = info.getString("signok").equals("1");
                                        userBean.setSignOk(signOk);
                                        // Reached only after all six fields parse; a missing field
                                        // throws partway, leaving the earlier setters already
                                        // applied, and reports a data error.
                                        notifySuccess();
                                        break;
                                    default:
                                        notifyFailure("获取用户信息失败");
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                notifyFailure("数据异常");
                            }
                        }
                    });
        }
    }

    public void setListener(UserInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Dismisses before notifying, so the dialog is gone before the listener reacts.
     */
    private void notifyFailure(String errmsg) {
        dismissLoading();
        if (listener != null) {
            listener.onResult(false, errmsg);
        }
    }

    private void notifySuccess() {
        dismissLoading();
        if (listener != null) {
            listener.onResult(true, "");
        }
    }

    private void showLoading() {
        // The context must be able to host a dialog at this moment.
        loadingDialog = new LoadingDialog2(context);
        loadingDialog.setMessage("数据加载中");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * The null check covers a dismiss that runs before any dialog was shown.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public interface UserInfoListener {
        void onResult(boolean success, String msg);
    }
}
