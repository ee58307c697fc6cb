/*
 * Captures the given activity through an ActivityScreenshot and returns the bitmap; getScreenshot
 * returns null when no capture provider is set, otherwise whatever captureScreen yields.
 */
package com.example.ewansocialsdk.support;

import android.app.Activity;
import android.graphics.Bitmap;

import com.example.ewansocialsdk.screenshot.ActivityScreenshot;

public class ScreenshotProvider extends ProviderBase {

  private Activity activity = null;

  public ScreenshotProvider(Activity activity) {
    this.activity = activity;
    provider = new ActivityScreenshot(this.activity);
  }

  public Bitmap getScreenshot() {
    Bitmap bitmap = null;
    if (!hasProvider()) {

    } else {
      bitmap = provider.captureScreen();
    }
    return bitmap;
  }
}
