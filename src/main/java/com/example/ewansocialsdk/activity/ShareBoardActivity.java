/*
 * Shows a full-screen board listing the share platforms from the stored init info in a grid. The
 * layout, column count and requested orientation follow AppConfig.orientation. It builds
 * ShareTarget items only for the tx, sina, qzone and wxcircle platforms and reports a type-1
 * statistic when opened. A tapped item reports a type-2 statistic with that platform's code, then
 * opens ShareEditActivity with the code and the user extras taken from the launching intent, and
 * finishes.
 */
package com.example.ewansocialsdk.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ewansocialsdk.api.InitInfoStore;
import com.example.ewansocialsdk.util.AppConfig;
import com.example.ewansocialsdk.util.DrawableIds;
import com.example.ewansocialsdk.util.ScreenInfo;
import com.example.ewansocialsdk.common.ViewIds;
import com.example.ewansocialsdk.share.ShareType;
import com.example.ewansocialsdk.model.PlatformParams;
import com.example.ewansocialsdk.model.SharePlatform;
import com.example.ewansocialsdk.model.ShareTarget;
import com.example.ewansocialsdk.support.ScreenshotProvider;
import com.example.ewansocialsdk.support.ShareItemAdapter;
import com.example.ewansocialsdk.base.BaseActivity;
import cn.mibetia.common.utility.LogUtil;
import com.example.ewansocialsdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareBoardActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
  protected static final String TAG = ShareBoardActivity.class.getSimpleName();

  private GridView gridView;
  private ShareItemAdapter shareAdapter;
  private List shareItems;

  private View rootView;
  private Button closeButton;
  private FrameLayout firstFrame;
  private FrameLayout secondFrame;

  private RelativeLayout noShareLayout;
  private TextView titleView;

  /**
   * Static, so the values from the latest launch intent are shared by all instances; they are set
   * in setupShareItems and forwarded in onItemClick.
   */
  private static String openId;
  private static String serverId;
  private static String customInfo;

  /**
   * Sized one longer than the platform list; only the first index slots counted in setupShareItems
   * are filled.
   */
  public int[] shareIconIds = null;

  private ScreenshotProvider screenshotProvider = null;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before setContentView, because Android rejects window features requested after
    // content is added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    if (AppConfig.orientation == ShareType.horizontal) {
      setContentView(ScreenInfo.shareDialogLand);
    } else {
      setContentView(ScreenInfo.shareDialogPort);
    }
    // The root of the inflated layout; it receives a touch listener in setupShareItems.
    rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    /** 设置activity全屏幕 */
    Window window = getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    // Both dimensions set to MATCH_PARENT so the board fills the screen.
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    window.setAttributes(lp);

    initViews();
    setupShareItems();
  }

  private void initViews() {
    titleView = (TextView) findViewById(ViewIds.shareRewardcontent);

    gridView = (GridView) findViewById(ViewIds.gridviewShare);
    closeButton = (Button) findViewById(ViewIds.cancelShareButton);

    // Non-empty reward content is rendered as HTML in the title. Otherwise the top area and both
    // divider frames become INVISIBLE, which hides them but keeps their space.
    if (!StringUtils.isEmpty(InitInfoStore.getInitInfo(this).getRewardContent())) {
      Spanned title = Html.fromHtml(InitInfoStore.getInitInfo(this).getRewardContent());
      titleView.setText(title);

    } else {
      noShareLayout = (RelativeLayout) findViewById(ViewIds.shareBoardTop);

      firstFrame = (FrameLayout) findViewById(ViewIds.sharaeBoardLinkLeft);
      secondFrame = (FrameLayout) findViewById(ViewIds.sharaeBoardLinkRight);
      // 当title为空时,去除分享弹窗title和分割线
      noShareLayout.setVisibility(View.INVISIBLE);
      firstFrame.setVisibility(View.INVISIBLE);
      secondFrame.setVisibility(View.INVISIBLE);
    }
  }

  private void setupShareItems() {
    // The list must be non-null, since its size is read at once.
    List shareTypes = InitInfoStore.getInitInfo(this).getPlatforms();

    LogUtil.d(TAG, "shareTypes.size= " + shareTypes.size());

    if (AppConfig.orientation == ShareType.horizontal) {
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      // Landscape columns equal the platform count, capped at 6: 3 platforms give 3 columns, 8
      // give 6. Portrait always uses 4.
      if (shareTypes.size() < 6) {
        gridView.setNumColumns(shareTypes.size());
      } else {
        gridView.setNumColumns(6);
      }

    } else {
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      gridView.setNumColumns(4);
    }

    shareIconIds = new int[shareTypes.size() + 1];
    String shareNames[] = new String[shareTypes.size() + 1];
    SharePlatform platforms[] = new SharePlatform[shareTypes.size() + 1];

    // index counts only the recognised platforms, so unknown ids leave no gaps. Example: sina, an
    // unknown id, wxcircle gives index 2 with slots 0 and 1 filled.
    int index = 0;
    for (int i = 0; i < shareTypes.size(); i++) {
      // Each recognised platform gets its board drawable; other codes, including none, are
      // dropped.
      if (SharePlatform.fromCode(((PlatformParams) shareTypes.get(i)).getId()) == SharePlatform.tx) {
        shareIconIds[index] = DrawableIds.shareboardTxBtn;
        shareNames[index] = ((PlatformParams) shareTypes.get(i)).getPlatformName();
        platforms[index] = SharePlatform.fromCode(((PlatformParams) shareTypes.get(i)).getId());
        index++;
      } else if (SharePlatform.fromCode(((PlatformParams) shareTypes.get(i)).getId()) == SharePlatform.sina) {
        shareIconIds[index] = DrawableIds.shareboardSinaBtn;
        shareNames[index] = ((PlatformParams) shareTypes.get(i)).getPlatformName();
        platforms[index] = SharePlatform.fromCode(((PlatformParams) shareTypes.get(i)).getId());
        index++;
      } else if (SharePlatform.fromCode(((PlatformParams) shareTypes.get(i)).getId()) == SharePlatform.qzone) {
        shareIconIds[index] = DrawableIds.shareboardQzoneBtn;
        shareNames[index] = ((PlatformParams) shareTypes.get(i)).getPlatformName();
        platforms[index] = SharePlatform.fromCode(((PlatformParams) shareTypes.get(i)).getId());
        index++;
      } else if (SharePlatform.fromCode(((PlatformParams) shareTypes.get(i)).getId()) == SharePlatform.wxcircle) {
        shareIconIds[index] = DrawableIds.shareboardWxcircleBtn;
        shareNames[index] = ((PlatformParams) shareTypes.get(i)).getPlatformName();
        platforms[index] = SharePlatform.fromCode(((PlatformParams) shareTypes.get(i)).getId());
        index++;
      }

    }
    shareItems = new ArrayList();


    // Only the filled slots become items; the drawable id goes into setId, which the adapter uses
    // as the icon resource.
    for (int i = 0; i < index; i++) {
      ShareTarget shareItem = new ShareTarget();
      shareItem.setId(shareIconIds[i]);
      shareItem.setName(shareNames[i]);
      shareItem.setPlatform(platforms[i]);
      shareItems.add(shareItem);
    }

    shareAdapter = new ShareItemAdapter(this, shareItems);
    gridView.setAdapter(shareAdapter);
    gridView.setOnItemClickListener(this);

    gridView.setOnTouchListener(new ShareBoardMoveListener(this));

    rootView.setOnTouchListener(new ShareBoardMenuTouchLogger(this));
    closeButton.setOnClickListener(new ShareBoardCloseListener(this));


    // Absent extras come back as null and are passed on as null; the open statistic is reported
    // with parameter "0".
    if (getIntent() != null) {
      openId = getIntent().getStringExtra("open_id");

      serverId = getIntent().getStringExtra("server_id");

      customInfo = getIntent().getStringExtra("custom_info");
      reportStatistics(1, "0");

      LogUtil.d(TAG, "doShareStatistics!!!!!");
    }

  }

  // 选择各平台分享，跳转到编辑界面
  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    // Reports the tapped platform's code, then passes the same code as the "ShareType" extra along
    // with the three user extras.
    reportStatistics(2, String.valueOf(SharePlatform.toCode(shareAdapter.getShareItem(
        position).getPlatform())));


    Intent intent = new Intent(this, ShareEditActivity.class);
    intent.putExtra("ShareType",
        SharePlatform.toCode(shareAdapter.getShareItem(position).getPlatform()));

    intent.putExtra("custom_info", customInfo);
    intent.putExtra("open_id", openId);
    intent.putExtra("server_id", serverId);

    startActivity(intent);

    // Finishing removes the board, so Back from the edit screen does not return to it.
    finish();

  }

  public void reportStatistics(int type, String paramterId) {
    // Posted through runOnUiThread; calls from onCreate are already on the UI thread and run
    // immediately.
    runOnUiThread(new ShareBoardStatisticsTask(this, type, paramterId));
  }

  @Override
  public void onClick(View v) {
    LogUtil.d(TAG, "22222222222222");
  }

  @SuppressWarnings("deprecation")
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // Back closes the board and consumes the key; every other key goes to the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finish();
      return true;

    } else {
      return super.onKeyDown(keyCode, event);
    }

  }

}
