package cn.mibetia.common.utility;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 全应用唯一的对称加解密（请求参数、返回数据、论坛 post 参数、ewan.sys 账号文件、安全存储文件、
 * 分享 SDK、推送 SDK 都用它）。服务端必须用同一套规则：
 * <ul>
 * <li>算法：AES-128，"AES/ECB/PKCS5Padding"，无 IV。</li>
 * <li>密钥：key 字符串的 UTF-8 字节，不足 16 字节右补 0x00，超过 16 字节截取前 16 字节。</li>
 * <li>明文：UTF-8 字节。</li>
 * <li>密文：标准 Base64（字母表 A-Z a-z 0-9 + /，'=' 补齐），不换行，即 {@link Base64} 的格式。</li>
 * </ul>
 * 解密时先 Base64 解码，再 AES 解密，再按 UTF-8 还原。密钥不对或密文损坏时抛出异常
 * （一般为 BadPaddingException / IllegalBlockSizeException），由调用方捕获处理。
 */
public class CryptoUtil {

	private static final int KEY_LENGTH = 16;

	public static String encrypt(CipherType type, String content, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(type.name() + "/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, buildKey(type, key));
		return String.valueOf(Base64.encode(cipher.doFinal(content.getBytes("UTF-8"))));
	}

	public static String decrypt(CipherType type, String content, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(type.name() + "/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, buildKey(type, key));
		return new String(cipher.doFinal(Base64.decode(content.toCharArray())), "UTF-8");
	}

	/** key 的 UTF-8 字节补 0 或截取到 16 字节 */
	private static SecretKeySpec buildKey(CipherType type, String key) throws Exception {
		return new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), KEY_LENGTH), type.name());
	}
}
