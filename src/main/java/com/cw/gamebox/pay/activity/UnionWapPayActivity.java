/*
 * Shows a payment form, passed as HTML in the param extra, inside a WebView and reports the
 * outcome to the PayManager pay listener. onCreate copies the intent extras into fields, including
 * the callback prefix and the order number. UnionWapPayWebViewClient checks both page starts and
 * link clicks for URLs starting with the callback prefix; on a match it reports onPayResult with
 * the order number and finishes. It loads every other link in the same view. The back key, the
 * back button and the close button either stop loading, step back through history, or report
 * onPayCancel and close. Two progress bars run staged 900 ms animations triggered by page start
 * and finish, sharing progressActive, the animator fields and showProgressTask.
 */
package com.cw.gamebox.pay.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cw.gamebox.AppConfig;
import com.cw.gamebox.R;
import app.net.http.ErrorCodes;
import cn.mibetia.common.utility.LogUtil;
import com.example.ewansocialsdk.util.StringUtils;
import com.cw.gamebox.pay.core.PayManager;
import com.cw.gamebox.ui.BaseActivity2;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;
import com.cw.gamebox.http.HttpHelper;

public class UnionWapPayActivity extends BaseActivity2 implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{
    private static String defaultTitle = "0";

    private WebView webView;
    private ProgressBar progressBar;
    private ProgressBar fakeProgressBar;
    /**
     * Filled from intent extras in onCreate; any extra that is absent or null leaves its field
     * null.
     */
    private String callbackUrl,requestMethod,orderNum,param,payUrl;

    private UnionWapPayWebViewClient webViewClient;

