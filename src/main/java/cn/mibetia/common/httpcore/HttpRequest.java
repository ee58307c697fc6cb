/*
 * Sends one HTTP request and returns the response body as a string. openUrl first asks
 * checkNetworkType whether any network is up. It builds the GET query or POST body with encodeUrl
 * from a parameter map, optionally AES-encrypted, or takes a ready-made parameter string. On WAP
 * mobile networks, plain HTTP goes through the system proxy. read then decodes the success or
 * error stream and, if asked, decrypts it. getFileSizeAtURL is a separate helper that only fetches
 * a resource's Content-Length.
 */
package cn.mibetia.common.httpcore;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import cn.mibetia.common.utility.LogUtil;
import com.example.ewansocialsdk.util.StringUtils;
import cn.mibetia.common.utility.CipherType;
import cn.mibetia.common.utility.CryptoUtil;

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

/**
 * 网络请求类
 * 
 */
public class HttpRequest {

	private static final String TAG = "HttpRequest";
	public static final String ENC_UTF_8 = "UTF-8";
	public static final String ENC_GBK = "GBK";

	public static final String METHOD_POST = "POST";// post请求方式
	public static final String METHOD_GET = "GET";// get请求方式

	public static final String CMWAP = "cmwap";
	public static final String WAP_3G = "3gwap";
	public static final String UNIWAP = "uniwap";
	public static final String CTWAP = "ctwap";

	/**
	 * 超时时间
	 */
	public static final int READ_TIMEOUT = 25000;
	/**
	 * 超时时间
	 */
	public static final int CONNECT_TIMEOUT = 10000;
	/**
	 * 网络连接类型
	 */
	public final static int TYPE_NET_WORK_DISABLED = 0; // 网络不可用
	public final static int TYPE_WIFI = 1; // WIFI
	public final static int TYPE_CM_CU_WAP = 4; // 移动联通wap
	public final static int TYPE_CT_WAP = 5; // 电信wap

	public final static int TYPE_OTHER_NET = 6; // 其他网络

