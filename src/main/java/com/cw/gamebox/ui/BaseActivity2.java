/*
 * Wraps every subclass page in a shared top bar. onCreate installs the bar layout with the
 * framework's setContentView. The overridden setContentView variants then put the subclass's own
 * layout into the activity_content frame. initTopBar caches the bar's views and routes their
 * clicks to overridable hooks, and the setters work on those cached views, so they only work after
 * super.onCreate has run. onResume records a monotonic timestamp that onPause turns into a stay
 * duration for reportPageStay, tagged with pageId, and onCreate/onDestroy register and unregister
 * the page through BaseActivity's push/pop pair.
 */
package com.cw.gamebox.ui;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.ui.base.BaseActivity;
import com.cw.gamebox.ui.base.slide.SlideBackActivity;

/**
 * 新版页面基类：公共顶栏（返回、关闭、标题、加载进度、右侧按钮）包在子类布局外面，
 * setContentView 把子类布局放进 activity_content。点返回或标题走 onBackClick，默认 closePage。
 */
public class BaseActivity2 extends SlideBackActivity {

    // 页面统计id
    protected String pageId = "0";
    /**
     * Set in onResume from SystemClock.elapsedRealtime, which keeps counting through sleep and
     * ignores wall-clock changes; onPause subtracts it from the current value.
     */
    private long pageResumeTime;