    /**
     * Gates the animators' update listener: resetProgress clears it, and onPageStarted sets it
     * before each new first stage.
     */
    private boolean progressActive = true;
    /**
     * Latest animator started for each bar, kept only so resetProgress can cancel it; each new
     * start replaces the reference.
     */
    private ValueAnimator progressAnimator;
    private ValueAnimator fakeProgressAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_web);
        setTitle(defaultTitle);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("callback") && bundle.getString("callback") != null) {
                callbackUrl=bundle.getString("callback");
            }

            if (bundle.containsKey("method") && bundle.getString("method") != null) {
                requestMethod=bundle.getString("method");
            }

            if (bundle.containsKey("ordernum") && bundle.getString("ordernum") != null) {
                orderNum=bundle.getString("ordernum");
            }

            if (bundle.containsKey("param") && bundle.getString("param") != null) {
                param=bundle.getString("param");
            }

            if (bundle.containsKey("url") && bundle.getString("url") != null) {
                payUrl=bundle.getString("url");
            }
        }

        initWebView();
        // Loading starts only when the HTML in param is non-empty; otherwise the view stays blank.
        if (!StringUtils.isEmpty(param))
            onRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a showProgressTask that may still be posted so it does not run after the
        // activity is destroyed.
        progressBar.removeCallbacks(showProgressTask);
    }

    private void initWebView() {

        setRightButtonVisibility(View.GONE);
        setCloseButtonVisibility(View.GONE);

        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findView(R.id.web_progressBar);
        fakeProgressBar=(ProgressBar) findView(R.id.web_fake_progressBar);

        // Both bars share one row: the fake bar takes 70% of the screen width and the real bar the
        // other 30%, so a 1080 px wide screen gives 756 px and 324 px.
        fakeProgressBar.setLayoutParams(new LinearLayout.LayoutParams((int)(AppConfig.screenWidth*0.7), ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setLayoutParams(new LinearLayout.LayoutParams((int)(AppConfig.screenWidth*0.3), ViewGroup.LayoutParams.MATCH_PARENT));

        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);// 设置支持javascript脚本

        // Together with LOAD_NO_CACHE, every page the form leads to is fetched from the network
        // instead of the cache.
        webView.getSettings().setAppCacheEnabled(false);// 不缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A null title leaves the previous title in place, which starts as defaultTitle.
                if (title != null)
                    setTitle(title);

            }
        });
        webViewClient = new UnionWapPayWebViewClient(this, webView);
        webView.setWebViewClient(webViewClient);
    }

    /**
     * Detects the callback URL, keeps every navigation in this WebView, and drives the progress
     * bars and close button from page events.
     */
    public class UnionWapPayWebViewClient extends WebViewClient {
        public UnionWapPayWebViewClient(Activity acy, WebView webView) {
            super();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // If the fake bar already reached 100, the real bar starts almost at once. Otherwise
            // the 900 ms delay equals the fake bar's animation length, so the real bar starts
            // about when the fake one fills.
            if(fakeProgressBar.getProgress()==100)
                progressBar.postDelayed(showProgressTask,1);
            else
                progressBar.postDelayed(showProgressTask,900);

            // The close button appears once there is a page to go back to, giving a one-tap exit
            // past the remaining history. The GONE check means the icon is set only on the first
            // such page.
            if (webView.copyBackForwardList().getSize() >= 1 && webView.canGoBack() && getCloseButtonVisibility()== View.GONE) {
                setCloseButtonVisibility(View.VISIBLE);
                setCloseButtonIcon(R.drawable.btn_public_topbar_close);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // the payment page reached the callback URL: report the order and close
            if (url.startsWith(callbackUrl)) {
                // The callback is checked here as well as in shouldOverrideUrlLoading, so
                // whichever sees it first reports it. The isFinishing guard keeps the other one
                // from reporting the order again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!isFinishing()){
                            if (PayManager.getInstance(UnionWapPayActivity.this).getPayListener() != null) {
                                PayManager.getInstance(UnionWapPayActivity.this).getPayListener().onPayResult(orderNum);
                            }

                            UnionWapPayActivity.this.finish();
                        }
                    }
                });
            }
            else {
                // The callback page shows no progress. Any other page cancels a pending real-bar
                // start and sets progressActive, which startProgressAnimation in this class does
                // not do, before running the first stage.
                progressBar.removeCallbacks(showProgressTask);
                progressActive = true;
                progressBar.setVisibility(View.GONE);
                fakeProgressBar.setVisibility(View.VISIBLE);

                startProgressAnimation(fakeProgressBar);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The NETWORK_UNAVAILABLE message is shown only when HttpHelper.getNetworkType returns
            // 0; other load errors produce no message.
            if (HttpHelper.getNetworkType(UnionWapPayActivity.this) == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(UnionWapPayActivity.this, ErrorCodes.getErrorMessage(ErrorCodes.NETWORK_UNAVAILABLE), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.e("TenpayActivity", "shouldOverrideUrlLoading==" + url);
            // Callback URLs are consumed without being loaded; the order is reported and the
            // activity finishes.
            if(url.startsWith(callbackUrl)){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!isFinishing()){
                            if (PayManager.getInstance(UnionWapPayActivity.this).getPayListener() != null) {
                                PayManager.getInstance(UnionWapPayActivity.this).getPayListener().onPayResult(orderNum);
                            }

                            UnionWapPayActivity.this.finish();
                        }
                    }
                });
                return true;
            }
            else {
                // Every other URL, whatever its scheme, is loaded in this same view, and the
                // method always returns true.
                view.loadUrl(url);
                return true;
            }
        }

    }

    @Override
    public void onRefresh() {
        if (webView.getUrl() == null || webView.getUrl().isEmpty()) {
            // The first call renders param as an HTML document with a null base URL; later calls
            // reload the current page.
            webView.loadDataWithBaseURL(null, param, "text/html", "utf-8", null);
        }
        else
            webView.reload();
    }

    protected void onTitleClick() {

    }

    @Override
    protected void onRightButtonClick() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts only on the first down event of a back press; the up event and held-key repeats go
        // to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            // While the page is still loading (progress below 100), back only stops the load.
            if (webView.getProgress() != 100) {
                webView.stopLoading();
                return true;
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                } else {
                    // With no history left, back counts as cancelling the payment.
                    if (PayManager.getInstance(this).getPayListener() != null) {
                        PayManager.getInstance(this).getPayListener().onPayCancel();
                    }
                    closePage();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onBackClick() {
        // Unlike the key path, this back handler also clears the progress bars before stopping the
        // load or closing the page.
        if (webView.getProgress() != 100) {
            resetProgress();
            webView.stopLoading();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                resetProgress();
                if (PayManager.getInstance(this).getPayListener() != null) {
                    PayManager.getInstance(this).getPayListener().onPayCancel();
                }
                closePage();
            }
        }
    }

    @Override
    protected void onCloseClick() {
        // Closing always reports cancellation, however much history there is.
        if (PayManager.getInstance(this).getPayListener() != null) {
            PayManager.getInstance(this).getPayListener().onPayCancel();
        }
        closePage();
    }

    private void resetProgress() {

        // Clearing progressActive first makes any animator update still delivered do nothing. Then
        // the pending start is removed, both animators are cancelled, and both bars are hidden at
        // 0.
        progressActive = false;
        progressBar.removeCallbacks(showProgressTask);

        if (fakeProgressAnimator != null) {
            fakeProgressAnimator.cancel();
        }
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        progressBar.setVisibility(View.GONE);
        fakeProgressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);
        fakeProgressBar.setProgress(0);
    }

    /**
     * Second stage of the page-load indicator, posted from onPageFinished: it shows both bars and
     * animates the real one.
     */
    private Runnable showProgressTask = new Runnable() {

        @Override
        public void run() {
            progressBar.setVisibility(View.VISIBLE);
            fakeProgressBar.setVisibility(View.VISIBLE);

            startProgressAnimation(progressBar);
        }
    };

    /**
     * Animates bar from 0 to 100 over 900 ms with ease-in-out, storing the animator in the field
     * that matches the bar. It leaves progressActive as it is, so its updates move the bar only
     * while that flag is set.
     */
    private void startProgressAnimation(final ProgressBar bar) {

        bar.setProgress(0);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 100f);
        if(bar.equals(progressBar))
            progressAnimator = animator;
        else
            fakeProgressAnimator = animator;

        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                if (progressActive) {

                    // The animated value is cast to int, so the bar moves in whole steps; for
                    // example, 42.7 shows as 42.
                    float value = (float) animation.getAnimatedValue();
                    LogUtil.e("showProgressBar", "onAnimationUpdate:" + value);
                    bar.setProgress((int) value);

                    // When the real bar's animation reaches its end value of exactly 100f, both
                    // bars are hidden, ending the indicator.
                    if((bar.equals(progressBar)) && (value == 100f)){
                        LogUtil.e("AnimatorUpdateListener", bar.getId()+"progress == 100");
                        fakeProgressBar.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });
        animator.setDuration(900);
        animator.start();
    }
}
