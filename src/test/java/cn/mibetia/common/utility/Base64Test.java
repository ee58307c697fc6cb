package cn.mibetia.common.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Base64Test {

	/** SharedPreferencesUtil / PrefsHelper 保存的值：UTF-8 字节的单行 Base64，读取时按 UTF-8 解回 */
	@Test
	public void storedPrefsValueIsSingleLineBase64OfUtf8() throws Exception {
		String stored = String.valueOf(Base64.encode("中文 value".getBytes("UTF-8")));

		assertEquals("5Lit5paHIHZhbHVl", stored);
		assertEquals("中文 value", new String(Base64.decode(stored.toCharArray()), "UTF-8"));
	}
}