	public final static int REQUEST_CODE = 1000;
	public static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	/**
	 * 判断网络连接状态和WAP还是NET
	 */
	public static int checkNetworkType(Context context) {
		try {
			final ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo == null || !networkInfo.isAvailable()) {
				// 当前网络不可用
				return TYPE_NET_WORK_DISABLED;
			} else {
				// 当前有可用网络
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					return TYPE_WIFI;
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					// The APN user field is checked first. A "ctwap" prefix gives TYPE_CT_WAP
					// before the APN name is looked at. A failed cursor read goes on to the name.
					Cursor c = context.getContentResolver().query(
							PREFERRED_APN_URI, null, null, null, null);
					if (c != null) {
						try {
							// The moveToFirst result is ignored. On an empty cursor, or one
							// without a "user" column, getString throws, the catch absorbs it, and
							// the APN name check runs next.
							c.moveToFirst();
							String user = c.getString(c
									.getColumnIndex("user"));
							if (!TextUtils.isEmpty(user)) {
								if (user.startsWith(CTWAP)) {
									return TYPE_CT_WAP;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (c != null) {
								c.close();
							}
						}
					}

					/**
					 * 获取手机当前联网APN名称
					 */
					try {
						String net = networkInfo.getExtraInfo();
						if (null != net) {
							// Lowercasing lets an extra info of "CMWAP" become "cmwap" and give
							// TYPE_CM_CU_WAP.
							net = net.toLowerCase();
							if (net.equals(CMWAP) || net.equals(WAP_3G)) {
								return TYPE_CM_CU_WAP;
							}
						    if (net.equals(UNIWAP)){
								return TYPE_CM_CU_WAP;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					return TYPE_OTHER_NET;
				}
			}
		} catch (Exception e) {
			return TYPE_OTHER_NET;
		}
		return TYPE_OTHER_NET;
	}

	/**
	 * Joins name=value pairs with '&' in map iteration order. Only values are URL-encoded, with
	 * the given charset. For example, {a:"x y", b:""} in UTF-8 gives "a=x+y&b=". A null map gives
	 * "" without encryption. An empty map gives "", which is still encrypted when encryption is
	 * on.
	 */
	private static String encodeUrl(Map<String, String> param, String encode,
			boolean encryption, String encryptKey)
			throws UnsupportedEncodingException {
		if (param != null) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> entry : param.entrySet()) {
				String name = entry.getKey();
				sb.append(name).append("=");
				if(StringUtils.isEmpty(entry.getValue())){
					sb.append("");
				}else{
					sb.append(URLEncoder.encode(entry.getValue(),encode));
				}
				sb.append("&");
			}
			// Drops the trailing '&'. The length check skips this for an empty map.
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
			String strData = sb.toString();
			LogUtil.i("encryptkey","加密前的参数="+strData);
			// The whole query string is encrypted in one piece. If encryption throws, the request
			// fails.
			if (encryption&&!StringUtils.isEmpty(encryptKey)) {
				try {
					strData = CryptoUtil.encrypt(CipherType.AES, strData, encryptKey);
				} catch (Exception e) {
					LogUtil.i("encryptkey","==数据加密失败:==="+e.getMessage());
					// Because UnsupportedEncodingException is an IOException, AsyncHttpTask
					// reports an encryption failure as ERROR_SERVER.
					throw new UnsupportedEncodingException("数据加密失败: " + e.getMessage());
				}
			}

			LogUtil.i("encryptkey","封装的参数="+strData);
			return  strData;
		}
		return "";
	}

	/**
	 * Returns the Content-Length header value. It returns -1 when the header is missing or when
	 * any exception is caught. It uses its own 60 s connect timeout and 10 s read timeout.
	 */
	public static int getFileSizeAtURL(URL url) {
		int size = -1;
		try {
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(60 * 1000);
			con.setReadTimeout(10 * 1000);
			size = con.getContentLength();
			con.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * 请求服务器
	 * 
	 * @param context
	 * @param url
	 *            请求地址
	 * @param httpMethod
	 *            请求方式 get或post
	 * @param params
	 *            请求参数,二选一
	 * @param parameters
	 * @param enc
	 *            字符集 utf-8 或 gbk
	 * @param isEncrypt
	 *            是否需要加密
	 * @param encryptKey
	 *            加密解密的key
	 * @return 服务器返回的数据
	 * @throws NetworkErrorException
	 *             //网络不可用
	 * @throws IOException
	 *             //请求异常
	 */
	public static String openUrl(Context context, String url, String httpMethod,
								 Map<String, String> params, String parameters,
								 String enc,boolean isEncrypt,String encryptKey) throws NetworkErrorException, IOException {
		// The network check comes before any URL work. A disabled network ends the request with
		// the network-unavailable tip as the message, and AsyncHttpTask maps that to
		// ERROR_NETWORD_DISCONNECT.
		int networkType = checkNetworkType(context);
		if(networkType == TYPE_NET_WORK_DISABLED){
			throw new NetworkErrorException(ErrorCode.getTip(ErrorCode.ERROR_NETWORD_DISCONNECT));
		}
		//get请求
		if (httpMethod.equals(METHOD_GET)) {
			// params wins over parameters. Either gets a '?' in front.
			if (params != null) {
				url = url+"?"+encodeUrl(params, enc,isEncrypt,encryptKey);
			}else if(!StringUtils.isEmpty(parameters)){
				url = url+"?"+parameters;
			}
		}

		HttpURLConnection httpConn = null;

		// The prefix test is case-sensitive, and HTTPS connections never use the WAP proxy.
		if (url.startsWith("https")) {
			//HTTPS请求
			httpConn = (HttpsURLConnection) new URL(url)
					.openConnection();
		} else {
			//HTTP请求
			if (networkType == TYPE_CM_CU_WAP || networkType == TYPE_CT_WAP) {
				Proxy proxy = null;
				try {
					// On CMWAP, 3GWAP, UNIWAP or CTWAP networks, plain HTTP goes through the
					// system default proxy host and port. If the proxy address cannot be built,
					// for example because there is no default host or the port is invalid, the
					// catch falls back to a direct connection.
					proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort()));
					httpConn = (HttpURLConnection)new URL(url).openConnection(proxy);
				} catch (Exception ex) {
					httpConn = (HttpURLConnection) new URL(url)
							.openConnection();
				}
			} else {
				httpConn = (HttpURLConnection) new URL(url)
						.openConnection();
			}
		}

		// The agent is the system http.agent property followed by " CWAndroidSDK".
		httpConn.setRequestProperty("User-Agent",
				System.getProperties().getProperty("http.agent")+" CWAndroidSDK");
		httpConn.setConnectTimeout(CONNECT_TIMEOUT);
		httpConn.setReadTimeout(READ_TIMEOUT);

		// Every non-GET method is sent as POST.
		if (!httpMethod.equals(METHOD_GET)) {
			//post请求
			byte[] data = new byte[0];
			if (params != null) {
				// A map body is turned into bytes with the platform default charset, while a raw
				// parameter string uses enc. With neither present, an empty body is sent.
				data = encodeUrl(params, enc,isEncrypt,encryptKey).getBytes();
			} else if(!StringUtils.isEmpty(parameters)){
				data = parameters.getBytes(enc);
			}
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);
			httpConn.setConnectTimeout(CONNECT_TIMEOUT);
			httpConn.setReadTimeout(READ_TIMEOUT);
			httpConn.setRequestMethod(METHOD_POST);
			httpConn.setRequestProperty("Connection", "Keep-Alive");
			httpConn.setRequestProperty("Charset", enc);
			httpConn.setRequestProperty("Content-Length",
					String.valueOf(data.length));
			// The charset suffix is added only for GBK, compared without regard to case.
			if(ENC_GBK.equalsIgnoreCase(enc)){
				httpConn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded;charset="+ENC_GBK);
			}else{
				httpConn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
			}

			// Writing the body sends the request. The response is read below through the same
			// connection.
			OutputStream outStream = new BufferedOutputStream(
					httpConn.getOutputStream());
			outStream.write(data);
			outStream.flush();
		}
		// The status code is never checked. An error body is read and decrypted the same way as a
		// success body, so the caller gets it as an ordinary result. If there is no error stream,
		// the FileNotFoundException is rethrown.
		String resultStr = null;
		try {
			//服务器请求成功获得的数据
			resultStr = read(httpConn.getInputStream(), isEncrypt, enc,
					encryptKey);
		} catch (FileNotFoundException e) {
			//重要! 如果400时，异常  FileNotFoundException，输出流错误需获取下
			InputStream errStream = httpConn.getErrorStream();
			if (errStream == null) {
				throw e;
			}
			resultStr = read(errStream, isEncrypt, enc, encryptKey);
		} finally {
			// Disconnects after read has closed the stream, and also when reading throws.
			httpConn.disconnect();
		}

		return resultStr;
	}

	/**
	 * 读取服务器数据
	 */
	private static String read(InputStream input, boolean encryption,
			String enc, String encryptKey) throws IOException {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(
					new InputStreamReader(input, enc), 1000);
			if ("GBK".equals(enc)) {
				for (String line = br.readLine(); line != null; line = br
						.readLine()) {
					sb.append(line).append("\n");
				}
			} else {
				for (String line = br.readLine(); line != null; line = br
						.readLine()) {
					sb.append(line);
				}
			}
		} finally {
			// Closing in finally releases the stream even if decoding fails.
			input.close();
		}
		String result = "";
		// Decryption depends on the flag alone, while encodeUrl also requires a nonempty key
		// before encrypting. A decryption failure becomes an IOException with the cause attached.
		if (encryption) {
			try {
				result = CryptoUtil.decrypt(CipherType.AES, sb.toString(), encryptKey);
			} catch (Exception e) {
				e.printStackTrace();
				throw new IOException("decrypt failed", e);
			}
		} else {
			result = sb.toString();
		}
		LogUtil.i("Respone", "返回数据数据="+result);
		return result;
	}

}
