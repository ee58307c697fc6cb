package cn.mibetia.common.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The wire form every protocol and stored value rests on (README, "Shared rules"). The stand-in
 * decrypts with this same class, so no job's test sees a change to it.
 */
@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {

	/** AES/ECB/PKCS5Padding，key 的 UTF-8 字节补 0 到 16 位，密文为单行 Base64（服务端据此对齐） */
	@Test
	public void matchesTheDocumentedWireForm() throws Exception {
		assertEquals("TZub1BejihXkU/+xUwN4rw==", CryptoUtil.encrypt(CipherType.AES, "hello", "YOUR_AES_KEY_16B"));
		assertEquals("ZT1I3gewKaGibi/87D9uFQ==", CryptoUtil.encrypt(CipherType.AES, "a=1&b=2", "key"));
	}
}
