/*
 * WebView client that hands every link the page navigates to over to the system as a view intent,
 * and after each page load injects a script that makes each image clickable. A click calls back
 * into openImage through the JavaScript bridge, which opens PhotoActivity with all image URLs of
 * the page and the index of the clicked one. JavaScript is switched on at page start, finish and
 * error so the injected script can run.
 */
package com.cw.gamebox.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cw.gamebox.ui.PhotoActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class EWJavascriptWebViewClient extends WebViewClient {
    /**
     * The injected script looks up window.OnImageClickListener, so this object must be added to
     * the WebView as a JavaScript interface under exactly this name.
     */
    public static final String JAVASCRIPT_INTERFACE = "OnImageClickListener";
    private Context mContext;

    public EWJavascriptWebViewClient(Context mContext) {
        this.mContext = mContext;
    }

    /** Called from the page script when an image is clicked. */
    @JavascriptInterface
    public void openImage(String[] urls, int position) {
        List<String> list = new ArrayList<>();
        for (int index = 0; index < urls.length; index++) {
            list.add(urls[index]);
        }
        Intent intent = new Intent(mContext, PhotoActivity.class);
        // The list holds the page's image sources in document order and position indexes into it,
        // e.g. clicking the second of three images gives position 1.
        intent.putStringArrayListExtra("photo", (ArrayList) list);
        intent.putExtra("position", position);
        mContext.startActivity(intent);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        // Returning true stops the WebView from loading the URL itself, so the current page stays
        // shown.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        view.getSettings().setJavaScriptEnabled(true);
        super.onPageFinished(view, url);
        // Attach click handlers to all images of the page
        view.loadUrl("javascript:(function(){var imgEls = document.getElementsByTagName('img');var srcs = [];for(var i=0; i<imgEls.length; i++) {var el = imgEls[i];srcs[i] = el.src;el.onclick = (function(srcs, idx) {return function() { window.OnImageClickListener.openImage(srcs,idx);}})(srcs, i);}})()");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        view.getSettings().setJavaScriptEnabled(true);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        view.getSettings().setJavaScriptEnabled(true);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
