/*
 * Drives MainActivity's start-up routing from ConfigBroadcastRegistrar's callbacks. onInitialized
 * offers the update dialog and routes the launch intent's extras (push message, web download
 * request, forwarded push parameters). It then routes the application's stored HomePage target by
 * its toType and finally refreshes each fragment that has already resumed. onConfigured sets the
 * search hint and may schedule DelayedFeedbackTask. MainActivity's fields regionCode,
 * lastMessageId, pendingUrl and feedbackDialog are read and written directly rather than through
 * methods.
 */
package com.cw.gamebox.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.DownloadHelper;
import com.cw.gamebox.common.Navigator;
import com.cw.gamebox.model.Archive;
import com.cw.gamebox.model.Category;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.model.GiftPack;
import com.cw.gamebox.model.HomePage;
import com.cw.gamebox.model.Message2;
import com.cw.gamebox.receiver.ConfigBroadcastRegistrar;
import com.cw.gamebox.ui.home.GameTabFragment;

import cn.mibetia.common.utility.CryptoUtil;
import cn.mibetia.common.utility.CipherType;

class LaunchIntentHandler extends ConfigBroadcastRegistrar {

    /**
     * Owning activity: every Intent here is started from it.
     */
    final MainActivity activity;

    LaunchIntentHandler(MainActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    /**
     * Push targets from the intent and the stored HomePage target are handled independently, so
     * one launch can start two or more activities in a row.
     */
    @Override
    public void onInitialized() {
        GameBoxApplication.showUpdateDialog(activity, false, false);
        // 处理通知过来的消息
        Bundle bundle = activity.getIntent().getExtras();
        // Extras are null when the activity was started without any; then all intent-driven
        // routing is skipped and only the stored target and fragment refreshes run.
        if (bundle != null) {
            // The region code is read before the push message, so the Intents built below carry
            // the pushed value in their regioncode extra.
            if (bundle.containsKey("pushregioncodekey")) {// 接收推送过来的RegionCode
                activity.regionCode = bundle.getString("pushregioncodekey");
            }
            if (bundle.containsKey("pushinfokey")) {
                Object object = bundle.getSerializable("pushinfokey");
                // The extra must be a Message2 or this cast throws ClassCastException; a null
                // value skips routing.
                Message2 message2 = (Message2) object;
                if (message2 != null) {
                    // 先标记该消息为已读
                    activity.markMessageRead(message2.getMsgId());
                    Intent intent = null;
                    // 跳转
                    switch (message2.getToType()) {
                        case 1:// 新闻
                            intent = new Intent(activity,
                                    ArchivesInfoActivity.class);
                            Archive news = new Archive();
                            news.setId(message2.getId());
                            news.setCategory(Category.NEWS);
                            intent.putExtra("archivesinfokey", news);
                            intent.putExtra("regioncode", activity.regionCode);
                            activity.startActivity(intent);
                            break;
                        case 2:// 活动
                            intent = new Intent(activity,
                                    ArchivesInfoActivity.class);
                            Archive active = new Archive();
                            active.setId(message2.getId());
                            active.setCategory(Category.ACTIVITY);
                            intent.putExtra("archivesinfokey", active);
                            intent.putExtra("regioncode", activity.regionCode);
                            activity.startActivity(intent);
                            break;
                        case 3:// 攻略
                            intent = new Intent(activity,
                                    ArchivesInfoActivity.class);
                            Archive strategy = new Archive();
                            strategy.setId(message2.getId());
                            strategy.setCategory(Category.RAIDERS);
                            intent.putExtra("archivesinfokey", strategy);
                            intent.putExtra("regioncode", activity.regionCode);
                            activity.startActivity(intent);
                            break;
                        case 4:// 游戏
                            intent = new Intent(activity,
                                    GameInfoActivity.class);
                            Game game = new Game();
                            game.setAppId(message2.getId());
                            intent.putExtra("gameinfokey", game);
                            intent.putExtra("regioncode", activity.regionCode);
                            activity.startActivity(intent);
                            break;
                        case 5:// 礼包
                            intent = new Intent(activity,
                                    GiftPackInfoActivity.class);
                            GiftPack g = new GiftPack();
                            g.setGiftPackId((long) message2.getId());
                            intent.putExtra("GiftPackinfokey", g);
                            intent.putExtra("regioncode", activity.regionCode);
                            activity.startActivity(intent);
                            break;
                        case 6:// Url
                            intent = new Intent(activity, WebActivity.class);
                            // A null or empty URL starts nothing, and the WebActivity Intent built
                            // above is dropped.
                            if (message2.getContentUrl() != null
                                    && !message2.getContentUrl().equals("")) {
                                // post webview跳转
                                if (message2.getContentUrl().contains("bbs")
                                        && message2.getContentUrl().contains(
                                        "sampleco")) {
                                    // A URL containing both substrings takes the post path.
                                    // WebActivity gets the BBS login URL as weburlkey, and the
                                    // target URL travels only inside the encrypted postcontentkey
                                    // payload.
                                    WebActivity.setPageId2("22");
                                    intent.putExtra("weburlkey",
                                            GameBoxApplication.getBbsLoginUrl());

                                    // The plaintext is loginName|userName|url, with the first
                                    // field empty when no user name is stored; for such a user and
                                    // URL U the result is ||U. getUserName must not return null
                                    // here, since isEmpty is called on it.
                                    StringBuilder sb = new StringBuilder();
                                    if (GameBoxApplication.getUserName().isEmpty()) {
                                        sb.append("");
                                    }
                                    // 有用户信息的时候
                                    else {
                                        sb.append(GameBoxApplication.getLoginName());
                                    }
                                    sb.append("|");
                                    sb.append(GameBoxApplication.getUserName()).append(
                                            "|");
                                    sb.append(message2.getContentUrl());
                                    // 加密处理

                                    try {
                                        // The payload is AES-encrypted through CryptoUtil with the
                                        // registration id as key material. If encryption throws,
                                        // the error is logged and WebActivity is still started,
                                        // only without postcontentkey.
                                        intent.putExtra(
                                                "postcontentkey",
                                                CryptoUtil
                                                        .encrypt(CipherType.AES,
                                                                sb.toString(),
                                                                GameBoxApplication.getRegistrationId()));
                                        LogUtil.e("MainActivity",
                                                message2.getContentUrl());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtil.e("MainActivity", "post\u53c2\u6570\u52a0\u5bc6\u5931\u8d25");
                                    }
                                }
                                // get webview跳转
                                else {
                                    WebActivity.setPageId2("16");
                                    intent.putExtra("weburlkey",
                                            message2.getContentUrl());
                                }
                                activity.startActivity(intent);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // The game is handed to the same handler the main download button uses, with LEVEL_ONE
            // and a fixed string argument, and then the download manager is shown.
            if (bundle.containsKey("webadddownloadtaskkey")) {// 接收网页的下载游戏通知
                Game game2 = (Game) bundle
                        .getSerializable("webadddownloadtaskkey");

                if (game2 != null) {
                    DownloadHelper.onGameMainButtonClick(activity, game2,
                            Game.LEVEL_ONE, "30002");
                    Intent intent = new Intent(activity,
                            DownloadManageActivity.class);
                    // CLEAR_TOP finishes the activities above an existing DownloadManageActivity
                    // in this task, so no second copy ends up stacked above the first.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                }
            }
            // 主界面未运行时点击的推送, 经闪屏转交: 按各推送页在主界面运行时的方式打开目标
            Navigator.open(activity, bundle.getString("gtpushparamkey"));
            // Each of these calls runs whether or not its key is present; a missing key passes
            // null to Navigator.open. The web variant fixes TYPE_WEB and a last argument of 0 as
            // text.
            Navigator.open(activity, null, null, Navigator.TYPE_WEB, bundle.getString("gtpushurlkey"), "0");
            Navigator.open(activity, bundle.getString("transmission"));
            Navigator.open(activity, bundle.getString("xgpushparamkey"));
            // The whole bundle is forwarded, so MessagePushActivity sees every extra this activity
            // was launched with.
            if (bundle.containsKey("push_message_info_key")) {
                activity.startActivity(new Intent(activity, MessagePushActivity.class).putExtras(bundle));
            }
        }

        // The stored HomePage target is routed after the intent extras and independently of them;
        // a null account skips this part.
        HomePage account = GameBoxApplication.getInstance().getAccount();
        if (account != null) {
            Intent intent = null;
            // toType selects the page, and data carries its argument as text: an id for 1 to 5 and
            // 8 to 11, a URL for 6 and a tab number for 7. Cases 1 to 6 open nothing when data is
            // null or empty, while 8 to 11 fall back to an app id of 0. These Intents take the
            // application's regionCode, not the activity field set from push extras.
            switch (account.getToType()) {
                case 1:// 新闻
                    if (account.getData() != null
                            && !account.getData().equals("")) {
                        intent = new Intent(activity,
                                ArchivesInfoActivity.class);
                        Archive news = new Archive();
                        // Integer.parseInt throws NumberFormatException for non-numeric data such
                        // as 12a, and nothing in this method catches it.
                        news.setId(Integer.parseInt(account.getData()));
                        news.setCategory(Category.NEWS);
                        intent.putExtra("archivesinfokey", news);
                        intent.putExtra("regioncode",
                                GameBoxApplication.getInstance().regionCode);
                        activity.startActivity(intent);
                    }
                    break;
                case 2:// 活动
                    if (account.getData() != null
                            && !account.getData().equals("")) {
                        intent = new Intent(activity,
                                ArchivesInfoActivity.class);
                        Archive active = new Archive();
                        active.setId(Integer.parseInt(account.getData()));
                        active.setCategory(Category.ACTIVITY);
                        intent.putExtra("archivesinfokey", active);
                        intent.putExtra("regioncode",
                                GameBoxApplication.getInstance().regionCode);
                        activity.startActivity(intent);
                    }
                    break;
                case 3:// 攻略
                    if (account.getData() != null
                            && !account.getData().equals("")) {
                        intent = new Intent(activity,
                                ArchivesInfoActivity.class);
                        Archive strategy = new Archive();
                        strategy.setId(Integer.parseInt(account.getData()));
                        strategy.setCategory(Category.RAIDERS);
                        intent.putExtra("archivesinfokey", strategy);
                        intent.putExtra("regioncode",
                                GameBoxApplication.getInstance().regionCode);
                        activity.startActivity(intent);
                    }
                    break;
                case 4:// 游戏
                    if (account.getData() != null
                            && !account.getData().equals("")) {
                        intent = new Intent(activity,
                                GameInfoActivity.class);
                        Game game = new Game();
                        game.setAppId(Integer.parseInt(account.getData()));
                        intent.putExtra("gameinfokey", game);
                        intent.putExtra("regioncode",
                                GameBoxApplication.getInstance().regionCode);
                        activity.startActivity(intent);
                    }
                    break;
                case 5:// 礼包
                    if (account.getData() != null
                            && !account.getData().equals("")) {
                        intent = new Intent(activity,
                                GiftPackInfoActivity.class);
                        GiftPack g = new GiftPack();
                        g.setGiftPackId((long) Integer.parseInt(account
                                .getData()));
                        intent.putExtra("GiftPackinfokey", g);
                        intent.putExtra("regioncode",
                                GameBoxApplication.getInstance().regionCode);
                        activity.startActivity(intent);
                    }
                    break;
                case 6:// Url
                    intent = new Intent(activity, WebActivity.class);
                    // Same post and get split as the push URL case, with account data as the URL
                    // and the same loginName|userName|url plaintext. Empty data leaves the Intent
                    // unused.
                    if (account.getData() != null
                            && !account.getData().equals("")) {
                        // post跳转
                        if (account.getData().contains("bbs")
                                && account.getData().contains("sampleco")) {
                            WebActivity.setPageId2("22");
                            intent.putExtra("weburlkey",
                                    GameBoxApplication.getBbsLoginUrl());

                            StringBuilder sb = new StringBuilder();
                            if (GameBoxApplication.getUserName().isEmpty()) {
                                sb.append("");
                            }
                            // 有用户信息的时候
                            else {
                                sb.append(
                                        GameBoxApplication.getLoginName());
                            }
                            sb.append("|");
                            sb.append(GameBoxApplication.getUserName())
                                    .append("|");
                            sb.append(account.getData());
                            // 加密处理

                            try {
                                intent.putExtra(
                                        "postcontentkey",
                                        CryptoUtil
                                                .encrypt(CipherType.AES,
                                                        sb.toString(),
                                                        GameBoxApplication
                                                                .getRegistrationId()));
                                LogUtil.e("MainActivity",
                                        account.getData());
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtil.e("MainActivity",
                                        "post\u53c2\u6570\u52a0\u5bc6\u5931\u8d25");
                            }
                        }
                        // get 跳转
                        else {
                            WebActivity.setPageId2("16");
                            intent.putExtra("weburlkey", account.getData());
                        }
                        activity.startActivity(intent);
                    }
                    break;
                case 7:// 主游戏页TAB标签
                    // Empty data selects 0 and falls to the default branch. Data 1 to 5 map to
                    // pending tabs 0, 2, 3, 1 and 5; for example data 4 stores pending tab 1 and
                    // then selects main tab 2. The pending tab is stored before selectTab, so it
                    // is already set when tab 2 is selected.
                    switch (account.getData() != null && !account.getData().equals("")
                            ? Integer.parseInt(account.getData()) : 0) {
                        case 1:
                            GameTabFragment.setPendingTab(0);
                            activity.selectTab(2);
                            break;
                        case 2:
                            GameTabFragment.setPendingTab(2);
                            activity.selectTab(2);
                            break;
                        case 3:
                            GameTabFragment.setPendingTab(3);
                            activity.selectTab(2);
                            break;
                        case 4:
                            GameTabFragment.setPendingTab(1);
                            activity.selectTab(2);
                            break;
                        case 5:
                            GameTabFragment.setPendingTab(5);
                            activity.selectTab(2);
                            break;
                        default:
                            // Unknown or empty data still switches to tab 2 but leaves the pending
                            // tab as it was.
                            activity
                                    .selectTab(2);
                            break;
                    }
                    break;
                case 8:// 礼包列表
                    intent = new Intent(activity, GiftPackListActivity.class);
                    // Data is optional here. Without it the list opens with AppID 0, alongside tag
                    // name 0, empty search words and a fixed title.
                    int appId = 0;
                    if (account.getData() != null
                            && !account.getData().equals("")) {
                        appId = Integer.parseInt(account.getData());
                    }
                    intent.putExtra("AppID", appId); // 游戏ID
                    intent.putExtra("GiftPackTagName", "0"); // 礼包分类名称
                    intent.putExtra("GiftPackSearchWords", ""); // 礼包搜索词
                    intent.putExtra("TopbarTitle", "\u793c\u5305\u5217\u8868");
                    intent.putExtra("regioncode",
                            GameBoxApplication.getInstance().regionCode);
                    activity.startActivity(intent);
                    break;
                case 9:// 攻略列表
                    intent = new Intent(activity, ArchivesListActivity.class);
                    // Cases 9 to 11 open the same list activity and differ only in the Category
                    // code passed as ArchivesType, the title, and the variable that holds the app
                    // id.
                    intent.putExtra("ArchivesType", Category.RAIDERS.code);
                    int appId2 = 0;
                    if (account.getData() != null
                            && !account.getData().equals("")) {
                        appId2 = Integer.parseInt(account.getData());
                    }
                    intent.putExtra("AppID", appId2); // 游戏ID
                    intent.putExtra("TopbarTitle", "\u653b\u7565\u5217\u8868");
                    intent.putExtra("regioncode",
                            GameBoxApplication.getInstance().regionCode);
                    activity.startActivity(intent);
                    break;
                case 10:// 活动列表
                    intent = new Intent(activity, ArchivesListActivity.class);
                    intent.putExtra("ArchivesType", Category.ACTIVITY.code);
                    int appId3 = 0;
                    if (account.getData() != null
                            && !account.getData().equals("")) {
                        appId3 = Integer.parseInt(account.getData());
                    }
                    intent.putExtra("AppID", appId3); // 游戏ID
                    intent.putExtra("TopbarTitle", "\u6d3b\u52a8\u5217\u8868");
                    intent.putExtra("regioncode",
                            GameBoxApplication.getInstance().regionCode);
                    activity.startActivity(intent);
                    break;
                case 11:// 新闻列表
                    intent = new Intent(activity, ArchivesListActivity.class);
                    intent.putExtra("ArchivesType", Category.NEWS.code);
                    int appId4 = 0;
                    if (account.getData() != null
                            && !account.getData().equals("")) {
                        appId4 = Integer.parseInt(account.getData());
                    }
                    intent.putExtra("AppID", appId4); // 游戏ID
                    intent.putExtra("TopbarTitle", "\u65b0\u95fb\u5217\u8868");
                    intent.putExtra("regioncode",
                            GameBoxApplication.getInstance().regionCode);
                    activity.startActivity(intent);
                    break;
                default:
                    break;
            }
        }

        // Only fragments that have already resumed are refreshed here, each through its own
        // refresh method.
        if (activity.homeFragment.hasResumed()) {
            activity.homeFragment.startRefresh();
        }
        if (activity.giftFragment.hasResumed()) {
            activity.giftFragment.refreshGames();
        }
        if (activity.communityFragment.hasResumed()) {
            activity.communityFragment.refreshAll();
        }
        if (activity.profileFragment.hasResumed()) {
            activity.profileFragment.refreshUpdateInfo();
        }
    }

    /**
     * Initialisation failure only shows a toast; no routing or refresh happens.
     */
    @Override
    public void onInitFailed() {
        GameBoxApplication.showToast(R.string.tips_init_abnormal);
    }

    @Override
    public void onConfigured() {
        // The view with this id must be a TextView in MainActivity's layout, or the cast fails.
        // Its hint is set to the value of getLocationProvince.
        TextView txt = (TextView) activity
                .findViewById(R.id.public_topbar_search_textview);
        txt.setHint(GameBoxApplication.getInstance().getLocationProvince());// 提示语

        // 延迟显示用户反馈提醒
        activity.lastMessageId = GameBoxApplication.getInstance().getLocationTime();
        // pendingUrl must be non-null, since isEmpty is called on it below.
        activity.pendingUrl = GameBoxApplication.getInstance().getLocationAddress();
        // lastMessageId is used as a delay in seconds: a value of 5 posts the task after 5 * 1000
        // = 5000 ms, and zero or a negative value schedules nothing. The long literal keeps the
        // multiplication in long arithmetic.
        if (activity.lastMessageId > 0 && !activity.pendingUrl.isEmpty()) {
            // new Handler() binds to the calling thread's Looper, so onConfigured must run on a
            // thread that has one. The task later runs on that same thread.
            new Handler().postDelayed(new DelayedFeedbackTask(this), activity.lastMessageId * 1000L);
        }
    }

    @Override
    public void onConfigFailed() {
    }
}
