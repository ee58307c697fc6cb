/*
 * Tracks one attachment picked for a post through its upload. The screen sets the file details and
 * sizes, progress updates uploadedSize, and parseUploadResult stores the server's reply. toJson
 * writes the type, name, path, check flag and remote URL for a draft. fromJson rebuilds a bean
 * from that, marking it uploaded and successful.
 */
package com.cw.gamebox.model;

import org.json.JSONException;
import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 发帖时选中的一个素材(图片或视频)和它的上传进度、上传结果。
 * uploadState: 0 上传中, 1 已上传, -1 失败。Drafts keep only uploaded items (toJson/fromJson).
 */
public class UploadFileBean {
    // 0 图片, 1 视频
    private int fileType;
    private String fileName;
    private String localPath;
    // 0 走 HttpClient 上传, 1 走大文件上传
    private int uploadMode;
    private int uploadState;
    /**
     * Bytes to send and bytes sent so far. Progress is their ratio, so 512000 of 2048000 is 25%.
     */
    private long totalSize;
    private long uploadedSize;
    // 服务器返回: status 1 成功, url 素材地址, check 1 疑似违规图片
    private int resultStatus;
    private String remoteUrl;
    private int checkFlag;

    /**
     * Starts a freshly picked file. Every int begins at 0, which by the codes above means picture,
     * HttpClient mode and uploading.
     */
    public UploadFileBean() {
    }

    /**
     * 从草稿里恢复一个已上传的素材。没有素材地址的项返回 null。
     */
    public static UploadFileBean fromJson(JSONObject json) {
        String url = JsonUtil.getString(json, "url");
        // A draft entry without a remote URL was never uploaded, so it is dropped; callers must
        // handle the null.
        if (url == null || url.length() == 0) {
            return null;
        }
        UploadFileBean bean = new UploadFileBean();
        bean.fileType = JsonUtil.getInt(json, "type");
        bean.fileName = JsonUtil.getString(json, "name");
        bean.localPath = JsonUtil.getString(json, "path");
        bean.checkFlag = JsonUtil.getInt(json, "check");
        bean.remoteUrl = url;
        // Restored entries are set to finished rather than read back. totalSize, uploadedSize and
        // uploadMode stay 0 because toJson never wrote them.
        bean.resultStatus = 1;
        bean.uploadState = 1;
        return bean;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // These keys must match the ones fromJson reads. In org.json, put with a null value
            // stores no key, so a bean without remoteUrl is written without "url".
            json.put("type", fileType);
            json.put("name", fileName);
            json.put("path", localPath);
            json.put("check", checkFlag);
            json.put("url", remoteUrl);
        } catch (JSONException e) {
            // put only fails on a non-finite number
        }
        return json;
    }

    public void parseUploadResult(JSONObject json) {
        // Overwrites status, url and check from the upload reply. uploadState is not changed here
        // and has to be set separately, for instance to 1 when resultStatus is 1.
        this.resultStatus = JsonUtil.getInt(json, "status");
        this.remoteUrl = JsonUtil.getString(json, "url");
        this.checkFlag = JsonUtil.getInt(json, "check");
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setUploadMode(int uploadMode) {
        this.uploadMode = uploadMode;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getUploadedSize() {
        return uploadedSize;
    }

    public void setUploadedSize(long uploadedSize) {
        this.uploadedSize = uploadedSize;
    }

    public int getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(int resultStatus) {
        this.resultStatus = resultStatus;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public int getCheckFlag() {
        return checkFlag;
    }
}
