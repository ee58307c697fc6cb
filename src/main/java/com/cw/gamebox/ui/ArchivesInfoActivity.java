/*
 * Displays one article (an Archive), either as inline HTML in archivesWeb or, when it carries a
 * redirect URL, in a detailWebView created on the fly. An optional card shows a linked Game and
 * its download state. onCreate binds any Archive from the extras at once, then refreshArchivesInfo
 * asks for the full record; the package-visible showArchivesInfo, refreshDownloadState and
 * hideRefreshProgress give other package classes a way to push results back in. bindArchivesInfo
 * is the central step: it fills the game card, sets targetUrl and postContent for loadDetailUrl,
 * and starts the share-icon thread. The loading flag, gameInfo, archivesInfo and shareBitmap are
 * shared between these steps and the click and back-key handlers.
 */
package com.cw.gamebox.ui;

import com.example.ewansocialsdk.util.StringUtils;
import cn.mibetia.common.utility.CipherType;
import cn.mibetia.common.utility.CryptoUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.common.TimeUtil;
import com.cw.gamebox.common.DownloadHelper;
import com.cw.gamebox.common.EWJavascriptWebViewClient;
import com.cw.gamebox.common.GameUtils;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.model.Archive;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.model.SearchResult;
import com.cw.gamebox.receiver.DownloadReceiver;
import com.cw.gamebox.receiver.PackageFinishReceiver;
import com.cw.gamebox.ui.base.TrackedActivity;
import com.example.ewansocialsdk.share.ShareManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ArchivesInfoActivity extends TrackedActivity implements View.OnClickListener {
    /**
     * Shows a placeholder while icons load and caches them in memory and on disk; it is built in
     * onCreate before any game card can be bound.
     */
    private DisplayImageOptions displayOptions;

    private RelativeLayout gameLayout;
    private ImageView gameIcon;
    private TextView gameName;
    private TextView gameButton;
    private TextView gameRemark;
    private LinearLayout scoreLayout;
    private View giftPacketView;
    private TextView attentionText;
    private View downloadProgressLayout;
    private ProgressBar downloadProgressBar;
    private TextView downloadProgressText;

    private FrameLayout archivesLayout;// 资讯界面

    private TextView archivesTitle;// 资讯标题
    private TextView archivesSource;// 资讯来源;
    private WebView archivesWeb;

    /**
     * Created only for archives with a redirect URL and replaced on each such bind; while it is
     * null, the custom back-key handling is off.
     */
    private WebView detailWebView;
    /**
     * Set in bindArchivesInfo; an empty value makes loadDetailUrl re-request the archive instead
     * of loading a page.
     */
    private String targetUrl;// 跳转地址
    /**
     * AES-encrypted forum login payload; when it is non-empty, loadDetailUrl POSTs it instead of
     * issuing a GET.
     */
    private String postContent;

    // topbar
    TextView topbarTitle;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two receivers must stay paired so
     * that neither outlives the activity.
     */
    private DownloadReceiver archivesLoader;
    private PackageFinishReceiver gameInfoLoader;
    Archive archivesInfo;
    Game gameInfo;

    // 分享需要参数
    Bitmap shareBitmap;
    /**
     * Set by refreshArchivesInfo; while it is true, hideRefreshProgress keeps the spinner up and
     * the back key stops the detail page's load instead of leaving.
     */
    boolean loading = false;
    /**
     * False from the ArchivesInfoShowGamekey extra hides the game card even when a Game is
     * supplied.
     */
    private boolean showGameInfo = true;
    private String regionCode = "0";
    /**
     * Region code sent with game download clicks and to GameInfoActivity, separate from the
     * regionCode used for the archive request.
     */
    String gameRegionCode = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archives_info);
        setPageId("10");
        PhotoActivity.setPendingRegionCode(pageId);
        bindViews();
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_icon_on_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();

        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("regioncode") && b.getString("regioncode") != null) {
                regionCode = b.getString("regioncode");
            }
            if (b.containsKey("ArchivesInfoShowGamekey")) {
                showGameInfo = b.getBoolean("ArchivesInfoShowGamekey", true);
            }
            // An Archive from the extras is shown right away without a game card, then
            // refreshArchivesInfo fetches the full record by its id and type; the extra must hold
            // a non-null Archive or getId fails.
            if (b.containsKey("archivesinfokey")) {
                archivesInfo = (Archive) b.getSerializable("archivesinfokey");
                bindArchivesInfo(archivesInfo, null);
                refreshArchivesInfo(archivesInfo.getId(), archivesInfo.getType());
            }
        }

        archivesLoader = new ArchivesInfoDownloadListener(this, this);
        archivesLoader.register();

        gameInfoLoader = new ArchivesInfoRefreshTask(this, this);
        gameInfoLoader.register();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WebViews are told about pause and resume so their page work pauses with the
        // activity; detailWebView exists only for redirect archives.
        if (archivesWeb != null) {
            archivesWeb.onResume();
        }

        if (detailWebView != null) {
            detailWebView.onResume();
        }

        // Downloads may have progressed while the screen was hidden, so the button and progress
        // bar are refreshed on every resume.
        updateDownloadState(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (archivesWeb != null) {
            archivesWeb.onPause();
        }

        if (detailWebView != null) {
            detailWebView.onPause();
        }

    }

    @Override
    protected void onDestroy() {

        // Requires the archivesWeb found by bindViews; its children and history are cleared before
        // destroy, all ahead of super.onDestroy.
        archivesWeb.setFocusable(true);
        archivesWeb.removeAllViews();
        archivesWeb.clearHistory();
        archivesWeb.destroy();
        archivesWeb = null;

        if (detailWebView != null) {
            detailWebView.destroy();
            detailWebView = null;
        }

        archivesLoader.unregister();
        archivesLoader = null;

        gameInfoLoader.unregister();
        gameInfoLoader = null;

        super.onDestroy();
    }

    @SuppressLint({"ResourceAsColor", "SetJavaScriptEnabled"})
    private void bindViews() {
        topbarTitle = (TextView) findViewById(R.id.topbar_title);
        gameLayout = (RelativeLayout) findViewById(R.id.archives_info_game_layout);
        gameIcon = (ImageView) findViewById(R.id.game_item_icon);
        gameButton = (TextView) findViewById(R.id.game_item_btn);
        gameName = (TextView) findViewById(R.id.game_item_name);
        gameRemark = (TextView) findViewById(R.id.game_item_remark);
        scoreLayout = (LinearLayout) findViewById(R.id.score_layout);
        giftPacketView = findViewById(R.id.item_has_giftpacket);
        attentionText = (TextView) findViewById(R.id.item_has_attention);
        downloadProgressLayout = findViewById(R.id.item_download_progress_layout);
        downloadProgressBar = (ProgressBar) findViewById(R.id.item_download_progress_bar);
        downloadProgressText = (TextView) findViewById(R.id.item_download_progress_text);

        archivesLayout = (FrameLayout) findViewById(R.id.archives_info_layout);
        archivesTitle = (TextView) findViewById(R.id.archives_info_title);
        archivesSource = (TextView) findViewById(R.id.archives_info_source);
        archivesWeb = (WebView) findViewById(R.id.archives_info_web);

        archivesWeb.getSettings().setDefaultFontSize(
                getResources().getDimensionPixelSize(R.dimen.public_web_textsize));
        archivesWeb.getSettings().setAppCacheEnabled(false);

        archivesWeb.getSettings().setSaveFormData(true);
        archivesWeb.getSettings().setPluginState(WebSettings.PluginState.OFF);
        archivesWeb.getSettings().setPluginsEnabled(false);
        // File access is off for this inline-content view, while JavaScript is on so that page
        // scripts can reach the interface registered below.
        archivesWeb.getSettings().setAllowFileAccess(false);
        archivesWeb.getSettings().setJavaScriptEnabled(true);
        // One EWJavascriptWebViewClient instance serves both as the WebViewClient and as the
        // JavaScript object exposed to page scripts under the name OnImageClickListener.
        EWJavascriptWebViewClient client = new EWJavascriptWebViewClient(this);
        archivesWeb.addJavascriptInterface(client, "OnImageClickListener");
        archivesWeb.setWebViewClient(client);

    }

    // 供回调类访问
    static void showArchivesInfo(ArchivesInfoActivity activity, SearchResult result) {
        activity.loadArchivesInfo(result);
    }

    private void loadArchivesInfo(SearchResult result) {
        // Either part of the SearchResult may be null: a null game hides the card, and a null
        // archive leaves the article untouched.
        Archive archivesinfo = result.getArchive();
        Game gameInfo = result.getGame();
        bindArchivesInfo(archivesinfo, gameInfo);
    }

    private void bindArchivesInfo(Archive archivesinfo, Game game) {

        // The card appears only when a Game is present and showGameInfo allows it; otherwise it is
        // hidden and its tag cleared, so a tap on the layout finds no Game to open.
        if (game != null && showGameInfo) {
            gameInfo = game;

            DownloadHelper.fillAppName(gameInfo);
            DownloadHelper.attachDownloadBean(gameInfo);

            gameLayout.setVisibility(View.VISIBLE);
            gameLayout.setTag(gameInfo);
            ImageLoader.getInstance().displayImage(gameInfo.getIcon(), gameIcon, displayOptions);
            gameName.setText(gameInfo.getAppName());
            Resources resources = getResources();
            // The remark is the size text followed directly by the type-and-version text, both
            // from string resources.
            gameRemark.setText(new StringBuilder(resources.getString(R.string.game_size,
                    gameInfo.getPackageSize()))
                    .append(resources.getString(R.string.game_type_and_version,
                            gameInfo.getGameTypeName(),
                            gameInfo
                            .getGameVer())).toString());
            // 礼包
            giftPacketView.setVisibility(gameInfo.isGiftPack() ? View.VISIBLE : View.GONE);
            // 关注
            attentionText.setVisibility(gameInfo.isFollow() ? View.VISIBLE : View.GONE);
            GameUtils.setRatingStars(scoreLayout, gameInfo.getGameScore());
            scoreLayout.setVisibility(View.VISIBLE);
            gameButton.setTag(game);

        } else {
            gameLayout.setVisibility(View.GONE);
            gameLayout.setTag(null);
        }
        // Runs after gameInfo is set so the button label and progress match the current download.
        updateDownloadState(this);
        if (archivesinfo != null) {
            archivesInfo = archivesinfo;
            // 如果为空的话，不取shareBitmap；
            if (!StringUtils.isEmpty(archivesInfo.getShareIconUrl())) {
                // A non-empty icon URL starts ArchivesInfoLoadRunnable on a new thread;
                // shareArchives does nothing while shareBitmap is null.
                ArchivesInfoLoadRunnable workRunnable = new ArchivesInfoLoadRunnable(this);
                Thread thread = new Thread(workRunnable);
                thread.start();
            } else {
                shareBitmap = null;
            }

            // A null or blank redirect URL means the article body is rendered inline; any other
            // value switches to a full web page.
            if (archivesinfo.getRedirectUrl() == null || archivesinfo.getRedirectUrl().trim().isEmpty()) {

                String title = "";
                // Types 1 to 4 pick a title resource; any other type leaves the top bar title
                // empty.
                switch (archivesinfo.getType()) {
                    case 1:
                        title = getString(R.string.archives_info_title_1);
                        break;
                    case 2:
                        title = getString(R.string.archives_info_title_2);
                        break;
                    case 3:
                        title = getString(R.string.archives_info_title_3);
                        break;
                    case 4:
                        title = getString(R.string.archives_info_title_4);
                        break;
                }
                topbarTitle.setText(title);
                archivesTitle.setText(archivesinfo.getTitle() == null ? "" : archivesinfo.getTitle());
                // The source line is set only when both the publication date and the writer are
                // present; otherwise it keeps its previous text.
                if (archivesinfo.getPubDate() != null && archivesinfo.getWriter() != null) {
                    String pubDateText = TimeUtil.format(archivesinfo.getPubDate(),
                            "yyyy-MM-dd HH:mm:ss");
                    archivesSource.setText(getString(R.string.archives_info_source,
                            archivesinfo.getWriter() == null ? "" : archivesinfo.getWriter(),
                            pubDateText));
                }

                String content = archivesinfo.getContent();
                // Blank content leaves the web view as it was. A null base URL makes relative
                // links in the content resolve against about:blank, and the wrapper div sets a
                // 30px line height.
                if (content != null && (content.trim().length() != 0) && archivesWeb != null) {
                    String html = new StringBuilder("<div style='line-height:30px;'>")
                    .append(content).append("</div>").toString();
                    archivesWeb.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                }
            } else {
                // Redirect mode swaps the back button for a close button and puts a new WebView at
                // index 0 of archivesLayout, removing whatever sat there; any previous
                // detailWebView is destroyed, so only one detail view exists.
                findViewById(R.id.btn_public_topbar_back).setVisibility(View.INVISIBLE);
                findViewById(R.id.btn_public_topbar_close).setVisibility(View.VISIBLE);
                archivesLayout.removeViewAt(0);
                if (detailWebView != null) {
                    detailWebView.destroy();
                }
                detailWebView = new WebView(this);
                archivesLayout.addView(detailWebView, 0);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                detailWebView.setLayoutParams(lp);
                detailWebView.getSettings().setSaveFormData(true);
                // Unlike archivesWeb, this view enables plugins and file access. Cache mode 2 is
                // WebSettings.LOAD_NO_CACHE, so with the app cache off, pages always come from the
                // network.
                detailWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                detailWebView.getSettings().setPluginsEnabled(true);
                detailWebView.getSettings().setAllowFileAccess(true);
                detailWebView.getSettings().setJavaScriptEnabled(true);
                detailWebView.getSettings().setAppCacheEnabled(false);
                detailWebView.getSettings().setCacheMode(2);
                // Wide viewport with overview mode fits the page to the screen width, and the zoom
                // controls let the user enlarge it.
                detailWebView.getSettings().setUseWideViewPort(true);
                detailWebView.getSettings().setLoadWithOverviewMode(true);
                detailWebView.getSettings().setSupportZoom(true);
                detailWebView.getSettings().setBuiltInZoomControls(true);
                detailWebView.setWebChromeClient(new ArchivesInfoChromeClient(this));
                detailWebView.setWebViewClient(new ArchivesInfoWebViewClient(this));

                // Redirect URLs containing both checked substrings load the forum login URL
                // instead, with the real target carried inside the encrypted post body.
                if (archivesinfo.getRedirectUrl().contains("bbs") && archivesinfo.getRedirectUrl().contains("acme")) {
                    // 论坛判断
                    String encryptString;
                    targetUrl = GameBoxApplication.getBbsLoginUrl();

                    StringBuilder contentString = new StringBuilder();
                    // The payload is loginName|userName|redirectUrl, with loginName left out when
                    // userName is empty: user "u1" with login "l1" gives "l1|u1|<url>", and an
                    // empty user gives "||<url>".
                    contentString.append(GameBoxApplication.getUserName().isEmpty() ? "" : GameBoxApplication
                            .getLoginName())
                    .append("|");
                    contentString.append(GameBoxApplication.getUserName()).append("|");
                    contentString.append(archivesinfo.getRedirectUrl());

                    try {
                        // AES with the registration id as key; on failure postContent keeps its
                        // earlier value, so on a first bind the login URL is loaded with a plain
                        // GET.
                        encryptString = CryptoUtil.encrypt(CipherType.AES, contentString.toString(),
                                GameBoxApplication.getRegistrationId());
                        postContent = encryptString;
                        LogUtil.e("ArchivesInfoActivity", contentString.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e("ArchivesInfoActivity", "post参数加密失败");

                    }
                } else {
                    targetUrl = archivesinfo.getRedirectUrl();
                }

                // An empty target can't be loaded, so the user gets a data-error toast instead.
                if (targetUrl != null && !targetUrl.isEmpty()) {
                    loadDetailUrl();
                } else {
                    GameBoxApplication.showToast(R.string.tips_date_abnormal);
                }
            }
        }
    }

    // 供回调类访问
    static void refreshDownloadState(ArchivesInfoActivity activity, Context context) {
        activity.updateDownloadState(context);
    }

    // 更新下载状态
    private void updateDownloadState(Context context) {
        if (gameInfo != null) {
            // State 0 offers pause and shows the task's speed, 1 offers continue with 0k/s, 2
            // install, 3 open and 4 upgrade; any other state leaves the label as it was.
            int state = DownloadHelper.getGameStatus(context, gameInfo);
            switch (state) {
                case 0: {
                    gameButton.setText("暂停");
                    downloadProgressText.setText(gameInfo.getDownloadTask().getNetworkSpeed() + "k/s");
                    break;
                }
                case 1: {
                    gameButton.setText("继续");
                    downloadProgressText.setText("0k/s");
                    break;
                }
                case 2: {
                    gameButton.setText("安装");
                    break;
                }
                case 3: {
                    gameButton.setText("打开");
                    break;
                }
                case 4: {
                    gameButton.setText("升级");
                    break;
                }
            }

            // 进度条
            if(state==0||state==1){
                // For states 0 and 1 the progress row replaces the remark, and getDownloadTask()
                // must be non-null. Percent is downloaded*100/total in float: 512 of 2048 gives
                // 25, 999 of 1000 gives 99.9, truncated to 99, and a zero total shows 0 instead of
                // dividing by zero.
                downloadProgressLayout.setVisibility(View.VISIBLE);
                gameRemark.setVisibility(View.GONE);
                long downloadSize = gameInfo.getDownloadTask().getDownloadingSize();
                long totalSize = gameInfo.getDownloadTask().getTotalSize();
                float percent = totalSize == 0 ? 0 : downloadSize * 100.0F / totalSize;
                downloadProgressBar.setProgress((int) percent);
            }else{
                downloadProgressLayout.setVisibility(View.GONE);
                gameRemark.setVisibility(View.VISIBLE);

            }
        }
    }

    private void requestArchivesInfo(int aid, int atype) {

        // All request fields are strings: regioncode, the article id aid and the type atype,
        // passed with packet code CODE_110004 to a new ArchivesInfoCallback.
        Map<String, String> params = new HashMap<String, String>();
        params.put("regioncode", regionCode);
        params.put("aid", Integer.toString(aid));
        params.put("atype", Integer.toString(atype));
        new ArchivesInfoCallback(this, this, PacketConfig.CODE_110004, params);

    }

    private void refreshArchivesInfo(int aid, int atype) {
        // loading is raised before the request starts, so hideRefreshProgress can't hide the
        // spinner in the meantime.
        loading = true;
        findViewById(R.id.refresh_progress).setVisibility(View.VISIBLE);
        requestArchivesInfo(aid, atype);
    }

    final void hideRefreshProgress() {
        if (!loading) {
            findViewById(R.id.refresh_progress).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first back key-down is handled here, and only when a detail page exists: while
        // loading it stops the load, otherwise it steps back in page history. Anything else falls
        // through to the default back handling, which leaves the screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0
                && detailWebView != null) {
            if (loading) {
                detailWebView.stopLoading();
                return true;
            }
            if (detailWebView.canGoBack()) {
                detailWebView.goBack();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View view) {
        if (InitThreadLauncher.startOnce()) {
            if (view.getId() == R.id.btn_public_topbar_back) {
                onBackPressed();
            } else if (view.getId() == R.id.topbar_title) {
                onBackPressed();
            } else if (view.getId() == R.id.btn_public_topbar_close) {// 点击关闭
                onBackPressed();
            } else if (view.getId() == R.id.game_item_btn) {
                // The game button defers to DownloadHelper with level LEVEL_ONE and
                // gameRegionCode; nothing happens when no game is bound.
                if (gameInfo != null) {
                    DownloadHelper.onGameMainButtonClick(this, gameInfo,
                            Game.LEVEL_ONE, gameRegionCode);
                }
            } else if (view.getId() == R.id.archives_info_game_layout) {// 游戏信息详情
                // The tag is the Game set by bindArchivesInfo, or null when the card is hidden.
                Object object = view.getTag();
                if (object != null && object instanceof Game) {
                    Game game = (Game) object;
                    if (game != null) {
                        Intent intent = new Intent(this, GameInfoActivity.class);
                        intent.putExtra("regioncode", gameRegionCode);
                        intent.putExtra("gameinfokey", game);
                        startActivity(intent);

                    }
                }
            } else if (view.getId() == R.id.btn_public_topbar_share) {// 分享
                System.err.println("btn_public_topbar_share1111111111");
                // Sharing uses the article's share fields and whatever shareBitmap holds at this
                // moment.
                if (archivesInfo != null) {
                    shareArchives(archivesInfo.getShareTitle(), archivesInfo.getShareText(),
                            archivesInfo.getShareUrl(), shareBitmap, archivesInfo.getShareIconUrl());
                }

            }
        }

    }

    /**
     * Public entry to load the detail page. An empty targetUrl re-requests the archive, which
     * needs archivesInfo set; a view with no URL yet gets its first load, and one that already has
     * a URL is reloaded.
     */
    public void loadDetailUrl() {
        if (targetUrl != null && !targetUrl.isEmpty()) {
            if (detailWebView.getUrl() == null || detailWebView.getUrl().isEmpty()) {
                // With a payload, the form body is content=<URL-encoded payload> in UTF-8, so a
                // payload "a+b/c=" is posted as content=a%2Bb%2Fc%3D; without one, a plain GET is
                // used.
                if (postContent != null && !postContent.isEmpty()) {
                    StringBuilder pararmsString = new StringBuilder();
                    byte[] b;
                    try {
                        pararmsString.append("content").append("=")
                        .append(URLEncoder.encode(postContent, "UTF-8"));
                        b = pararmsString.toString().getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        pararmsString.append("content").append("=").append(URLEncoder.encode(postContent));
                        b = pararmsString.toString().getBytes();
                    }
                    detailWebView.postUrl(targetUrl,
                            b);

                } else {
                    detailWebView.loadUrl(targetUrl);
                }
            } else {
                detailWebView.reload();
            }
        } else {
            refreshArchivesInfo(archivesInfo.getId(), archivesInfo.getType());
        }
    }

    /**
     * shareBitmap here is the parameter, which the share click fills from the field of the same
     * name.
     */
    private void shareArchives(String shareTitle, String shareText, String shareUrl, Bitmap shareBitmap,
            String imageUrl) {
        if (shareBitmap != null) {
            // 取不到bitmap不做分享
            ShareManager.getInstance().setImageUrl("");// 此处要先置为空
            if (shareTitle != null) {
                ShareManager.getInstance().setTitle(shareTitle);
            }
            if (shareText != null) {
                ShareManager.getInstance().setDescription(shareText);
            }

            // The share URL is set both as the link and as the custom info.
            if (shareUrl != null) {
                ShareManager.getInstance().setUrl(shareUrl);
                ShareManager.getInstance().setCustomInfo(shareUrl);
            }
            if (shareBitmap != null) {
                ShareManager.getInstance().setBitmap(shareBitmap);
            }
            if (imageUrl != null) {
                ShareManager.getInstance().setImageUrl(imageUrl);
            }

            // share runs only once ShareManager reports isShared(); otherwise a toast says
            // initialisation isn't finished.
            if (ShareManager.getInstance().isShared()) {
                ShareManager.getInstance().share(this, "", 17, "",
                        new ArchivesInfoShareListener(this));
            } else {
                GameBoxApplication.showToast("初始化没完成!");
            }
        }
    }
}
