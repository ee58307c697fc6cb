/*
 * Builds the common request parameters and their signature for every push call. Device facts are
 * fetched once into static fields and reused. Each call then adds the stored token, a millisecond
 * timestamp and an MD5 sign over selected fields plus the protocol key from CacheData. Root status
 * is probed when the class loads. A private encoder can turn a parameter map into a query string
 * and AES-encrypt it.
 */
package cn.mibetia.pushsdk.net;

import android.content.Context;
import android.util.Log;

import cn.mibetia.pushsdk.logic.CacheData;
import cn.mibetia.common.utility.CipherType;
import cn.mibetia.common.utility.CryptoUtil;
import com.cw.gamebox.common.DeviceUtils;
import com.cw.download.manager.DownloadUtils;
import cn.mibetia.pushsdk.util.RootUtil;
import com.example.ewansocialsdk.util.StringUtils;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Class：Http组装参数
 */
public class HttpAssemble {
	public static final String PLATFORM_ID = "1";
	public static final String IOS_FLAG = "0";
	/**
	 * These values are cached across calls and shared by all callers; any that are empty are
	 * fetched again on the next call.
	 */
	private static String devicecode = null;
	private static String devicename = null;
	private static String devicemanufacturer = null;
	private static String mac = null;
	private static String imsi = null;
	private static String imei = null;
	private static String resolution = null;
	private static String osversion = null;
	private static String packetname = null;
	private static String versionid = null;
	private static String versioncode = null;
	private static String sdkversionid = null;
	/**
	 * -1 means not yet checked; the static block below sets 0 or 1 as soon as the class loads.
	 */
	private static int isRoot = -1;//0未root 1表示root

	static {
		isRoot = RootUtil.isRootSystem() ? 1 : 0;
	}

	public static String getVersioncode() {
		return versioncode;
	}

	public static Map<String, String> getPublicParams(Context context) {
		Map<String, String> map = new HashMap<String, String>();
		long timestamp = System.currentTimeMillis() ;

		if (StringUtils.isEmpty(devicecode)) {
			devicecode = DeviceUtils.getDeviceId(context);
		}
		if (StringUtils.isEmpty(devicename)) {
			devicename = DeviceUtils.getModel();
		}
		if (StringUtils.isEmpty(devicemanufacturer)) {
			devicemanufacturer = DeviceUtils.getManufacturer();
		}
		// "0:0:0:0:0:0" is treated like an empty value and looked up again, as is a resolution of
		// "0*0".
		if (StringUtils.isEmpty(mac) || "0:0:0:0:0:0".equals(mac)) {
			mac = DeviceUtils.getMacAddress(context);
		}
		if (StringUtils.isEmpty(imsi)) {
			imsi = DeviceUtils.getImsi(context);
		}
		if (StringUtils.isEmpty(imei)) {
			imei = DeviceUtils.getImei(context);
		}
		if (StringUtils.isEmpty(resolution) || "0*0".equals(resolution)) {
			resolution = DeviceUtils.getResolution(context);
		}
		if (StringUtils.isEmpty(osversion)) {
			osversion = DeviceUtils.getSystemVersion();
		}

		if (StringUtils.isEmpty(versionid)) {
			versionid = String.valueOf(DeviceUtils.getVersionCode(context));
		}

		if (StringUtils.isEmpty(versioncode)) {
			versioncode = DeviceUtils.getVersionName(context);
		}

		if (StringUtils.isEmpty(sdkversionid)) {
			sdkversionid = "110";
		}

		if (isRoot == -1) {
			isRoot = RootUtil.isRootSystem() ? 1 : 0;
		}
		map.put("devicecode", devicecode);
		map.put("devicename", devicename);
		map.put("devicemanufacturer", devicemanufacturer);//手机具体版本
		map.put("imei", imei);
		map.put("mac", mac);
		map.put("imsi", imsi);
		map.put("resolution", resolution);
		map.put("platformid", PLATFORM_ID);
		map.put("osversion", osversion);
		map.put("languageid", "2");
		// Read fresh on every call rather than cached.
		map.put("connectiontype", DeviceUtils.getNetworkName(context));
		map.put("packetname", context.getPackageName());
		map.put("versionid", versionid);//数字为versionid，字母为versioncode
		map.put("versioncode", versioncode);
		map.put("sdkversionid", sdkversionid);
		
		String token = CacheData.getInstance().getClientId(context);
		// An empty stored client id, as after CacheData.clear, is sent as token "0".
		if(StringUtils.isEmpty(token)){
			token = "0";
		}
		map.put("token", token);
		
		map.put("timestamp", String.valueOf(timestamp));
		// Uses the same timestamp and token placed in the map, so sign and fields agree. Joined,
		// the input reads packetname=P&versioncode=V&devicecode=D&timestamp=T&token=0&KEY.
		map.put("sign", getVerifier(
				"packetname=" + context.getPackageName(),
				"versioncode="+versioncode,
				"devicecode=" + devicecode,
				"timestamp=" + timestamp,
				"token="+token,
				CacheData.getInstance().getProtocolKey(context)
				));		
		/*
		 * 用于区分Root版和非Root版
		 * 0 表示 未root
		 * 1 表示 root
		 */
		map.put("isroot", Integer.toString(isRoot));

		return map;
	}


