/*
 * Holds the signed-in account as a JSON string cached in a static field, backed by the user info
 * in AppPrefs, and keeps the application token in step with it. init reads it, saveAccountJson
 * parses, persists and caches it, and clearLoginInfo wipes it. A lazily made singleton carries the
 * application context and the verification countdowns that must outlive single pages. Static
 * helpers show toasts and mark input errors, and the check methods validate fields before a
 * request.
 */
package com.cw.gamebox.account.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.account.timer.VerificationCountdown;
import com.cw.gamebox.common.AppPrefs;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帐号页面共用的帮助类：当前登录帐号 JSON 的保存、恢复和清除（存于 AppPrefs 的用户信息），
 * 提示与输入框校验，以及各页面共用、跨页面保留的验证码倒计时（实例字段）。
 * 用户名、密码、用户 id、用户协议地址直接用 AppPrefs 的对应设置。
 */
public class AccountHelper {

    /** 帐号页面交给外部处理的跳转 */
    public interface AccountCallback {
        /** 打开网页（用户协议、隐私政策、客服等），pageId 为来源页面编号 */
        void open(Activity activity, String pageId, String url);

        /** 页面上的返回/完成按钮 */
        void onCallback(Activity activity);
    }

    /** 隐私政策页面（与用户协议同站） */
    private static final String PRIVACY_POLICY_URL = "http://www.gamebox.example/privacy.html";
    /** 绑定手机页的页面编号，页面按钮统计用 */
    private static final String BINDING_PHONE_PAGE_ID = "19";

    private static AccountHelper instance;
    /** 内存中的当前帐号 JSON，null 表示还未从本地读取 */
    private static String accountJson;

    private final Context context;

    /**
     * One countdown per code-sending flow, kept on the singleton so a countdown survives its page
     * being recreated and the flows do not block each other.
     */
    public VerificationCountdown verificationCountdown;
    public VerificationCountdown openCountdown;
    public VerificationCountdown closeCountdown;
    public VerificationCountdown phoneCountdown;
    public VerificationCountdown resetCountdown;

    private AccountHelper(Context context) {
        // Keeps the application context, not the caller's, since the singleton lives for the whole
        // process.
        this.context = context.getApplicationContext();
    }

    public static synchronized AccountHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AccountHelper(context);
        }
        return instance;
    }

    /** 从本地恢复登录帐号（启动时或读取帐号前调用） */
    public static synchronized void init(Context context) {
        UserInfo info = AppPrefs.getUserInfo(context);
        // No stored user gives an empty string rather than null, so getAccountJson does not reread
        // AppPrefs on every call while logged out.
        accountJson = info == null ? "" : info.getRawJson();
    }

    /** 当前登录帐号的 JSON，未登录时为空串 */
    public static synchronized String getAccountJson(Context context) {
        if (accountJson == null) {
            init(context);
        }
        return accountJson;
    }

    /** 保存登录/注册返回或修改后的帐号 JSON；帐号带的 token 就是此后请求用的登录 token */
    public static synchronized void saveAccountJson(Context context, String json) {
        // The JSON is parsed first: if it does not parse, AppPrefs, the cached string and the
        // token all stay as they were.
        try {
            JSONObject account = new JSONObject(json);
            AppPrefs.saveUserInfo(context, new UserInfo(account));
            accountJson = json;
            // An account JSON with no token, or an empty one, leaves the current token in place.
            if (!TextUtils.isEmpty(account.optString("token"))) {
                GameBoxApplication.setToken(account.optString("token"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 登录失败或退出登录时清除帐号、密码和 token（用户名保留，登录页仍可显示） */
    public static synchronized void clearLoginInfo(Context context) {
        AppPrefs.clearUserInfo(context);
        AppPrefs.clearPassword(context);
        GameBoxApplication.clearToken();
        // Empty rather than null marks the account as known to be absent, so getAccountJson does
        // not reload it.
        accountJson = "";
    }

    /**
     * 帐号文件（AccountFileReader，ewan.sys）里每条帐号的 AES 密钥：初始化下发并由 AppPrefs 保存的加密密钥。
     */
    public String getCipherKey() {
        return AppPrefs.getEncryptKey(context);
    }

    /** 隐私政策地址，注册页的《隐私政策》打开它 */
    public static String getPrivacyPolicyUrl(Context context) {
        return PRIVACY_POLICY_URL;
    }

    /** 注册方式：非 0 时手机注册页同时提供帐号名注册（站点配置没有单独的开关，始终提供） */
    public int getRegisterMode() {
        return 1;
    }

    /** 帐号页面上的操作（DownloadConstants.passCode：跳过绑定手机），作为绑定手机页的按钮统计上报 */
    public void handleAction(Activity activity, int action) {
        HttpClient.reportStat(activity, 0, action, BINDING_PHONE_PAGE_ID, "", "0");
    }

    public static void showToast(Context context, String msg) {
        // Uses the application context so the toast does not keep a finishing activity referenced.
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    /** 在输入框上显示错误并让它获得焦点 */
    public static void setEditError(EditText edit, CharSequence error) {
        edit.setError(error);
        edit.requestFocus();
    }

    /** 密码不能为空，长度 6-20 位，否则提示 lengthErrorRes */
    public boolean checkPassword(Context context, EditText edit, int lengthErrorRes) {
        // A null Editable counts as empty. An empty field shows its hint as the error; otherwise
        // the length must be 6 to 20, so 5 or 21 characters show lengthErrorRes and return false.
        String password = edit.getText() == null ? "" : edit.getText().toString();
        if (password.length() == 0) {
            setEditError(edit, edit.getHint());
            return false;
        }
        if (password.length() < 6 || password.length() > 20) {
            setEditError(edit, context.getText(lengthErrorRes));
            return false;
        }
        return true;
    }

    /** 验证码不能为空 */
    public boolean checkVerificationCode(EditText edit) {
        if (edit.getText() == null || TextUtils.isEmpty(edit.getText().toString())) {
            setEditError(edit, edit.getHint());
            return false;
        }
        return true;
    }
}
