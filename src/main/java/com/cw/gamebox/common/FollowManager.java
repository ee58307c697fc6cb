/*
 * Holds the signed-in user's follow and moderator state in public static lists that screens read
 * directly. refresh fetches everything from the server and swaps in fresh lists. follow and
 * unfollow send one request and edit followedTopics in place only after it succeeds. cacheTopics
 * replaces the topics from a fetched subscription page. Each successful change notifies
 * AsyncLoadTask, and refresh also notifies AutoRefreshHelper. Failures only log and leave the
 * state as it was.
 */
package com.cw.gamebox.common;

import android.content.Context;

import com.cw.gamebox.listener.AsyncLoadTask;
import com.cw.gamebox.listener.AutoRefreshHelper;
import com.cw.gamebox.listener.FollowCallback;
import com.cw.gamebox.model.FollowedUser;
import com.cw.gamebox.model.GameCircleTag;
import com.cw.gamebox.model.TopicSection;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import cn.mibetia.common.utility.LogUtil;

/**
 * 当前用户的关注状态，各界面直接读这里的列表来显示“关注/已关注”：
 * <ul>
 * <li>followedUserIds：关注的用户 id（关注用户的请求由界面自己发，成功后调 refresh 重新取）；</li>
 * <li>followedTopics：关注的订阅号和游戏圈（游戏圈没有订阅号时按 appid 对应），由 follow/unfollow 改；</li>
 * <li>moderatorCircles / appliedCircles：担任版主、已申请版主的游戏圈，及各圈子的管理权限等级。</li>
 * </ul>
 * 数据变化后通知 AsyncLoadTask（关注数据）和 AutoRefreshHelper（版主状态）的监听者。
 */
public class FollowManager {

    private static final String TAG = "FollowManager";

    /** 关注的用户 id */
    public static List<Integer> followedUserIds = new ArrayList<Integer>();

    /** 关注的订阅号 / 游戏圈 */
    public static List<FollowedUser> followedTopics = new ArrayList<FollowedUser>();

    /** 担任版主的游戏圈 */
    public static List<GameCircleTag> moderatorCircles = new ArrayList<GameCircleTag>();

    /** 已申请、待审核的版主游戏圈 */
    public static List<GameCircleTag> appliedCircles = new ArrayList<GameCircleTag>();

    /** 游戏圈 id -> 管理权限等级：1 可加精、置顶，2 还可删除别人的文章 */
    private static Map<Integer, Integer> circleRoles = new HashMap<Integer, Integer>();

