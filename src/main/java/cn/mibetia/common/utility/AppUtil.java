/*
 * Static helpers over PackageManager and ActivityManager. They list user-installed apps, read
 * label, version and icon from an APK file that is not installed, check for or launch a package,
 * and test what is in the foreground. Installed apps and parsed archives both come back as AppInfo
 * holders. Only getApkInfo fills apkPath and apkSize.
 */
package cn.mibetia.common.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.example.ewansocialsdk.util.StringUtils;

public final class AppUtil {

	/**
	 * Returns the non-system packages installed on the device.
	 */
	public static List<AppInfo> getAPPInstalled(Context context) {

		List<AppInfo> appInfoList = new ArrayList<AppInfo>();

		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<PackageInfo> appPkgList = context.getPackageManager()
				.getInstalledPackages(0);

		int m = appPkgList.size();
		for (int packageIndex = 0; packageIndex < m; packageIndex++) {
			PackageInfo pkg = appPkgList.get(packageIndex);

			// FLAG_SYSTEM is a single bit, so the AND yields either 0 or that bit; only packages
			// without the system bit are kept.
			if ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				// Installed packages have no archive path or size here, so "" and 0 are passed.
				appInfoList.add(new AppInfo("", pkg.applicationInfo.packageName,
						pkg.applicationInfo.loadLabel(context.getPackageManager()).toString(), pkg.versionName, 
						pkg.applicationInfo.loadIcon(context.getPackageManager()), 0));

			}

		}

		return appInfoList;
	}
	
	public static AppInfo getApkInfo(Context context,String apkPath){
		AppInfo appInfo = null;
		PackageManager pm = context.getPackageManager(); 
		// Parses an APK file on disk. When the file can't be read as a package this returns null,
		// and the method then returns null too.
		PackageInfo pkgInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES); 
		if (pkgInfo != null) { 
			long apksize = FileUtil.getFileSize(new File(apkPath));
			ApplicationInfo appInfo1 = pkgInfo.applicationInfo; 
			// Pointing both source dirs at the archive lets getApplicationLabel and loadIcon load
			// resources from the uninstalled file.
			appInfo1.sourceDir = apkPath; 
			appInfo1.publicSourceDir = apkPath; 
			appInfo = new AppInfo(apkPath,
					appInfo1.packageName,
					pm.getApplicationLabel(appInfo1).toString(), pkgInfo.versionName, 
					appInfo1.loadIcon(pm),apksize);
		}
		
		return appInfo;
	}
	/**
	 * Launches another application by its package name.
	 * 
	 * @param pkgName
	 *            : the package name of application to launch
	 */
	public static void launchApp(Context context, String pkgName) {
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
		// Activity.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				pkgName).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(intent);
	}

	public static boolean isApkInstalled(Context context, String packageName) {
		boolean isFind = false;
		// A null or empty name returns false without querying. getPackageInfo throws
		// NameNotFoundException for a package that is not installed, which skips isFind = true.
		if (!StringUtils.isEmpty(packageName)) {
			try {
				context.getPackageManager().getPackageInfo(packageName, 0);
				isFind = true;
				LogUtil.i("isApkInstalled", packageName + " found!");
			} catch (PackageManager.NameNotFoundException e) {

			}
		}

		return isFind;
	}

	public static boolean isTopActivity(Activity activity) {

		if (activity.isFinishing()) {
			return false;
		}

		String pkgName = activity.getPackageName();

		ActivityManager am = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Only the foreground task is fetched, and an empty list counts as not on top.
		List<ActivityManager.RunningTaskInfo> runningTaskList = am
				.getRunningTasks(1);

		if (runningTaskList.size() > 0) {

			// 若果不属于本应用
			if (!pkgName.equals(runningTaskList.get(0).topActivity
					.getPackageName())) {
				return false;
			}
		} else {
			return false;
		}

		String current = activity.getClass().getSimpleName();
		LogUtil.i("isTopActivity","current = " + current);

		String topActivityClassName = runningTaskList.get(0).topActivity
				.getClassName();

		// Keeps the part after the last dot, so "com.demo.ui.MainActivity" becomes "MainActivity"
		// and only simple class names are compared.
		topActivityClassName = topActivityClassName.substring(topActivityClassName
				.lastIndexOf(".") + 1);
		
		LogUtil.i("isTopActivity","top = " + topActivityClassName);

		if (current.equals(topActivityClassName)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Compares only the package of the foreground task's top activity, not which activity it is.
	 */
	public static boolean isTopActivity(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			System.err.println("tasksInfo="
					+ tasksInfo.get(0).topActivity.getPackageName());
			System.err.println("packageName=" + packageName);
			if (packageName.equals(tasksInfo.get(0).topActivity
					.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	public static String getAppPackage(Context cx, String appFlag) {
		List<PackageInfo> appPkgList = cx.getPackageManager()
				.getInstalledPackages(0);
		String appPath = null;
		for (int i = 0; i < appPkgList.size(); i++) {
			PackageInfo pkg = appPkgList.get(i);
			// Returns the installed APK path (sourceDir) of the package named appFlag, or null
			// when none matches.
			appPath = pkg.applicationInfo.sourceDir;
			if (appFlag.equals(pkg.packageName)) {
				return appPath;
			}
		}
		return null;
	}

	/**
	 * Plain data holder filled by getAPPInstalled and getApkInfo; apkPath and apkSize are set only
	 * for archives.
	 */
	public static class AppInfo {
		
		public String packageName;
		
		public String appName;
		
		public String appVersion;
		
		public Drawable appIcon;
		
		public String apkPath;
		
		public long apkSize;
		
		public AppInfo(String apkPath, String packageName, String appName, String appVersion, Drawable appIcon,long apkSize) {
			
			this.apkPath = apkPath;
			this.packageName = packageName;
			this.appName = appName;
			this.appVersion = appVersion;
			this.appIcon = appIcon;
			this.apkSize = apkSize;
		}
	}
}