	/**
	 * MD5 校验码
	 */
	public static String getVerifier(String... args) {
		// Joins the arguments with "&" in the order given and hashes their bytes in the platform
		// default charset. A null array or a hashing failure gives the empty string.
		String verifier = "";
		if(args != null){
			StringBuilder builder = new StringBuilder();
			for (String s : args) {
				if (builder.length() > 0) {
					builder.append("&");
				}
				builder.append(s);
			}
			try {
				verifier = DownloadUtils.toHex(DownloadUtils.md5(builder.toString().getBytes()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		Log.i("", "MD5 verifier ========"+verifier);
		return verifier;
	}

	/**
	 * Runs su, tells it to exit and returns its exit code, which is 0 when su started and ended
	 * normally. Returns -1 if su cannot be started or the wait is interrupted. The process is
	 * destroyed in every case.
	 */
	public static int hasRooted()
	{
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("su");

			PrintStream os = new PrintStream(
					process.getOutputStream());
			os.println("exit");
			os.close();
			int result = process.waitFor();
			return result;
		} catch (Exception e) {
			return -1;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}


	 /**
	  * Builds key=value pairs joined by &, URL-encoding each non-empty value and leaving empty
	  * ones as key=. Pair order follows the map's iteration order. With needWithout set and a
	  * non-empty key the string is AES-encrypted; if encryption throws, the plain string is
	  * returned.
	  */
	 private static String encodeUrl(Map<String, String> sourceParams, String encode,
	 boolean needWithout,String key)
	 throws UnsupportedEncodingException {
	 if (sourceParams == null) {
	 return "";
	 }
	
	 StringBuilder sb = new StringBuilder();
	 for (Map.Entry<String, String> entry : sourceParams.entrySet()) {
		 // 名称
		 sb.append(entry.getKey());
		 // 分隔符
		 sb.append("=");
	
		 // 参数值
		 if(StringUtils.isEmpty(entry.getValue())){
		 sb.append("");
		 }else {
		
		 sb.append(URLEncoder.encode(entry.getValue(), encode));
		 }
		 // 分隔符
		 sb.append("&");
	 }
	
	 // Zero only when the map is empty; otherwise this drops the "&" after the last pair.
	 if (sb.length() > 0) {
		 // 清除末尾多余的&
		 sb.deleteCharAt(sb.length() - 1);
	 }
	 String resultStr = sb.toString();
	 if(needWithout){
		 if(!StringUtils.isEmpty(key)){
			 try {
				 resultStr = CryptoUtil.encrypt(CipherType.AES, resultStr, key);
		        } catch (Exception e1) {
		        }
		 }
	     
	 }
	 return resultStr;
	 }



}
