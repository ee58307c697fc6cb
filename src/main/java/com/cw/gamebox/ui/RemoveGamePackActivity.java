/*
 * Recursively scans a fixed download folder on external storage for .apk files, turns each one
 * into an ApkItem, and drops those whose package name matches a finished download. The user ticks
 * items, and the complete button deletes the ticked files. apkList and pendingDeleteList are
 * static, so they are shared across instances. The adapter's check-state array is indexed by
 * position in apkList. onCreate has to scan, then build views, then update them, because
 * updateViews reads both the adapter and the views.
 */
package com.cw.gamebox.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.download.manager.DownloadBean;
import com.cw.download.manager.DownloadManager;
import com.cw.download.manager.DownloadUtils;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.ApkListAdapter;
import com.cw.gamebox.common.AppInfo;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.GameActionHelper;
import com.cw.gamebox.common.PackageUtils;
import com.cw.gamebox.download.manager.open.DownloadTask;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.ui.base.BaseActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *安装包管理器
 *
 */
public class RemoveGamePackActivity extends BaseActivity.SlideBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		ApkListAdapter.ApkItemListener {
	/**
	 * Static list that the adapter displays; scanApkFiles clears and refills it on each onCreate.
	 */
	public static List<ApkItem> apkList = new ArrayList<ApkItem>();
	/**
	 * Snapshot of apkList taken before deleting. Index i keeps lining up with the adapter's check
	 * states even as items are removed from apkList.
	 */
	public static List<ApkItem> pendingDeleteList = new ArrayList<ApkItem>();
	private ListView apkListView;
	private ApkListAdapter apkAdapter;
	private RelativeLayout emptyView;
	private TextView emptyTipsView;
	private TextView completeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clear_game_pack);
		setPageId("37");

		// The scan fills apkList before the adapter is created on it in initViews.
		scanApkFiles();
		initViews();
		updateViews();
	}

	/**
	 * The adapter is built directly on the static apkList, so later changes to that list show up
	 * after a refresh.
	 */
	private void initViews() {
		TextView title = (TextView) findViewById(R.id.topbar_title);
		title.setText(R.string.remove_game_pack_title);

		completeButton = (TextView) findViewById(R.id.btn_public_topbar_complete);
		completeButton.setText(R.string.remove_game_pack_btn_tip);

		emptyView = (RelativeLayout) findViewById(R.id.clear_game_pack_list_empty);
		emptyTipsView = (TextView) findViewById(R.id.clear_game_pack_list_empty_tips);
		apkListView = (ListView) findViewById(R.id.clear_game_pack_list);
		apkAdapter = new ApkListAdapter(apkList, this);
		apkListView.setAdapter(apkAdapter);
		apkListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(!ClickGuard.isClickAllowed()){
			return;
		}
		// Tapping the back button or the title closes the page; the complete button deletes the
		// ticked files.
		if (v.getId() == R.id.btn_public_topbar_back || v.getId()==R.id.topbar_title) {
			closePage();
		} else if (v.getId() == R.id.btn_public_topbar_complete) {
			deleteSelected();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// After toggling, the loop stops at the first checked position. For example, states
		// [false, true, false] stop at m=1 and show the button. If nothing is checked, the button
		// is hidden.
		apkAdapter.toggleItem(view, position);
		boolean isCheckTrue=false;
		for(int m=0;m<apkList.size();m++){
			boolean[] mCheckStates=apkAdapter.getCheckStates();
			if(mCheckStates[m]){
				isCheckTrue=true;
				break;
			}else{
				isCheckTrue=false;
			}
		}
		if(isCheckTrue){
			completeButton.setVisibility(View.VISIBLE);
		}else{
			completeButton.setVisibility(View.GONE);
		}

	}

	@Override
	public void onTaskUpdate(DownloadTask task) {
	}

	private void scanApkFiles() {
		// Clearing first keeps a rescan from duplicating items left in the static list by an
		// earlier instance.
		apkList.clear();

		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yiwan/download/";
		File file = new File(path);
		scanDirectory(file);
		// 包名与下载记录中的游戏相同的安装包不显示
		List<DownloadBean> downloadFinishDatas = DownloadManager.finishedTasks;
		if(downloadFinishDatas != null && downloadFinishDatas.size() > 0){
			// For each finished download, only the first apk with the same non-null package name
			// is removed, because of the break.
			for(DownloadBean game:downloadFinishDatas){
				for(int i = 0; i < apkList.size();i++){
					if(apkList.get(i).getPackageName() != null){
						if(game.getPackName() != null && apkList.get(i).getPackageName().equals(game.getPackName())){
							apkList.remove(i);
							break;
						}
					}
				}
			}
		}

	}

	//删除存在的文件，删除失败时返回 false
	  public static boolean deletePath(String pathname) {

		    // A path that does not exist counts as deleted (true). Otherwise the result is
		    // File.delete()'s success flag.
		    File file = new File(pathname);

		    if (file.exists()) {

			      return file.delete();

		    }

		    return true;

		  }

	private void deleteSelected() {
		pendingDeleteList.clear();
		pendingDeleteList.addAll(apkList);
		for (int i = 0; i < pendingDeleteList.size(); i++) {
			// Each checked position is looked up in the snapshot. remove(Object) then drops that
			// same object from apkList, so later checked items are still found by their original
			// index.
			if (apkAdapter.getCheckStates()[i]) {
				// The item leaves the list only when its file was actually deleted.
				if (deletePath(pendingDeleteList.get(i).getPath())) {
					apkList.remove(pendingDeleteList.get(i));
				}
			}
		}
		// Adapter refresh happens between the two GameActionHelper calls, and the empty/button
		// state is recomputed afterwards.
		GameActionHelper.beforePackagesRemoved(this);
		apkAdapter.refresh();
		GameActionHelper.afterPackagesRemoved(this);
		updateViews();
	}

	private void updateViews() {
		// With items present, the complete button follows the check states and the empty view is
		// hidden. With no items, the button is hidden and the empty tip is shown.
		if (apkList.size() > 0) {
			boolean isCheckTrue=false;
			for(int m=0;m<apkList.size();m++){
				boolean[] mCheckStates=apkAdapter.getCheckStates();
				if(mCheckStates[m]){
					isCheckTrue=true;
					break;
				}else{
					isCheckTrue=false;
				}
			}
			if(isCheckTrue){
				completeButton.setVisibility(View.VISIBLE);
			}else{
				completeButton.setVisibility(View.GONE);
			}
			emptyView.setVisibility(View.GONE);
		} else {
			completeButton.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			emptyTipsView.setText("暂无安装包");
		}
	}

	public void scanDirectory(File base) {
		// Files are matched on a case-insensitive ".apk" suffix; other files are ignored. A
		// directory whose listFiles returns null or empty adds nothing, and neither does a missing
		// base path, since it is not a file and lists nothing.
		if (base.isFile()) {
			String fileName = base.getName();
			ApkItem apkItem = new ApkItem();
			if (fileName.toLowerCase().endsWith(".apk")) {
				String path = base.getAbsolutePath();
				AppInfo apkInfo = PackageUtils.getApkInfo(this, path);
				// When package info can't be read, the item falls back to the file name, a
				// placeholder icon, fixed version and package text, and the file's own length as
				// its size.
				if (apkInfo != null) {
					if (apkInfo.label != null) {
						apkItem.setName(apkInfo.label);
					}
					apkItem.setPath(path);
					apkItem.setIcon(apkInfo.icon);
					apkItem.setVersion(apkInfo.versionName);
					apkItem.setPackageName(apkInfo.packageName);
					apkItem.setSize(DownloadUtils.formatSize(apkInfo.size));
				} else {
					apkItem.setIcon(getResources().getDrawable(R.drawable.bg_icon_on_loading));
					apkItem.setPath(path);
					apkItem.setName(fileName);
					apkItem.setVersion("未知");
					apkItem.setPackageName("unknow");
					apkItem.setSize(DownloadUtils.formatSize(base.length()));
				}

				apkList.add(apkItem);
			}
		} else {
			File[] children = base.listFiles();
			if (children != null && children.length > 0) {
				for (File child : children) {
					scanDirectory(child);
				}
			}
		}
	}

	/**
	 * Display record for one apk file: name, formatted size, package name, icon, version and
	 * absolute path used for deletion.
	 */
	public static class ApkItem implements Serializable {
		private String name;
		private String size;
		private String packageName;
		private Drawable icon;
		private String version;
		private String path;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSize() {
			return size;
		}

		public void setSize(String size) {
			this.size = size;
		}

		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public Drawable getIcon() {
			return icon;
		}

		public void setIcon(Drawable icon) {
			this.icon = icon;
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}
	}
}
