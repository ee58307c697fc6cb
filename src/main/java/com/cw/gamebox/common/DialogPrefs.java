/*
 * Stores per-device UI state in one private SharedPreferences file: a tips flag, the last payment
 * type, two separate drafts of content and materials, and per-channel tag lists as JSON. All
 * writes use apply, so they return before the data reaches disk.
 */
package com.cw.gamebox.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.cw.gamebox.model.ChannelItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 本地保存的界面状态：预下载提示开关、默认支付方式、发帖/发文草稿、频道标签的已读状态。
 */
public class DialogPrefs {

    private static final String PREFS_NAME = "gamebox_dialog_prefs";

    private static final String KEY_SHOW_PRE_DOWNLOAD_TIPS = "show_pre_download_tips";
    private static final String KEY_PAY_TYPE = "pay_type";
    private static final String KEY_DRAFT_CONTENT = "essay_draft_content";
    private static final String KEY_DRAFT_MATERIALS = "essay_draft_materials";
    private static final String KEY_POST_DRAFT_CONTENT = "post_draft_content";
    private static final String KEY_POST_DRAFT_MATERIALS = "post_draft_materials";
    /**
     * The channel id is appended to this prefix, so channel 42 uses "channel_tags_42", and each
     * channel has its own entry.
     */
    private static final String KEY_CHANNEL_TAGS = "channel_tags_";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** 预下载提示框“不再提醒”：false 表示以后不再弹出。 */
    public static void setShowPreDownloadTips(Context context, boolean show) {
        prefs(context).edit().putBoolean(KEY_SHOW_PRE_DOWNLOAD_TIPS, show).apply();
    }

    /** 上次选用的支付方式 id，没有时为 -1。 */
    public static int getPayType(Context context) {
        return prefs(context).getInt(KEY_PAY_TYPE, -1);
    }

    public static void setPayType(Context context, int payTypeId) {
        prefs(context).edit().putInt(KEY_PAY_TYPE, payTypeId).apply();
    }

    // ---- 发文（EssayEditActivity）草稿 ----

    public static void saveDraft(Context context, String content, String materials) {
        // Content and materials go into one edit, so a later read sees both from the same save.
        prefs(context).edit().putString(KEY_DRAFT_CONTENT, content)
                .putString(KEY_DRAFT_MATERIALS, materials).apply();
    }

    public static String getDraftContent(Context context) {
        return prefs(context).getString(KEY_DRAFT_CONTENT, "");
    }

    public static String getDraftMaterials(Context context) {
        return prefs(context).getString(KEY_DRAFT_MATERIALS, "");
    }

    public static void clearDraft(Context context) {
        // The keys are removed rather than blanked; the getters then return their "" default.
        prefs(context).edit().remove(KEY_DRAFT_CONTENT).remove(KEY_DRAFT_MATERIALS).apply();
    }

    // ---- 发帖（PostingEditActivity）草稿 ----

    public static void savePostDraft(Context context, String content, String materials) {
        prefs(context).edit().putString(KEY_POST_DRAFT_CONTENT, content)
                .putString(KEY_POST_DRAFT_MATERIALS, materials).apply();
    }

    public static String getPostDraftContent(Context context) {
        return prefs(context).getString(KEY_POST_DRAFT_CONTENT, "");
    }

    public static String getPostDraftMaterials(Context context) {
        return prefs(context).getString(KEY_POST_DRAFT_MATERIALS, "");
    }

    public static void clearPostDraft(Context context) {
        prefs(context).edit().remove(KEY_POST_DRAFT_CONTENT).remove(KEY_POST_DRAFT_MATERIALS).apply();
    }

    // ---- 频道关注标签（含已读状态） ----

    /** 该频道保存过的标签列表；从未保存过时为 null。 */
    public static List<ChannelItem.TagItem> getChannelTags(Context context, long channelId) {
        // A null default tells "never saved" apart from a saved empty list, since "[]" parses to
        // an empty list.
        String json = prefs(context).getString(KEY_CHANNEL_TAGS + channelId, null);
        if (json == null) {
            return null;
        }
        try {
            // The anonymous TypeToken subclass keeps the generic List<TagItem> type, so Gson
            // builds TagItem elements and not maps.
            return new Gson().fromJson(json, new TypeToken<List<ChannelItem.TagItem>>() {
            }.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void saveChannelTags(Context context, long channelId, List<ChannelItem.TagItem> tags) {
        // A null list is written as the text "null", which reads back as null, the same as never
        // saved.
        prefs(context).edit().putString(KEY_CHANNEL_TAGS + channelId, new Gson().toJson(tags)).apply();
    }
}
