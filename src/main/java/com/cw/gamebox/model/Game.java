/*
 * Describes one game as received from JSON and also carries download state that the client
 * attaches later. The JSON constructor reads scalar fields through JsonUtil, the "imglist" array
 * into a list of strings and the "nums" object into a GameCounts. A missing or malformed array or
 * nested object is skipped instead of failing the whole parse. downloadTask and downloadState
 * never come from JSON and change only through their setters. Every String getter turns null into
 * "", but getNums() and getImgList() can return null.
 */
package com.cw.gamebox.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

import com.cw.download.manager.DownloadBean;

public class Game implements Serializable {

    /**
     * These are boxed Integer constants, so compare them with equals rather than ==. Using == on
     * Integer objects compares references, and values above 127, such as the RESULT_ codes, are
     * not guaranteed to be cached.
     */
    public static final Integer KIND_ONE = 1;
    public static final Integer KIND_TWO = 2;
    public static final Integer KIND_THREE = 3;
    public static final Integer KIND_FOUR = 4;
    public static final Integer KIND_FIVE = 5;

    public static final Integer LEVEL_ZERO = 0;
    public static final Integer LEVEL_ONE = 1;
    public static final Integer LEVEL_TWO = 2;

    public static final Integer RESULT_201 = 201;
    public static final Integer RESULT_202 = 202;
    public static final Integer RESULT_203 = 203;
    public static final Integer RESULT_204 = 204;
    public static final Integer RESULT_205 = 205;

    /**
     * Download task attached by the client. It is not part of the JSON and stays null until
     * setDownloadTask is called.
     */
    private DownloadBean downloadTask;

    /**
     * Starts at -1 under both constructors and changes only through setDownloadState, so a freshly
     * built Game reports -1.
     */
    private int downloadState = -1;

    private int appId; //游戏id
    private String appName;
    private String gameTypeName;

    private String gameVer;
    private String oldGameVer;
    /**
     * The size is kept as the string sent, not as a number, so callers format or parse it
     * themselves.
     */
    private String packageSize;
    private int gameScore;

    private String packageName;
    private String icon;
    private String downloadUrl;
    private String gameDes;
    /**
     * Raw List of the String entries from "imglist". It is non-null after the JSON constructor and
     * null after the no-argument one.
     */
    private List imgList;
    private boolean isGiftPack;
    private String shareUrl;
    private String shareTitle;
    private String shareText;
    private boolean hidden;

    private String remark;
    private String video;
    private String bbsUrl;
    private boolean isFollow;

    private String bgColor;
    private String secureInfo;
    private String downloadNums;
    private int flagId;
    private int updateFlag;
    private GameCounts nums;
    private int searchFlag;

    /**
     * Leaves strings, lists, downloadTask and nums null, ints 0 and booleans false, while
     * downloadState is -1. Callers fill the fields through the setters.
     */
    public Game() {
    }

