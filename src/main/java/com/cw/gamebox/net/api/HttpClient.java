/*
 * Routes every API call through one private send method. The public entry points differ only in
 * HTTP method and in whether a file part is attached. send merges the parameters, picks plain or
 * encrypted encoding, enqueues the OkHttp call, and turns the reply into exactly one callback.
 * Callbacks are posted to the main looper through a single static Handler, and a null callback
 * makes the request fire-and-forget.
 */
package com.cw.gamebox.net.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.common.OkHttpManager;
import com.cw.gamebox.common.ProgressRequestBody;
import com.cw.gamebox.request.RequestParams;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import app.net.http.ErrorCodes;
import cn.mibetia.common.utility.CipherType;
import cn.mibetia.common.utility.CryptoUtil;
import cn.mibetia.common.utility.LogUtil;
import cn.mibetia.common.utility.ServerHost;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 新接口请求：表单 POST 到 ApiUrls 的地址（经 ServerHost.resolve），OkHttp 异步发送，回调在主线程。
 * <ul>
 * <li>参数：调用方的参数加上公共参数（RequestParams.addCommonParams）。</li>
 * <li>加密：有接口密钥时带请求头 "Encrypt: 1"，参数串 k=v&... 整体 AES 加密后作为唯一字段 content 发送，
 * 服务器的返回正文也是 AES 密文；没有密钥时参数明文发送，返回明文。</li>
 * <li>返回：JSON {status, errorcode, errormsg, regioncode, data}，status 为 200 时成功，
 * 回调 onSuccess(data, regioncode)；否则 onFailure(status, true, errorcode, errormsg)。</li>
 * <li>本地错误：网络不可用 NETWORK_UNAVAILABLE，连不上或 HTTP 出错 NETWORK_REQUEST_FAILED，
 * 解密或 JSON 出错 DATA_ERROR，都是 onFailure(…, false, code, ErrorCodes.getErrorMessage(code))。</li>
 * </ul>
 */
public class HttpClient {

    private static final String TAG = "HttpClient";
    private static final int STATUS_OK = 200;
    /**
     * Bound to the main looper at class load, so posting works from OkHttp's background threads.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** POST 表单请求 */
    public static void request(Context context, String url, Map<String, String> params, ResponseCallback callback) {
        // Text fields are encoded as UTF-8 here and in get; only the upload methods take a
        // caller-chosen charset.
        send(context, url, "POST", params, null, "UTF-8", callback);
    }

    /** GET 请求，参数放在地址后面 */
    public static void get(Context context, String url, Map<String, String> params, ResponseCallback callback) {
        send(context, url, "GET", params, null, "UTF-8", callback);
    }

    /** 上传内存中的文件（头像），文件名取参数 filename */
    public static void upload(Context context, String url, Map<String, String> params, byte[] data,
                              String charset, ResponseCallback callback) {
        // With no params map or no filename key, the part's file name falls back to "file". A
        // filename key is also sent as an ordinary field, since send copies all params.
        String name = params != null ? params.get("filename") : null;
        RequestBody file = RequestBody.create(MediaType.parse("application/octet-stream"), data);
        send(context, url, "POST", params, new FilePart(name == null ? "file" : name, file), charset, callback);
    }

    /** 上传本地文件，写出过程中报告进度 */
    public static void uploadFile(Context context, String url, Map<String, String> params, File file,
                                  String charset, ResponseCallback callback,
                                  ProgressRequestBody.ProgressListener listener) {
        // ProgressRequestBody reports to the listener as OkHttp writes bytes. The multipart
        // filename is file.getName(), such as clip.mp4, while the part itself is named "file".
        RequestBody body = new ProgressRequestBody(
                RequestBody.create(MediaType.parse("application/octet-stream"), file), listener);
        send(context, url, "POST", params, new FilePart(file.getName(), body), charset, callback);
    }

    /** 页面按钮统计：type、action、position（页面号）、extend、regioncode，不关心结果 */
    public static void reportStat(Context context, int type, int action, String position, String extend,
                                  String regionCode) {
        // A null position, extend or regionCode becomes an empty field when sent in plain form.
        // With no callback, any result is dropped.
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", Integer.toString(type));
        params.put("action", Integer.toString(action));
        params.put("position", position);
        params.put("extend", extend);
        params.put("regioncode", regionCode);
        request(context, ApiUrls.EXTEND_EVENT, params, null);
    }

    private static class FilePart {
        final String fileName;
        final RequestBody body;

        FilePart(String fileName, RequestBody body) {
            this.fileName = fileName;
            this.body = body;
        }
    }

