/*
 * Sends a GET or POST request and returns the payload pulled out of a JSON reply. getNetworkType
 * runs first: 0 stops the request, and 4 or 5 sends plain http through the system proxy.
 * buildParams turns a map into a form string, AES-encrypted when asked, for the query or the body.
 * readResponse reads the success or error stream, takes the "data" field and decrypts it when the
 * reply's "flag" is true.
 */
package com.cw.gamebox.http;

import com.example.ewansocialsdk.util.StringUtils;
import cn.mibetia.common.utility.JsonUtil;
import cn.mibetia.common.utility.CipherType;
import cn.mibetia.common.utility.CryptoUtil;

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
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import cn.mibetia.common.utility.LogUtil;
import app.net.http.ErrorCodes;

/** HTTP请求帮助类，主要作用：
 *     1、用于统一封装HttpUrlConnect操作，简化和逻辑整理网络接口请求功能；
 *     2、通过对请求网络类型的预判断，对不同网络自动选择直连或代理进行统一处理；
 *     3、返回标志位检测，解密解析数据并返回； */

public class HttpHelper {
    
    //通过uri为carriers选取apn信息 
    public static Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");

    /** 获取当前网络类型：0 未接入网络，1 wifi，4 cmwap/3gwap/uniwap，5 ctwap，6 其他网络 */
    public static int getNetworkType(final Context context) {
        // Starts at 6 so an active network that is neither Wi-Fi nor mobile, or any exception
        // swallowed below, is reported as "other".
        int networkType = 6;

        try {
            // 获得网络状态管理器
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // 未接入网络
            if(networkInfo == null || !networkInfo.isAvailable()) {
            	networkType=0;
            }
            // wifi网络
            else if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            	networkType=1;
            }
            // 移动网络
            else if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            	// 查询首选APN接入点
            	Cursor cursor = context.getContentResolver().query(preferApnUri, null, null, null, null);
            	try{
                    // 读取ctwap接入点信息
            		if(cursor != null && cursor.moveToFirst()){
                        String user = cursor.getString(cursor.getColumnIndex("user"));
                        if(!TextUtils.isEmpty(user) && user.startsWith("ctwap")) {
                        	return 5; 
                        }
            		}
                    //读取cmwap,3gwap,uniwap接入点信息
                    String _extraInfo = networkInfo.getExtraInfo();
                    if(_extraInfo != null) {
                        // Lowercasing lets "CMWAP" and "cmwap" match alike; cmwap, 3gwap and
                        // uniwap all map to 4, which request treats as needing the proxy.
                        _extraInfo = _extraInfo.toLowerCase();
                        if(_extraInfo.equals("cmwap") || _extraInfo.equals("3gwap")) {
                        	return 4; 
                        }
                        else if(_extraInfo.equals("uniwap")) {
                        	return 4; 
                        }
                    }
            	}
            	catch (Exception e) {
                    // Errors here are printed and leave networkType at 6; the finally block still
                    // closes the cursor on the early returns of 4 and 5.
                    e.printStackTrace();
                }finally{
                	if(cursor != null){
          				 cursor.close();
          		    }
                }
            }
        }
        catch (Exception e) {}
        return networkType;
    }

    /** 发起GET或POST请求，并返回解析后的响应数据 */
    public static String request(
            final Context context, final String url, final String method, final Map<String,String> params, 
            final String postData, final String charSet,
            final boolean bEncrypt, String sEncryptKey) throws NetworkErrorException, IOException {
        // The network check comes first so no URL or connection is built when there is no network.
        int networkType = getNetworkType(context);
        if (networkType == 0){
            throw new NetworkErrorException(ErrorCodes.getErrorMessage(ErrorCodes.NETWORK_UNAVAILABLE));
        }

        HttpURLConnection httpUrlConnect;
        String urlString = url;
        // For GET, params win over postData and the built string is appended as is; e.g. params
        // {a=1} without encryption gives url + "?a=1".
        if (method.equals("GET")) {
            if (params != null) {
                urlString += "?" + buildParams(params, charSet, bEncrypt, sEncryptKey);
            } else if (!StringUtils.isEmpty(postData)) {
                urlString += "?" + postData;
            }
        }
        // https goes direct with the default certificate checks; plain http on types 4 or 5 uses
        // the system default proxy, falling back to a direct connection if building the proxy
        // throws.
        if (urlString.startsWith("https")) {
            // 使用系统默认的证书校验
            httpUrlConnect = (HttpsURLConnection) new URL(urlString).openConnection();
        } else {
            if (networkType == 4 || networkType == 5) {
                try {
                    Proxy proxy = new Proxy(Proxy.Type.HTTP,
                            new InetSocketAddress(android.net.Proxy.getDefaultHost(),
                                    android.net.Proxy.getDefaultPort()));
                    httpUrlConnect = (HttpURLConnection) new URL(urlString).openConnection(proxy);
                } catch (Exception e) {
                    httpUrlConnect = (HttpURLConnection) new URL(urlString).openConnection();
                }
            } else {
                httpUrlConnect = (HttpURLConnection) new URL(urlString).openConnection();
            }
        }
        LogUtil.d("request","请求地址的URL="+urlString);
        String defaultUA = System.getProperties().getProperty("http.agent");
        httpUrlConnect.setRequestProperty("User-Agent", defaultUA + " CWAndroidSDK");
        // 设置超时时间.
        httpUrlConnect.setConnectTimeout(1000 * 10);
        httpUrlConnect.setReadTimeout(1000 * 25);

        // Any method other than "GET" is sent as POST; with neither params nor postData the body
        // is empty and Content-Length is 0.
        if (!method.equals("GET")) {
            byte[] data = new byte[0];
            if (params != null) {
                data = buildParams(params, charSet, bEncrypt, sEncryptKey).getBytes();
            } else if (!StringUtils.isEmpty(postData)) {
                data = postData.getBytes(charSet);
            }

            httpUrlConnect.setDoInput(true);
            httpUrlConnect.setDoOutput(true);
            httpUrlConnect.setUseCaches(false);
            httpUrlConnect.setRequestMethod("POST");
            httpUrlConnect.setRequestProperty("Connection", "Keep-Alive");
            httpUrlConnect.setRequestProperty("Charset", charSet);
            httpUrlConnect.setRequestProperty("Content-Length", String.valueOf(data.length));
            // GBK编码时在Content-Type中声明字符集
            if ("GBK".equalsIgnoreCase(charSet)) {
                httpUrlConnect.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded;charset=GBK");
            } else {
                httpUrlConnect.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }

            // The body must be written before getInputStream below, which is what sends the
            // request and waits for the status.
            OutputStream outputStream = new BufferedOutputStream(httpUrlConnect.getOutputStream());
            outputStream.write(data);
            outputStream.flush();
        }
        // 获取响应
        String result = "";

        // For an error status such as 404, getInputStream throws FileNotFoundException; the error
        // stream then goes through the same parsing, so a server's error JSON comes back as a
        // normal result, and the exception is rethrown only when there is no error stream.
        try {
            result = readResponse(httpUrlConnect.getInputStream(),bEncrypt,charSet,sEncryptKey);
        } catch (FileNotFoundException e) {
            // 读取错误流中的内容
            InputStream errorStream = httpUrlConnect.getErrorStream();
            if (errorStream == null) {
                throw e;
            }
            result = readResponse(errorStream,bEncrypt,charSet,sEncryptKey);
        }

        return result;
    }
    
    /** 将Map参数组装为字符串
     * @param params map参数
     * @param charSet 参数编码使用的字符集
     * @param encrypt 是否对参数进行加密
     * @param key 加密key
     * @return 完整参数
     */
    private static String buildParams(Map<String, String> params, String charSet,
            boolean encrypt,String key) throws UnsupportedEncodingException {
        // A null map gives an empty string.
        if( null == params ){
            return "";
        }
        String encryptParams;
        StringBuilder b = new StringBuilder();
        // Each entry becomes key=value&, with only the value URL-encoded in charSet and an empty
        // value written as "key="; e.g. {name="a b"} in UTF-8 gives "name=a+b". Order follows the
        // map's iteration.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            b.append(entry.getKey());
            b.append("=");
            if(StringUtils.isEmpty(entry.getValue())){
            	 b.append("");
            }else{
            	b.append(URLEncoder.encode(entry.getValue(),charSet));
            }
            b.append("&");
        }

        // Drops the trailing "&"; an empty map stays "".
        if (b.length() > 0) {
            b.deleteCharAt(b.length() - 1);
        }
        encryptParams = b.toString();
        LogUtil.d("encryptkey", "加密前的参数=" + encryptParams);
        
        // Encryption runs only when requested and the key is non-empty, otherwise the plain string
        // is returned. A failure is rethrown as UnsupportedEncodingException so callers see an
        // IOException.
        if(encrypt && !StringUtils.isEmpty(key)){
            try {
            	encryptParams = CryptoUtil.encrypt(CipherType.AES, encryptParams, key);
            } catch (Exception e) {
            	LogUtil.d("encryptkey", "==数据加密失败:===" + e.getMessage());
            	throw new UnsupportedEncodingException("数据加密失败: " + e.getMessage());
            }
        }
        LogUtil.d("encryptkey", "封装的参数=" + encryptParams);
      
        return encryptParams;
    }

    /** 将返回的inputStream转换为字符串
     * @param inStream inputstream对象
     * @param encrypt 是否需要解密
     * @param co 字符集
     * @param key 解密key
     * @return String 解析出的data内容
     */
    private static String readResponse(InputStream inStream,boolean encrypt,String co,String key) throws IOException {
        String readLine = "";
        String result = "";
        StringBuilder builder = new StringBuilder();

        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inStream , co),
                1000);
        // With GBK each line keeps a "\n" after it; other charsets join lines with no separator.
        if ("GBK".equals(co)) {
            readLine = bufferedReader.readLine();
            while (readLine != null) {
                builder.append(readLine).append("\n");
                readLine = bufferedReader.readLine();
            }
        } else {
            readLine = bufferedReader.readLine();
            while (readLine != null) {
                builder.append(readLine);
                readLine = bufferedReader.readLine();
            }
        }
        
        // The stream is closed only after all lines are read.
        inStream.close();
        result = builder.toString();
        
        try {
			// The reply must be a JSON object: {"flag":false,"data":"ok"} returns "ok", a reply
			// without "data" returns "", and non-JSON returns "".
			JSONObject jsonObj = new JSONObject(result);
			boolean isDecrypt = JsonUtil.getBoolean(jsonObj, "flag");
			if(jsonObj.has("data")){
				result = JsonUtil.getString(jsonObj, "data");
				// When "flag" is true, "data" is AES-decrypted with the same key; a decryption
				// failure returns null, not "", so callers can get null.
				if(isDecrypt){
					try{
						result = CryptoUtil.decrypt(CipherType.AES,result,key);
					}catch (Exception e) {
						result =null;
					}
				}
			}else{
				result="";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result="";
		}
        LogUtil.d("Respone", "返回数据数据=" + result);
        return result;
    }
}
