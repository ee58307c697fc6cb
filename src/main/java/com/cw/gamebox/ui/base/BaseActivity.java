/*
 * Keeps a process-wide list of open screens and builds navigation, status-bar and foreground
 * reporting on top of it. The two nested base activities add themselves to activityStack in
 * onCreate and remove themselves in onDestroy, so the list runs from oldest to newest. The finish
 * helpers walk that list from the top down and close screens, using closePage for the nested
 * bases. Start and stop callbacks queue delayed checks on mainHandler that combine a top-process
 * test with a lock-screen test. The HTTP reports go out only when mode is 1, and enabled remembers
 * the last state sent so that each change is reported once.
 */
package com.cw.gamebox.ui.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.common.NetworkUtils;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.listener.BackPressListener;
import com.cw.gamebox.model.GameCircle;
import com.cw.gamebox.ui.BecomeModeratorPopupActivity;
import com.cw.gamebox.ui.IntroductionActivity;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.ui.SplashActivity;
import com.cw.gamebox.ui.VipLevelUpPopupActivity;
import com.cw.gamebox.ui.base.slide.SlideBackActivity;
import com.cw.gamebox.ui.base.slide.SlideBackFragmentActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only static state and helpers live here; the screens themselves extend the nested
 * FragmentActivity or SlideBaseActivity classes.
 */
public class BaseActivity {
    /**
     * 维护一个Activity栈，便于管理activity
     */
    public static final List<Activity> activityStack = new ArrayList<Activity>();
    /**
     * 记录最近一次上报的前台状态
     */
    private static boolean enabled = false;
    /**
     * The no-argument Handler binds to the looper of the thread that loads this class, and every
     * report and event runnable below runs on that looper.
     */
    private static Handler mainHandler = new Handler();
    /**
     * Starts at -1, so isModeActive is false and every report and event call does nothing until
     * setMode(1) is called.
     */
    private static int mode = -1;

    public static void setMode(int mode) {
        BaseActivity.mode = mode;
    }

    public static boolean isModeActive() {
        return mode == 1;
    }

