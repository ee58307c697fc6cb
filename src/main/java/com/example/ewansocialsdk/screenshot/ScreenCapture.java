/*
 * Base for screen captures: subclasses override captureScreen, which returns null here, and share
 * a tag named after their runtime class.
 */
package com.example.ewansocialsdk.screenshot;

import android.graphics.Bitmap;

/**
 * 功能描述: 屏幕截屏父类. <br />
 */
public abstract class ScreenCapture {

	/** 打印日志的Tag值 */
	protected final String tag = this.getClass().getName();

	/** 构造方法 */
	public ScreenCapture() {
	}

	public Bitmap captureScreen() {
		return null;
	}
}
