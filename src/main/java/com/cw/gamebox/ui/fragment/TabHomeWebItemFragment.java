/*
 * Shows one web page inside a home tab and bridges it to the app. The page address comes from the
 * fragment arguments and is loaded on first selection, by GET or by a form POST when content is
 * set, then reloaded on later selections. A nested WebClient serves both as the JavaScript
 * interface and as the page client, and hands results of login, phone binding, payment and
 * operation screens back to the page when the fragment resumes. Image uploads go through a system
 * picker, are compressed to JPEG on a worker thread, and the file is returned to the page's
 * pending file callback on the main thread. Page loads drive a two-stage progress display: a wide
 * bar animates while loading and a narrow bar animates after the page finishes.
 */
package com.cw.gamebox.ui.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cw.gamebox.AppConfig;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.download.manager.DownloadUtils;
import com.cw.gamebox.common.PackageUtils;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.EWJavascriptClient;
import com.cw.gamebox.common.FileUtils;
import cn.mibetia.common.utility.LogUtil;
import app.net.http.ErrorCodes;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.pay.core.PayManager;
import com.cw.gamebox.ui.dialog.UniversalTwoHorBtnDialog;
import com.cw.gamebox.ui.fragment.callback.JsCallback;
import com.cw.gamebox.view.GBWebView;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import com.cw.gamebox.http.HttpHelper;

/**
 * Serves as the tab's refresh listener and click listener, and as the callback that reports tab
 * selection.
 */
