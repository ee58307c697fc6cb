/*
 * Holds one download's description and progress as a Serializable bean, so it can travel in Intent
 * extras between DownloadService, DownloadManager and the broadcasts from BroadcastListener.
 * DownloadManager finds tasks by comparing finalUrl. The manager and the listener flip the
 * interrupted flag as a download is paused, fails, resumes or is deleted.
 */
package com.cw.download.manager;

import java.io.Serializable;

public class DownloadBean implements Serializable{
	/**
	 * verifyDownloadedFile treats a non-empty value as the expected MD5 and compares it with
	 * DownloadUtils.getFileMd5 of the download; an empty value skips the check.
	 */
	private String filePath;
	private int gameScore;
	private String gameTypeName;
	private String gameVersion;
	/**
	 * The key for every task lookup: isTaskRunning, pauseTask, deleteTask and resumeTask match
	 * tasks by equal finalUrl. It is also what DownloadUtils receives to find the apk, the temp
	 * file and the MD5.
	 */
	private String finalUrl;
	private long totalSize;
	private String name;
	private String iconUrl;
	/**
	 * Passed to GameBoxApplication.reportDownload when a download completes.
	 */
	private int appId;
	private String packName;
	private int totalPercent;
	/**
	 * Set true by pauseTask, onError, onExists, and by deleteTask when it attaches a missing
	 * listener. resumeTask sets it back to false before restarting.
	 */
	private boolean interrupted = false;// 标记是否下载被中断
	private long downloadingSize;
	private long networkSpeed;
	private long previousFileSize;
	
	private int downloadState;
	
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public int getGameScore() {
		return gameScore;
	}
	public void setGameScore(int gameScore) {
		this.gameScore = gameScore;
	}
	public String getGameTypeName() {
		return gameTypeName;
	}
	public void setGameTypeName(String gameTypeName) {
		this.gameTypeName = gameTypeName;
	}
	public String getGameVersion() {
		return gameVersion;
	}
	public void setGameVersion(String gameVersion) {
		this.gameVersion = gameVersion;
	}
	public String getFinalUrl() {
		return finalUrl;
	}
	public void setFinalUrl(String finalUrl) {
		this.finalUrl = finalUrl;
	}
	public long getTotalSize() {
		return totalSize;
	}
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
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
	public int getAppId() {
		return appId;
	}
	public void setAppId(int appId) {
		this.appId = appId;
	}
	public String getPackName() {
		return packName;
	}
	public void setPackName(String packName) {
		this.packName = packName;
	}
	public int getTotalPercent() {
		return totalPercent;
	}
	public void setTotalPercent(int totalPercent) {
		this.totalPercent = totalPercent;
	}
	public boolean isInterrupted() {
		return interrupted;
	}
	public void setInterrupted(boolean interrupted) {
		this.interrupted = interrupted;
	}
	public long getDownloadingSize() {
		return downloadingSize;
	}
	public void setDownloadingSize(long downloadingSize) {
		this.downloadingSize = downloadingSize;
	}
	public long getNetworkSpeed() {
		return networkSpeed;
	}
	public void setNetworkSpeed(long networkSpeed) {
		this.networkSpeed = networkSpeed;
	}
	public long getPreviousFileSize() {
		return previousFileSize;
	}
	public void setPreviousFileSize(long previousFileSize) {
		this.previousFileSize = previousFileSize;
	}
	public int getDownloadState() {
		return downloadState;
	}
	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	/**
	 * Leaves out filePath and downloadState; the listener and isTaskRunning log this string.
	 */
	@Override
	public String toString() {
		return "DownLoadBean [downFinalUrl=" + finalUrl
				+ ", downTotalSize=" + totalSize + ", downName=" + name
				+ ", downIconUrl=" + iconUrl + ", downAppId=" + appId
				+ ", downPackName=" + packName + ", downGameScore=" + gameScore
				+ ", downGameTypeName=" + gameTypeName + ", downGameVersion="
				+ gameVersion + ", downTotalPercent=" + totalPercent
				+ ", IsInterrupt=" + interrupted + ", downloadingSize="
				+ downloadingSize + ", networkSpeed=" + networkSpeed
				+ ", previousFileSize=" + previousFileSize + "]";
	}
}
