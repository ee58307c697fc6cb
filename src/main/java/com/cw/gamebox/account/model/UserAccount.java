/*
 * Parses a user JSON object once into typed fields and keeps its own copy of the whole object.
 * Getters read the fields. Each setter updates both the field and the matching key in the copy
 * through put, so toJson returns the original keys plus any edits, including keys this class never
 * maps. Fields without setters change only by building a new instance from fresh JSON. followState
 * is the exception: it lives only in the field and never reaches the JSON.
 */
package com.cw.gamebox.account.model;

import android.text.TextUtils;

import com.cw.gamebox.model.GameCircleTag;
import com.cw.gamebox.model.ThirdPartyAccount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 用户帐号信息：登录/注册返回的当前帐号（AccountHelper 保存的帐号 JSON），也用于他人主页、粉丝、关注列表里的用户。
 * 取值时保留整份 JSON，set 方法同时改字段和 JSON，toJson() 返回的就是可以再保存的帐号 JSON。
 */
public class UserAccount {

    /** 头像审核状态（getVerifyState）：通过（正常显示）、审核中、审核失败 */
    public static final Integer VERIFY_PASSED = 0;
    public static final Integer VERIFY_PENDING = 1;
    public static final Integer VERIFY_FAILED = 2;

    /** 头像类型（getIconType）：自定义上传的头像 */
    public static final int CUSTOM_ICON = 1;

    /**
     * toJson serialises this private copy and setters write to it, while the constructor reads its
     * fields from the caller's object.
     */
    private JSONObject json;

    private long userId;
    private String userName;
    private String nickname;
    private String phone;
    private long bbsId;
    private String token;
    private String longToken;
    private String accountType;
    private String avatarUrl;
    private int iconType;
    private String introduction;
    private int gender;
    private Integer vipLevel;
    private String levelImageUrl;
    private int pendingLevel;
    private int growthValue;
    private int nextLevelGrowthValue;
    private int verifyState;
    private int certificationState;
    private int certificationMode;
    private int bindPhoneMode;
    private ThirdPartyAccount thirdPartyAccount;
    private int followCount;
    private int fansCount;
    private int likesCount;
    private int articleCount;
    /**
     * The list starts empty, so getModeratorTags never returns null, even when the key is missing.
     */
    private List<GameCircleTag> moderatorTags = new ArrayList<GameCircleTag>();
    private int relation;
    // 列表里显示的关注状态（粉丝列表按 relation 设置）
    private int followState;
    private String cpsUserId;
    private String cpsUserName;
    private int pendingCount;

    public UserAccount(JSONObject object) {
        try {
            // Going through a string gives an independent copy, so later changes on either side do
            // not reach the other. If parsing fails, the copy is empty, and toJson then holds only
            // keys set afterwards.
            this.json = new JSONObject(object.toString());
        } catch (JSONException e) {
            this.json = new JSONObject();
        }
        this.userId = JsonUtil.getLong(object, "userid");
        this.userName = JsonUtil.getString(object, "username");
        this.nickname = JsonUtil.getString(object, "nickname");
        this.phone = JsonUtil.getString(object, "phone");
        this.bbsId = JsonUtil.getLong(object, "bbsid");
        this.token = JsonUtil.getString(object, "token");
        this.longToken = JsonUtil.getString(object, "longtoken");
        this.accountType = JsonUtil.getString(object, "accounttype");
        this.avatarUrl = JsonUtil.getString(object, "iconurl");
        this.iconType = JsonUtil.getInt(object, "icontype");
        this.introduction = JsonUtil.getString(object, "introduction");
        this.gender = JsonUtil.getInt(object, "gender");
        // 没有 viplevel 时为 null，界面据此隐藏等级
        this.vipLevel = object.has("viplevel") ? Integer.valueOf(JsonUtil.getInt(object, "viplevel")) : null;
        this.levelImageUrl = JsonUtil.getString(object, "levelimageurl");
        this.pendingLevel = JsonUtil.getInt(object, "pendinglevel");
        this.growthValue = JsonUtil.getInt(object, "growthvalue");
        this.nextLevelGrowthValue = JsonUtil.getInt(object, "nextgrowthvalue");
        this.verifyState = JsonUtil.getInt(object, "verifystate");
        this.certificationState = JsonUtil.getInt(object, "certificationstate");
        this.certificationMode = JsonUtil.getInt(object, "certificationmode");
        this.bindPhoneMode = JsonUtil.getInt(object, "bindphonemode");
        // optJSONObject gives null when the key is missing or not an object, which leaves no bound
        // WeChat account.
        JSONObject wechat = object.optJSONObject("bindwechat");
        this.thirdPartyAccount = wechat == null ? null : new ThirdPartyAccount(wechat);
        this.followCount = JsonUtil.getInt(object, "followcount");
        this.fansCount = JsonUtil.getInt(object, "fanscount");
        this.likesCount = JsonUtil.getInt(object, "likescount");
        this.articleCount = JsonUtil.getInt(object, "articlecount");
        JSONArray tags = object.optJSONArray("moderatortags");
        if (tags != null) {
            for (int i = 0; i < tags.length(); i++) {
                // Array entries that are not objects are skipped, so the list can be shorter than
                // the array.
                JSONObject tag = tags.optJSONObject(i);
                if (tag != null) {
                    moderatorTags.add(new GameCircleTag(tag));
                }
            }
        }
        this.relation = JsonUtil.getInt(object, "relation");
        this.cpsUserId = JsonUtil.getString(object, "cpsuserid");
        this.cpsUserName = JsonUtil.getString(object, "cpsusername");
        this.pendingCount = JsonUtil.getInt(object, "pendingcount");
    }