    public Game(JSONObject object) {
        this.appId = JsonUtil.getInt(object, "appid");
        this.appName = JsonUtil.getString(object, "appname");
        this.gameTypeName = JsonUtil.getString(object, "gametypename");
        this.gameVer = JsonUtil.getString(object, "gamever");
        this.oldGameVer = JsonUtil.getString(object, "oldgamever");
        this.packageSize = JsonUtil.getString(object, "packagesize");
        this.gameScore = JsonUtil.getInt(object, "gamescore");
        this.packageName = JsonUtil.getString(object, "packagename");
        this.icon = JsonUtil.getString(object, "icon");
        this.downloadUrl = JsonUtil.getString(object, "downloadurl");
        this.gameDes = JsonUtil.getString(object, "gamedes");
        // The list is created before parsing so that it stays empty rather than null when
        // "imglist" is absent. In that case org.json's getJSONArray throws JSONException and the
        // outer catch swallows it.
        this.imgList = new ArrayList();
        try {
            JSONArray jsonArray = object.getJSONArray("imglist");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element has its own try block. An entry whose getString throws is
                    // skipped and the loop continues, so an array of 4 entries with one bad entry
                    // yields 3 strings.
                    try {
                        imgList.add(jsonArray.getString(i));
                    } catch (JSONException e) {
                        // ignore
                    }
                }
            }
        } catch (JSONException e) {
            // ignore
        }
        this.isGiftPack = JsonUtil.getBoolean(object, "isgiftpack");
        this.shareUrl = JsonUtil.getString(object, "shareurl");
        this.shareTitle = JsonUtil.getString(object, "sharetitle");
        this.shareText = JsonUtil.getString(object, "sharetext");
        // Always false after the JSON constructor, because no key in the reply sets it.
        this.hidden = false;
        this.remark = JsonUtil.getString(object, "remark");
        this.video = JsonUtil.getString(object, "video");
        this.bbsUrl = JsonUtil.getString(object, "bbsurl");
        this.isFollow = JsonUtil.getBoolean(object, "isfollow");
        this.bgColor = JsonUtil.getString(object, "bgcolor");
        this.secureInfo = JsonUtil.getString(object, "secureinfo");
        this.downloadNums = JsonUtil.getString(object, "downloadnums");
        this.flagId = JsonUtil.getInt(object, "flagid");
        this.updateFlag = JsonUtil.getInt(object, "updateflag");
        // getJSONObject throws when "nums" is missing or is not an object. nums then stays null,
        // so callers of getNums() must check for null before reading the counts.
        try {
            this.nums = new GameCounts(object.getJSONObject("nums"));
        } catch (JSONException e) {
            // ignore
        }
        // Read last, after the nested parts, but it does not depend on them. A failure in
        // "imglist" or "nums" does not stop it from being read.
        this.searchFlag = JsonUtil.getInt(object, "searchflag");
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    /**
     * Like every String getter in this class, this returns "" instead of null, so display code can
     * use the result directly.
     */
    public String getAppName() {
        return appName == null ? "" : appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getGameTypeName() {
        return gameTypeName == null ? "" : gameTypeName;
    }

    public void setGameTypeName(String gameTypeName) {
        this.gameTypeName = gameTypeName;
    }

    public String getGameVer() {
        return gameVer == null ? "" : gameVer;
    }

    public void setGameVer(String gameVer) {
        this.gameVer = gameVer;
    }

    public String getOldGameVer() {
        return oldGameVer == null ? "" : oldGameVer;
    }

    public void setOldGameVer(String oldGameVer) {
        this.oldGameVer = oldGameVer;
    }

    public String getPackageSize() {
        return packageSize == null ? "" : packageSize;
    }

    public int getGameScore() {
        return gameScore;
    }

    public void setGameScore(int gameScore) {
        this.gameScore = gameScore;
    }

    public String getPackageName() {
        return packageName == null ? "" : packageName;
    }

    public String getIcon() {
        return icon == null ? "" : icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDownloadUrl() {
        return downloadUrl == null ? "" : downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getGameDes() {
        return gameDes == null ? "" : gameDes;
    }

    /**
     * Returns the live list rather than a copy, so a caller that changes it changes this Game. The
     * result is null for a Game built with the no-argument constructor.
     */
    public List getImgList() {
        return imgList;
    }

    public boolean isGiftPack() {
        return isGiftPack;
    }

    public String getShareUrl() {
        return shareUrl == null ? "" : shareUrl;
    }

    public String getShareTitle() {
        return shareTitle == null ? "" : shareTitle;
    }

    public String getShareText() {
        return shareText == null ? "" : shareText;
    }

    public String getRemark() {
        return remark == null ? "" : remark;
    }

    public String getVideo() {
        return video == null ? "" : video;
    }

    public boolean isFollow() {
        return isFollow;
    }

    public String getBbsUrl() {
        return bbsUrl == null ? "" : bbsUrl;
    }

    public String getSecureInfo() {
        return secureInfo == null ? "" : secureInfo;
    }

    public String getDownloadNums() {
        return downloadNums == null ? "" : downloadNums;
    }

    public int getFlagId() {
        return flagId;
    }

    public int getUpdateFlag() {
        return updateFlag;
    }

    /**
     * Null when the reply had no usable "nums" object, or when the Game came from the no-argument
     * constructor.
     */
    public GameCounts getNums() {
        return nums;
    }

    public int getSearchFlag() {
        return searchFlag;
    }

    public DownloadBean getDownloadTask() {
        return downloadTask;
    }

    public void setDownloadTask(DownloadBean downloadTask) {
        this.downloadTask = downloadTask;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }
}
