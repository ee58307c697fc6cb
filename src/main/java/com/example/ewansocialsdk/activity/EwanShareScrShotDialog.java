/*
 * Shows a dialog that previews a screenshot above an editable share text and lets the user pick
 * one of five platform buttons and share to it. When the dialog is attached to the window, it sets
 * the orientation hint, animates the preview and panel into view, and copies shareText into the
 * edit box. Each click records the old and new platform and button, so the icons can be swapped.
 * The share button runs a chain: throttle, network check, look up credentials in shareTypes, start
 * a statistics thread, then hand off to the Sina, Tencent Weibo or WeChat moments sharer. The
 * views, lists, maps, animations and screenshot must be populated before attachment, because the
 * attach and click paths dereference them.
 */
package com.example.ewansocialsdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ewansocialsdk.callback.ShareSdkInitializer;
import com.example.ewansocialsdk.util.AppConfig;
import com.example.ewansocialsdk.util.ThrottleUtil;
import com.example.ewansocialsdk.share.ShareManager;
import com.example.ewansocialsdk.listener.ButtonListener;
import com.example.ewansocialsdk.listener.ShareButton;
import com.example.ewansocialsdk.model.PlatformParams;
import com.example.ewansocialsdk.model.SharePlatform;
import com.example.ewansocialsdk.sinaweibo.SinaShareManager;
import com.example.ewansocialsdk.txweibo.TxWeiboPlatform;
import com.example.ewansocialsdk.weixin.WeixinPlatform;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.NetworkUtils;

import java.util.List;
import java.util.Map;

/**
 * 自定义的分享截图区域界面
 * */
public class EwanShareScrShotDialog extends Dialog implements View.OnClickListener {
  static ButtonListener sharedListener = null;
  /**
   * Static, so one ShareDialogListener is shared by every dialog instance; it is told about cancel
   * clicks.
   */
  private static ButtonListener platformCallback = new ShareDialogListener();
  String tag;

  /** dialog 背景 */
  private View panelView;

  /** 取消按钮 */
  private ImageButton cancelButton;

  /** 分享按钮 */
  private Button shareButton;

  /** 快捷分享控件 */
  private ImageButton platformButton1;
  /**
   * Buttons 1 to 5 select platforms.get(0) to platforms.get(4) in onClick.
   */
  private ImageButton platformButton2;
  private ImageButton platformButton3;
  private ImageButton platformButton4;
  private ImageButton platformButton5;

  /** 输入分享内容控件 */
  private EditText contentEdit;

  /** 截图显示框 */
  private ImageView previewImage;

  /** 当前选中分享平台 */
  private SharePlatform selectedPlatform;

  /** 前一次选中的分享平台 */
  private SharePlatform previousPlatform;

  /** 截屏图片 */
  private Bitmap screenshot;

  /** 竖屏时隐藏、横屏时占位的提示 */
  private TextView orientationHint;

  /** 当前选中分享按钮 */
  private ImageButton selectedButton;

  /** 前一次选中的分享按钮 */
  private ImageButton previousButton;

  /** 分享链接基础地址 */
  private String baseUrl;
  /**
   * Initial text placed into contentEdit on attach; the user may edit it before sharing.
   */
  private String shareText;

  /**
   * SharePlatform values indexed by button position; tapping platformButton5 needs at least five
   * entries.
   */
  private List platforms;
  /**
   * Maps a SharePlatform to a List of two drawable ids: index 0 is the selected icon, index 1 the
   * unselected one.
   */
  private Map platformIcons;

  Context context;

  private Animation inAnimation;
  private Animation panelAnimation;

  /**
   * PlatformParams entries; shareToPlatform scans them for the one whose id maps to
   * selectedPlatform.
   */
  private List shareTypes;
  /**
   * appId, appKey, authUrl and shareId are written by that scan; if nothing matches they keep the
   * values from the previous share.
   */
  private String appId;
  private String appKey;
  private String authUrl;
  int shareId;

