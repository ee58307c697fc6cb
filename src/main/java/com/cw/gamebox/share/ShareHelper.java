/*
 * Starts a share by opening the share board activity with the ShareInfo under the extra
 * "ShareInfokey", and reports share progress to SHARE_REPORT. The static fields are state shared
 * between this helper and the share page. share overwrites shareCallback each time, so only the
 * latest caller gets results. ShareResult maps channel names to values, and ShareCallback carries
 * the outcome.
 */
package com.cw.gamebox.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.cw.gamebox.R;
import com.cw.gamebox.model.ShareInfo;
import com.cw.gamebox.model.ShareType;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享入口：打开分享方式选择页（ui.ShareBoardActivity，内容放在 "ShareInfokey"），
 * 分享结果通过 {@link #shareCallback} 回给发起分享的界面。
 */
public class ShareHelper {

    /** 分享图（微信缩略图）：界面分享前先取好，没有时分享页自己按 ShareInfo 的图片地址加载 */
    public static Bitmap shareBitmap;

    /** 分享渠道及其 appid（/share/types），第一次打开分享页时取 */
    public static List<ShareType> shareTypes = new ArrayList<ShareType>();

    /** 正在分享的内容（已填入选中的渠道） */
    public static ShareInfo currentShareInfo;

    /** 本次分享的结果回调 */
    public static ShareCallback shareCallback;

    private final Context context;

    public ShareHelper(Context context) {
        this.context = context;
    }

    /**
     * 打开分享方式选择页分享 shareInfo，结果回调 callback。
     */
    public void share(ShareInfo shareInfo, ShareCallback callback) {
        shareCallback = callback;
        Intent intent = new Intent();
        intent.setClassName(context, "com.cw.gamebox.ui.ShareBoardActivity");
        intent.putExtra("ShareInfokey", shareInfo);
        // Only an Activity can apply the slide-up transition. Any other context needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_none);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 分享上报，status 0 开始分享，1 分享成功。
     */
    public void report(ShareInfo shareInfo, int status) {
        Map<String, String> params = new HashMap<String, String>();
        // Null fields are sent as empty strings. No callback is passed, so the report's response
        // is not handled here.
        params.put("channel", shareInfo.getChannel() == null ? "" : shareInfo.getChannel());
        params.put("extra", shareInfo.getExtra() == null ? "" : shareInfo.getExtra());
        params.put("targeturl", shareInfo.getTargetUrl() == null ? "" : shareInfo.getTargetUrl());
        params.put("status", Integer.toString(status));
        HttpClient.request(context, ApiUrls.SHARE_REPORT, params, null);
    }

    /** 分享渠道，名字就是 /share/types 返回的 channel */
    public enum ShareResult {
        qqfriend, qqzone, wxfriend, wxcircle;

        /** 渠道名对应的渠道，不认识的返回 null */
        public static ShareResult fromChannel(String channel) {
            // Matching is exact and case-sensitive on the enum name: "wxfriend" gives wxfriend,
            // while "WXFRIEND" or null gives null.
            for (ShareResult result : values()) {
                if (result.name().equals(channel)) {
                    return result;
                }
            }
            return null;
        }
    }

    /** 分享结果 */
    public interface ShareCallback {

        void onSuccess(ShareResult result);

        void onFailture(ShareResult result, String error);

        void onCancle(ShareResult result);
    }
}
