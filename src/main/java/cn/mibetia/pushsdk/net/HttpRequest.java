/*
 * Sends HTTP GET or POST requests with Android's HttpURLConnection and returns the response body
 * as a string. openUrl first asks checkNetworkType what kind of network is active, refuses to run
 * when none is available, and routes plain-http WAP traffic through the system proxy. encodeUrl
 * turns a parameter map into a form-encoded string, optionally AES-encrypted with the first 16
 * characters of the protocol key from CacheData. read collects the response text and decrypts it
 * with the same key when asked.
 */
package cn.mibetia.pushsdk.net;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.mibetia.pushsdk.logic.CacheData;
import cn.mibetia.common.utility.CipherType;
import cn.mibetia.common.utility.CryptoUtil;
import cn.mibetia.common.utility.LogUtil;
import com.example.ewansocialsdk.util.StringUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequest {
	/**
	 * Content URI of the preferred mobile APN; checkNetworkType reads its user column to detect
	 * the ctwap case.
	 */
	public static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	public static final String CMWAP ="cmwap";
	public static final String WAP_3G ="3gwap";
	public static final String UNIWAP ="uniwap";
	public static final String CTWAP ="ctwap";
	private static final String TAG = "HttpRequest";
	
	public static final int TYPE_NET_WORK_DISABLED = 0;		//网络不可用
	public static final int TYPE_WIFI = 1;					//wifi
	public static final int TYPE_CM_CU_WAP = 4;				//移动联通wap
	public static final int TYPE_CT_WAP = 5;				//电信wap
	public static final int TYPE_OTHER_NET = 6;				//其他网络
	
	/**
	 * 检测网络类型
	 */
	public static int checkNetworkType(Context context){
		// Any exception anywhere in the check, such as a failed system-service or cursor lookup,
		// falls through to TYPE_OTHER_NET instead of reaching the caller.
		try{
	    	ConnectivityManager connectivityManager =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
	    	if(netWorkInfo == null || !netWorkInfo.isAvailable()){	//判断可用连接是否可用
	    		return TYPE_NET_WORK_DISABLED;
	    	}
	    	if (netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
	    		return TYPE_WIFI;
			} else if(netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
	            // Mobile networks are told apart in order: an APN user starting with ctwap gives
	            // TYPE_CT_WAP before the extra-info name is checked; for example, extra info CMWAP
	            // lowercases to cmwap and gives TYPE_CM_CU_WAP, while any other name falls to
	            // TYPE_OTHER_NET.
	            Cursor c = context.getContentResolver().query(PREFERRED_APN_URI, null, null,null, null);
	    		try{
	    			try{
			            if (c != null && c.moveToFirst()) {
			                String user = c.getString(c.getColumnIndex("user"));
			                if(!TextUtils.isEmpty(user)) {
					            if(user.startsWith(CTWAP)){
					            	return TYPE_CT_WAP;
					            }
			                }
			            }
			            String netMode = netWorkInfo.getExtraInfo();
			            if(netMode != null){
			            	netMode = netMode.toLowerCase();
			            	if(netMode.equals(CMWAP) || netMode.equals(WAP_3G) || netMode.equals(UNIWAP)){
			            		return TYPE_CM_CU_WAP;
			            	}
			            }
		            }catch(Exception e){
		            	e.printStackTrace();
		            }
				}finally{
					// The cursor is closed on every path, including the early returns inside the
					// try.
					if(c != null){
						c.close();
					}
				}
	    	}
	    }catch(Exception e){
	    	
		}
	    return TYPE_OTHER_NET;
	}
	
	
	/**
	 * 访问网络服务器
	 */
	public static String openUrl(Context context,String url,String method,Map<String, String> params,
			String body,byte[] data,String encoding,boolean isEncryption)throws IOException, NetworkErrorException{
		HttpURLConnection connection = null;
		int connectionType = checkNetworkType(context);	//0 不可用 1 wifi 4、5 wap 6 其他
		// Only the disabled case stops the request; wifi, WAP and other networks all continue.
		if(connectionType == 0){
			throw new NetworkErrorException("network is disabled");
		}
		// url 接口地址
		// params 请求参数
		// encoding 编码
		if(method.equals("GET")){
			if(params != null){
				url = url + "?" + encodeUrl(context,params, encoding, isEncryption);
			}else if(!StringUtils.isEmpty(body)){
				url = url + "?" + body;
			}
		} 
		
		
		// 请求https 或 http
		if(url.startsWith("https")){
			// https URLs always connect directly; the WAP proxy below is used only for plain http.
			connection = (HttpsURLConnection) new URL(url).openConnection();
		}else{
			// On a non-https request that has both params and raw data, the params go into the
			// query string so the POST body can carry the bytes in data.
			if(params != null && data != null){
				url = url + "?" + encodeUrl(context,params, encoding, isEncryption);
				LogUtil.i(TAG,"图片上传url==" + url);
			}
			//网络类型是wap
			if(connectionType == TYPE_CM_CU_WAP || connectionType == TYPE_CT_WAP){
				try{
					// WAP networks reach the server through the platform's default proxy host and
					// port; if building that proxy throws, a direct connection is opened instead.
					Proxy proxy = new Proxy(Proxy.Type.HTTP,new InetSocketAddress(android.net.Proxy.getDefaultHost(),android.net.Proxy.getDefaultPort()));
					connection = (HttpURLConnection)new URL(url).openConnection(proxy);
				}catch(Exception e){
					connection = (HttpURLConnection) new URL(url).openConnection();
				}
			}else{
				connection = (HttpURLConnection) new URL(url).openConnection();
			}
			
			
		}
		
		LogUtil.i(TAG,"请求地址："+url);
		connection.setRequestProperty("User-Agent",System.getProperties().getProperty("http.agent")+ " CWAndroidSDK");
		connection.setConnectTimeout(10000);	//连接超时
		connection.setReadTimeout(25000);		//读取超时
		
		//GET 和POST 请求 区分
		if (!"GET".equals(method)) {
			// The body is chosen by priority, with later checks overwriting earlier ones: data
			// beats body, and body beats encoded params, so params {a=1} with body x=2 sends x=2;
			// with none of the three, an empty body is sent.
			byte[] dataParam = new byte[0];
			if(params!=null){
				dataParam = encodeUrl(context,params, encoding, isEncryption).getBytes();
			}
			if(!StringUtils.isEmpty(body)){
				dataParam =  body.getBytes(encoding);
			}
			if(data != null) dataParam = data;
			connection.setDoInput(true);	//允许输入
			connection.setDoOutput(true);	//允许输出
			connection.setUseCaches(false);	//忽略缓存
			connection.setRequestMethod("POST");	//请求方法 POST
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Charset", encoding);
			// Content-Length comes from the final byte array, so it must be set after the priority
			// choice above.
			connection.setRequestProperty("Content-Length", String.valueOf(dataParam.length));
			if ("GBK".equalsIgnoreCase(encoding)) {
				connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=GBK");
			}else{
				connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			}
			OutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());
			outputStream.write(dataParam);
			outputStream.flush();
			outputStream.close();
		}
		
		try{
			String response = read(context,connection.getInputStream(),isEncryption,encoding);
			return response;
		} catch (FileNotFoundException e) {
			// When getInputStream throws FileNotFoundException, as HttpURLConnection does for
			// statuses such as 404, the server's error body is read and returned like a normal
			// response; if there is no error stream, the exception is rethrown.
			InputStream errorStream = connection.getErrorStream();
			if (errorStream == null) {
				throw e;
			}
			String response = read(context,errorStream,isEncryption,encoding);
			return response;
		} finally {
			// The connection is dropped whether reading succeeded, returned error text or threw.
			connection.disconnect();
		}
	}
	
	/**
	 * Joins key=value pairs with &, encoding only the values with URLEncoder in the given charset;
	 * keys are not encoded, and null or empty values leave just key=. For example, {a=x y, b=null}
	 * gives a=x+y&b= in the map's iteration order, and a null map gives an empty string.
	 */
	private static String encodeUrl(Context context,Map<String, String> params,String encoding,boolean isEncryption) throws UnsupportedEncodingException {
		if (params == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
				builder.append(entry.getKey()).append("=");
				
				if (StringUtils.isEmpty(entry.getValue())) {
					builder.append("");
				}else{
					builder.append(URLEncoder.encode(entry.getValue(), encoding));
				}	
				builder.append("&");
		}
		// Drops the trailing & left by the loop; an empty map leaves the builder empty.
		if(builder.length()>0)builder.deleteCharAt(builder.length() - 1);
		String pamStr = builder.toString();
		LogUtil.i(TAG,"未加密参数：" + pamStr);
		// Encryption runs only when it is requested and a protocol key exists; the key's first 16
		// characters serve as the AES key, and if encryption throws, the unencrypted string is
		// returned.
		if (isEncryption && !StringUtils.isEmpty(CacheData.getInstance().getProtocolKey(context))) {
			try {
				pamStr = CryptoUtil.encrypt(CipherType.AES, pamStr, CacheData.getInstance().getProtocolKey(context).substring(0, 16));
				LogUtil.i(TAG,"数据加密：" + pamStr);
			} catch (Exception e1) {
				Log.e(TAG,"数据加密失败:" + e1.getMessage());
			}
		}
		return pamStr;
	}
	
	
	private static String read(Context context,InputStream in,boolean isEncryption,String encoding) throws IOException {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, encoding), 1000);
			// GBK responses keep a newline after each line, while other encodings are joined with
			// no separator; lines a and b give a and b each followed by a newline for GBK, and ab
			// otherwise.
			if ("GBK".equals(encoding)) {
				for (String line = r.readLine(); line != null; line = r.readLine()) {
					sb.append(line).append("\n");
				} 
			}else{
				for (String line = r.readLine(); line != null; line = r.readLine()) {
					sb.append(line);
				} 
			}
		} finally {
			in.close();
		}
		
		//是否解密
		String response = "";
		if(isEncryption){
			try {
				LogUtil.i(TAG,"未解密数据="+sb.toString());
				// If decryption throws for any reason, the raw response text is returned instead.
				response = CryptoUtil.decrypt(CipherType.AES, sb.toString(), CacheData.getInstance().getProtocolKey(context).substring(0, 16));
			} catch (Exception e) {
				response = sb.toString();
				e.printStackTrace();
			}
		}else{
			response = sb.toString();
		}
		
		LogUtil.i(TAG,"网络返回数据："+response);
		return response;
	}
	
	/**
	 * 取URL 地址文件大小 
	 */
	public static long getFileSizeAtURL(URL url){
		// Returns -1 when opening or querying the connection throws; otherwise it returns the
		// length reported by getContentLength, which is also -1 when the length is unknown.
		long msize = -1;
		try {
			HttpURLConnection con = (HttpURLConnection)url.openConnection();
			msize=con.getContentLength();
			con.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msize ;
	}
}