    /**
     * 从服务器重新取关注状态（关注的用户、订阅号/游戏圈、版主圈子），取到后通知监听者。
     */
    public static void refresh(final Context context) {
        HttpClient.request(context, ApiUrls.FOLLOW_STATE, new HashMap<String, String>(), new ResponseCallback() {
            @Override
            public void onSuccess(Object result, String regionCode) {
                if (result instanceof JSONObject) {
                    JSONObject data = (JSONObject) result;
                    // The four lists and the role map are built into locals and assigned together
                    // at the end, so readers never see a half-parsed list. A missing array yields
                    // an empty list.
                    List<Integer> userIds = new ArrayList<Integer>();
                    JSONArray array = data.optJSONArray("userids");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        // optInt gives 0 for a non-number element, so such an entry becomes user
                        // id 0 rather than being skipped.
                        userIds.add(array.optInt(i));
                    }
                    List<FollowedUser> topics = new ArrayList<FollowedUser>();
                    array = data.optJSONArray("topics");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        if (item != null) {
                            topics.add(new FollowedUser(item));
                        }
                    }
                    List<GameCircleTag> moderators = new ArrayList<GameCircleTag>();
                    Map<Integer, Integer> roles = new HashMap<Integer, Integer>();
                    array = data.optJSONArray("moderatorcircles");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        if (item != null) {
                            GameCircleTag tag = new GameCircleTag(item);
                            moderators.add(tag);
                            // A circle without "level" gets 0, which getCircleRole reports the
                            // same as no role. If a circle id appears twice, the later level wins.
                            roles.put(tag.getCircleId(), item.optInt("level"));
                        }
                    }
                    List<GameCircleTag> applied = new ArrayList<GameCircleTag>();
                    array = data.optJSONArray("appliedcircles");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        if (item != null) {
                            applied.add(new GameCircleTag(item));
                        }
                    }
                    // The references are replaced, not refilled, so a list reference a caller kept
                    // goes stale after each refresh, while code iterating it is not disturbed by
                    // this swap.
                    followedUserIds = userIds;
                    followedTopics = topics;
                    moderatorCircles = moderators;
                    appliedCircles = applied;
                    circleRoles = roles;
                }
                // Listeners are notified even when the result was not a JSONObject and nothing
                // changed.
                AsyncLoadTask.notifyChanged(context);
                AutoRefreshHelper.notifyChanged(context);
            }

            @Override
            public void onFailure(int statusCode, boolean responseError, int errorCode, String errorMessage) {
                // On failure the previous state stays and no listener is told.
                LogUtil.e(TAG, "refresh failed: " + errorCode + " " + errorMessage);
            }
        });
    }

    /**
     * 关注订阅号或游戏圈。topicId 为 0 时按 appId（游戏圈的游戏）关注。
     *
     * @param position 发起关注的页面号，统计用
     */
    public static void follow(Context context, int topicId, int appId, String position, FollowCallback callback) {
        send(context, topicId, appId, false, position, callback);
    }

    /**
     * 取消关注订阅号或游戏圈。topicId 为 0 时按 appId 对应。
     */
    public static void unfollow(Context context, int topicId, int appId, FollowCallback callback) {
        send(context, topicId, appId, true, null, callback);
    }

    private static void send(final Context context, final int topicId, final int appId, final boolean cancel,
                             String position, final FollowCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("topicid", Integer.toString(topicId));
        params.put("appid", Integer.toString(appId));
        params.put("cancel", cancel ? "1" : "0");
        // unfollow passes null, so position is sent only with follows.
        if (position != null) {
            params.put("position", position);
        }
        HttpClient.request(context, ApiUrls.TOPIC_FOLLOW, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result, String regionCode) {
                // Removing first makes a follow replace any existing entry for the same topic
                // instead of adding a duplicate. An unfollow needs nothing more.
                removeTopic(topicId, appId);
                if (!cancel) {
                    // 服务器返回关注的订阅号；没有时按请求的 id 记下
                    JSONObject topic = result instanceof JSONObject ? (JSONObject) result : null;
                    // With no topic object carrying a topicid, a minimal entry is built from the
                    // requested ids, so the local list still records the follow until the next
                    // refresh replaces it.
                    if (topic == null || !topic.has("topicid")) {
                        topic = new JSONObject();
                        try {
                            topic.put("topicid", topicId);
                            topic.put("appid", appId);
                            topic.put("iscancel", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    followedTopics.add(new FollowedUser(topic));
                }
                // The caller's callback runs after followedTopics is updated and before listeners
                // are notified.
                if (callback != null) {
                    callback.onSuccess();
                }
                AsyncLoadTask.notifyChanged(context);
            }

            @Override
            public void onFailure(int statusCode, boolean responseError, int errorCode, String errorMessage) {
                LogUtil.e(TAG, "follow failed: " + errorCode + " " + errorMessage);
                // The lists are untouched on failure, so the previous follow state remains.
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /** 去掉 topicId（为 0 时按 appId）对应的关注 */
    private static void removeTopic(int topicId, int appId) {
        for (Iterator<FollowedUser> it = followedTopics.iterator(); it.hasNext(); ) {
            FollowedUser topic = it.next();
            // A positive topicId matches by topic id. Zero or a negative value matches by app id
            // instead: for example, topicId 0 with appId 57 removes every entry whose app id is
            // 57. All matches go, not just the first.
            if (topicId > 0 ? topic.getId() == topicId : topic.getAppId() == appId) {
                it.remove();
            }
        }
    }

    /**
     * “我的订阅”页取到的订阅号分组，就是当前关注的全部订阅号。
     */
    public static void cacheTopics(Context context, List<TopicSection> sections) {
        List<FollowedUser> topics = new ArrayList<FollowedUser>();
        for (TopicSection section : sections) {
            // Null sections and sections without items are skipped. The flattened items become the
            // whole topic list, dropping locally followed entries the page did not include.
            if (section != null && section.getItems() != null) {
                topics.addAll(section.getItems());
            }
        }
        followedTopics = topics;
        AsyncLoadTask.notifyChanged(context);
    }

    /** 是否是该游戏圈的版主 */
    public static boolean isModeratorOf(int circleId) {
        // A linear scan that does not consult circleRoles, so a moderator circle with level 0
        // still counts.
        for (GameCircleTag tag : moderatorCircles) {
            if (tag.getCircleId() == circleId) {
                return true;
            }
        }
        return false;
    }

    /** 在该游戏圈的管理权限等级：0 无，1 可加精、置顶，2 还可删除别人的文章 */
    public static int getCircleRole(int circleId) {
        Integer role = circleRoles.get(circleId);
        // Circles missing from the map give 0, as does every circle when the user moderates none.
        return role == null ? 0 : role;
    }
}