    /**
     * 入栈activity
     */
    public static final void pushActivity(Activity activity) {
        // The contains check keeps each instance in the list at most once, so the last element is
        // always the most recently created screen still alive.
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    /**
     * 出栈activity
     */
    public static final void popActivity(Activity activity) {
        // Removal is by equality and does nothing if the activity was never pushed or was already
        // cleared by finishAll.
        if (activityStack.contains(activity)) {
            activityStack.remove(activity);
        }
    }

    /**
     * The most recently opened screen of the given class that is still open, or null.
     */
    public static Activity findActivity(Class<?> cls) {
        // Scans from the newest end so the latest instance wins, and compares exact classes, so
        // subclasses of cls do not match.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            if (activityStack.get(i).getClass() == cls) {
                return activityStack.get(i);
            }
        }
        return null;
    }

    /**
     * 判断是否为栈顶的Activity
     */
    public static final boolean isTopActivity(Activity activity) {
        // All three checks must pass: the activity is listed, it is the newest entry, and the app
        // is on top with the screen unlocked.
        return activityStack.contains(activity)
                && activityStack.indexOf(activity) == activityStack.size() - 1
                && isForeground(activity);
    }

    /**
     * Walks from the oldest screen: for [Splash, Main, Detail] it opens the popup over Detail and
     * returns true, for [Introduction, Main] it returns false, and with no MainActivity it returns
     * false.
     */
    public static boolean showVipLevelUpPopup() {
        if (GameBoxApplication.getUserAccount() == null || activityStack.size() <= 0) {
            return false;
        }
        for (Activity act : activityStack) {
            if (act instanceof IntroductionActivity) {
                return false;
            }
            if (act instanceof MainActivity) {
                // The popup is started from the newest screen, not from the MainActivity that was
                // found.
                VipLevelUpPopupActivity.start(activityStack.get(activityStack.size() - 1));
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as showVipLevelUpPopup; the circle's name is read only once a MainActivity is
     * found before any IntroductionActivity.
     */
    public static boolean showBecomeModeratorPopup(GameCircle mGameCircle) {
        if (GameBoxApplication.getUserAccount() == null || activityStack.size() <= 0) {
            return false;
        }
        for (Activity act : activityStack) {
            if (act instanceof IntroductionActivity) {
                return false;
            }
            if (act instanceof MainActivity) {
                BecomeModeratorPopupActivity.start(activityStack.get(activityStack.size() - 1), mGameCircle.getName());
                return true;
            }
        }
        return false;
    }

    /**
     * 返回到MainActivity
     */
    public static final void finishToMain() {
        // Tab 0 is set before any screen closes, so it is already pending when MainActivity comes
        // back into view.
        MainActivity.setPendingTab(0);
        int size = activityStack.size();
        // Walks from the newest screen down and stops at the first MainActivity, leaving it and
        // everything below it open; with no MainActivity listed, every non-splash screen is asked
        // to close.
        for (int i = size - 1; i >= 0; --i) {
            Activity activity = activityStack.get(i);
            if (activity instanceof MainActivity) {
                break;
            }
            // The empty branch leaves a SplashActivity open, and the loop goes on past it.
            if (activity instanceof SplashActivity) {
            } else if (activity instanceof SlideBaseActivity) {
                ((SlideBaseActivity) activity).closePage();
            } else if (activity instanceof FragmentActivity) {
                ((FragmentActivity) activity).closePage();
            } else {
                activity.finish();
            }
        }
    }

    /**
     * 返回到MainActivity并切换到指定标签
     */
    public static final void finishToMainTab(int tab) {
        // Same walk as finishToMain, except the caller's tab is made pending instead of tab 0.
        MainActivity.setPendingTab(tab);
        int size = activityStack.size();
        for (int i = size - 1; i >= 0; --i) {
            Activity activity = activityStack.get(i);
            if (activity instanceof MainActivity) {
                break;
            }
            if (activity instanceof SplashActivity) {
            } else if (activity instanceof SlideBaseActivity) {
                ((SlideBaseActivity) activity).closePage();
            } else if (activity instanceof FragmentActivity) {
                ((FragmentActivity) activity).closePage();
            } else {
                activity.finish();
            }
        }
    }

    /**
     * 关闭所有activity
     */
    public static final void finishAll() {
        int size = activityStack.size();
        // Unlike finishToMain, every entry is closed, MainActivity and SplashActivity included,
        // newest first.
        for (int i = size - 1; i >= 0; --i) {
            Activity activity = activityStack.get(i);
            if (activity instanceof SlideBaseActivity) {
                ((SlideBaseActivity) activity).closePage();
            } else if (activity instanceof FragmentActivity) {
                ((FragmentActivity) activity).closePage();
            } else {
                activity.finish();
            }
        }
        // The list is emptied at once; the later popActivity calls from onDestroy find nothing and
        // do nothing.
        activityStack.clear();
    }

    /**
     * 设置状态栏字体颜色
     *
     * @param dark   true黑色，false白色
     */
    public static void setLightStatusBar(Window window, boolean dark) {
        // The light-status-bar flag exists from API 23, so on older versions the call changes
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            int vis = decorView.getSystemUiVisibility();
            if (dark) {
                // Only this bit is set or cleared; the other system UI flags read from the decor
                // view are kept as they were.
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(vis);
        }
    }

    /**
     * Static synchronized, so it shares the class lock with setEnabled and reportPopupState; the
     * nested calls re-enter the same lock.
     */
    public synchronized static boolean isEnabled() {
        return BaseActivity.enabled;
    }

    public synchronized static void setEnabled(boolean enabled) {
        BaseActivity.enabled = enabled;
        LogUtil.d("BaseActivity", enabled ? "打开" : "关闭");
    }

    private synchronized static void reportPopupState(Context context, boolean isForeground, String pageId) {
        // Only a change is reported: with enabled false, a foreground report goes through and a
        // second foreground report returns here.
        if (isEnabled() == isForeground) {
            return;
        }
        // When mode is inactive, enabled is left unchanged, so the same transition is tried again
        // on the next report.
        if (isModeActive()) {
            // The state is updated before the request is sent, so a repeat report of the same
            // state returns early instead of sending again.
            setEnabled(isForeground);
            Map<String, String> pamarm = new HashMap<>();
            pamarm.put("type", isForeground ? "1" : "2");//1为进入，2为退出
            pamarm.put("position", pageId);
            // The callback is null, so nothing here reads the response and a failed request does
            // not roll back enabled.
            HttpClient.request(context, ApiUrls.FOREGROUND_STATE, pamarm, (ResponseCallback) null);
            if (isForeground) {
                // The popup result is ignored; it opens only if an account exists and a
                // MainActivity is listed.
                showVipLevelUpPopup();
            }
        }
    }

    /**
     * Sends a page position, event id and region code when mode is 1, with no response handling.
     */
    private static void sendExtendEvent(Context context, String pageId, String eventId, String regioncode) {
        if (isModeActive()) {
            Map<String, String> pamarm = new HashMap<>();
            pamarm.put("position", pageId);
            pamarm.put("extend", eventId);
            pamarm.put("regioncode", regioncode);
            HttpClient.request(context, ApiUrls.EXTEND_EVENT, pamarm, (ResponseCallback) null);
        }
    }

    /**
     * Same as sendExtendEvent but sends a button name under btnName.
     */
    private static void sendButtonEvent(Context context, String pageId, String btnName, String regioncode) {
        if (isModeActive()) {
            Map<String, String> pamarm = new HashMap<>();
            pamarm.put("position", pageId);
            pamarm.put("btnName", btnName);
            pamarm.put("regioncode", regioncode);
            HttpClient.request(context, ApiUrls.BUTTON_EVENT, pamarm, (ResponseCallback) null);
        }
    }

    public static void reportForeground(final Context context, final String pageId) {
        // The 500 ms delay lets the next screen start first, and the state is checked when the
        // runnable runs, so moving from one screen to another inside the app sends nothing.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isAvailable(context) && BaseActivity.isForeground(context)) {
                    BaseActivity.reportPopupState(context, true, pageId);
                }
            }
        }, 500);
    }

    public static void reportBackground(final Context context, final String pageId) {
        // Checked after 500 ms as well, so a stop followed quickly by another of the app's screens
        // starting does not count as going to the background.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isAvailable(context) && !BaseActivity.isForeground(context)) {
                    BaseActivity.reportPopupState(context, false, pageId);
                }
            }
        }, 500);
    }

    public static void postExtendEvent(final Context context, final String pageId, final String eventId, final String regioncode) {
        // Posted without delay; network availability is checked when the runnable runs, not when
        // it is posted.
        mainHandler.post(() -> {
            if (NetworkUtils.isAvailable(context)) {
                BaseActivity.sendExtendEvent(context, pageId, eventId, regioncode);
            }
        });
    }

    public static void postButtonEvent(final Context context, final String pageId, final String btnName, final String regioncode) {
        mainHandler.post(() -> {
            if (NetworkUtils.isAvailable(context)) {
                BaseActivity.sendButtonEvent(context, pageId, btnName, regioncode);
            }
        });
    }

    public static boolean isForeground(Context context) {
        // The two log lines call isAppOnTop and isScreenLocked a second time, apart from the calls
        // in the return expression.
        LogUtil.d("BaseActivity", "isTopAPP" + isAppOnTop(context));
        LogUtil.d("BaseActivity", "isLockScreen" + isScreenLocked(context));
        return isAppOnTop(context) && !isScreenLocked(context);
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Treated as locked when the keyguard restricts input or the screen is off.
        boolean isLocked = mKeyguardManager.inKeyguardRestrictedInputMode() || !powerManager.isScreenOn();
        // Below API 14 only the screen-off test counts, and the keyguard result is dropped.
        if (Build.VERSION.SDK_INT < 14) {    // 如果SDK版本小于14描述用下面的方法进行判断
            isLocked = !powerManager.isScreenOn();
        }
        return isLocked;
    }

    /**
     * 判断本应用是否处于前台
     */
    public static boolean isAppOnTop(Context context) {
        if (context == null) {
            return false;
        }
        String packageName = context.getPackageName();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        // Up to API 20, getRunningTasks(1) gives the front task, and the app counts as on top when
        // that task's top activity is in this package.
        if (Build.VERSION.SDK_INT <= 20) {
            List<ActivityManager.RunningTaskInfo> appTasks = activityManager.getRunningTasks(1);
            if (appTasks == null || appTasks.isEmpty()) {
                return false;
            }
            ComponentName topActivity = appTasks.get(0).topActivity;
            if (topActivity == null) {
                return false;
            }
            if (packageName.equals(topActivity.getPackageName()))
                return true;
        } else {
            // Above API 20, the hidden processState field is read by reflection; any failure to
            // find or read it makes the method return false.
            final String INTERNAL_PROCESS_STATE_FIELD = "processState";
            final int PROCESS_STATE_TOP = 2;

            ActivityManager.RunningAppProcessInfo tempInfo = null;
            Field field = null;
            try {
                field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField(INTERNAL_PROCESS_STATE_FIELD);
            } catch (Exception e) {
                return false;
            }
            List<ActivityManager.RunningAppProcessInfo> appTasks = activityManager.getRunningAppProcesses();
            if (appTasks == null || appTasks.isEmpty()) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo processInfo : appTasks) {
                if (processInfo == null) {
                    continue;
                }
                // The first foreground process whose processState equals PROCESS_STATE_TOP is
                // taken, and the loop stops there.
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Integer state;
                    try {
                        state = field.getInt(processInfo);
                    } catch (Exception e) {
                        return false;
                    }
                    if (state != null && state == PROCESS_STATE_TOP) {
                        tempInfo = processInfo;
                        break;
                    }
                }
            }
            // The match needs the process name to equal the package name exactly, so a process
            // whose name differs from the package does not count.
            return tempInfo != null && packageName.equals(tempInfo.processName);
        }
        // Reached only from the API 20 and below branch, when the top activity belongs to another
        // package.
        return false;
    }

    /**
     * Base for fragment-hosting screens: creation registers a back-press listener and pushes the
     * screen onto activityStack, and destruction undoes both.
     */
    public static class FragmentActivity extends SlideBackFragmentActivity {
        /**
         * "0" is sent as the position for reports until a subclass calls setPageId.
         */
        protected String pageId = "0";
        protected boolean keepScreenOn = false;
        protected BackPressListener backPressListener;
        protected long createTime;
        /**
         * True between onSaveInstanceState and the next onResume, and it decides how the listener
         * handles back.
         */
        private boolean stateSaved = false;

        /**
         * Passes recordLeave the same key that onCreate registered: the class name followed by
         * createTime.
         */
        public void closePage() {
            BackPressListener.recordLeave(this, this.getClass().getName() + createTime);
        }

        public void setPageId(String pageId) {
            this.pageId = pageId;
        }

        /**
         * The window is touched only when the app setting differs from the cached value; the cache
         * starts false, so the first call adds the flag only if the setting is on.
         */
        public void applyKeepScreenOn() {
            boolean targetKeep = GameBoxApplication.getInstance().isKeepScreenOn();
            if (this.keepScreenOn != targetKeep) {
                if (targetKeep) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                this.keepScreenOn = targetKeep;
            }
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            stateSaved = true;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // White status bar text is the default; a screen can call setLightStatusBar again
            // after super.onCreate to change it.
            setLightStatusBar(getWindow(), false);
            pushActivity(this);
            backPressListener = new BackPressListener(this) {
                @Override
                public void onBackPressed() {
                    // Once state has been saved, the screen is finished directly instead of
                    // running the normal back handling.
                    if (stateSaved) {
                        FragmentActivity.this.finish();
                    } else {
                        try {
                            FragmentActivity.this.onBackPressed();
                        } catch (IllegalArgumentException ex) {
                            FragmentActivity.this.finish();
                        }
                    }
                }
            };
            // createTime makes the registration key differ between two instances of the same class
            // opened at different moments.
            createTime = System.currentTimeMillis();
            backPressListener.register(this.getClass().getName() + createTime);
        }

        @Override
        protected void onDestroy() {
            // The listener is unregistered before super.onDestroy, and the screen is removed from
            // the list after it.
            backPressListener.unregister();
            super.onDestroy();
            popActivity(FragmentActivity.this);
        }

        @Override
        protected void onStart() {
            // The report is queued before super.onStart, but it only runs 500 ms later.
            reportForeground(this, this.pageId);
            super.onStart();
        }

        @Override
        protected void onStop() {
            reportBackground(this, this.pageId);
            super.onStop();
        }

        @Override
        protected void onResume() {
            // Below API 14, resume also queues a foreground report, in addition to the one from
            // onStart.
            if (Build.VERSION.SDK_INT < 14) {
                reportForeground(this, this.pageId);
            }
            // Clearing the flag on resume sends back presses through onBackPressed again.
            stateSaved = false;
            applyKeepScreenOn();
            super.onResume();
        }

        @Override
        protected void onPause() {
            // Below API 14, pause also queues a background report, in addition to the one from
            // onStop.
            if (Build.VERSION.SDK_INT < 14) {
                reportBackground(this, this.pageId);
            }
            super.onPause();
        }

        @Override
        public boolean isDestroyed() {
            // Activity.isDestroyed exists from API 17; below it, finishing is used in its place.
            if (Build.VERSION.SDK_INT < 17) {
                return isFinishing();
            }
            return super.isDestroyed();
        }

        @Override
        public boolean isFinishing() {
            return super.isFinishing();
        }

        public boolean isDestroyedOrFinishing() {
            if (Build.VERSION.SDK_INT < 17) {
                return isFinishing();
            }
            // True once the screen is either destroyed or finishing, so callers can skip UI work
            // on a screen that is going away.
            return isDestroyed() || isFinishing();
        }

        public void setNavBarColor(int color) {
            // The navigation bar color can be set from API 21; the argument is a color resource id
            // resolved through ContextCompat.
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, color));
            }
        }
    }

    /**
     * Same lifecycle, reporting and back handling as FragmentActivity, built on SlideBackActivity,
     * and it adds reportExtend.
     */
    public static class SlideBaseActivity extends SlideBackActivity {
        protected String pageId = "0";
        protected boolean keepScreenOn = false;
        private boolean stateSaved = false;
        protected BackPressListener backPressListener;
        protected long createTime;

        public void closePage() {
            BackPressListener.recordLeave(this, this.getClass().getName() + createTime);
        }

        public void setPageId(String pageId) {
            this.pageId = pageId;
        }

        public void applyKeepScreenOn() {
            boolean targetKeep = GameBoxApplication.getInstance().isKeepScreenOn();
            if (this.keepScreenOn != targetKeep) {
                if (targetKeep) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                this.keepScreenOn = targetKeep;
            }
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            stateSaved = true;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Slide-back is turned on before super.onCreate runs.
            setSlideBackEnabled(true);
            super.onCreate(savedInstanceState);
            setLightStatusBar(getWindow(), false);
            pushActivity(this);
            backPressListener = new BackPressListener(this) {
                @Override
                public void onBackPressed() {
                    if (stateSaved) {
                        SlideBaseActivity.this.finish();
                    } else {
                        try {
                            SlideBaseActivity.this.onBackPressed();
                        } catch (IllegalArgumentException ex) {
                            SlideBaseActivity.this.finish();
                        }
                    }
                }
            };
            createTime = System.currentTimeMillis();
            backPressListener.register(this.getClass().getName() + createTime);
        }

        @Override
        protected void onDestroy() {
            backPressListener.unregister();
            super.onDestroy();
            popActivity(SlideBaseActivity.this);
        }

        @Override
        protected void onStart() {
            reportForeground(this, this.pageId);
            super.onStart();
        }

        @Override
        protected void onStop() {
            reportBackground(this, this.pageId);
            super.onStop();
        }

        @Override
        protected void onResume() {
            if (Build.VERSION.SDK_INT < 14) {
                reportForeground(this, this.pageId);
            }
            stateSaved = false;
            applyKeepScreenOn();
            super.onResume();
        }

        @Override
        protected void onPause() {
            if (Build.VERSION.SDK_INT < 14) {
                reportBackground(this, this.pageId);
            }
            super.onPause();
        }

        @Override
        public boolean isDestroyed() {
            if (Build.VERSION.SDK_INT < 17) {
                return isFinishing();
            }
            return super.isDestroyed();
        }

        @Override
        public boolean isFinishing() {
            return super.isFinishing();
        }

        /**
         * Below API 17 only finishing is checked, since isDestroyed itself falls back to
         * isFinishing there.
         */
        public boolean isDestroyedOrFinishing() {
            if (Build.VERSION.SDK_INT < 17) {
                return isFinishing();
            }
            return isDestroyed() || isFinishing();
        }

        public void reportExtend(String eventId, String regioncode) {
            // Uses this screen's current pageId as the position; nothing is sent unless mode is 1
            // and the network is available when the post runs.
            postExtendEvent(this, this.pageId, eventId, regioncode);
        }
    }
}
