/*
 * Static helpers that read screen metrics, resource ids, network type, app version, device
 * identifiers and storage paths from a Context or the Build constants. Each method queries the
 * system on every call and caches nothing. Identifier reads turn a missing value or a denied
 * permission into an empty string, so callers can test with isEmpty.
 */
package com.cw.gamebox.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * 设备、屏幕和应用版本相关的信息。
 * 读取 IMEI/IMSI/MAC 需要的权限没有授予时返回空串。
 */
public class DeviceUtils {

    /** 平台标识：1 表示 Android（iOS 另有 iosflag 字段）。 */
    private static final String PLATFORM_ANDROID = "1";

    /** 按名字取布局里的 id，找不到时为 0。 */
    public static int getIdByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /** dp 转 px，density 为屏幕密度（DisplayMetrics.density），四舍五入。 */
    public static int dpToPx(float dp, float density) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values. For
        // example, 5dp at density 1.5 gives 7.5 + 0.5 = 8.0, which is 8. For negative input the
        // cast truncates toward zero, so -5dp gives -7.
        return (int) (dp * density + 0.5f);
    }

    /** dp 转 px，密度取自 context 的显示参数。 */
    public static int dpToPx(Context context, float dp) {
        return dpToPx(dp, context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 状态栏高度（px），系统没有这个尺寸时为 0。 */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimension, so the check avoids a
        // failed resource lookup.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /** 屏幕尺寸类别为 large 或 xlarge 时为大屏。 */
    public static boolean isLargeScreen(Context context) {
        // Only the size bits of screenLayout are kept. The size constants go up from small to
        // xlarge, so >= large accepts large and xlarge, while undefined, small and normal fail.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** 当前是否连着 Wi-Fi；视频只在 Wi-Fi 下自动播放和续播。 */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, info is null and the result is false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** 网络类型名：NONE、WIFI、2G、3G、4G、5G，其它取系统给的名字。 */
    public static String getNetworkName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is present but not available is also reported as "NONE".
        if (info == null || !info.isAvailable()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Mobile subtypes are grouped by generation. For example, HSPAP gives "3G", LTE and
            // IWLAN give "4G", and NR gives "5G". A subtype not listed returns the system's own
            // subtype name.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                default:
                    return info.getSubtypeName();
            }
        }
        // Types other than Wi-Fi and mobile, such as Ethernet, return the system's type name.
        return info.getTypeName();
    }

    /** 应用的 versionCode，读不到时为 0。 */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** 应用的 versionName，读不到时为空串。 */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** 设备标识：有 IMEI 用 IMEI，否则用 ANDROID_ID。 */
    public static String getDeviceId(Context context) {
        // An empty IMEI, from a denied permission or a null value, falls back to ANDROID_ID, which
        // can also be empty.
        String imei = getImei(context);
        return TextUtils.isEmpty(imei) ? getAndroidId(context) : imei;
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Throws a SecurityException without the phone-state permission; the catch below turns
            // that into "".
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            // The Wi-Fi service is taken from the application context, not the caller's context.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** 系统版本号，如 "13"。 */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPlatform() {
        // Always the constant "1".
        return PLATFORM_ANDROID;
    }

    /** 分辨率，格式为 "宽*高"（px）。 */
    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, a 1080 by 2400 display gives "1080*2400".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /** 缓存文件的目录：外存可用时为外部缓存目录，否则为内部缓存目录；末尾不带分隔符。 */
    public static String getStorageDir(Context context) {
        File dir = null;
        // The external cache is tried only while storage is mounted. getExternalCacheDir can still
        // return null, and the internal cache directory below covers that.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }
}
