package com.raltafen.util;

import android.text.TextUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.https.HttpsUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 类说明：网络请求帮助类
 */
public class HttpHelper {
    /**
     * Lazily created single instance; getInstance checks it once without the class lock and again
     * inside it, so first callers racing each other create only one helper.
     */
    private static HttpHelper instance;

    /**
     * Private, so the only way to get a helper is getInstance.
     */
    private HttpHelper() {

    }

    public static HttpHelper getInstance() {
        if (instance == null) {
            synchronized (HttpHelper.class) {
                if (instance == null) {
                    instance = new HttpHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the client in stages: trust settings first, then a copy of that client extended with
     * the optional redirect interceptor and the timeouts, then registration with OkHttpUtils.
     */
    public void initClient() {
        //https
        String cer = "-----BEGIN CERTIFICATE-----\n" +
                "MIIFmDCCBICgAwIBAgIQbbDEO8XIqzGmji/laPOueDANBgkqhkiG9w0BAQsFADBPMQswCQYDVQQG\n" +
                "EwJDTjEaMBgGA1UEChMRV29TaWduIENBIExpbWl0ZWQxJDAiBgNVBAMMG0NBIOayg+mAmuWFjei0\n" +
                "uVNTTOivgeS5piBHMjAeFw0xNjA3MjEwNjI2NDJaFw0xODA3MjEwNjI2NDJaMCkxCzAJBgNVBAYT\n" +
                "AkNOMRowGAYDVQQDDBFoZ2FwaS5oZW5nb2xkLmNvbTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCC\n" +
                "AQoCggEBAM6Sne1bNueZP5wdZuHWnmmW36XJMTA9RaBW02QwS47K55AOJkDKMonbeKrYyycc3bY9\n" +
                "xY9V1HjwhLNszVqIyOdK6cqMhynY3wDlZtolCdPX3zRc+ClkiBbfUF3lG1s7D8uI/wV9IUpcY7PC\n" +
                "yu4Q9i6MJUz8wsllij5fzEb4t7oXR9OXqiwQCjnvBLV9RbIOk8tlCtrnZLjI46d7+K1QT0mDZ4vx\n" +
                "oJhDv+6DL6uu+rIhSs0SLJP6wWN/SI1T5icxpkIXiPJh3xdUS8uB/eJQs/+Dv1QOx3+AoEoz/Lnp\n" +
                "YOAUxtyu15oQTi9U0/21sUv5RukYRyZGouY7j016w8EDrwECAwEAAaOCApQwggKQMA4GA1UdDwEB\n" +
                "/wQEAwIFoDAdBgNVHSUEFjAUBggrBgEFBQcDAgYIKwYBBQUHAwEwCQYDVR0TBAIwADAdBgNVHQ4E\n" +
                "FgQUP0+Ro6+UFONI1bG0wWDqxiCB40gwfwYIKwYBBQUHAQEEczBxMDUGCCsGAQUFBzABhilodHRw\n" +
                "Oi8vb2NzcDIud29zaWduLmNuL2NhMmcyL3NlcnZlcjEvZnJlZTA4BggrBgEFBQcwAoYsaHR0cDov\n" +
                "L2FpYTIud29zaWduLmNuL2NhMmcyLnNlcnZlcjEuZnJlZS5jZXIwPgYDVR0fBDcwNTAzoDGgL4Yt\n" +
                "aHR0cDovL2NybHMyLndvc2lnbi5jbi9jYTJnMi1zZXJ2ZXIxLWZyZWUuY3JsMBwGA1UdEQQVMBOC\n" +
                "EWhnYXBpLmhlbmdvbGQuY29tME8GA1UdIARIMEYwCAYGZ4EMAQIBMDoGCysGAQQBgptRAQECMCsw\n" +
                "KQYIKwYBBQUHAgEWHWh0dHA6Ly93d3cud29zaWduLmNvbS9wb2xpY3kvMIIBAwYKKwYBBAHWeQIE\n" +
                "AgSB9ASB8QDvAHYAaPaY+B9kgr46jO65KB1M/HFRXWeT1ETRCmesu09P+8QAAAFWDFaIoQAABAMA\n" +
                "RzBFAiEA+aGO5CqwAxzQoq5EOhnihcu2ShO5RxtYIM5z7q4KHpMCIHB8SJnMncd3trhyUjTzAXTO\n" +
                "3NF0956qC/ZvQ5DpA0xZAHUA7ku9t3XOYLrhQmkfq+GeZqMPfl+wctiDAMR7iXqo/csAAAFWDFaK\n" +
                "9QAABAMARjBEAiAxCMMUadRjNffSSm7HSDnlrSGzSP8LzTLzQhLb0OyJCAIgKj1ru2wDyNf4pl7m\n" +
                "cfwBIJWP8y5hHt6DAza4/OA04s0wDQYJKoZIhvcNAQELBQADggEBABUW07QxKekaG1SGJeLIAhXk\n" +
                "VYGHZUKEEvORuP/aHF0boQ+wL86MWOB6pmmrCGKTxkjuFf8NVN3DqMKU9JF1n9hchRiJ6zkeqGum\n" +
                "dtaeaGQz5owt4ed3TlsK0eTPu8TVmaQD5ynrFQBGdsL34QMRetMIbiVaWn7kzAixGT4Pvii5JRaY\n" +
                "Z9qAyIUE5/EuEbBKKg30QqVFuk4FkYqcW+SubRxFWeC+LIQiwKXBFKAlH9X7wpaqnNeSYc/byUFc\n" +
                "Jm2gCIXeN4MA8tTGFVxdPWyfWzEcqt50EAuIXyxE0k6WLCNUeLhUP6pICBxOfzptiou6eJRFSZOg\n" +
                "7LeZpMWtn3+iZQA=\n" +
                "-----END CERTIFICATE-----";
        // The PEM text becomes the only trusted certificate for the socket factory; the two nulls
        // leave out a client key store and its password, so no client certificate is presented.
        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(new InputStream[]{new ByteArrayInputStream(cer.getBytes())}, null, null);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
                .build();
        // newBuilder starts from the first client, so the socket factory and trust manager set
        // above carry over into the final client.
        OkHttpClient.Builder builder = okHttpClient.newBuilder();
        // With the setting raltafen.server (e.g. http://127.0.0.1:8080) every request goes to that
        // server instead, keeping its path and query.
        final HttpUrl server = HttpUrl.parse(System.getProperty("raltafen.server", ""));
        if (server != null) {
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    HttpUrl url = request.url().newBuilder().scheme(server.scheme())
                            .host(server.host()).port(server.port()).build();
                    return chain.proceed(request.newBuilder().url(url).build());
                }
            });
        }
        // 50000 ms is 50 seconds, applied separately to connecting, reading and writing.
        OkHttpClient finishHttpClient = builder
                .readTimeout(50000L, TimeUnit.MILLISECONDS)
                .connectTimeout(50000L, TimeUnit.MILLISECONDS)
                .writeTimeout(50000L, TimeUnit.MILLISECONDS)
                .build();
        // From here on, OkHttpUtils hands out this client, and both upload methods below send
        // through it.
        OkHttpUtils.initClient(finishHttpClient);
    }

    /**
     * <p>上传文件io流</p>
     *
     * @param url      上传文件服务器路径
     * @param file     图片文件
     * @param uid      随表单提交的text字段
     * @param callBack 网络请求回调
     */
    public void uploadFile(String url, File file, String uid, Callback callBack) {
        // A null or empty url returns without sending anything, and the callback is never invoked.
        if (TextUtils.isEmpty(url))
            return;
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // The whole file is the part body, labelled multipart/form-data rather than the file's own
        // content type.
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        builder.addPart(Headers.of(getInstance().escapeUnicode("Content-Disposition"),
                escapeUnicode("form-data; name=\"img\";filename=\"" + file.getName() + "\"")), fileBody);

        // The uid is added as a plain form field named "text" only when it is non-empty.
        if (!TextUtils.isEmpty(uid))
            builder.addFormDataPart("text", uid);
        RequestBody requestBody = builder.build();
        // The helper singleton is set as the tag of every upload request.
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .tag(this)
                .build();
        // With a null callback the request is built but never enqueued, so nothing is sent.
        if (callBack != null)
            OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(callBack);

    }

    /**
     * <p>上传文件io流</p>
     *
     * @param url      上传文件服务器路径
     * @param files    图片文件列表
     * @param uid      随表单提交的text字段
     * @param callBack 网络请求回调
     */
    public void uploadFiles(String url, List<File> files, String uid, Callback callBack) {
        if (TextUtils.isEmpty(url))
            return;
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // The boolean result is ignored; a null list produces a form without any file parts.
        addFilesToBuilder(files, builder);
        if (!TextUtils.isEmpty(uid))
            builder.addFormDataPart("text", uid);
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .tag(this)
                .build();
        if (callBack != null)
            OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(callBack);
    }

    /**
     * Adds one part per file with field names "0img", "1img", and so on by list position. Returns
     * true whenever the list is non-null, even when it is empty.
     */
    private boolean addFilesToBuilder(List<File> files, MultipartBody.Builder builder) {
        boolean flag = false;
        if (files != null) {
            for (int index = 0; index < files.size(); index++) {
                File file = files.get(index);
                RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                builder.addPart(Headers.of(getInstance().escapeUnicode("Content-Disposition"),
                        escapeUnicode("form-data; name=\"" + index + "img\";filename=\"" + file.getName() + "\"")), fileBody);
            }
            flag = true;
        }
        return flag;
    }

    private String escapeUnicode(String value) {
        StringBuffer sbu = new StringBuffer();
        int len = value.length();
        for (int i = 0; i < len; i++) {
            char c = value.charAt(i);
            if (c > 31 && c < 127) {  //可见ASCII字符，直接保存
                sbu.append(c);
            } else {
                //其余字符转义为四位十六进制的Unicode形式
                sbu.append(String.format("\\u%04x", (int) c));
            }
        }
        return sbu.toString();
    }
}
