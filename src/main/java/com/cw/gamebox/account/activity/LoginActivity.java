/*
 * Runs a username and password login screen: it takes a region code from the launching intent,
 * prefills the last username from preferences, and posts the credentials to the login API, saving
 * the returned account and closing the page on success. Saved accounts are decrypted from a local
 * file into two index-aligned lists of names and passwords. These lists back a dropdown popup that
 * is built once, on the first window focus, because its width comes from the laid-out username
 * field. Popup rows report back through a Handler: message 1 fills both fields from a chosen index
 * and message 2 deletes an index from both lists.
 */
package com.cw.gamebox.account.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.adapter.AccountListAdapter;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.account.util.AccountHelper;
import com.cw.gamebox.common.AppPrefs;
import com.cw.gamebox.common.AccountFileReader;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import cn.mibetia.common.utility.CipherType;
import cn.mibetia.common.utility.CryptoUtil;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.common.KeyboardUtils;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.listener.AccountChangeListener;
import com.cw.gamebox.ui.BaseActivity2;
import com.cw.gamebox.ui.dialog.PublicLoadingDialog;
import com.cw.gamebox.ui.dialog.UniversalTwoHorBtnDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity2 implements Handler.Callback, View.OnClickListener,
        UniversalTwoHorBtnDialog.TwoButtonDialogListener {

    /**
     * Stays "0" unless the launching intent carries a non-null "regioncode" extra; regionCode
     * copies it and is sent with the login request and to the register, forgot-password and SMS
     * screens.
     */
    private String initialRegionCode = "0";
    private String regionCode = "0";
    private EditText usernameEdit, passwordEdit;
    private TextView loginButton, registerButton;
    private TextView  smsLoginButton;
    private View clearUsernameButton;
    private PublicLoadingDialog loadingDialog;
    private UniversalTwoHorBtnDialog dialog = null;
    /**
     * Static, so it is shared by every instance and can be set through setCallback before the
     * activity is started.
     */
    private static AccountHelper.AccountCallback callback;
    private PopupWindow mAccountPopup = null;
    private ImageView selectBtn;
    private AccountListAdapter mAdapter = null;
    /**
     * mAccount and passwordList are index-aligned: entry i of one belongs to entry i of the other,
     * and handleMessage reads and removes both by the same index.
     */
    private ArrayList<String> mAccount = new ArrayList<String>();
    private ArrayList<String> passwordList = new ArrayList<String>();
    /**
     * False until the first window focus; guards the one-time popup build and ignores dropdown
     * clicks made before the popup can exist.
     */
    private boolean isLayouted = false;
    private Handler mHandler = null;
    private int popupWidth;

    public static void setCallback(final AccountHelper.AccountCallback callback) {
        LoginActivity.callback = callback;
    }

    /**
     * Launches the screen only when NetworkUtils.canLoadImage returns true; otherwise the call
     * does nothing.
     */
    public static void start(Context context, String regionCode) {
        if (NetworkUtils.canLoadImage(context)) {
            Intent i = new Intent(context, LoginActivity.class);
            i.putExtra("regioncode", regionCode);
            context.startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setPageId("14");
        initTopBar();

        Bundle bundle = getIntent().getExtras();
        // The extra is accepted only if present and non-null; otherwise the default "0" is kept.
        if (bundle != null && bundle.containsKey("regioncode") && bundle.getString("regioncode") != null) {
            initialRegionCode = bundle.getString("regioncode");
        }
        regionCode = initialRegionCode;
        // initViews must run first because it looks up clearUsernameButton, which the prefill
        // below makes visible.
        initViews();
        String userName = AppPrefs.getUsername(this);
        if (userName != null && !userName.isEmpty()) {
            usernameEdit.setText(userName);
            clearUsernameButton.setVisibility(View.VISIBLE);
            usernameEdit.setSelection(usernameEdit.getText().length());
        }
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(android.text.Editable editable) {
                // Runs on every edit of the username; the clear button is shown while text exists
                // and removed from layout with GONE when it is empty.
                if (usernameEdit.getText().toString() != null && !usernameEdit.getText().toString().isEmpty()) {
                    clearUsernameButton.setVisibility(View.VISIBLE);
                } else {
                    clearUsernameButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // onWindowFocusChanged can fire many times, so the flag limits the popup build to the
        // first call, when the field has a real width.
        if (!isLayouted) {
            initPopupState();
            isLayouted = true;
        }
    }

    private void initPopupState() {
        // The Handler uses this activity as its callback and is handed to the adapter, so row
        // selections and deletions arrive in handleMessage.
        mHandler = new Handler(this);
		// 输入框已完成布局，此时才能取得下拉框的宽度
		popupWidth = usernameEdit.getWidth();
		buildAccountPopup();
    }
	private void loadSavedAccounts(){
		// Each stored entry is AES-decrypted with the key from AccountHelper; a decryption
		// exception leaves accountStr null, so that entry is skipped.
		String[] accounts = new AccountFileReader(this).readAccountInfo();
		mAccount.clear();
		String accountStr = null;
		String userName, passWord;
		if (accounts != null && accounts.length > 0) {
			for (int i = 0 ; i < accounts.length ; i++) {
				try {
					accountStr = CryptoUtil.decrypt(CipherType.AES, accounts[i], AccountHelper.getInstance(this).getCipherKey());
				} catch (Exception e) {
					e.printStackTrace();
					accountStr = null;
				}

				// Decrypted text is split on "#". Four fields are username, password, an unused
				// third field and a login type; two fields are username and password. Any other
				// count is logged and dropped.
				if (accountStr != null && accountStr.contains("#")) {
					String[] accountInfo = accountStr.split("#");
					if (accountInfo.length == 4) {

						userName = accountInfo[0];
						LogUtil.i("APP", "phone userName ===" + userName);
						passWord = accountInfo[1];
						String phoneType = accountInfo[3];
						int type = Integer.parseInt(phoneType);
						LogUtil.i("APP", "phone loginType ===" + type);

						// Only four-field entries whose type is 1 are listed; for example
						// "a#p#x#1" adds "a", while "a#p#x#2" adds nothing.
						if (type == 1) {
							if (userName != null && passWord != null) {
								mAccount.add(userName);
								passwordList.add(passWord);
							}
						}

					} else if (accountInfo.length == 2) {
						userName = accountInfo[0];
						LogUtil.i("APP", "account userName ===" + userName);
						passWord = accountInfo[1];
						if (userName != null && passWord != null) {
							mAccount.add(userName);
							passwordList.add(passWord);
						}
					} else {
						LogUtil.i("APP", "account or password lenght is error ---");
					}
				}
			}
		}
	}
	/**
	 * 生成下拉列表条目
	 * */
    private void buildAccountPopup() {

		loadSavedAccounts();

        View v = getLayoutInflater().inflate(R.layout.activity_options_list, null);
        ListView view = (ListView)v.findViewById(R.id.option_list);
        mAdapter = new AccountListAdapter(this, mHandler, mAccount);
        view.setAdapter(mAdapter);
        // The popup is created only when at least one account was loaded; otherwise the select
        // button is hidden and mAccountPopup stays null, which showAccountDropdown checks.
        if (mAdapter.getCount() > 0) {
            selectBtn.setVisibility(View.VISIBLE);
            // The first row is measured with unspecified size specs, and the list height is row
            // plus divider times the smaller of the count and 4. With a 40px row and a 1px
            // divider, six accounts give 41*4 = 164px and two give 82px.
            View temp = mAdapter.getView(0, null, view);
            temp.measure(0,0);
            int tempHeight = mAdapter.getCount() > 4
                    ?(temp.getMeasuredHeight() + view.getDividerHeight()) * 4
                    : (temp.getMeasuredHeight() + view.getDividerHeight()) * mAdapter.getCount();
            view.getLayoutParams().height = tempHeight;
            // Width matches the username field. A background drawable is set so the focusable
            // popup can be dismissed by an outside touch or the back key.
            mAccountPopup = new PopupWindow(v, popupWidth, WindowManager.LayoutParams.WRAP_CONTENT, true);
            mAccountPopup.setBackgroundDrawable(new BitmapDrawable());
        } else {
            selectBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If a session already exists when the screen returns to the front, the page closes
        // instead of asking for credentials again.
        if (!UserSession.isLoggedOut(this)) {
            closePage();
        }
    }


    private void initViews() {
        setTitle(R.string.string_login);
        setRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);

        dialog = new UniversalTwoHorBtnDialog(this, this);
        dialog.setCancelable(false);

        usernameEdit = (EditText) findViewById(R.id.login_edit_username);
        passwordEdit = (EditText) findViewById(R.id.login_edit_password);
        loginButton = (TextView) findViewById(R.id.login_btn_login);
        registerButton = (TextView) findViewById(R.id.login_btn_register);
        smsLoginButton = (TextView) findViewById(R.id.login_sms_login);
        selectBtn = (ImageView) findViewById(R.id.btn_select);

        // The username field starts with the focused background; the shared focus listener below
        // swaps it whenever either field gains or loses focus.
        usernameEdit.setBackgroundResource(R.drawable.bg_public_edit_p);

        View.OnFocusChangeListener focus = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    view.setBackgroundResource(R.drawable.bg_public_edit_p);
                } else {
                    view.setBackgroundResource(R.drawable.bg_public_edit_n);
                }
            }
        };
        usernameEdit.setOnFocusChangeListener(focus);
        passwordEdit.setOnFocusChangeListener(focus);

        TextWatcher twater = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the login button's background changes here: yellow when both fields hold
                // text, and the disabled look otherwise.
                if (usernameEdit.getText().length() > 0 && passwordEdit.getText()
                        .length() > 0) {
                    loginButton.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                } else {
                    loginButton.setBackgroundResource(R.drawable.bg_public_btn_cannot_click_n);
                }
            }
        };
        usernameEdit.addTextChangedListener(twater);
        passwordEdit.addTextChangedListener(twater);

        registerButton.setOnClickListener(this);
        selectBtn.setOnClickListener(this);
        smsLoginButton.setOnClickListener(this);
        clearUsernameButton = findViewById(R.id.login_edit_clear_username);

    }

    /**
     * Stores the account JSON before closing, so code that runs after the page closes can read the
     * new login.
     */
    private void handleLoginResponse(UserAccount response) {
        // handle login operation
        AccountHelper.saveAccountJson(this, response.toJson());
        closePage();
    }

    private void doLogin(final String username, final String password) {
        // Returns without a request or dialog when the base class reports no network.
        if (isNetworkUnavailable()) {
            return;
        }

        final Map<String, String> args = new HashMap<String, String>();
        args.put("regioncode", regionCode);
        args.put("username", username);
        args.put("password", password);

        // Any earlier loading dialog is cancelled so that only one is ever shown.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }

        loadingDialog = new PublicLoadingDialog(this);
        loadingDialog.show();

        HttpClient.request(this, ApiUrls.LOGIN, args, new ResponseCallback() {
            @Override
            public void onSuccess(Object response, String errorMsg) {
                dismissLoading();
                if (response instanceof JSONObject) {

                    UserAccount account = new UserAccount((JSONObject) response);
                    // On success the credentials go to preferences and to the encrypted account
                    // file. A default account is written only if none exists yet, while
                    // saveAccount runs on every login.
                    AppPrefs.setUsername((Context) LoginActivity.this, username);
                    AppPrefs.setPassword(LoginActivity.this, password);

                    //将账户信息保存在本地加密文件中
                    AccountFileReader userStore = new AccountFileReader(LoginActivity.this);
                    if (!userStore.hasDefaultAccount()) {
                        userStore.saveDefaultAccount(LoginActivity.this, username, password, "");
                    }
                    userStore.saveAccount(LoginActivity.this, username, password, "");
                    // The page closes only after the account is stored, and listeners are notified
                    // afterwards.
                    handleLoginResponse(account);
                    AccountChangeListener.notifyLogin(LoginActivity.this);
                    if(account.getPendingCount() > 0) {
                        com.cw.gamebox.ui.base.BaseActivity.showVipLevelUpPopup();
                    }
                } else {
                    // A response that is not a JSON object is routed through onFailure with
                    // isSFCode false, so the user sees the generic network error toast and the
                    // login info is cleared.
                    onFailure(0, false, 0, "response为空");
                    AccountHelper.clearLoginInfo(LoginActivity.this);
                }
            }

            @Override
            public void onFailure(int statusCode, boolean isSFCode, int errorCode, String msg) {
                dismissLoading();
                LogUtil.e("LoginActivity", msg);
                AccountHelper.clearLoginInfo(LoginActivity.this);
                // Server-defined errors show the server's message; every other failure shows the
                // generic network error string.
                if (isSFCode) {
                    AccountHelper.showToast(LoginActivity.this, msg);
                } else {
                    AccountHelper.showToast(LoginActivity.this, R.string.string_network_error);
                }
            }

            private void dismissLoading() {
                // The dialog is cancelled only while it is showing and the activity is not
                // finishing.
                if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            }
        });
    }

    private boolean validateInput() {
        // The username is checked first, so at most one field is flagged and shaken per call.
        if (usernameEdit.getText() == null || usernameEdit.getText().toString().length() == 0) {
            AccountHelper.setEditError(usernameEdit, getText(R.string.login_edit_hint_username));
            shakeView(usernameEdit);
            return false;
        }

        if (passwordEdit.getText() == null || passwordEdit.getText().toString().length() == 0) {
            AccountHelper.setEditError(passwordEdit, getText(R.string.login_edit_hint_password));
            shakeView(passwordEdit);
            return false;
        }
        return true;
    }

    @Override
    public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View v) {
    }

    @Override
    public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View v) {
    }

    @Override
    public void onClick(View v) {
        // ClickGuard throttles repeated taps; a rejected click is ignored entirely.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        if (v.getId() == R.id.btn_public_topbar_back || v.getId() == R.id.topbar_title) {
            closePage();
        } else if (v.getId() == R.id.login_btn_login) {
            if (validateInput()) {
                KeyboardUtils.hideKeyboard(LoginActivity.this);
                doLogin(usernameEdit.getText().toString(), passwordEdit.getText().toString());
            }
        } else if (v.getId() == R.id.login_btn_register) {
            Intent intent = new Intent(this, PhoneRegisterActivity.class);
            intent.putExtra("regioncode", regionCode);
            startActivity(intent);
        } else if (v.getId() == R.id.login_forgot_password) {
            Intent intent = new Intent(this, FindPasswordActivity.class);
            intent.putExtra("regioncode", regionCode);
            startActivity(intent);
        } else if (v.getId() == R.id.login_sms_login) {
            Intent intent = new Intent(this, LoginBySMSActivity.class);
            intent.putExtra("regioncode", regionCode);
            startActivity(intent);
        } else if (v.getId() == R.id.login_edit_clear_username) {
            // Clearing the username also clears the password, so a stale password never stays
            // paired with a new name.
            usernameEdit.setText("");
            passwordEdit.setText("");
        } else if (v.getId() == R.id.btn_select && isLayouted){
            showAccountDropdown(usernameEdit);

        }
    }

    @Override
    protected void onBackClick() {
        // The back key uses the same click throttle and hides the keyboard before closing.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        KeyboardUtils.hideKeyboard(this);
        closePage();
    }

    /**
    * 弹窗使用的View和其显示的位置
    * */
    public void showAccountDropdown(final EditText usernameEdit) {
		// Shows the popup under the real username field, shifted up 3px, and flips the arrow
		// upward. The dismiss listener restores the down arrow and moves the cursor to the end of
		// the new text.
		if(mAccountPopup!=null){
			mAccountPopup.showAsDropDown(this.usernameEdit, 0, -3);
			selectBtn.setImageResource(R.drawable.ic_drop_up);

			mAccountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					usernameEdit.setSelection(usernameEdit.getText().length());
					selectBtn.setImageResource(R.drawable.ic_drop_down);
				}
			});
		}
    }

    /**
     * 隐藏下拉框
     * */
    public void hideAccountDropdown() {
        // Called for both a row selection and an outside touch, and resets the arrow in either
        // case.
        mAccountPopup.dismiss();
        selectBtn.setImageResource(R.drawable.ic_drop_down);
    }

    @Override
    public boolean handleMessage(Message msg) {
        Bundle data = msg.getData();
        switch (msg.what) {
            case 1: {
                // Message 1 carries the chosen row in "selIndex" and fills both fields from the
                // aligned lists before closing the popup.
                int index = data.getInt("selIndex");
                usernameEdit.setText(mAccount.get(index));
                passwordEdit.setText(passwordList.get(index));
                hideAccountDropdown();
                break;
            }

            case 2: {
                // Message 2 carries "delIndex", and the adapter is refreshed after both lists
                // shrink.
                int index = data.getInt("delIndex");
                mAccount.remove(index);
                // 密码列表与账号列表按下标对应，需同步删除
                passwordList.remove(index);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
        // Returning false reports the message as not fully handled, though each case has already
        // done its work.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity itself closes an open popup before normal handling
        // continues.
        if(null != mAccountPopup && mAccountPopup.isShowing()){
            hideAccountDropdown();
        }
        return super.onTouchEvent(event);
    }

    public void shakeView(EditText text) {
        // Attaches a shake of five cycles to the field, which plays as it is drawn.
        text.setAnimation(createShakeAnimation(5));
    }

    public static Animation createShakeAnimation(int counts) {
        // The view moves between 0 and 10px horizontally. CycleInterpolator repeats the motion
        // counts times over 500ms, so 5 gives five oscillations of 100ms each.
        Animation animation = new TranslateAnimation(0, 10, 0, 0);
        animation.setInterpolator(new CycleInterpolator(counts));
        animation.setDuration(500);
        return animation;
    }

    protected void loadData() {

    }

    @Override
    protected void onRefresh() {

    }

    protected void refreshViews() {

    }

    @Override
    protected void onDestroy() {
        // The loading dialog is cancelled here so its window does not outlive the activity when a
        // request is still pending.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        super.onDestroy();
    }
}
