/*
 * Shows one game's detail screen. It has a header with icon, name, type, version, size and rating
 * stars, a pager of four tab fragments linked to a radio group, and a download button whose label
 * and progress follow the game's download status. The launching intent supplies the game either as
 * a Game or as a GameInfo2. A GameInfo2 is reduced to id, name and icon, and the game is shown at
 * once through applyGameInfo, the single method that copies a GameResult into the header, like
 * icon, info fragment and button. Share and like wait until a game has been applied. Two listeners
 * registered in onCreate are unregistered in onDestroy.
 */
package com.cw.gamebox.ui;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.adapter.TabPagerAdapter;
import com.cw.gamebox.common.ViewAlphaUtil;
import com.cw.gamebox.common.DownloadHelper;
import com.cw.gamebox.common.GameUtils;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.model.GameResult;
import com.cw.gamebox.receiver.DownloadReceiver;
import com.cw.gamebox.receiver.PackageFinishReceiver;
import com.cw.gamebox.ui.base.TrackedFragmentActivity;
import com.cw.gamebox.ui.home.GameForumFragment;
import com.cw.gamebox.ui.home.GameGiftPackFragment;
import com.cw.gamebox.ui.home.GameInfoFragment;
import com.cw.gamebox.ui.home.RaidersFragment;
import com.example.ewansocialsdk.share.ShareManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameInfoActivity extends TrackedFragmentActivity implements
        View.OnClickListener {

    private ImageView iconView;// 图标
    private TextView nameView;// 名称
    private TextView typeAndVersionView;// 类型和版本号
    private TextView sizeView;// 大小
    private LinearLayout scoreLayout;// 评分星级
    RadioGroup moduleRadioGroup;
    ViewPager contentPager;// content

    View currentIndicatorView;// 滑动指示器
    TextView downloadButton;// 下载
    ProgressBar downloadProgress;// 下载进度

    Game gameInfo;// 游戏内容

    /**
     * Both listener fields are registered in onCreate and unregistered, then nulled, in onDestroy.
     * The refresh one is registered before the views exist, and the download one after the intent
     * has been read.
     */
    private DownloadReceiver detailLoadTask;

    private PackageFinishReceiver refreshTask;
    private DisplayImageOptions displayOptions;// 初始化图片加载

    /**
     * Set by applyGameInfo once a non-null game is applied; share and (for a logged-in user) like
     * clicks do nothing until then.
     */
    private boolean hasLoaded = false;

    /**
     * Follow state that the like icon shows; toggleLike flips it before its request is sent.
     */
    boolean liked = false;

    /**
     * regionCode comes from the intent and goes into the detail and follow requests.
     * currentRegionCode is not assigned in this class and is what the login screen and download
     * clicks receive.
     */
    private String regionCode = "0";
    String currentRegionCode = "0";
    private String packageName = "";
    /**
     * Stays 0 until a game arrives from the intent or from applyGameInfo.
     */
    private int appId = 0;
    boolean pending = false;

    /**
     * Set through setInfoFragment and null until then, so each use below is null-checked.
     */
    GameInfoFragment infoFragment;
    String bootstrap;

    /** Opens a game of the newer lists; tagId and tagCollId name the list it was picked from. */
    public static void start(Activity activity, GameInfo2 gameInfo, int tagId, int tagCollId, String regionCode) {
        Intent intent = new Intent(activity, GameInfoActivity.class);
        intent.putExtra("gameinfokey", gameInfo);
        intent.putExtra("regioncode", regionCode);
        intent.putExtra("GameTagIDKey", tagId);
        intent.putExtra("GameTagCollIDKey", tagCollId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_info);
        setPageId("9");

        PhotoActivity.setPendingRegionCode(pageId);
        // Icons show a placeholder while loading and are cached in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_icon_on_loading)
                .cacheInMemory(true).cacheOnDisk(true).build();
        refreshTask = new GameInfoRefreshTask(this, this);
        refreshTask.register();
        initViews();
        // 初始化数据
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("regioncode")
                    && bundle.getString("regioncode") != null) {
                regionCode = bundle.getString("regioncode");
            }
            // Selects the tab named by "index" by checking its radio button; this happens before
            // the pager adapter below is created.
            if (bundle.containsKey("index")) {
                selectModule(bundle.getInt("index", 0));
            }
            if (bundle.containsKey("gameinfokey")) {
                Object extra = bundle.getSerializable("gameinfokey");
                if (extra instanceof GameInfo2) {
                    // The newer lists hand over a GameInfo2; the detail request fills in the rest.
                    gameInfo = new Game();
                    gameInfo.setAppId(((GameInfo2) extra).getAppId());
                    gameInfo.setAppName(((GameInfo2) extra).getName());
                    gameInfo.setIcon(((GameInfo2) extra).getIconUrl());
                } else {
                    gameInfo = (Game) extra;
                }
                // The same two helper calls run again in applyGameInfo for every game applied
                // there, before the download button state is computed.
                DownloadHelper.fillAppName(gameInfo);
                DownloadHelper.attachDownloadBean(gameInfo);
                updateDownloadButton(this, gameInfo, downloadButton,
                        downloadProgress);

                appId = gameInfo.getAppId();

                packageName = gameInfo.getPackageName();
                // 初始化游戏详情
                List<Fragment> fragments = new ArrayList<Fragment>();
                // Page order is info, gift pack, raiders, forum. The adapter gets both the pager
                // and the radio group, and the scroll listener gets the indicator's parent view.
                fragments.add(new GameInfoFragment());
                fragments.add(new GameGiftPackFragment());
                fragments.add(new RaidersFragment());
                fragments.add(new GameForumFragment());
                TabPagerAdapter adapter = new TabPagerAdapter(
                        getSupportFragmentManager(), fragments, contentPager,
                        moduleRadioGroup);
                View parent = (View) currentIndicatorView.getParent();
                adapter.setPageListener(new TabIndicatorScrollListener(this,
                        parent));
                // Shows the intent's data at once by wrapping it in a GameResult, which also sets
                // hasLoaded and appId.
                applyGameInfo(new GameResult(gameInfo));
                // A limit of size minus one, here 3, keeps all four pages alive whichever one is
                // selected.
                contentPager.setOffscreenPageLimit(fragments.size() - 1);
            }
        }
        detailLoadTask = new GameInfoDownloadListener(this, this);
        detailLoadTask.register();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        detailLoadTask.unregister();
        detailLoadTask = null;

        refreshTask.unregister();
        refreshTask = null;
        super.onDestroy();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        // Offscreen limit is set to 3 here and set again from the fragment count once the pages
        // exist.
        iconView = (ImageView) findViewById(R.id.item_icon);
        nameView = (TextView) findViewById(R.id.item_name);
        typeAndVersionView = (TextView) findViewById(R.id.item_type_and_version);
        sizeView = (TextView) findViewById(R.id.item_size);
        scoreLayout = (LinearLayout) findViewById(R.id.score_layout);

        moduleRadioGroup = (RadioGroup) findViewById(R.id.game_info_module_radiogroup_n);
        contentPager = (ViewPager) findViewById(R.id.game_info_module_content);
        currentIndicatorView = findViewById(R.id.game_info_module_radiogroup_current);
        moduleRadioGroup.getViewTreeObserver().addOnPreDrawListener(
                new TabLayoutPreDrawListener(this));
        contentPager.setOffscreenPageLimit(3);

        contentPager.setOnTouchListener(new TabTouchListener(this));
        // The overlay top bar and the second radio group start fully transparent.
        ViewAlphaUtil.setAlpha(findViewById(R.id.topbar_layout_n),
                0.0f);
        ViewAlphaUtil.setAlpha(
                findViewById(R.id.game_info_module_radiogroup_real), 0.0f);
        downloadButton = (TextView) findViewById(R.id.btn_game_info_download);
        downloadProgress = (ProgressBar) findViewById(R.id.progress_game_info_download);

    }

    public void setInfoFragment(GameInfoFragment fragment) {
        this.infoFragment = fragment;
    }

    public int getAppId() {
        return appId;
    }

    public String getCurrentRegionCode() {
        return currentRegionCode;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getGamePackageName() {
        return packageName;
    }

    final void updateDownloadButton(Context context, Game gameInfo,
            TextView downloadButton, ProgressBar downloadProgress) {
        // Maps the helper's status to labels: 1 resume, 2 install, 3 open, 4 upgrade, with 2 and 4
        // sharing the not-installed background. Any other value keeps the current label and
        // background, and a null game changes nothing.
        if (gameInfo != null) {
            int state = DownloadHelper.getGameStatus(context, gameInfo);

            switch (state) {
                case 1:
                    downloadButton.setText("继续");
                    break;
                case 2:
                    downloadButton.setText("安装");
                    downloadButton
                            .setBackgroundResource(R.drawable.bg_game_info_download_btn_not_installed);
                    break;
                case 3:
                    downloadButton.setText("打开");
                    downloadButton
                            .setBackgroundResource(R.drawable.bg_game_info_download_btn_installed);
                    break;
                case 4:
                    downloadButton.setText("升级");
                    downloadButton
                            .setBackgroundResource(R.drawable.bg_game_info_download_btn_not_installed);
                    break;
                default:
                    break;
            }
            // 0: downloading, 1: paused; both show the progress bar
            if (state == 0
                    || state == 1) {
                // Progress is downloaded times 100 over total. For example, 25 of 200 gives 12.5,
                // so the bar shows 12 after the int cast and the label shows 12.50%. A total of 0
                // leaves the result at 0 instead of dividing by zero.
                long current = gameInfo.getDownloadTask().getDownloadingSize();
                long total = gameInfo.getDownloadTask().getTotalSize();
                float percentage = 0.0f;
                if (total != 0) {
                    percentage = current * 100.0f / total;
                }
                downloadProgress.setVisibility(View.VISIBLE);
                downloadButton.setBackgroundColor(Color.TRANSPARENT);
                downloadProgress.setProgress((int) percentage);
                // Only state 0 writes the percentage into the label; state 1 keeps the resume
                // label set above.
                if (state == 0) {
                    DecimalFormat df = new DecimalFormat("0.00");
                    downloadButton.setText("下载中" + df.format(percentage) + "%");
                }
            } else {
                // Other states hide the bar but keep its space, since it uses INVISIBLE rather
                // than GONE.
                downloadProgress.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (InitThreadLauncher.startOnce()) {
            // Each top-bar button has a plain and a _zq variant that act the same.
            if (v.getId() == R.id.btn_public_topbar_back
                    || v.getId() == R.id.btn_public_topbar_back_zq) {
                onBackPressed();
            } else if (v.getId() == R.id.btn_public_topbar_share
                    || v.getId() == R.id.btn_public_topbar_share_zq) {
                if (hasLoaded && gameInfo != null) {
                    // With images, sharing needs the info fragment for the cover bitmap and sends
                    // the first image URL; without images it shares with no bitmap and no image
                    // URL.
                    if (gameInfo.getImgList() != null
                            && gameInfo.getImgList().size() > 0) {
                        if (infoFragment != null) {
                            initSdk(gameInfo.getShareTitle(), gameInfo.getShareText(),
                                    gameInfo.getShareUrl(), infoFragment.getCoverBitmap(),
                                    (String) gameInfo.getImgList().get(0));
                        }
                    } else if (gameInfo.getImgList() == null || gameInfo.getImgList().size() == 0) {
                        initSdk(gameInfo.getShareTitle(), gameInfo.getShareText(),
                                gameInfo.getShareUrl(), null, null);
                    }
                }
            } else if (v.getId() == R.id.btn_public_topbar_like
                    || v.getId() == R.id.btn_public_topbar_like_zq) {
                // An empty token means nobody is logged in. A toast and the login screen, carrying
                // currentRegionCode, take the place of the like request.
                if (GameBoxApplication.getToken().isEmpty()) {
                    GameBoxApplication
                            .showToast(R.string.tips_please_login);
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("regioncode", currentRegionCode);
                    startActivity(intent);
                } else if (hasLoaded) {
                    toggleLike(appId);
                }
            } else if (v.getId() == R.id.btn_game_info_download) {// 下载
                // The game, Game.LEVEL_TWO and currentRegionCode go to the shared main-button
                // handler, which decides what the click does.
                if (gameInfo != null) {
                    DownloadHelper
                            .onGameMainButtonClick(this, gameInfo,
                                    Game.LEVEL_TWO.intValue(),
                                    currentRegionCode);
                }
            }
        }
    }

    /**
     * 分享
     */
    private void initSdk(String title, String des, String url, Bitmap bitmap,
            String iconUrl) {
        // A game without images passes no bitmap and is shared without setting one.
        ShareManager.getInstance().setImageUrl("");
        // Title, description and URL are set only when non-null, so a null argument keeps what
        // ShareManager held before. The URL is also stored as the custom info.
        if (title != null) {
            ShareManager.getInstance().setTitle(title);
        }
        if (des != null) {
            ShareManager.getInstance().setDescription(des);
        }
        if (url != null) {
            ShareManager.getInstance().setUrl(url);
            ShareManager.getInstance().setCustomInfo(url);
        }
        if (bitmap != null) {
            ShareManager.getInstance().setBitmap(bitmap);
        }
        if (iconUrl != null) {
            ShareManager.getInstance().setImageUrl(iconUrl);
        }
        // Shares only when isShared() returns true; otherwise a toast is shown and nothing is
        // shared.
        if (ShareManager.getInstance().isShared()) {
            ShareManager.getInstance().share(this, "", 17, "",
                    new ShareResultListener(this));
        } else {
            GameBoxApplication.showToast("初始化没完成!");
        }
    }

    void applyGameInfo(final GameResult result) {
        // A result without a game is ignored and changes nothing. Otherwise the game replaces
        // gameInfo, hasLoaded is set, and each nullable text falls back to an empty string before
        // formatting.
        Game content = result.getGame();
        if (content != null) {
            gameInfo = content;
            DownloadHelper.fillAppName(gameInfo);
            DownloadHelper.attachDownloadBean(gameInfo);
            appId = gameInfo.getAppId();
            hasLoaded = true;
            ImageLoader.getInstance()
                    .displayImage(content.getIcon(), iconView, displayOptions);
            nameView.setText(content.getAppName() == null ? "" : content.getAppName());
            Resources resources = getResources();
            typeAndVersionView.setText(resources.getString(
                    R.string.game_type_and_version,
                    content.getGameTypeName() == null ? "" : content.getGameTypeName(),
                    content.getGameVer() == null ? "" : content.getGameVer()));
            sizeView.setText(resources.getString(R.string.game_size,
                    content.getPackageSize() == null ? "" : content.getPackageSize()));
            GameUtils.setRatingStars(scoreLayout, content.getGameScore());

            // Only the _zq like icon reflects the follow state here.
            liked = gameInfo.isFollow();
            if (liked) {
                ((ImageView) findViewById(R.id.btn_public_topbar_like_zq))
                        .setImageResource(R.drawable.btn_public_topbar_like_zq_p);
            } else {
                ((ImageView) findViewById(R.id.btn_public_topbar_like_zq))
                        .setImageResource(R.drawable.btn_public_topbar_like_zq_n);
            }
            packageName = gameInfo.getPackageName();
            // The info fragment and the download button are updated last, after packageName and
            // appId hold the new game's values.
            if (infoFragment != null) {
                infoFragment.onGameInfoLoaded(content);
            }
            updateDownloadButton(this, gameInfo, downloadButton,
                    downloadProgress);
        }
    }

    public void loadGameDetail(int appId) {
        // Shows the fragment's loading state first, then requests the detail under CODE_110006
        // with regionCode and the given app id; the callback object is not stored.
        if (infoFragment != null) {
            infoFragment.showLoadingProgress();
        }
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("regioncode", regionCode);
        postMap.put("appid", Integer.toString(appId));
        new GameInfoLoadCallback(this, this, PacketConfig.CODE_110006,
                postMap);
    }

    /**
     * 关注/取消关注
     * 
     * @param appId
     *            游戏id
     */
    public void toggleLike(int appId) {
        // Flips liked before the request is sent, then sends 1 to follow or 0 to unfollow under
        // CODE_110018; the like icon is not changed here.
        liked = !liked;
        int val = liked ? 1 : 0;
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("regioncode", regionCode);
        postMap.put("follow", Integer.toString(val));
        postMap.put("appid", Integer.toString(appId));
        new GameInfoFollowCallback(this, this, PacketConfig.CODE_110018,
                postMap);
    }

    /**
     * @param index
     *            current module index
     */
    public void selectModule(int index) {
        ((RadioButton) moduleRadioGroup.getChildAt(index)).setChecked(true);
    }
}
