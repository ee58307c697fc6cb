/*
 * Performs blocking HTTP requests over HttpURLConnection and classifies the active network.
 * request first calls getNetworkType, both to refuse work when there is no network and to choose a
 * proxy on WAP mobile connections. It then builds the query or body with buildQueryString, which
 * can AES-encrypt the form data, and sends the request. readResponse decodes the reply and can
 * AES-decrypt it. The same charset, encryption flag and key pass through every step.
 */
package app.net.http;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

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
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HttpsURLConnection;

import cn.mibetia.common.utility.CipherType;
import cn.mibetia.common.utility.CryptoUtil;
import cn.mibetia.common.utility.LogUtil;
import com.example.ewansocialsdk.util.StringUtils;

/**
 * 网络请求帮手类
 */
public class NetworkHelper {

	/**
	 * getNetworkType queries this APN URI to read the user field.
	 */
	public static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	/**
	 * 网络类型：0-无可用网络，1-WIFI，4-cmwap/3gwap/uniwap，5-ctwap，6-其他
	 */
	public static int getNetworkType(Context context) {
		// The result starts at 6 and stays there when no ConnectivityManager exists, when the
		// active network is neither Wi-Fi (type 1) nor mobile (type 0), or when a mobile network
		// matches no WAP name.
		int result = 6;
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager != null) {
				NetworkInfo netinfo = manager.getActiveNetworkInfo();
				if (netinfo != null && netinfo.isAvailable()) {
					int type = netinfo.getType();
					if (type == 1) {
						result = 1;
					} else if (type == 0) {
						Cursor cursor = null;

						try {
							try {
								// An empty or unreadable APN cursor throws inside this inner try,
								// which only logs it, so the check falls through to the extra-info
								// names.
								cursor = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
								if (cursor != null) {
									cursor.moveToFirst();
									String apnUser = cursor.getString(cursor.getColumnIndex("user"));
									if (!TextUtils.isEmpty(apnUser) && apnUser.startsWith("ctwap")) {
										result = 5;
										return result;
									}
								}
							} catch (Exception apnEx) {
								apnEx.printStackTrace();
							}

							String extraInfo = netinfo.getExtraInfo();
							if (extraInfo != null) {
								extraInfo = extraInfo.toLowerCase();
								if (extraInfo.equals("cmwap") || extraInfo.equals("3gwap")) {
									result = 4;
									return result;
								}

								// uniwap also gives 4 but has no early return; the method still
								// ends with 4 after the finally block closes the cursor.
								if (extraInfo.equals("uniwap")) {
									result = 4;
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							if (cursor != null) {
								cursor.close();
							}

						}

					}
				} else {
					// Reached when there is no active network or it is unavailable; request treats
					// 0 as no network.
					result = 0;
				}
			}
		} catch (Exception ignored) {
		}

		return result;
	}

