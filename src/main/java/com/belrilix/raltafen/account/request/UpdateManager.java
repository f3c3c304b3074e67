/*
 * Checks the server for a newer app version, shows an UpdateDialog with the returned details, then
 * downloads the APK, verifies its signing certificates against the installed app's and starts the
 * system installer. Control runs through checkUpdate, the dialog's onConfirm,
 * requestStoragePermission, downloadAndInstall, hasSameSigner and installApk. The singleton shares
 * a static Context replaced by every getInstance call and an apkUrl that checkUpdate overwrites
 * from the response, so a download uses whichever URL and Context were set last. When the storage
 * permission must first be requested, nothing is downloaded until something calls
 * downloadAndInstall again.
 */
package com.belrilix.raltafen.account.request;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;

import com.baidu.mobstat.StatService;
import com.belrilix.raltafen.bean.UpDateEntity;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.raltafen.util.AppUtil;
import com.raltafen.util.LoadingDialogManager;
import com.raltafen.util.LogUtil;
import com.raltafen.util.StorageUtil;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.widget.dialog.UpdateDialog;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.Call;

import org.json.JSONObject;

public class UpdateManager {
    @SuppressLint("StaticFieldLeak")
    private static UpdateManager instance;
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private String apkUrl;

    private UpdateManager() {
        // Default download URL, used only when downloadAndInstall runs before a checkUpdate
        // response has replaced it.
        apkUrl = "http://download.appserver.example/app.apk";
    }

    public static UpdateManager getInstance(Context ctx) {
        // Every call replaces the shared Context even when the instance exists; later casts need
        // it to be an Activity, and a BaseActivity for installation.
        UpdateManager.context = ctx;

        if (UpdateManager.instance == null) {
            UpdateManager.instance = new UpdateManager();
        }
        return instance;
    }

    public void checkUpdate(final int checkType) {
        String versionCodeText = AppUtil.getVersionCodeText(context);
        final String url = ApiUrls.chkVersionUrl(versionCodeText);
        OkHttpUtils
                .get()
                .tag("hgupdateengine")
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.logErrorWithTag("data", "网络连接异常 - - 请求版本号");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject j = new JSONObject(response);
                            // Both checks compare strings: errcode "0" means the check succeeded,
                            // errmsg "1" means no newer version, and any other errmsg is taken as
                            // the APK download URL.
                            if ("0".equals(j.getString("errcode"))) {
                                if (!"1".equals(j.getString("errmsg"))) {
                                    apkUrl = j.getString("errmsg");
                                    UpdateDialog updateDialog = new UpdateDialog(context);
                                    UpDateEntity info = new UpDateEntity();
                                    info.fromJson(j);
                                    updateDialog.setUpdateInfo(info);
                                    updateDialog.setUpdateListener(new UpdateDialog.UpdateListener() {
                                        @Override
                                        public void onConfirm() {
                                            requestStoragePermission();
                                        }
                                    });
                                    updateDialog.show();
                                } else {
                                    // Only checkType 2 tells the user the app is current; any
                                    // other value stays silent.
                                    if (checkType == 2) {
                                        ToastUtils.showShort("当前版本为最新版本");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception, including one from building or showing the dialog,
                            // goes to the crash reporter and is otherwise swallowed.
                            CrashReport.postCatchedException(e);
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void requestStoragePermission() {
        // From API 23 write access is checked at runtime; if it is missing, the permission is
        // requested with code 0x05 on the Context cast to Activity and nothing is downloaded now.
        if (Build.VERSION.SDK_INT > 22) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0x05);
            } else {
                downloadAndInstall();
            }
        } else {
            downloadAndInstall();
        }
    }

    public void downloadAndInstall() {
        StatService.onEvent(context, "download_update", "HgUpdateEngine");
        LoadingDialogManager.getInstance().showProgressDialog(context);
        final String savePath = StorageUtil.getDownloadPath();
        OkHttpUtils
                .get()
                .tag("hgupdateengine")
                .url(apkUrl)
                .build()
                .readTimeOut(200000)
                .writeTimeOut(200000)
                .connTimeOut(20000)
                .execute(new FileCallBack(savePath, "raltafen.apk") {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // progress is a fraction, so 0.42 is shown as 42.
                        LoadingDialogManager.getInstance().setProgress((int) (progress * 100));
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showLong("更新失败");
                        LoadingDialogManager.getInstance().dismissProgressDialog();
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        LoadingDialogManager.getInstance().dismissProgressDialog();
                        // A file whose signer set differs from the installed app's is not
                        // installed; the user sees the same failure toast as after a network
                        // error.
                        if (!hasSameSigner(context, response.getAbsolutePath())) {
                            ToastUtils.showLong("更新失败");
                            return;
                        }
                        ((BaseActivity) context).finishActivity();
                        installApk(context, response.getAbsolutePath());
                    }
                });
    }

    /**
     * Returns true only when both the archive and the installed package report at least one
     * signature and the two are equal as sets, so order and duplicates do not matter: {A} against
     * {A} is true, {A} against {A, B} false.
     */
    private static boolean hasSameSigner(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installApk(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(context, "com.belrilix.raltafen.fileprovider", file);
            // Granting Temporary Permissions to a URI
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }
}