    /**
     * Host for the subclass layout; it stays null until onCreate finds it, so calling
     * setContentView before super.onCreate would throw.
     */
    private FrameLayout contentFrame;
    /**
     * The top-bar views below are looked up once in initTopBar; the public setters use them
     * without null checks.
     */
    private View topBar;
    private ImageView backButton;
    private ImageView closeButton;
    private TextView titleView;
    private View loadingView;
    private ImageView secondRightButton;
    private TextView rightButton;
    private View topBarLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the framework version on purpose: the overrides below write into contentFrame,
        // which does not exist until this shell layout is inflated.
        super.setContentView(R.layout.activity_base_top_bar);
        contentFrame = (FrameLayout) findViewById(R.id.activity_content);
        initTopBar();
        // Registered only after the views are ready; onDestroy removes the page before
        // super.onDestroy.
        BaseActivity.pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        BaseActivity.popActivity(this);
        super.onDestroy();
    }

    /**
     * 查找顶栏控件并设置点击
     */
    protected void initTopBar() {
        topBar = findViewById(R.id.topbar_layout);
        backButton = (ImageView) findViewById(R.id.btn_public_topbar_back);
        closeButton = (ImageView) findViewById(R.id.btn_public_topbar_close);
        titleView = (TextView) findViewById(R.id.topbar_title);
        loadingView = findViewById(R.id.refresh_progress);
        secondRightButton = (ImageView) findViewById(R.id.btn_beside_right);
        rightButton = (TextView) findViewById(R.id.btn_right);
        topBarLine = findViewById(R.id.bg_topbar_line_layout);
        // One listener serves all five clickable views and branches on the clicked view's id, so
        // tapping the title text acts as a second back button.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.btn_public_topbar_back || id == R.id.topbar_title) {
                    onBackClick();
                } else if (id == R.id.btn_public_topbar_close) {
                    onCloseClick();
                } else if (id == R.id.btn_right) {
                    onRightButtonClick();
                } else if (id == R.id.btn_beside_right) {
                    onSecondRightButtonClick();
                }
            }
        };
        backButton.setOnClickListener(listener);
        titleView.setOnClickListener(listener);
        closeButton.setOnClickListener(listener);
        rightButton.setOnClickListener(listener);
        secondRightButton.setOnClickListener(listener);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Clearing first makes a second call replace the previous content instead of stacking on
        // top of it.
        contentFrame.removeAllViews();
        // Passing contentFrame as root attaches the inflated tree to it and lets the layout root's
        // layout_* attributes take effect.
        LayoutInflater.from(this).inflate(layoutResID, contentFrame);
    }

    @Override
    public void setContentView(View view) {
        contentFrame.removeAllViews();
        contentFrame.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentFrame.removeAllViews();
        contentFrame.addView(view, params);
    }

    /**
     * setTitle(int) 与 setTitle(CharSequence) 都经过这里，标题显示在顶栏
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // A title set before initTopBar has run finds titleView still null, hence the check.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * The return type is inferred from the assignment, e.g. ListView v = findView(id). The cast is
     * unchecked, so a type mismatch shows up as a ClassCastException where the value is assigned,
     * and a missing id gives null.
     */
    public final <E extends View> E findView(int id) {
        return (E) findViewById(id);
    }

    /**
     * 整个顶栏的显示/隐藏（分割线单独由 setTopBarLineVisibility 控制）
     */
    public void setTopBarVisibility(int visibility) {
        topBar.setVisibility(visibility);
    }

    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    /**
     * 状态栏是否半透明（内容延伸到状态栏下面）
     */
    public void setStatusBarTranslucent(boolean translucent) {
        if (translucent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void setBackIcon(int resId) {
        backButton.setImageResource(resId);
    }

    public void setCloseButtonVisibility(int visibility) {
        closeButton.setVisibility(visibility);
    }

    public int getCloseButtonVisibility() {
        return closeButton.getVisibility();
    }

    public void setCloseButtonIcon(int resId) {
        closeButton.setImageResource(resId);
    }

    /**
     * 右侧按钮：文字、图标或两者
     */
    public void setRightButtonVisibility(int visibility) {
        rightButton.setVisibility(visibility);
    }

    public void setRightText(CharSequence text) {
        rightButton.setText(text);
    }

    public void setRightTextColor(int color) {
        rightButton.setTextColor(color);
    }

    public void setRightIcon(int resId) {
        // Puts the drawable to the left of the text and clears the other three sides; passing 0
        // for resId removes the icon.
        rightButton.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setSecondRightButtonVisibility(int visibility) {
        secondRightButton.setVisibility(visibility);
    }

    public void setSecondRightIcon(int resId) {
        secondRightButton.setImageResource(resId);
    }

    public void setTopBarLineVisibility(int visibility) {
        topBarLine.setVisibility(visibility);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * 按返回键的方式离开页面
     */
    protected void closePage() {
        // Goes through onBackPressed so any subclass override of it also runs for top-bar back and
        // close clicks.
        onBackPressed();
    }

    /**
     * Lets async callbacks check the page before they touch its views.
     */
    public boolean isDestroyedOrFinishing() {
        return isDestroyed() || isFinishing();
    }

    /**
     * 无网络时返回true，调用方据此不发请求
     */
    protected boolean isNetworkUnavailable() {
        return !NetworkUtils.isAvailable(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageResumeTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        // Reports before super.onPause. The duration covers one resume-to-pause span: resumed at
        // 10,000 ms and paused at 25,000 ms gives 15,000.
        reportPageStay(pageId, SystemClock.elapsedRealtime() - pageResumeTime);
        super.onPause();
    }

    /**
     * Empty by default; subclasses override it to send the stay time.
     */
    protected void reportPageStay(String pageId, long stayMillis) {
    }

    /**
     * Both the back arrow and the title land here; by default the page is left the same way the
     * hardware back key leaves it.
     */
    protected void onBackClick() {
        closePage();
    }

    /**
     * Same default as onBackClick; a subclass can give the close button its own behavior.
     */
    protected void onCloseClick() {
        closePage();
    }

    /**
     * No-op by default; subclasses that show the right button override it.
     */
    protected void onRightButtonClick() {
    }

    /**
     * 重新加载页面数据（刷新/重试）。默认什么也不做，子类覆盖它来重新请求数据；
     * 页面需要刷新的地方调用它。
     */
    protected void onRefresh() {
    }

    /**
     * No-op by default, like onRightButtonClick.
     */
    protected void onSecondRightButtonClick() {
    }
}