    /** 帐号 JSON（含本类未映射的键），AccountHelper.saveAccountJson 保存的就是它 */
    public String toJson() {
        return json.toString();
    }

    /** 改写帐号 JSON 的一个键，null 时删除该键 */
    private void put(String key, Object value) {
        try {
            if (value == null) {
                // Removing the key rather than storing null keeps it out of toJson. For example,
                // setPhone(null) drops "phone", and isPhoneBound then turns false.
                json.remove(key);
            } else {
                json.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * userId and the other values without setters are fixed when the object is constructed.
     */
    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        // Each setter must use the same key the constructor reads, or a saved and reloaded account
        // would lose the change.
        put("username", userName);
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
        put("nickname", nickname);
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
        put("phone", phone);
    }

    /** 已绑定手机：帐号带有手机号 */
    public boolean isPhoneBound() {
        // This is false for both null and "".
        return !TextUtils.isEmpty(phone);
    }

    public long getBbsId() {
        return bbsId;
    }

    public String getToken() {
        return token;
    }

    public String getLongToken() {
        return longToken;
    }

    /** 登录方式，写进 AccountStore 的帐号条目 */
    public String getAccountType() {
        return accountType;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        // The avatar is stored under "iconurl", not under a key named for avatars.
        put("iconurl", avatarUrl);
    }

    public int getIconType() {
        return iconType;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
        put("introduction", introduction);
    }

    /** 1 男，2 女，其它未设置 */
    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
        // The int is boxed and stored in the JSON as a number.
        put("gender", gender);
    }

    public Integer getVipLevel() {
        return vipLevel;
    }

    public String getLevelImageUrl() {
        return levelImageUrl;
    }

    /** 大于 0 时还有未弹出的升级提示 */
    public int getPendingLevel() {
        return pendingLevel;
    }

    public void setPendingLevel(int pendingLevel) {
        this.pendingLevel = pendingLevel;
        // Writing 0 makes getPendingLevel report no pending prompt, and toJson saves that state
        // too.
        put("pendinglevel", pendingLevel);
    }

    public int getGrowthValue() {
        return growthValue;
    }

    public int getNextLevelGrowthValue() {
        return nextLevelGrowthValue;
    }

    /** 头像审核状态，VERIFY_* */
    public int getVerifyState() {
        return verifyState;
    }

    public void setVerifyState(int verifyState) {
        this.verifyState = verifyState;
        put("verifystate", verifyState);
    }

    /** 实名认证状态：0 未认证，1 已认证 */
    public int getCertificationState() {
        return certificationState;
    }

    public void setCertificationState(int certificationState) {
        this.certificationState = certificationState;
        put("certificationstate", certificationState);
    }

    /** 未实名时的提示方式：0 不提示，1、2 弹出实名提示（由各界面区分） */
    public int getCertificationMode() {
        return certificationMode;
    }

    /** 未绑定手机时的提示方式：0 不提示，1、2 弹出绑定提示（由各界面区分） */
    public int getBindPhoneMode() {
        return bindPhoneMode;
    }

    /** 绑定的微信，未绑定为 null */
    public ThirdPartyAccount getThirdPartyAccount() {
        return thirdPartyAccount;
    }

    public void setThirdPartyAccount(ThirdPartyAccount thirdPartyAccount) {
        this.thirdPartyAccount = thirdPartyAccount;
        try {
            // The WeChat object is re-parsed from its own toJson. If that parse fails, the field
            // has already been replaced, but the JSON keeps its previous "bindwechat".
            put("bindwechat", thirdPartyAccount == null ? null : new JSONObject(thirdPartyAccount.toJson()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public int getArticleCount() {
        return articleCount;
    }

    public List<GameCircleTag> getModeratorTags() {
        // The live list is returned, so changes by the caller show in this object but never in
        // toJson.
        return moderatorTags;
    }

    /** 与当前用户的关注关系 */
    public int getRelation() {
        return relation;
    }

    public int getFollowState() {
        return followState;
    }

    public void updateFollowState(int followState) {
        // Only the field changes. The constructor never sets it, so it reads 0 until this is
        // called.
        this.followState = followState;
    }

    public String getCpsUserId() {
        return cpsUserId;
    }

    public String getCpsUserName() {
        return cpsUserName;
    }

    /** 登录后待处理的任务数 */
    public int getPendingCount() {
        return pendingCount;
    }
}
