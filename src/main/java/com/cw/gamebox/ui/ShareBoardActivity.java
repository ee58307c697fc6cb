/*
 * A full-screen board that lists share channels and sends the current ShareInfo to QQ, QZone or
 * WeChat. onCreate fills the list from the static ShareHelper.shareTypes cache, or fetches it from
 * the server when the cache is empty. It reads the ShareInfo extra and preloads the cover into
 * ShareHelper.shareBitmap when no bitmap is cached. A channel click stamps the channel on the
 * ShareInfo, publishes it as ShareHelper.currentShareInfo, reports it with flag 0 and dispatches
 * it. QQ results return through onActivityResult to the two QqShareListener fields, which report
 * with flag 1, notify ShareHelper.shareCallback and close the board; WeChat sends record their
 * scene in shareScenes and close at once.
 */
package com.cw.gamebox.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.DataSource;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.ShareTypeAdapter;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.ShareInfo;
import com.cw.gamebox.model.ShareType;
import com.cw.gamebox.share.ShareHelper;
import com.cw.gamebox.ui.base.BaseActivity;
import com.cw.gamebox.wxapi.WechatManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 分享方式选择页面
 */
public class ShareBoardActivity extends BaseActivity.SlideBaseActivity implements View.OnClickListener,
        ShareTypeAdapter.ShareTypeClickListener {
    protected static final String TAG = ShareBoardActivity.class.getSimpleName();
    /**
     * Maps each WeChat transaction id to the scene it was sent to; shareToWeChat is the only
     * writer in this class and never removes entries, and the map is static so it outlives this
     * activity.
     */
    public static Map<String, Integer> shareScenes = new HashMap<>();

    private ListView shareListView;
    private ShareTypeAdapter shareAdapter;
    // QQ分享实例
    private Tencent tencent;
    // 分享信息
    private ShareInfo shareInfo;
    private ProgressDialog progressDialog;
    /**
     * Set in onDestroy so the delayed dismiss in dismissProgressLater skips a dialog that belonged
     * to a destroyed activity.
     */
    private boolean destroyed;
    // 分享管理
    private ShareHelper shareManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this precedes both
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getSystemService(LAYOUT_INFLATER_SERVICE);
        setPageId("41");

        setContentView(R.layout.activity_share_type);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // -1 is WindowManager.LayoutParams.MATCH_PARENT, so the dialog-style window is stretched
        // to fill the screen in both directions.
        wl.width = -1;
        wl.height = -1;
        window.setAttributes(wl);

        initViews();
        // The channel list is a static cache shared by every instance; a non-empty cache means an
        // earlier load succeeded, so the network call is skipped.
        if (ShareHelper.shareTypes.size() > 0) {
            setupAdapter();
        } else {
            loadShareTypes();
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("ShareInfokey")) {
            shareInfo = (ShareInfo) bundle.getSerializable("ShareInfokey");
            // The cover is fetched only when no bitmap is cached; bitmapToThumb clears the cache
            // after a WeChat share, so the next board downloads it again.
            if (ShareHelper.shareBitmap == null) {
                loadShareIcon(shareInfo.getImageUrl());
            }
        }

        shareManager = new ShareHelper(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit path (cancel button, outside tap, back key, share result) goes through
        // finish, so the board always slides out at the bottom.
        overridePendingTransition(R.anim.push_none, R.anim.push_bottom_out);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        shareListView = (ListView) findViewById(R.id.share_listview);
        findViewById(R.id.share_layout).setOnClickListener(this);
        findViewById(R.id.share_cancel_btn).setOnClickListener(this);
    }

    /**
     * 初始化适配器
     */
    private void setupAdapter() {
        shareAdapter = new ShareTypeAdapter(this, ShareHelper.shareTypes, this);
        shareListView.setAdapter(shareAdapter);
    }

    /**
     * 加载分享渠道的相关参数
     */
    private void loadShareTypes() {
        HttpClient.get(this, ApiUrls.SHARE_TYPES, null, new ResponseCallback() {
            @Override
            public void onSuccess(Object response, String reqUrl) {
                // A response that is not a JSONObject is ignored, leaving the list empty and the
                // board open.
                if (response instanceof JSONObject) {
                    GameListResponse.ShareTypeResponse typeResponse = new GameListResponse.ShareTypeResponse((JSONObject) response);
                    if (typeResponse.getList() == null || typeResponse.getList().getList() == null) {
                        GameBoxApplication.showToast("获取分享数据失败，请重试~");
                        ShareBoardActivity.this.finish();
                    } else {
                        // Clearing before addAll makes the static cache hold exactly the fresh
                        // list instead of appending duplicates.
                        ShareHelper.shareTypes.clear();
                        ShareHelper.shareTypes.addAll(typeResponse.getList().getList());
                        ShareBoardActivity.this.setupAdapter();
                    }
                }
            }

            @Override
            public void onFailure(int errorType, boolean crash, int statusCode, String desc) {
                LogUtil.e(TAG, "Get Share type failure!!!");
                GameBoxApplication.showToast("获取分享数据失败，请重试~");
                ShareBoardActivity.this.finish();
            }
        });
    }

    /**
     * 加载分享封面
     */
    private void loadShareIcon(String imgUrl) {
        // Preloads without a target view and skips the disk cache; the listener only stores the
        // bitmap, and returning false from both callbacks lets Glide finish its own handling.
        Glide.with(this)
                .asBitmap()
                .load(imgUrl)
                .placeholder(R.drawable.bg_icon_on_loading)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (resource != null) {
                            ShareHelper.shareBitmap = resource;
                        }
                        return false;
                    }
                }).preload();
    }

    /**
     * 分享类型选项的点击事件
     *
     * @param type 分享类型
     */
    @Override
    public void onShareTypeClick(ShareType type) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        // Cancels any earlier dialog so only one spinner is ever showing for repeated channel
        // taps.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(this, null, "正在加载中", false, false);
        shareInfo.setChannel(type.getChannel());
        ShareHelper.currentShareInfo = shareInfo;
        // A channel that maps to none of the four handled results still gets the spinner and the
        // flag-0 report, but nothing is sent.
        ShareHelper.ShareResult result = ShareHelper.ShareResult.fromChannel(type.getChannel());
        if (null != shareManager) {
            // Flag 0 marks a share attempt; QqShareListener.onComplete reports the same ShareInfo
            // with flag 1.
            shareManager.report(shareInfo, 0);
        }

        if (result == ShareHelper.ShareResult.qqfriend) {
            shareToQq(type.getAppId(), shareInfo.getTitle(), shareInfo.getSummary(), shareInfo.getImageUrl(), shareInfo.getTargetUrl());
        } else if (result == ShareHelper.ShareResult.qqzone) {
            shareToQzone(type.getAppId(), shareInfo.getTitle(), shareInfo.getSummary(), shareInfo.getImageUrl(), shareInfo.getTargetUrl());
        } else if (result == ShareHelper.ShareResult.wxcircle || result == ShareHelper.ShareResult.wxfriend) {
            shareToWeChat(type.getAppId(), result,
                    shareInfo.getTitle(), shareInfo.getSummary(), shareInfo.getTargetUrl());
            // This class has no WeChat result handling, so the board closes right after the
            // request is sent, even when WeChat is not installed.
            finish();
        }
        // The spinner is cancelled after 3 s even if QQ never returns, so the board cannot stay
        // blocked by a non-cancelable dialog.
        dismissProgressLater();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_layout) {
            finish();
        } else if (v.getId() == R.id.share_cancel_btn) {
            finish();
        }
    }

    /**
     * 创建QQ分享实例
     */
    private void createTencent(String appId) {
        // Created lazily and kept for the activity's lifetime, so the app id of the first QQ or
        // QZone share is used for later ones too.
        tencent = Tencent.createInstance(appId, this);
    }

    /**
     * 分享到QQ
     */
    private void shareToQq(String appId, String title, String summary, String imgUrl, String targetUrl) {
        if (tencent == null) {
            createTencent(appId);
        }
        // QQ titles are cut to 30 units by truncateTitle; the QZone path sends the title
        // untouched.
        title = truncateTitle(title, 30);

        final Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("targetUrl", targetUrl);
        params.putString("summary", summary);
        params.putString("imageUrl", imgUrl);
        params.putString("appName", getResources().getString(R.string.app_name).toString());
        params.putInt("req_type", 1);
        params.putInt("cflag", 2);

        // runOnUiThread runs the call immediately when already on the main thread and otherwise
        // posts it there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQQ(ShareBoardActivity.this, params, qqFriendListener);
            }
        });
    }

    /**
     * 分享到QZone
     */
    private void shareToQzone(String appId, String title, String summary, String imgUrl, String targetUrl) {
        if (tencent == null) {
            createTencent(appId);
        }
        final Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("targetUrl", targetUrl);
        params.putString("summary", summary);
        ArrayList<String> imgs = new ArrayList<>();
        imgs.add(imgUrl);
        // QZone takes its images as a list under the same key, so the single cover URL is wrapped
        // in a one-element list.
        params.putStringArrayList("imageUrl", imgs);
        params.putInt("req_type", 1);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQzone(ShareBoardActivity.this, params, qzoneListener);
            }
        });
    }

    /**
     * 注册微信
     */
    private void registerWeChat(String appId) {
        // The WeChat API object is static and registered once; later shares reuse it, and with it
        // the first app id.
        WechatManager.api = WXAPIFactory.createWXAPI(this, appId, true);
        WechatManager.api.registerApp(appId);
    }

    /**
     * 分享消息到微信
     */
    private void shareToWeChat(String appId, ShareHelper.ShareResult result, String title, String content, String url) {
        if (WechatManager.api == null) {
            registerWeChat(appId);
        }
        // The install check needs the API object, so registration must happen first; without
        // WeChat the method returns before building the message.
        if (!WechatManager.isWxInstalled()) {
            GameBoxApplication.showToast("请先安装微信客户端~");
            return;
        }

        WXWebpageObject webObj = new WXWebpageObject();
        webObj.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webObj);
        msg.title = title;
        msg.description = content;

        if (ShareHelper.shareBitmap != null) {
            // The cached cover is scaled to 150x150 and converted; with recycle true the converter
            // recycles the scaled copy and nulls ShareHelper.shareBitmap.
            byte[] array = bitmapToThumb(Bitmap.createScaledBitmap(ShareHelper.shareBitmap, 150, 150, true), true);
            msg.thumbData = array;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id, "webpage" followed by the current millis, is also the key stored in
        // shareScenes.
        req.transaction = newTransactionId("webpage");
        req.message = msg;
        // wxcircle goes to the timeline scene; wxfriend, the only other result that reaches here,
        // goes to a chat session.
        if (result == ShareHelper.ShareResult.wxcircle) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        WechatManager.api.sendReq(req);
        shareScenes.put(req.transaction, req.scene);
    }

    /**
     * 延迟关闭加载框
     */
    private void dismissProgressLater() {
        // Posted on the main looper so the dialog is touched only on the UI thread, whichever
        // thread calls this.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog = null;
                }
            }
        }, 3000);
    }

    /**
     * 创建事务id
     *
     * @param type 类型
     * @return 事务id
     */
    private String newTransactionId(String type) {
        // A null type yields just the millis as text; otherwise the type is prefixed, e.g.
        // "webpage" plus the millis.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 生成分享的缩略图
     *
     * @return 缩略图
     */
    private static byte[] bitmapToThumb(Bitmap original, boolean recycle) {
        int w = 0;
        int h = 0;
        // The square side is the shorter edge: a 200x300 bitmap gives a 200x200 square, a 300x200
        // one also 200x200; the copy takes the top-left square at 1:1 scale.
        if (original.getHeight() > original.getWidth()) {
            w = original.getWidth();
            h = original.getWidth();
        } else {
            w = original.getHeight();
            h = original.getHeight();
        }
        Bitmap centeredBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas localCanvas = new Canvas(centeredBitmap);
        while (true) {
            localCanvas.drawBitmap(original, new Rect(0, 0, w, h), new Rect(0, 0, w, h), null);
            // Recycling the source also clears the static cache, since a recycled bitmap can no
            // longer be drawn by a later share.
            if (recycle) {
                original.recycle();
                ShareHelper.shareBitmap = null;
            }
            ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
            // Encoded as JPEG at quality 100 from an RGB_565 bitmap, so any transparency in the
            // cover is lost.
            centeredBitmap.compress(Bitmap.CompressFormat.JPEG, 100, localByteArrayOutputStream);
            centeredBitmap.recycle();
            byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
            try {
                localByteArrayOutputStream.close();
                return arrayOfByte;
            } catch (Exception e) {
                w = original.getHeight();
                h = original.getHeight();
            }
        }
    }

    /**
     * 按长度截断标题，编码不小于161的字符按两个单位计，超长时末尾加"..."
     */
    private static String truncateTitle(String str, int length) {
        // Null is returned unchanged, so callers pass null titles on as they are.
        if (str == null) {
            return str;
        }
        StringBuffer buff = new StringBuffer();
        // Length is measured on the trimmed text, but when it fits the original untrimmed string
        // is returned.
        char[] chars = str.trim().toCharArray();
        int realCount = 0;
        for (int i = 0; i < chars.length; i++) {
            // Characters with code 161 or more count as two units, all others as one.
            if (chars[i] >= 161) {
                realCount += 2;
            } else {
                realCount++;
            }
        }
        if (realCount <= length) {
            return str;
        }

        int stringCount = 0; // 已添加的字符数

        // Room for the three-unit "..." is kept: with length 30 and a title of 20 two-unit
        // characters (40 units), the 14th character brings the count to 28, 28+3 exceeds 30, so 13
        // characters plus "..." (29 units) are returned.
        for (int j = 0; j < chars.length; j++) {
            if (chars[j] >= 161) {
                stringCount += 2;
                if ((stringCount + 3) > length) {
                    break;
                }
                buff.append(chars[j]);
            } else {
                stringCount++;
                if ((stringCount + 3) > length) {
                    break;
                }
                buff.append(chars[j]);
            }
        }
        buff.append("...");
        return buff.toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to finish so the slide-out animation plays like the other
        // exits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every move event is swallowed, so nothing inside can be dragged or scrolled; down and up
        // events still pass, so taps work.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the stored intent is replaced; shareInfo is read in onCreate alone, so a new intent
        // does not change what is shared.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The code treats 10103 as a QQ-friend result and 10104 as a QZone result; any other
        // request code is ignored here.
        if (requestCode == 10103
                || requestCode == 10104) {
            QqShareListener listener = requestCode == 10103 ? qqFriendListener : qzoneListener;
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }
            // Only an OK result is handed to the Tencent SDK for listener dispatch; any other
            // result closes the board without a callback.
            if (resultCode == RESULT_OK) {
                Tencent.onActivityResultData(requestCode, resultCode, data, listener);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        // Set before super.onDestroy so a pending delayed dismiss sees it and leaves the dialog
        // alone.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Returning from the QQ or WeChat app resumes this activity, which drops the spinner at
        // once instead of waiting for the 3 s dismiss.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        super.onResume();
    }

    /**
     * QQ分享监听器
     */
    public class QqShareListener implements IUiListener {
        /**
         * The channel passed to ShareHelper.shareCallback, fixed per listener so results are
         * reported against QQ or QZone.
         */
        private ShareHelper.ShareResult channel;

        /**
         * 使用QQ对应的渠道
         *
         * @param result 分享渠道
         */
        public QqShareListener(ShareHelper.ShareResult result) {
            channel = result;
        }

        /**
         * Each of the three terminal callbacks notifies the shared callback when one is set and
         * then closes the board.
         */
        @Override
        public void onError(UiError error) {
            LogUtil.e(TAG, "QQ onError ~~~~~~~~~");
            if (ShareHelper.shareCallback != null) {
                ShareHelper.shareCallback.onFailture(channel, "分享失败");
            }
            finish();
        }

        @Override
        public void onComplete(Object response) {
            LogUtil.e(TAG, "QQ onComplete ~~~~~~~~~");
            if (null != shareManager) {
                // Flag 1 marks a completed share, following the flag-0 report sent at click time.
                shareManager.report(shareInfo, 1);
            }
            if (ShareHelper.shareCallback != null) {
                ShareHelper.shareCallback.onSuccess(channel);
            }
            finish();
        }

        @Override
        public void onCancel() {
            LogUtil.e(TAG, "QQ onCancel ~~~~~~~~~");
            if (ShareHelper.shareCallback != null) {
                ShareHelper.shareCallback.onCancle(channel);
            }
            finish();
        }
    }

    /**
     * Created with the activity, so onActivityResult can pick the right listener by request code
     * even before any share starts.
     */
    QqShareListener qzoneListener = new QqShareListener(ShareHelper.ShareResult.qqzone);
    QqShareListener qqFriendListener = new QqShareListener(ShareHelper.ShareResult.qqfriend);

}