    private static void send(Context context, String url, String method, Map<String, String> params,
                             FilePart file, String charset, final ResponseCallback callback) {
        // Checked before anything is built, so an offline device gets status 0 with
        // NETWORK_UNAVAILABLE and no request is made.
        if (!NetworkUtils.isAvailable(context)) {
            fail(callback, 0, ErrorCodes.NETWORK_UNAVAILABLE);
            return;
        }
        // Copied into a new map so the common parameters added next are never written into the
        // caller's map.
        Map<String, String> all = new HashMap<String, String>();
        if (params != null) {
            all.putAll(params);
        }
        RequestParams.addCommonParams(context, all);

        // Read once per request and captured by the callback below, so the reply is decrypted with
        // the same key that encrypted the request.
        final String key = RequestParams.getCipherKey();
        final boolean encrypt = !TextUtils.isEmpty(key);
        String address = ServerHost.resolve(url);
        Request.Builder builder = new Request.Builder();
        try {
            // When encrypting, this whole query string is the plaintext, so the server receives
            // one content field instead of the individual parameters.
            String query = RequestParams.toQueryString(all, charset);
            String content = encrypt ? RequestParams.encrypt(query, key) : null;
            if ("GET".equals(method)) {
                // A '?' is always appended, so the given url must not already carry a query
                // string. The encrypted text is URL-encoded because it goes into the address.
                builder.url(address + "?" + (encrypt ? "content=" + URLEncoder.encode(content, charset) : query)).get();
            } else if (file != null) {
                MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                if (encrypt) {
                    multipart.addFormDataPart("content", content);
                } else {
                    for (Map.Entry<String, String> entry : all.entrySet()) {
                        multipart.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                    }
                }
                // The file part is added last and is never encrypted; only the text fields go into
                // content.
                multipart.addFormDataPart("file", file.fileName, file.body);
                builder.url(address).post(multipart.build());
            } else {
                FormBody.Builder form = new FormBody.Builder();
                if (encrypt) {
                    form.add("content", content);
                } else {
                    for (Map.Entry<String, String> entry : all.entrySet()) {
                        form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                    }
                }
                builder.url(address).post(form.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while encoding or encrypting, for example an unsupported charset name in
            // URLEncoder.encode, ends with DATA_ERROR and status 0 before anything is sent.
            fail(callback, 0, ErrorCodes.DATA_ERROR);
            return;
        }
        if (encrypt) {
            // Set only when a key exists, matching the decision below on whether to decrypt the
            // reply.
            builder.header("Encrypt", "1");
        }
        LogUtil.d(TAG, method + " " + address);

        // enqueue runs the call on OkHttp's threads, so both outcomes below hop back to the main
        // thread through mainHandler or fail.
        OkHttpManager.getInstance().getClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(TAG, "request failed: " + e);
                fail(callback, 0, ErrorCodes.NETWORK_REQUEST_FAILED);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Taken before reading the body so the HTTP code can be passed to fail even if the
                // read throws.
                int httpCode = response.code();
                String body;
                try {
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    LogUtil.e(TAG, "read failed: " + e);
                    fail(callback, httpCode, ErrorCodes.NETWORK_REQUEST_FAILED);
                    return;
                } finally {
                    // Closing in finally releases the connection on both the success and the
                    // read-failure paths.
                    response.close();
                }
                // A non-2xx code such as 500 is reported as NETWORK_REQUEST_FAILED with that code
                // as the status, without parsing the body.
                if (!response.isSuccessful()) {
                    fail(callback, httpCode, ErrorCodes.NETWORK_REQUEST_FAILED);
                    return;
                }
                JSONObject json;
                try {
                    // trim removes surrounding whitespace such as a trailing newline before
                    // decrypting. A body that fails to decrypt or is not a JSON object gives
                    // DATA_ERROR.
                    String text = encrypt ? CryptoUtil.decrypt(CipherType.AES, body.trim(), key) : body;
                    json = new JSONObject(text);
                } catch (Exception e) {
                    LogUtil.e(TAG, "bad response: " + e);
                    fail(callback, httpCode, ErrorCodes.DATA_ERROR);
                    return;
                }
                // optInt gives 0 when "status" is absent, so such a reply goes to onFailure with
                // status 0 and fromServer true.
                final int status = json.optInt("status");
                if (status == STATUS_OK) {
                    Object data = json.opt("data");
                    // A missing "data" and an explicit JSON null both reach onSuccess as Java
                    // null, so callers test only for null.
                    final Object result = data == JSONObject.NULL ? null : data;
                    // optString gives an empty string when "regioncode" is absent, never null.
                    final String regionCode = json.optString("regioncode");
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(result, regionCode);
                            }
                        });
                    }
                } else {
                    // Absent fields give errorCode 0 and an empty errorMsg.
                    final int errorCode = json.optInt("errorcode");
                    final String errorMsg = json.optString("errormsg");
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(status, true, errorCode, errorMsg);
                            }
                        });
                    }
                }
            }
        });
    }

    /** 本地错误：主线程回调 onFailure(statusCode, false, code, 对应提示) */
    private static void fail(final ResponseCallback callback, final int statusCode, final int code) {
        // No callback means nothing to report, so nothing is posted.
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(statusCode, false, code, ErrorCodes.getErrorMessage(code));
            }
        });
    }
}
