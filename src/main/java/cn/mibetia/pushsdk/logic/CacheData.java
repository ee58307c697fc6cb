package cn.mibetia.pushsdk.logic;

import android.content.Context;

import cn.mibetia.pushsdk.util.LogUtil;
import cn.mibetia.pushsdk.util.SPUtil;
import cn.mibetia.pushsdk.util.StringUtil;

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

	public static synchronized CacheData getInstance() {
		if (instance == null) {
			instance = new CacheData();
		}
		return instance;
	}


	public String getClientId(Context context) {
		clientId = SPUtil.getInstance(context).getString("usertoken");
		return clientId;
	}

	public void setClientId(Context context, String clientId) {
		if(clientId != null){
			SPUtil.getInstance(context).saveString("usertoken", clientId);
		}else {
			SPUtil.getInstance(context).saveString("usertoken", "");
		}
		this.clientId = clientId;
		
	}

	public String getUri(Context context) {
		uri = SPUtil.getInstance(context).getString("uriAdress");
		return uri;
	}

	public void setUri(Context context, String uri) {
		if(uri != null){
			SPUtil.getInstance(context).saveString("uriAdress", uri);
		}else {
			SPUtil.getInstance(context).saveString("uriAdress", "");
		}
		this.uri = uri;
	}

	public String getContentKey(Context context) {
		contentKey = SPUtil.getInstance(context).getString("key");
		return contentKey;
	}

	public void setContentKey(Context context, String contentKey) {
		if(contentKey != null){
			SPUtil.getInstance(context).saveString("key", contentKey);
		}else {
			SPUtil.getInstance(context).saveString("key", "");
		}
		this.contentKey = contentKey;
	}

	public void saveTopics(Context context, String topic) {
		String temp = SPUtil.getInstance(context).getString("topics");
		LogUtil.i("", "saveTopics temp===="+temp);
		StringBuilder saveStr = new StringBuilder();
		if(!StringUtil.isEmpty(temp)){
			String[] array = temp.split(",");
			List<String> list= new ArrayList<String>();
			list.addAll(Arrays.asList(array));
			if(!list.contains(topic)){
				saveStr.append(temp).append(topic).append(",");
				LogUtil.i("", "saveTopics saveStr===="+saveStr.toString());
				SPUtil.getInstance(context).saveString("topics", saveStr.toString());
			}
		}else {
			saveStr.append(topic).append(",");
			LogUtil.i("", "saveTopics saveStr===="+saveStr.toString());
			SPUtil.getInstance(context).saveString("topics", saveStr.toString());
		}
	}

	public String getTopics(Context context) {
		String temp = SPUtil.getInstance(context).getString("topics");
		return temp;
	}

	public void removeTopics(Context context, String topic) {
		String temp = SPUtil.getInstance(context).getString("topics");
		if(!StringUtil.isEmpty(temp)){
			String[] array = temp.split(",");
			List<String> list= new ArrayList<String>();
			list.addAll(Arrays.asList(array));
			if(list.contains(topic)){
				list.remove(topic);
			}
			String[] arr = (String[])list.toArray(new String[1]);  
			String saveStr = "";
			for (int i = 0; i< arr.length; i++) {  
				if(arr[i] != null){
					saveStr = saveStr + arr[i] +",";
				}
			}
			LogUtil.i("", "removeTopics saveStr===="+saveStr);
			SPUtil.getInstance(context).saveString("topics", saveStr);
		}
	}

	public String getProtocolKey(Context context) {
		protocolKey = SPUtil.getInstance(context).getString("protocolkey");
		return protocolKey;
	}

	public void setProtocolKey(Context context, String protocolKey) {
		if(protocolKey != null){
			SPUtil.getInstance(context).saveString("protocolkey", protocolKey);
		}else {
			SPUtil.getInstance(context).saveString("protocolkey", "");
		}
		this.protocolKey = protocolKey;
	}

	public void clear(Context context) {
		setClientId(context, null);
		setContentKey(context, null);
		SPUtil.getInstance(context).saveString("topics", "");
		
	}

}
