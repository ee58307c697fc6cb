package cn.mibetia.common.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {

	/** 整个查询串用 16 位 key 加密后能原样解回（HttpHelper / NetworkHelper / 推送 SDK 的用法） */
	@Test
	public void queryStringRoundTripsWithTheSameKey() throws Exception {
		String query = "regioncode=0&username=%E4%B8%AD%E6%96%87&password=p";
		String key = "0123456789abcdefXYZ".substring(0, 16);
		String cipher = CryptoUtil.encrypt(CipherType.AES, query, key);

		assertEquals(query, CryptoUtil.decrypt(CipherType.AES, cipher, key));
	}

	/** AES/ECB/PKCS5Padding，key 的 UTF-8 字节补 0 到 16 位，密文为单行 Base64（服务端据此对齐） */
	@Test
	public void matchesTheDocumentedWireForm() throws Exception {
		assertEquals("TZub1BejihXkU/+xUwN4rw==", CryptoUtil.encrypt(CipherType.AES, "hello", "YOUR_AES_KEY_16B"));
		assertEquals("ZT1I3gewKaGibi/87D9uFQ==", CryptoUtil.encrypt(CipherType.AES, "a=1&b=2", "key"));
	}

	/** 密钥不对时解密抛异常，调用方 catch 后按失败处理（返回 ""、null 或保留原值） */
	@Test(expected = Exception.class)
	public void wrongKeyThrows() throws Exception {
		CryptoUtil.decrypt(CipherType.AES, "TZub1BejihXkU/+xUwN4rw==", "WRONG_AES_KEY_16");
	}
}
