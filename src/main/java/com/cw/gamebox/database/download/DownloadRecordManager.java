/*
 * Copies download tasks between the download engine's in-memory DownloadBean and the DownloadInfo
 * rows of a DownloadDao, in both directions. Every public method first makes sure the shared
 * database is open and then makes one DAO call with a converted record. All of them are
 * synchronized on the single instance, so reads and writes from different threads take turns.
 * Unfinished records are read back as interrupted tasks, and their progress is worked out again
 * from the temp file on disk.
 */
package com.cw.gamebox.database.download;

import android.content.Context;

import com.cw.download.manager.DownloadBean;
import com.cw.download.manager.DownloadInfo;
import com.cw.download.manager.DownloadUtils;
import com.cw.gamebox.database.DatabaseManager;
import com.cw.gamebox.database.dao.DownloadDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录管理: 把下载任务(DownloadBean)存入/读出本地数据库
 * 
 * 
 */
public class DownloadRecordManager {
	private static DownloadRecordManager instance;
	private Context context;
	private DownloadDao dao;

	private DownloadRecordManager(Context context) {
		this.context = context;
		this.dao = DownloadDao.getInstance(context);
	}

	public static synchronized DownloadRecordManager getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the long-lived singleton holds no Activity.
			instance = new DownloadRecordManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 新增下载记录(同一地址的记录已存在时不再添加)
	 * @param bean
	 */
	public synchronized void addTask(DownloadBean bean) {
		DatabaseManager.getInstance(context).ensureOpen();
		dao.insert(toInfo(bean));
	}

	/**
	 * 更新下载记录(如下载完成)
	 * @param bean
	 */
	public synchronized void updateTask(DownloadBean bean) {
		DatabaseManager.getInstance(context).ensureOpen();
		dao.update(toInfo(bean));
	}

	/**
	 * 删除下载记录
	 * @param bean
	 */
	public synchronized void removeTask(DownloadBean bean) {
		DatabaseManager.getInstance(context).ensureOpen();
		dao.delete(toInfo(bean));
	}

	/**
	 * 已完成的下载记录
	 * @return
	 */
	public synchronized List<DownloadBean> getCompletedTasks() {
		DatabaseManager.getInstance(context).ensureOpen();
		List<DownloadBean> list = new ArrayList<DownloadBean>();
		// The DAO returns an untyped list, so each element is cast to DownloadInfo.
		for (Object info : dao.getCompletedList()) {
			list.add(toBean((DownloadInfo) info));
		}
		return list;
	}

	/**
	 * 未完成的下载记录, 恢复为暂停状态, 已下载大小取临时文件的长度
	 * @return
	 */
	public synchronized List<DownloadBean> getIncompleteTasks() {
		DatabaseManager.getInstance(context).ensureOpen();
		List<DownloadBean> list = new ArrayList<DownloadBean>();
		for (Object info : dao.getIncompleteList()) {
			DownloadBean bean = toBean((DownloadInfo) info);
			bean.setInterrupted(true);
			// The temp path is derived from the final URL, so a record's url must match the one
			// the engine downloaded under.
			File tempFile = new File(DownloadUtils.getTempPath(bean.getFinalUrl()));
			if (tempFile.exists()) {
				bean.setDownloadingSize(tempFile.length());
				if (bean.getTotalSize() > 0) {
					// The product is taken in long before dividing, so truncation only drops the
					// fraction: 31457280 bytes of 125829120 gives 3145728000 / 125829120 = 25. The
					// totalSize > 0 check avoids dividing by zero when the size is unknown.
					bean.setTotalPercent((int) (tempFile.length() * 100 / bean.getTotalSize()));
				}
			}
			list.add(bean);
		}
		return list;
	}

	// 下载状态 2 为下载完成; 数据库中 1 为已完成, 2 为未完成
	private static DownloadInfo toInfo(DownloadBean bean) {
		DownloadInfo info = new DownloadInfo();
		info.setAppId(bean.getAppId());
		info.setName(bean.getName());
		info.setIcon(bean.getIconUrl());
		info.setUrl(bean.getFinalUrl());
		info.setPackageName(bean.getPackName());
		info.setSize(bean.getTotalSize());
		info.setScore(bean.getGameScore());
		info.setType(bean.getGameTypeName());
		info.setVersion(bean.getGameVersion());
		// Any state other than 2 (running, paused, failed) is stored as 2, so a record saved
		// mid-download reads back as unfinished.
		info.setFinishState(bean.getDownloadState() == 2 ? 1 : 2);
		return info;
	}

	private static DownloadBean toBean(DownloadInfo info) {
		DownloadBean bean = new DownloadBean();
		bean.setAppId(info.getAppId());
		bean.setName(info.getName());
		bean.setIconUrl(info.getIcon());
		bean.setFinalUrl(info.getUrl());
		bean.setPackName(info.getPackageName());
		bean.setTotalSize(info.getSize());
		bean.setGameScore(info.getScore());
		bean.setGameTypeName(info.getType());
		bean.setGameVersion(info.getVersion());
		// A stored 1 becomes state 2, and any other stored value, including unexpected ones,
		// becomes 1.
		bean.setDownloadState(info.getFinishState() == 1 ? 2 : 1);
		// No temp file is read for finished records, so the full size and 100% are filled in here.
		if (info.getFinishState() == 1) {
			bean.setDownloadingSize(info.getSize());
			bean.setTotalPercent(100);
		}
		return bean;
	}
}
