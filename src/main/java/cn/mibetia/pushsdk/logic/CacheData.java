/*
 * Holds the push client's identity and topic list in SharedPreferences behind one process-wide
 * instance. Each getter re-reads its key from storage and copies the value into the matching
 * field, so the fields only mirror the last read or write and the store is what counts. Setters
 * store an empty string in place of null, overwriting the earlier value. Topics live as one
 * comma-terminated string. clear blanks client id, content key and topics but leaves uri and
 * protocol key in place.
 */
package cn.mibetia.pushsdk.logic;

import android.content.Context;

import cn.mibetia.common.utility.LogUtil;
import cn.mibetia.common.utility.SharedPreferencesUtil;
import com.example.ewansocialsdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 内存缓存类
 */
public class CacheData {
	private static CacheData instance;
	private String clientId; //客户端标识
	private String uri; 
	private String contentKey; //内容密钥
	private String protocolKey;
	
	private CacheData() {

	}

	/**
	 * Synchronized so two threads calling at once cannot create two instances.
	 */
	public static synchronized CacheData getInstance() {
		if (instance == null) {
			instance = new CacheData();
		}
		return instance;
	}


	public String getClientId(Context context) {
		clientId = SharedPreferencesUtil.getInstance(context, null).getString("usertoken");
		return clientId;
	}

	public void setClientId(Context context, String clientId) {
		if(clientId != null){
			SharedPreferencesUtil.getInstance(context, null).saveString("usertoken", clientId);
		}else {
			SharedPreferencesUtil.getInstance(context, null).saveString("usertoken", "");
		}
		this.clientId = clientId;
		
	}

	public String getUri(Context context) {
		uri = SharedPreferencesUtil.getInstance(context, null).getString("uriAdress");
		return uri;
	}

	public void setUri(Context context, String uri) {
		if(uri != null){
			SharedPreferencesUtil.getInstance(context, null).saveString("uriAdress", uri);
		}else {
			SharedPreferencesUtil.getInstance(context, null).saveString("uriAdress", "");
		}
		this.uri = uri;
	}

	public String getContentKey(Context context) {
		contentKey = SharedPreferencesUtil.getInstance(context, null).getString("key");
		return contentKey;
	}

	public void setContentKey(Context context, String contentKey) {
		if(contentKey != null){
			SharedPreferencesUtil.getInstance(context, null).saveString("key", contentKey);
		}else {
			SharedPreferencesUtil.getInstance(context, null).saveString("key", "");
		}
		this.contentKey = contentKey;
	}

	/**
	 * Adds a topic once and keeps the trailing-comma layout. For example, stored "a,b," plus "c"
	 * splits to [a, b], finds no "c" and saves "a,b,c,". An empty store starts fresh with "c,". A
	 * topic already present leaves storage untouched.
	 */
	public void saveTopics(Context context, String topic) {
		String temp = SharedPreferencesUtil.getInstance(context, null).getString("topics");
		LogUtil.i("", "saveTopics temp===="+temp);
		StringBuilder saveStr = new StringBuilder();
		if(!StringUtils.isEmpty(temp)){
			String[] array = temp.split(",");
			List<String> list= new ArrayList<String>();
			list.addAll(Arrays.asList(array));
			if(!list.contains(topic)){
				saveStr.append(temp).append(topic).append(",");
				LogUtil.i("", "saveTopics saveStr===="+saveStr.toString());
				SharedPreferencesUtil.getInstance(context, null).saveString("topics", saveStr.toString());
			}
		}else {
			saveStr.append(topic).append(",");
			LogUtil.i("", "saveTopics saveStr===="+saveStr.toString());
			SharedPreferencesUtil.getInstance(context, null).saveString("topics", saveStr.toString());
		}
	}

	public String getTopics(Context context) {
		String temp = SharedPreferencesUtil.getInstance(context, null).getString("topics");
		return temp;
	}

	/**
	 * Rebuilds the list without the topic, so "a,b,c," minus "b" becomes "a,c,". Only the first
	 * matching entry is removed, and nothing is written when the store is empty.
	 */
	public void removeTopics(Context context, String topic) {
		String temp = SharedPreferencesUtil.getInstance(context, null).getString("topics");
		if(!StringUtils.isEmpty(temp)){
			String[] array = temp.split(",");
			List<String> list= new ArrayList<String>();
			list.addAll(Arrays.asList(array));
			if(list.contains(topic)){
				list.remove(topic);
			}
			// With an empty list, toArray sets the single slot to null, which the loop below
			// skips, so removing the last topic saves "".
			String[] arr = list.toArray(new String[1]);  
			String saveStr = "";
			for (int i = 0; i< arr.length; i++) {  
				if(arr[i] != null){
					saveStr = saveStr + arr[i] +",";
				}
			}
			LogUtil.i("", "removeTopics saveStr===="+saveStr);
			SharedPreferencesUtil.getInstance(context, null).saveString("topics", saveStr);
		}
	}

	public String getProtocolKey(Context context) {
		protocolKey = SharedPreferencesUtil.getInstance(context, null).getString("protocolkey");
		return protocolKey;
	}

	public void setProtocolKey(Context context, String protocolKey) {
		if(protocolKey != null){
			SharedPreferencesUtil.getInstance(context, null).saveString("protocolkey", protocolKey);
		}else {
			SharedPreferencesUtil.getInstance(context, null).saveString("protocolkey", "");
		}
		this.protocolKey = protocolKey;
	}

	/**
	 * Called when init starts or fails, so getPublicParams does not send a client id left from
	 * before as the token.
	 */
	public void clear(Context context) {
		setClientId(context, null);
		setContentKey(context, null);
		SharedPreferencesUtil.getInstance(context, null).saveString("topics", "");
		
	}

}