	public static String request(Context context, String url, String method, Map<String, String> params, String body, String charset, boolean isencode, String encryptkey) throws NetworkErrorException, IOException {
		HttpURLConnection urlConnection;
		int networkType = getNetworkType(context);
		if (networkType == 0) {
			throw new NetworkErrorException(ErrorCodes.getErrorMessage(ErrorCodes.NETWORK_UNAVAILABLE));
		}

		if (method.equalsIgnoreCase("get")) {
			if (params != null) {
				// Params take precedence over body. For GET, the body is appended raw only when
				// params is null.
				url += "?" + buildQueryString(params, charset, isencode, encryptkey);
			} else if (!StringUtils.isEmpty(body)) {
				url += "?" + body;
			}
		}

		// Only plain HTTP on network types 4 and 5 goes through the proxy; HTTPS never does.
		if (url.startsWith("https")) {
			urlConnection = (HttpsURLConnection) new URL(url).openConnection();
		} else {
			if (networkType != 4 && networkType != 5) {
				urlConnection = (HttpURLConnection) new URL(url).openConnection();
			} else {
				try {
					// If the default proxy host or port cannot form an address, the exception is
					// caught and a direct connection is opened instead.
					Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort()));
					urlConnection = (HttpURLConnection) new URL(url).openConnection(proxy);
				} catch (Exception e) {
					urlConnection = (HttpURLConnection) new URL(url).openConnection();
				}
			}
		}

		LogUtil.d("HttpRequest", "请求地址：" + url);

		String agent = System.getProperties().getProperty("http.agent") + " CWAndroidSDK";
		urlConnection.setRequestProperty("User-Agent", agent);
		// Connect timeout is 10000 ms and read timeout is 25000 ms. Exceeding either surfaces as
		// an IOException, which HttpTask reports as NETWORK_REQUEST_FAILED.
		urlConnection.setConnectTimeout(10 * 1000);
		urlConnection.setReadTimeout(25 * 1000);

		// Any method other than GET, whatever its name, is sent as a POST with a form-encoded
		// body.
		if (!"GET".equalsIgnoreCase(method)) {
			byte[] postData = new byte[0];
			if (params != null) {
				// Params bytes use the platform default charset, while a raw body is encoded with
				// charset. Content-Length is taken from these bytes.
				postData = buildQueryString(params, charset, isencode, encryptkey).getBytes();
			} else if (!StringUtils.isEmpty(body)) {
				postData = body.getBytes(charset);
			}

			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Charset", charset);
			urlConnection.setRequestProperty("Content-Length", String.valueOf(postData.length));
			if ("GBK".equalsIgnoreCase(charset)) {
				urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=GBK");
			} else {
				urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			}

			OutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
			outputStream.write(postData);
			outputStream.flush();
		}

		String respone = null;
		try {
			// HttpURLConnection throws FileNotFoundException here for error statuses such as 404.
			// The error stream is then read instead, so an error page body is returned like a
			// normal response and reaches onSuccess.
			respone = readResponse(urlConnection.getInputStream(), isencode, charset, encryptkey);
		} catch (FileNotFoundException e) {
			InputStream errorStream = urlConnection.getErrorStream();
			if (errorStream == null) {
				throw e;
			}
			respone = readResponse(errorStream, isencode, charset, encryptkey);
		}

		return respone;

	}

	/**
	 * 根据请求参数构建内容为urlencoded form格式数据的HTTP请求数据
	 *
	 * @param params
	 * @return 返回HTTP请求数据字符串结果
	 * @throws UnsupportedEncodingException
	 */
	private static String buildQueryString(Map<String, String> params, String charset, boolean isencode, String encryptkey) throws UnsupportedEncodingException {
		// A null map returns an empty string, unencrypted. An empty map produces an empty string
		// that is still encrypted when encryption is on.
		if (params != null) {
			StringBuilder builder = new StringBuilder();

			Iterator uncodedParams = params.entrySet().iterator();

			while (uncodedParams.hasNext()) {
				Entry entry = (Entry) uncodedParams.next();
				// Keys are appended unencoded; only values go through URLEncoder with charset.
				// Example: a="x y" and b="" give a=x+y&b=, in the map's iteration order.
				builder.append((String) entry.getKey());
				builder.append("=");
				if (StringUtils.isEmpty((String) entry.getValue()))
					builder.append("");//params中数据为空

				else builder.append(URLEncoder.encode((String) entry.getValue(), charset));
				builder.append("&");
			}

			if (builder.length() > 0) {
				builder.deleteCharAt(builder.length() - 1);
			}

			String uncodedParams1 = builder.toString();
			LogUtil.d("encryptkey", "未封装的参数=" + uncodedParams1);

			// Encryption needs both the flag and a non-empty key; with an empty key, the plain
			// form data is sent.
			if (isencode && !StringUtils.isEmpty(encryptkey)) {
				try {
					uncodedParams1 = CryptoUtil.encrypt(CipherType.AES, uncodedParams1, encryptkey);
				} catch (Exception e1) {

					LogUtil.d("encryptkey", "==数据加密失败:===" + e1.getMessage());
					// The crypto failure is wrapped in UnsupportedEncodingException so that it
					// fits the declared throws clause, with the original kept as the cause.
					UnsupportedEncodingException encryptError = new UnsupportedEncodingException("数据加密失败: " + e1.getMessage());
					encryptError.initCause(e1);
					throw encryptError;
				}
			}

			LogUtil.d("encryptkey", "封装的参数=" + uncodedParams1);

			return uncodedParams1;
		} else {
			return "";
		}
	}

	private static String readResponse(InputStream is, boolean isencode, String charset, String encryptkey) throws IOException {
		StringBuilder responseMsg = new StringBuilder();
		BufferedReader in = new BufferedReader(new InputStreamReader(is, charset), 1000);
		String tempLine;
		// Only an exact, case-sensitive "GBK" keeps a newline after each line. Any other charset
		// joins the lines with no separator.
		if ("GBK".equals(charset)) {
			tempLine = in.readLine();

			while (tempLine != null) {
				responseMsg.append(tempLine).append("\n");
				tempLine = in.readLine();
			}
		} else {
			tempLine = in.readLine();

			while (tempLine != null) {
				responseMsg.append(tempLine);
				tempLine = in.readLine();
			}
		}

		is.close();
		String enCodedImformation = "";
		// Decryption runs whenever the flag is set, whatever the key. Any failure becomes an
		// IOException carrying the original as its cause.
		if (isencode) {
			try {
				enCodedImformation = CryptoUtil.decrypt(CipherType.AES, responseMsg.toString(), encryptkey);
			} catch (Exception e) {
				e.printStackTrace();
				IOException decryptError = new IOException("数据解密失败: " + e.getMessage());
				decryptError.initCause(e);
				throw decryptError;
			}
		} else {
			enCodedImformation = responseMsg.toString();
		}
		LogUtil.d("Respone", "返回数据数据=" + enCodedImformation);
		return enCodedImformation;
	}

}
