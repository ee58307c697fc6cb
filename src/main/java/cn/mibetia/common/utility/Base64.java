package cn.mibetia.common.utility;

/**
 * 标准 Base64（'+' '/' 字母表，'=' 补齐，不换行），用于 SharedPreferences 中保存的字符串值和
 * {@link CryptoUtil} 的密文。
 */
public class Base64 {

	public static char[] encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP).toCharArray();
	}

	/** 非法输入抛出 IllegalArgumentException */
	public static byte[] decode(char[] data) {
		return android.util.Base64.decode(new String(data), android.util.Base64.NO_WRAP);
	}
}
