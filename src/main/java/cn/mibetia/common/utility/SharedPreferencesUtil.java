/*
 * Singleton wrapper around one SharedPreferences file, with typed getters and savers. Getters take
 * an optional default as a varargs argument and use only its first element. When none is given
 * they fall back to false, 0 or "". saveString stores strings Base64-encoded and getString decodes
 * them; other types are stored as they are. Every save commits synchronously.
 */
package cn.mibetia.common.utility;

import android.content.Context;
import android.content.SharedPreferences;
import com.example.ewansocialsdk.util.StringUtils;


/**
 * SharedPreferences 单例工具类
 * 默认名字为EwanSharedPreferences 如适用于其他项目请自行修改所有对应资源皆可用
 * 提供保存  获取的统一格式
 */
public class SharedPreferencesUtil {
	/**
	 * 存放密钥的key
	 */
	public static final String ENCRYPTION_CODE = "encryption_code";
	private static final String PREFERENCE_NAME = "EwanSharedPreferences";
	private SharedPreferences mSharedPreferences;
	/**
	 * The first getInstance call fixes the file name; later calls with a different sharedName
	 * still get the same instance.
	 */
	private static SharedPreferencesUtil instance = null;
	private SharedPreferencesUtil(Context context, String sharedName){
		// An empty name falls back to PREFERENCE_NAME.
		mSharedPreferences = context.getSharedPreferences(
				StringUtils.isEmpty(sharedName)?PREFERENCE_NAME:sharedName, Context.MODE_PRIVATE);
	}
	
	/**
	 * 获取单例
	 * @param sharedName 配置文件名 为空默认使用 PREFERENCE_NAME
	 */
	public static SharedPreferencesUtil getInstance(Context context, String sharedName){
		if(instance == null){
			synchronized (SharedPreferencesUtil.class) {
				if(instance == null ){
					instance = new SharedPreferencesUtil(context, sharedName);
				}
			}
		}
		return instance;
	}
	/**
	 * @param defaultValue 默认值
	 */
	public Boolean getBoolean(String key ,Boolean ... defaultValue){
		// Only the first default is used; with none, a missing key gives false.
		if(defaultValue.length>0){
			return mSharedPreferences.getBoolean(key, defaultValue[0]);
		}else{
			return mSharedPreferences.getBoolean(key, false);
		}
		
	}
	/**
	 * @param defaultValue 默认值
	 */
	public Integer getInteger(String key  , Integer ... defaultValue){
		if(defaultValue.length>0){
			return mSharedPreferences.getInt(key, defaultValue[0]);
		}else{
			return mSharedPreferences.getInt(key, 0);
		}
		
	}
	/**
	 * @param defaultValue  默认值
	 */
	public Long getLong(String key , Long ... defaultValue) {
		if(defaultValue.length>0){
			return mSharedPreferences.getLong(key, defaultValue[0]);
		}else{
			return mSharedPreferences.getLong(key, 0);
		}
		
	}
	
	/**
	 * 获取String类型的值
	 * @param key  键
	 * @param defaultValue 默认值
	 */
	public String getString(String key  , String ... defaultValue){
		String value = "";
		if(defaultValue.length>0 ){
			value = mSharedPreferences.getString(key, defaultValue[0]);
			// An empty stored value, or one equal to the default, returns the default without
			// decoding. Otherwise the value is Base64-decoded as UTF-8, and a decode failure also
			// yields the default.
			if(StringUtils.isEmpty(value) || value.equals(defaultValue[0])){
				value = defaultValue[0];
			}else{
				try {
					value =  new String(Base64.decode(value.toCharArray()),"UTF-8");
				} catch (Exception e) {
					value = defaultValue[0];
				}
			}
		}else{
			value = mSharedPreferences.getString(key, null);
			// A missing key reads as "" here rather than null.
			value = value == null ? "":value;
			if(StringUtils.isEmpty(value)){
				value = "";
			}else {
				try {
					value =  new String(Base64.decode(value.toCharArray()),"UTF-8");
				} catch (Exception e) {
					// 解码失败时返回原始存储值
				}
			}
		}
		
		
		return value;
	}
	
	public boolean hasKey(String key){
		return mSharedPreferences.contains(key);
	}
	
	public void saveBoolean(String key , Boolean value){
		mSharedPreferences.edit().putBoolean(key, value).commit();
	}
	
	public void saveInteger(String key , Integer value){
		mSharedPreferences.edit().putInt(key, value).commit();
	}
	
	public void saveLong(String key , Long value){
		mSharedPreferences.edit().putLong(key, value).commit();
	}
	
	/**
	 * 保存 String 类型
	 * @param key 键
	 * @param value 值
	 */
	public void saveString(String key , String value){
		
		if(!StringUtils.isEmpty(value )){
			// Only non-empty values are encoded. An empty value is stored as it is, and getString
			// then returns "" or the default without decoding.
			value = String.valueOf(Base64.encode(value.getBytes()));
		}
		mSharedPreferences.edit().putString(key, value).commit();
	}
}
