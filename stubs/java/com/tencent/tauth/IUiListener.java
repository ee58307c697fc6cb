/*
 * Stand-in for the Tencent Open SDK's IUiListener (com.tencent.tauth, not served by any registry):
 * the outcome of a QQ login or share.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
