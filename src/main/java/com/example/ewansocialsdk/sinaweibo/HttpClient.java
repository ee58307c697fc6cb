package com.example.ewansocialsdk.sinaweibo;

import android.text.TextUtils;

import com.example.ewansocialsdk.callback.HttpRequest2;
import com.example.ewansocialsdk.callback.IoRuntimeException;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Sends Weibo open API requests on the calling thread.
 */
class HttpClient {

    /**
     * GET puts the parameters in the query string. Other methods post them as form fields, and a
     * non-empty picPath adds that file as the "pic" part. Returns the body of a 200 answer; any
     * other status throws a SinaWeiboException carrying the body and the status code.
     */
    static String execute(String url, String method, WeiboParameters params, String picPath) throws WeiboException {
        try {
            HttpRequest2 request;
            if ("GET".equals(method)) {
                request = new HttpRequest2(url + "?" + encodeUrl(params), method);
            } else {
                request = new HttpRequest2(url, method);
                for (int i = 0; i < params.size(); i++) {
                    if (!"pic".equals(params.getKey(i))) {
                        request.addField(params.getKey(i), params.getValue(i));
                    }
                }
                if (!TextUtils.isEmpty(picPath)) {
                    request.addFile("pic", new File(picPath).getName(),
                            URLConnection.guessContentTypeFromName(picPath), new FileInputStream(picPath));
                }
            }
            int status = request.code();
            String body = request.body();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new SinaWeiboException(body, status);
            }
            return body;
        } catch (IOException e) {
            throw new WeiboException(e.getMessage());
        } catch (IoRuntimeException e) {
            throw new WeiboException(e.getIOException().getMessage());
        }
    }

    private static String encodeUrl(WeiboParameters params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            if (i > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(params.getKey(i), "UTF-8")).append('=')
                    .append(URLEncoder.encode(params.getValue(i), "UTF-8"));
        }
        return sb.toString();
    }
}