public class TabHomeWebItemFragment extends Fragment implements View.OnClickListener,
        JsCallback, SwipeRefreshLayout.OnRefreshListener {

    private GBWebView webView;
    /* FileChooser relevant vars. */
    private final int pickRequestCode = 1;

    /**
     * Pending page callback for a file upload. Non-null means a chooser session is open; each
     * result path delivers a value and then sets it back to null.
     */
    ValueCallback fileChooserCallback;
    private WebClient jsCallback;
    private String url;
    /**
     * When non-empty, onTabSelected posts it as a form field instead of doing a plain load.
     */
    private String content;
    private ProgressBar progressBar, fakeProgressBar;
    private ValueAnimator progressAnimator, fakeProgressAnimator;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached and reused when the view is created again; the next step
        // detaches it from any old parent, because a view that still has a parent cannot be
        // returned as the fragment's view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_web, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            // Only the "weburlkey" argument is read. initWebView must run after the view exists,
            // because it looks up views through getView().
            if (bundle.containsKey("weburlkey")) {
                url = bundle.getString("weburlkey");
            }
        }
        initWebView();
    }

    // This method will be called once the fileChooser session was terminated
    // no matter what the selection state was.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == pickRequestCode) {
            if (fileChooserCallback == null) {
                return;
            }

            // A missing intent or any result other than RESULT_OK is treated the same as a
            // cancelled pick, and the page gets null.
            Uri myUri = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            // If myUri is null, the selection was canceled.
            if (myUri == null) {
                GameBoxApplication.showToast("取消选择图片！");
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
                return;
            } else {
                final String filePath = FileUtils.getPath(getContext(), myUri);// 获取到的图片路径
                // The suffix check accepts .png, .PNG, .jpg, .JPG and .jpeg only. A path that
                // cannot be resolved is rejected the same way, so the page's upload ends with
                // null.
                if (filePath == null || !(filePath.endsWith(".png") || filePath.endsWith(".PNG") || filePath.endsWith(".jpg")
                        || filePath.endsWith(".JPG") || filePath.endsWith(".jpeg"))) {
                    GameBoxApplication.showToast("上传的图片仅支持png或jpg格式");
                    fileChooserCallback.onReceiveValue(null);
                    fileChooserCallback = null;
                    return;
                }
                // The counter goes up before the name is built, so the first compressed file is
                // compress2.jpg because the counter starts at 1.
                photoCounter++;
                compressedPath = getCompressDir() + System.getProperty("file.separator") + "compress" + photoCounter + ".jpg";
                // Decoding and compressing run off the main thread. Each result, success or
                // failure, is posted back to the main looper before the callback is touched.
                new Thread(new Runnable() {
                    File compressedFile;
                    @Override
                    public void run() {
                        try {
                            compressedFile = compressImage(filePath, compressedPath);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Uri myUri = Uri.fromFile(compressedFile);
                                    // From API 21 the page's callback expects a Uri array
                                    // (onShowFileChooser); otherwise a single Uri is passed.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        fileChooserCallback.onReceiveValue(new Uri[]{myUri});
                                    } else {
                                        fileChooserCallback.onReceiveValue(myUri);
                                    }
                                    fileChooserCallback = null;
                                }
                            });
                        } catch (Exception e) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    GameBoxApplication.showToast("获取图片失败");
                                    fileChooserCallback.onReceiveValue(null);
                                    fileChooserCallback = null;
                                }
                            });
                        }
                    }
                }).start();
            }
        } else if (requestCode == 1001 && resultCode == 1) {
            if (jsCallback != null) {
                if(intent != null && intent.hasExtra("returnOperateResultDataKey")) {
                    String result = intent.getStringExtra("returnOperateResultDataKey");
                    if (result != null){
                        jsCallback.And2JS("retFromOperateResultClick", result);
                    }
                }
            }
        }
    }


    @Override
    public void onResume() {
        // Only one pending flow is reported per resume, checked in this order: phone binding, then
        // login or register, then pay. A logged-out session or a missing account counts as "0".
        if (GameBoxApplication.getInstance().isPhoneBindingPending()){
            if (jsCallback != null){
                if (UserSession.isLoggedOut(getContext()) || GameBoxApplication.getUserAccount() == null){
                    jsCallback.And2JS("retFromPhoneBinding", "0");
                } else {
                    jsCallback.And2JS("retFromPhoneBinding", (GameBoxApplication.getUserAccount().isPhoneBound()) ? "1" : "0");
                }
            }
            // The binding flag is cleared even when no JS bridge exists, so the result is dropped
            // rather than retried.
            GameBoxApplication.getInstance().setPhoneBindingPending(false);
        } else if (GameBoxApplication.getInstance().isLoginPending() || GameBoxApplication.getInstance().isRegisterPending()) {
            if (jsCallback != null){
                jsCallback.And2JS("retFromLogin", (UserSession.isLoggedOut(getContext()) || GameBoxApplication.getUserAccount() == null) ? "0" : "1");
            }
            GameBoxApplication.getInstance().setLoginPending(false);
            GameBoxApplication.getInstance().setRegisterPending(false);
        } else if (GameBoxApplication.getInstance().isPayPending()) {
            if (jsCallback != null){
                // The pay flag is cleared only inside this branch, so while jsCallback is null it
                // stays set for the next resume.
                jsCallback.And2JS("retFromPay", "" + PayManager.getInstance(getContext()).getPayResult());
                GameBoxApplication.getInstance().setPayPending(false);
            }
        }
        webView.onResume();
        super.onResume();
        mResumed = true;
    }

    @Override
    public void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (jsCallback != null) {
            jsCallback.onDestroy();
        }
        // Removes any pending second-stage progress run so it cannot touch the bars after destroy,
        // then deletes the last compressed upload file.
        progressBar.removeCallbacks(hideProgressRunnable);
        FileUtils.deleteFile(compressedPath);
        if (webView != null) {
            webView.release();
            webView = null;
        }
        super.onDestroy();
    }


    /*
     Initializing the WebView with all the requirements.
     */
    private void initWebView() {
        // Requires the inflated layout; getView() is non-null only after onCreateView has
        // returned.
        webView = (GBWebView) getView().findViewById(R.id.webview);
        progressBar = (ProgressBar) getView().findViewById(R.id.web_progressBar);
        fakeProgressBar = (ProgressBar) getView().findViewById(R.id.web_fake_progressBar);

        // The two bars sit side by side: the first-stage bar takes 70% of the screen width and the
        // second-stage bar takes 30%.
        fakeProgressBar.setLayoutParams(new LinearLayout.LayoutParams((int) (AppConfig.screenWidth * 0.7),
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setLayoutParams(new LinearLayout.LayoutParams((int) (AppConfig.screenWidth * 0.3),
                ViewGroup.LayoutParams.MATCH_PARENT));

        webView.setWebChromeClient(new WebChromeClient() {

            private void handleFileChooser(ValueCallback filePathCallback, String acceptType) {
                // Only one chooser can be open at once. A second request while one is pending is
                // answered with null right away, and the first request is kept.
                if (fileChooserCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    return;
                }

                fileChooserCallback = filePathCallback;
                TabHomeWebItemFragment.this.openFileChooser();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                String acceptType = "";

                if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null &&
                        fileChooserParams.getAcceptTypes().length > 0) {
                    acceptType = fileChooserParams.getAcceptTypes()[0];
                }

                handleFileChooser((ValueCallback) filePathCallback, acceptType);
                return true;
            }
        });
        // The same WebClient object is the JavaScript interface named "EWItemClickListener" and
        // the WebViewClient. That is how page navigation and JS calls share its state.
        jsCallback = new WebClient(getActivity(), webView);
        webView.addJavascriptInterface(jsCallback, "EWItemClickListener");
        webView.setWebViewClient(jsCallback);
    }

    /**
     * Set once the delayed first load has run, so later refreshes do nothing.
     */
    private boolean loaded = false;

    /*
     SwipeRefreshLayout.OnRefreshListener's onRefresh method.
     Loads the page once, 200 ms after the first call.
     */
    @Override
    public void onRefresh() {
        // The flag is set only inside the delayed runnable, so each call made before it runs posts
        // another delayed load. A load happens only if the view has been created.
        if (!loaded) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (rootView != null) {
                        reloadIfNeeded();
                        loaded = true;
                    }
                }
            }, 200);
        }
    }

    private boolean mResumed = false;
    /**
     * Loads only when the application reports tab index 1 as current.
     */
    public void reloadIfNeeded() {
        if (GameBoxApplication.getInstance().getCurrentTab() == 1){
            onTabSelected();
        }
    }

    @Override
    public void onTabSelected() {
        // No URL in the WebView means nothing has been loaded yet. Otherwise the current page is
        // reloaded, whatever url now holds.
        if (webView.getUrl() == null || webView.getUrl().isEmpty()){
            if (content == null || content.isEmpty()){
                webView.loadUrl(url);
            } else {
                StringBuilder sb = new StringBuilder();
                byte[] bytes;
                try {
                    // Builds a form body such as "content=a%20b" for content "a b" and posts it as
                    // UTF-8 bytes. The catch branch repeats this with the platform default
                    // encoding.
                    sb.append("content").append("=").append(URLEncoder.encode(content, "UTF-8"));
                    bytes = sb.toString().getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    sb.append("content").append("=").append(URLEncoder.encode(content)).append("");
                    bytes = sb.toString().getBytes();
                }
                webView.postUrl(url, bytes);
            }
        } else {
            webView.reload();
        }
        currentUrl = url;
    }

    private String currentUrl;

    @Override
    public void onClick(View v) {
        if(ClickGuard.isClickAllowed()) {

        }
    }

    /* Chooser for file upload.*/
    private void openFileChooser() {
        // The target file name uses the current counter and any old file with that name is
        // deleted. onActivityResult raises the counter again before compressing.
        if (DownloadUtils.isStorageMounted()){
            compressedPath = getCompressDir() + System.getProperty("file.separator") + "compress" + photoCounter + ".jpg";
            FileUtils.deleteFile(compressedPath);

            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");

            Intent chooserIntent = Intent.createChooser(pickIntent, "Select Picture");
            startActivityForResult(chooserIntent, pickRequestCode);
        }else {
            GameBoxApplication.showToast("SD卡不存在！");
            fileChooserCallback.onReceiveValue(null);
            fileChooserCallback = null;
        }
    }

    /**
     * Numbers compressed files; it only goes up, so each pick writes a new file.
     */
    private int photoCounter = 1;
    String compressedPath = "";//保存压缩图片路径
    private UniversalTwoHorBtnDialog downloadDialog;
    /**
     * Returns <external storage>/demoapp/compress, creating the directory if needed, or null when
     * storage is not mounted.
     */
    public static File getCompressDir() {
        if (DownloadUtils.isStorageMounted()) {
            String filePath = Environment.getExternalStorageDirectory().getPath() + "/demoapp/compress";
            File path = new File(filePath);
            if (!path.exists())
            {
                //若不存在，创建目录，可以在应用启动的时候创建
                path.mkdirs();
            }
            return path;
        }
        System.out.println("没有加载SD卡");
        return null;
    }

    private void animateProgress(final ProgressBar pb) {
        pb.setProgress(0);
        final ValueAnimator animator = ValueAnimator.ofFloat(0f,100f);
        // Keeps the animator in the field that matches the bar, one for each stage.
        if (pb.equals(progressBar))
            progressAnimator = animator;
        else
            fakeProgressAnimator = animator;
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Updates apply only while progressActive is true. When the second-stage bar
                // reaches exactly 100, the animator's end value, both bars are hidden.
                if (progressActive) {
                    float f = ((Float) animation.getAnimatedValue());
                    LogUtil.e("showProgressBar", "onAnimationUpdate:" + f);
                    pb.setProgress((int) f);
                    if (pb.equals(progressBar) && f == 100f) {
                        LogUtil.e("AnimatorUpdateListener", pb.getId() + "progress == 100");
                        fakeProgressBar.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });
        // 900 ms matches the delay onPageFinished uses before starting the second stage while the
        // first has not reached 100.
        animator.setDuration(900);
        animator.start();
    }

    /**
     * Writes a JPEG at quality 50 to targetPath and returns that File. If the source is missing,
     * nothing is written and the File is returned without being created.
     */
    public static File compressImage(String filePath, String targetPath) throws Exception {
        File source = new File(filePath);
        File dir = new File(targetPath);
        if (source.exists()){
            dir.createNewFile();

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Reads only the image's dimensions first, so the size can be chosen before the full
            // image is decoded.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(source.getAbsolutePath(), opts);
            int width = opts.outWidth;
            int height = opts.outHeight;
            opts.inSampleSize = 1;
            boolean compressed = false;
            // Sizes are scaled to fit 720 wide by 1280 high using integer division. For 1080x1920:
            // width 1080*1280/1920=720 and height 1920*720/1080=1280, which is not below 1280, so
            // inSampleSize=1080/720=1. The full image is decoded and then scaled to 720x1280.
            if (opts.outHeight > 1280 || opts.outWidth > 720){
                compressed = true;
                width = opts.outWidth * 1280 / opts.outHeight;
                height = opts.outHeight * 720 / opts.outWidth;
                if (height < 1280){
                    // For 800x1000: height=1000*720/800=900, which is below 1280, so
                    // inSampleSize=1000/1280=0, which BitmapFactory treats as 1, and width becomes
                    // 720. The output is 720x900.
                    opts.inSampleSize = opts.outHeight / 1280;
                    width = 720;
                } else {
                    opts.inSampleSize = opts.outWidth / 720;
                    height = 1280;
                }
            }
            opts.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), opts);
            FileOutputStream fos = new FileOutputStream(dir);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            try {
                // After a full decode, outWidth and outHeight hold the decoded size. Scaling
                // happens only when the target still differs from it; otherwise the decoded bitmap
                // is written as is.
                if (compressed && (width != opts.outWidth || height != opts.outHeight)){
                    Bitmap resized = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    resized.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                    resized.recycle();
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                }
                bitmap.recycle();
                bos.flush();
            } finally {
                bos.close();
                fos.close();
            }
        }
        return dir;
    }

    public class WebClient extends EWJavascriptClient {

        WebClient(Activity act, WebView webview) {
            super(act, webview);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // If the first-stage bar has already reached 100, the second stage starts almost at
            // once; otherwise it waits 900 ms, one full animation. Nothing is posted when the
            // fragment has no url.
            if (fakeProgressBar.getProgress() == 100) {
                if (!TextUtils.isEmpty(TabHomeWebItemFragment.this.url))
                    progressBar.postDelayed(hideProgressRunnable, 1);
            } else {
                if (!TextUtils.isEmpty(TabHomeWebItemFragment.this.url))
                    progressBar.postDelayed(hideProgressRunnable, 900);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // A new page start cancels any pending second stage and restarts the first-stage
            // animation from 0.
            progressBar.removeCallbacks(hideProgressRunnable);

            progressBar.setVisibility(View.GONE);
            fakeProgressBar.setVisibility(View.VISIBLE);
            animateProgress(fakeProgressBar);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode/*错误码*/, String description/*错误描述*/, String failingUrl/*错误时返回的Url*/) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (failingUrl.startsWith(GameBoxApplication.getInstance().getLocationRegion())){
            }
            // A toast is shown only when the network type is 0.
            if (HttpHelper.getNetworkType(getContext()) == 0){
                GameBoxApplication.showToast(ErrorCodes.getErrorMessage(ErrorCodes.NETWORK_UNAVAILABLE));
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            LogUtil.i("TabHomeWebItemFragment", "shouldOverrideUrlLoading=" + url);
            currentUrl = url;
            if (url.startsWith("file://")) {
                webView.getSettings().setJavaScriptEnabled(false);
            } else{
                webView.getSettings().setJavaScriptEnabled(true);
            }
            // Any URL containing ".apk" is never loaded in the WebView. Type 0 shows a no-network
            // toast, type 1 opens the URL in the default browser activity, and any other type
            // first asks for confirmation in a dialog.
            if (url.contains(".apk")) {
                int type = HttpHelper.getNetworkType(getActivity());
                if (type == 0) {
                    GameBoxApplication.showToast(ErrorCodes.getErrorMessage(ErrorCodes.NETWORK_UNAVAILABLE));
                } else if (type == 1) {
                    ActivityInfo defaultBrowserActivity = PackageUtils.getDefaultBrowserActivity(getActivity());
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (null != defaultBrowserActivity) {
                        intent.setClassName(defaultBrowserActivity.packageName, defaultBrowserActivity.name);
                    } else {
                        // If no default browser activity is found, the intent falls back to the
                        // platform browser activity named here.
                        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                    }
                    startActivity(intent);
                } else {
                    // The dialog is shown only while the activity is not finishing. Its right
                    // button opens the browser in the same way and its left button just dismisses
                    // the dialog.
                    if (!getActivity().isFinishing()) {
                        downloadDialog = null;
                        downloadDialog = new UniversalTwoHorBtnDialog(getActivity(), "提示",
                                "当前不是WIFI网络，下载游戏将会产生流量费用（具体资费情况请咨询当地运营商），确认继续下载吗？",
                                "否", "是", new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
                            @Override
                            public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View v) {
                                ActivityInfo defaultBrowserActivity = PackageUtils.getDefaultBrowserActivity(getActivity());
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                if (null != defaultBrowserActivity) {
                                    intent.setClassName(defaultBrowserActivity.packageName, defaultBrowserActivity.name);
                                } else {
                                    intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                                }
                                startActivity(intent);
                                if (null != dialog && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View v) {
                                if (null != dialog && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        downloadDialog.show();
                    }
                }

                return true;
            } else if (url.startsWith("tel:")) {
                // tel: and mailto: links go to an external activity. If starting it throws, the
                // code falls through and loads the URL in this WebView.
                try {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } catch (Exception e) {
                    // falls back to loading the URL in the WebView
                }
            } else if (url.startsWith("mailto:")) {
                try {
                    getActivity().startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                    return true;
                } catch (Exception e) {
                    // falls back to loading the URL in the WebView
                }
            }

            // Every other URL is loaded in this same WebView, and true is returned so the WebView
            // does not load it a second time.
            view.loadUrl(url);
            return true;
        }
    }

    private boolean progressActive = true;
    /**
     * Starts the second stage: it shows both bars and animates the narrow one from 0 to 100.
     * animateProgress hides both bars when it reaches 100.
     */
    private Runnable hideProgressRunnable = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.VISIBLE);
            fakeProgressBar.setVisibility(View.VISIBLE);
            animateProgress(progressBar);
        }
    };

    /**
     * Created once in onCreateView and reused across view recreation; onRefresh's delayed load
     * checks that it is non-null.
     */
    private View rootView;
}
