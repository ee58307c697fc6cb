/*
 * Base for screenshot providers: holds a ScreenCapture that subclasses assign, reports whether one
 * is set, and records the runtime subclass name.
 */
package com.example.ewansocialsdk.support;

import com.example.ewansocialsdk.screenshot.ScreenCapture;

abstract public class ProviderBase {
  protected ScreenCapture provider = null;

  protected boolean hasProvider() {
    if (provider == null)
      return false;
    return true;
  }

  protected final String className;

  public ProviderBase() {
    className = getClass().getName();
  }

}