  /**
   * Order matters: the hint, preview and text all rely on views and fields already set.
   */
  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    updateOrientationHint();
    showScreenshot();
    fillShareText();
    LogUtil.d("EwanShareScrShotDialog", "onAttachedToWindow");
  }

  @Override
  public void onDetachedFromWindow() {
    releaseResources();
    super.onDetachedFromWindow();
    LogUtil.d("EwanShareScrShotDialog", "onDetachedFromWindow");
  }

  private void fillShareText() {
    contentEdit.setText(shareText);
  }

  /**
   * 方法描述： 显示截图
   */
  private void showScreenshot() {
    // The preview and panel are made visible before their animations start, so the animations run
    // on shown views.
    previewImage.setImageBitmap(screenshot);
    previewImage.setVisibility(View.VISIBLE);
    previewImage.startAnimation(inAnimation);
    panelView.setVisibility(View.VISIBLE);
    panelView.startAnimation(panelAnimation);
  }

  private void releaseResources() {

  }

  /** 方法描述：对界面控件的点击事件 */
  @Override
  public void onClick(View view) {

    // Locks on context, the same monitor updateOrientationHint uses; context comes from the
    // constructor and must be non-null.
    synchronized (context) {
      // Recorded before branching, so after a cancel or share click previousPlatform equals
      // selectedPlatform and refreshPlatformIcons changes nothing.
      previousPlatform = selectedPlatform;
      if (cancelButton == view) {
        // Cancel notifies the static listener, then reports 100 to the fallback callback if one is
        // set, then dismisses.
        platformCallback.onClick(ShareButton.BUTTON_CANCEL);
        // 用户在截屏分享界面点击取消，回调100
        if (ShareManager.getInstance().getFallbackCallback() != null) {
          ShareManager.getInstance().getFallbackCallback().onResult(100);
        }
        EwanShareScrShotDialog.this.dismiss();
      } else if (shareButton == view) {
        // Sharing leaves the selection unchanged.
        shareToPlatform();
      } else if (view == platformButton1) {
        previousButton = selectedButton;
        // Example: tapping platformButton3 makes platforms.get(2) the selected platform and
        // remembers the prior button for de-highlighting.
        selectedPlatform = (SharePlatform) platforms.get(0);
        selectedButton = platformButton1;
      } else if (view == platformButton2) {
        previousButton = selectedButton;
        selectedPlatform = (SharePlatform) platforms.get(1);
        selectedButton = platformButton2;
      } else if (view == platformButton3) {
        previousButton = selectedButton;
        selectedPlatform = (SharePlatform) platforms.get(2);
        selectedButton = platformButton3;
      } else if (view == platformButton4) {
        previousButton = selectedButton;
        selectedPlatform = (SharePlatform) platforms.get(3);
        selectedButton = platformButton4;
      } else if (view == platformButton5) {
        previousButton = selectedButton;
        selectedPlatform = (SharePlatform) platforms.get(4);
        selectedButton = platformButton5;
      }
      // Runs after every click; the icons change only when the selection actually changed.
      refreshPlatformIcons();
    }
  }

  /**
   * 方法描述：改变被选中的平台按钮图标
   */
  private void refreshPlatformIcons() {
    // Nothing happens until a platform is selected or when the same one is tapped again. Example:
    // button1 then button2 resets button1 to icon index 1 and gives button2 icon index 0. A
    // previous platform missing from the map, or none, is not reset.
    if (selectedPlatform != null && !selectedPlatform.equals(previousPlatform)) {
      if (platformIcons.containsKey(previousPlatform) && previousPlatform != SharePlatform.none) {
        previousButton.setImageResource((Integer) ((List) platformIcons.get(previousPlatform)).get(1));
      }

      // show enabled state
      if (selectedPlatform != SharePlatform.none) {
        selectedButton.setImageResource((Integer) ((List) platformIcons.get(selectedPlatform)).get(0));
      }
    }
  }

  /**
   * 方法描述：根据手机横竖屏更新界面提示
   */
  private void updateOrientationHint() {
    // In portrait the hint is GONE and frees its space; in landscape it is INVISIBLE and keeps its
    // space.
    if (context == null) {
      LogUtil.e(tag, "mContext 为空, 不能设置窗口参数.");
    } else {
      synchronized (context) {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
          orientationHint.setVisibility(View.GONE);
        } else {
          orientationHint.setVisibility(View.INVISIBLE);
        }
      }
    }
  }

  public Bitmap getScreenshot() {
    return screenshot;
  }

  /**
   * 方法描述： 分享到各平台
   */
  protected void shareToPlatform() {

    // A rapid repeat tap returns without sharing or reporting statistics.
    if (ThrottleUtil.isFastClick()) {
      return;
    }

    // With no context the method does nothing, not even a toast.
    if (context != null) {

      /** 判断是否有网络 */
      if (!isNetworkAvailable(context)) {
        Toast.makeText(context, "抱歉,请检查您的网络", Toast.LENGTH_SHORT).show();
        return;
      }

      // Builds the share link: baseUrl, then a query beginning "?&appid=", followed by packetid
      // and plat taken from the string form of SharePlatform.qzone.
      String qqUrl = baseUrl + "?" + "&appid=" + AppConfig.appId + "&packetid=" + AppConfig.appSecret + "&plat="
          + SharePlatform.qzone;
      // Weibo text is the trimmed input with the link appended directly, with no separator; WeChat
      // gets the text alone because the link is passed separately.
      String sContent = contentEdit.getText().toString().trim() + qqUrl;
      String weixinContent = contentEdit.getText().toString().trim();

      LogUtil.d(tag, "Share sContent ==" + sContent);
      LogUtil.d(tag, "Share weixinContent ==" + weixinContent);

      Bitmap shareScreenshot = getScreenshot();

      // The loop does not break, so if several entries map to selectedPlatform the last one's
      // credentials win.
      for (int i = 0; i < shareTypes.size(); i++) {
        if (SharePlatform.fromCode(((PlatformParams) shareTypes.get(i)).getId()) == selectedPlatform) {

          shareId = ((PlatformParams) shareTypes.get(i)).getId();
          appId = ((PlatformParams) shareTypes.get(i)).getAppId();
          appKey = ((PlatformParams) shareTypes.get(i)).getAppKey();
          authUrl = ((PlatformParams) shareTypes.get(i)).getUrl();
          LogUtil.d("ShareEditActivity", "mAppId = " + appId);
          LogUtil.d("ShareEditActivity", "mAppKey = " + appKey);
          LogUtil.d("ShareEditActivity", "mAuthUrl = " + authUrl);

        }

      }

      // 上报所选平台的分享统计
      startTaskWithParam(2, shareId + "");

      // The type-2 statistic with shareId has already started by now; a platform other than sina,
      // tx or wxcircle gets only that statistic and no share.
      if (selectedPlatform == SharePlatform.sina) {

        // Each branch first initialises that platform's SDK with the looked-up credentials and
        // then shares the same screenshot.
        ShareSdkInitializer.initSinaWeibo(context, appKey, authUrl);
        SinaShareManager.getInstance().shareStatus(sContent, shareScreenshot, new SinaShareCallback(this));

      } else if (selectedPlatform == SharePlatform.tx) {

        ShareSdkInitializer.initTxWeibo(context, appKey, appId, authUrl);
        LogUtil.d("ShareEditActivity", "ShareType.tx");
        TxWeiboPlatform.getInstance().share(sContent, shareScreenshot, new TencentWeiboCallback(this));

      } else if (selectedPlatform == SharePlatform.wxcircle) {

        // WeChat sharing passes the link as the image's target, a fixed title and the untouched
        // edit text.
        ShareSdkInitializer.initWeixin(context, appId, "乐游");
        WeixinPlatform.getInstance().shareImage(shareScreenshot, qqUrl, "乐游游戏分享", weixinContent,
            new WeixinShareCallback(this));

      }
    }
  }

  /**
   * 方法描述： 判断是否有网络
   * @return 如果网络不可用，返回false，否则返回true
   */
  private boolean isNetworkAvailable(Context context) {
    return NetworkUtils.isAvailable(context);
  }

  /**
   * The context is kept both as the lock for click and orientation handling and for the toasts.
   */
  protected EwanShareScrShotDialog(Context context) {
    super(context);
    this.context = context;
  }

  @Override
  protected void onStart() {
    super.onStart();
    LogUtil.d("EwanShareScrShotDialog", "EwanShareScrShotDialog onStart");
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    LogUtil.d("EwanShareScrShotDialog", "EwanShareScrShotDialog onRestoreInstanceState");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LogUtil.d("EwanShareScrShotDialog", "EwanShareScrShotDialog onCreate");
  }

  /**
   * Each call starts a new thread, so repeated calls run their reporting at the same time.
   */
  public void startTask(int type) {
    new ShareResultThread(this, type).start();
  }

  public void startTaskWithParam(int type, String paramterId) {
    new ShareStatisticsThread(this, type, paramterId).start();
  }

}
