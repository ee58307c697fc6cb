package com.cw.gamebox.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

import com.cw.gamebox.model.Archive;
import com.cw.gamebox.model.Category;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.model.GiftPack;
import com.cw.gamebox.ui.ApplyModeratorActivity;
import com.cw.gamebox.ui.ArchivesInfoActivity;
import com.cw.gamebox.ui.GameInfoActivity;
import com.cw.gamebox.ui.GiftPackInfoActivity;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.ui.WebActivity;

/**
 * 跳转分发: 按跳转类型(type)和跳转值(value)打开对应页面。
 * 广告、资讯附件、话题消息、推送、游戏圈按钮、会员特权都用同一套类型:
 * 1 资讯, 2 活动, 3 攻略 (value 为文章 id), 4 游戏 (value 为 appid), 5 礼包 (value 为礼包 id),
 * 6 网页 (value 为 url), 27 版主招募 (value 为游戏圈 id, 可为空)。其它类型不打开任何页面。
 */
public class Navigator {

    public static final int TYPE_NEWS = 1;
    public static final int TYPE_ACTIVITY = 2;
    public static final int TYPE_RAIDERS = 3;
    public static final int TYPE_GAME = 4;
    public static final int TYPE_GIFTPACK = 5;
    public static final int TYPE_WEB = 6;
    public static final int TYPE_APPLY_MODERATOR = 27;

    /** Whether {@link #open} has a screen for this type. */
    public static boolean isSupportedType(int type) {
        return (type >= TYPE_NEWS && type <= TYPE_WEB) || type == TYPE_APPLY_MODERATOR;
    }

    /**
     * Opens the target of a push or menu parameter, a JSON object {"type":int, "value":String,
     * "regioncode":String}. A parameter that is not JSON opens nothing.
     */
    public static void open(Context ctx, String param) {
        if (TextUtils.isEmpty(param)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(param);
            String region = JsonUtil.getString(json, "regioncode");
            open(ctx, null, null, JsonUtil.getInt(json, "type"), JsonUtil.getString(json, "value"),
                    TextUtils.isEmpty(region) ? "0" : region);
        } catch (JSONException e) {
            LogUtil.error("Navigator", "bad param: " + param);
        }
    }

    /**
     * Opens the screen for type/value. With a main screen given, nothing opens until its
     * initialisation is done (it shows its own tip). The title is the label of the entry that was
     * tapped; none of the target screens shows it.
     */
    public static void open(Context ctx, MainActivity main, String title, int type, String value, String region) {
        if (ctx == null || !isSupportedType(type)) {
            return;
        }
        if (main != null && !main.isInitReady(true)) {
            return;
        }
        if (value == null) {
            value = "";
        }
        Intent intent;
        switch (type) {
            case TYPE_NEWS:
            case TYPE_ACTIVITY:
            case TYPE_RAIDERS:
                Archive archive = new Archive();
                archive.setId(toInt(value));
                archive.setCategory(type == TYPE_NEWS ? Category.NEWS
                        : (type == TYPE_ACTIVITY ? Category.ACTIVITY : Category.RAIDERS));
                intent = new Intent(ctx, ArchivesInfoActivity.class);
                intent.putExtra("archivesinfokey", archive);
                break;
            case TYPE_GAME:
                Game game = new Game();
                game.setAppId(toInt(value));
                intent = new Intent(ctx, GameInfoActivity.class);
                intent.putExtra("gameinfokey", game);
                break;
            case TYPE_GIFTPACK:
                GiftPack giftPack = new GiftPack();
                giftPack.setGiftPackId(toInt(value));
                intent = new Intent(ctx, GiftPackInfoActivity.class);
                intent.putExtra("GiftPackinfokey", giftPack);
                break;
            case TYPE_WEB:
                if (TextUtils.isEmpty(value)) {
                    return;
                }
                WebActivity.setPageId2("16");
                intent = new Intent(ctx, WebActivity.class);
                intent.putExtra("weburlkey", value);
                break;
            default: // TYPE_APPLY_MODERATOR
                int circleId = toInt(value);
                if (circleId > 0) {
                    ApplyModeratorActivity.launchWithCircle(ctx, circleId, region);
                } else {
                    ApplyModeratorActivity.launch(ctx, region);
                }
                return;
        }
        intent.putExtra("regioncode", region);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
