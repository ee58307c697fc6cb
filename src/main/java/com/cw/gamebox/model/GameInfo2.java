package com.cw.gamebox.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.text.TextUtils;

import cn.mibetia.common.utility.JsonUtil;
import com.cw.gamebox.download.manager.open.DownloadTask;

/**
 * Game entry of the newer lists (game tabs, home modules, my games). Serializable, so a screen can
 * hand it to the next one as the "gameinfokey" extra.
 */
public class GameInfo2 implements Serializable {

    /**
     * Publish type (getGameType): a normal game, one that can only be reserved yet, or one whose
     * package may be downloaded before it opens.
     */
    public static final Integer TYPE_DEFAULT = 0;
    public static final Integer TYPE_RESERVE = 1;
    public static final Integer TYPE_PRE_DOWNLOAD = 2;

    /**
     * Reserve status (getReserveStatus): 0 not open yet, so a click only opens the detail screen;
     * 1 open for reservation (listed first); 9 already reserved (listed next).
     */
    public static final Integer RESERVE_STATE_DETAIL_ONLY = 0;
    public static final Integer RESERVE_STATE_TOP = 1;
    public static final Integer RESERVE_STATE_NEXT = 9;

    /**
     * Click action (getActionType): open the detail screen instead of the action button's job.
     */
    public static final Integer ACTION_TYPE_DETAIL = 1;

    /**
     * Display type (getType) of a list entry shown with its video.
     */
    public static final Integer VIDEO_TYPE = 2;

    private int appId;
    private String name;
    private String iconUrl;
    private String packageName;
    private int versionCode;
    private String versionName;
    private int gameType;
    private int reserveStatus;
    private int actionType;
    private int type;
    private String remark;
    private String score;
    private String statusDes;
    private String statusCount;
    private String adBackgroundUrl;
    private List<GameStatus> statusList;
    private List<String> imageList;
    private List<GameTag> tags;

    /**
     * Download state of the entry's package, set by the list screens from the download callbacks.
     * Stays -1 until set.
     */
    private int downloadState = -1;
    private DownloadTask downloadTask;
    private int downloadType;

    /**
     * First letter of the name, filled by the game picker to sort and group its list. Not part of
     * the JSON.
     */
    private String sortLetter;

    public GameInfo2() {
    }

    /**
     * statusList and tags are never null after this; entries that are not JSON objects are
     * skipped.
     */
    public GameInfo2(JSONObject object) {
        this.appId = JsonUtil.getInt(object, "appid");
        this.name = JsonUtil.getString(object, "appname");
        this.iconUrl = JsonUtil.getString(object, "icon");
        this.packageName = JsonUtil.getString(object, "packagename");
        this.versionCode = JsonUtil.getInt(object, "versioncode");
        this.versionName = JsonUtil.getString(object, "versionname");
        this.gameType = JsonUtil.getInt(object, "gametype");
        this.reserveStatus = JsonUtil.getInt(object, "reservestatus");
        this.actionType = JsonUtil.getInt(object, "actiontype");
        this.type = JsonUtil.getInt(object, "type");
        this.remark = JsonUtil.getString(object, "remark");
        this.score = JsonUtil.getString(object, "score");
        this.statusDes = JsonUtil.getString(object, "statusdes");
        this.statusCount = JsonUtil.getString(object, "statuscount");
        this.adBackgroundUrl = JsonUtil.getString(object, "adbackgroundurl");
        this.statusList = new ArrayList<GameStatus>();
        JSONArray arr = object.optJSONArray("statuslist");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                try {
                    statusList.add(new GameStatus(arr.getJSONObject(i)));
                } catch (JSONException e) {
                    // ignore
                }
            }
        }
        this.imageList = new ArrayList<String>();
        arr = object.optJSONArray("imglist");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                String url = arr.optString(i, null);
                if (url != null) {
                    imageList.add(url);
                }
            }
        }
        this.tags = new ArrayList<GameTag>();
        arr = object.optJSONArray("tags");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                try {
                    tags.add(new GameTag(arr.getJSONObject(i)));
                } catch (JSONException e) {
                    // ignore
                }
            }
        }
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getGameType() {
        return gameType;
    }

    public int getReserveStatus() {
        return reserveStatus;
    }

    /**
     * The list screens set 9 (RESERVE_STATE_NEXT) when a reservation of this game succeeded.
     */
    public void setReserveStatus(int reserveStatus) {
        this.reserveStatus = reserveStatus;
    }

    public int getActionType() {
        return actionType;
    }

    public int getType() {
        return type;
    }

    public String getRemark() {
        return remark;
    }

    public String getScore() {
        return score;
    }

    public String getStatusDes() {
        return statusDes;
    }

    public String getStatusCount() {
        return statusCount;
    }

    public String getAdBackgroundUrl() {
        return adBackgroundUrl;
    }

    public List<GameStatus> getStatusList() {
        return statusList;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public List<GameTag> getTags() {
        return tags;
    }

    /**
     * True when the first media entry is a video, which the list plays in place.
     */
    public boolean hasVideo() {
        return statusList != null && statusList.size() > 0 && statusList.get(0) != null
                && !TextUtils.isEmpty(statusList.get(0).getVideoUrl());
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public DownloadTask getDownloadTask() {
        return downloadTask;
    }

    public void setDownloadTask(DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }
}
