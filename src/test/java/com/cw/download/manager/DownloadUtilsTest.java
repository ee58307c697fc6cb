/*
 * Pins two values DownloadUtils derives from a download URL: the uppercase hex MD5, and the
 * base-36 file name with its apk path under downloadDir, so any change to either derivation shows
 * here.
 */
package com.cw.download.manager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {

	private static final String URL = "http://dl.example/game.apk";

	/** 下载校验与推送 sign 用的 MD5：32 位大写十六进制 */
	@Test
	public void md5HexIsUppercase() {
		assertEquals("100ACC63A6DBBB056901DB313942A280", DownloadUtils.toHex(DownloadUtils.md5(URL.getBytes())));
	}

	/** 下载文件名：MD5 当作有符号大整数取绝对值后的 36 进制 */
	@Test
	public void fileNameIsBase36OfTheUrlMd5() {
		assertEquals("y6uvpdyq2ggrf52y4l0lcsxs", DownloadUtils.getFileName(URL));
		assertEquals(DownloadUtils.downloadDir + "y6uvpdyq2ggrf52y4l0lcsxs.apk", DownloadUtils.getApkPath(URL));
	}
}
