/*
 * Background thread that posts a status text with a picture to the Weibo statuses/upload endpoint
 * as a multipart request, then reports the outcome through the share manager. The request is built
 * first, the picture stream is closed, and only then is the status code read. A 200 response whose
 * body parses as JSON is reported as a success; any other code, a parse error or an exception is
 * reported as a failure.
 */
package com.example.ewansocialsdk.sinaweibo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import com.example.ewansocialsdk.callback.Callback;

import org.json.JSONException;
import org.json.JSONObject;

class SinaUploadThread extends Thread {

    final SinaShareManager owner;

    private final String status;
    private final String accessToken;
    private final InputStream picStream;
    private final Callback callback;

    SinaUploadThread(SinaShareManager t, String status, String accessToken, InputStream picStream, Callback callback) {
        owner = t;
        this.status = status;
        this.accessToken = accessToken;
        this.picStream = picStream;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The source field is the app key held statically on SinaShareManager, and the picture
        // goes out as field and file name "pic" with type image/png.
        final com.example.ewansocialsdk.callback.HttpRequest2 request = com.example.ewansocialsdk.callback.HttpRequest2.post("https://api.weibo.com/2/statuses/upload.json")
                .addField("source", SinaShareManager.appKey)
                .addField("status", this.status)
                .addField("access_token", accessToken)
                .addFile("pic", "pic", "image/png", picStream);
        // A close failure is reported but does not stop the thread, so the request is still
        // evaluated and a second notification can follow for the same callback.
        try {
            picStream.close();
        } catch (IOException e) {
            owner.notifyShareFailure(this.callback, e.getMessage());
        }
        try {
            final int status = request.code();
            // Any other code, for example 400, is reported as the text "Http StatusCode:400".
            if (status == HttpURLConnection.HTTP_OK) {
                final String result = request.body();
                try {
                    final JSONObject json = new JSONObject(result);
                    owner.notifyShareSuccess(callback, json);
                } catch (JSONException e) {
                    owner.notifyShareFailure(callback, e.getMessage());
                }
            } else {
                owner.notifyShareFailure(callback, "Http StatusCode:" + status);
            }
        } catch (Exception e) {
            owner.notifyShareFailure(this.callback, e.getMessage());
        }
    }
}
