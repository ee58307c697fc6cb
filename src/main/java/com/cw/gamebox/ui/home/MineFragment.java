/*
 * "Mine" tab showing the user name and entries for account, gift packs, settings and update
 * checks. On creation it reads the launch region code, binds views and shows the version label,
 * which is replaced by the update title when one is available. Each resume posts a MineRefreshTask
 * half a second later to refresh the user name and check the login session. Clicks require init to
 * be ready, and the account and gift-pack entries send users without a token to the login screen.
 */
package com.cw.gamebox.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.model.UpdateInfo;
import com.cw.gamebox.model.UserInfo;
import com.cw.gamebox.ui.AccountActivity;
import com.cw.gamebox.ui.GiftPackListActivity;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.ui.SettingActivity;

/**
 * 我的界面 fragment主界面
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    private TextView userNameView, updateView;

    private ImageView headIcon;
    /**
     * The launch region code is passed to every screen this fragment starts and is read by
     * MineRefreshTask.
     */
    String regionCode = "0";

    private boolean resumed = false;

    public boolean hasResumed() {
        return resumed;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mine, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //获取启动intent携带的信息
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null && bundle.containsKey("regioncode") &&
                null != bundle.getString("regioncode")) {
            regionCode = bundle.getString("regioncode");
        }

        bindViews();

        // The default label formats the running app version, and refreshUpdateInfo may replace it
        // right after.
        updateView.setText(getResources().getString(R.string.mine_item_update,
                GameBoxApplication.getAppVersion()));

        refreshUpdateInfo();
    }

    @Override
    public void onResume() {
        super.onResume();

        resumed = true;

        // The handler is created on the main thread in onResume. The task checks that the fragment
        // is still attached before touching views, since 500 ms may pass after a pause.
        new Handler().postDelayed(new MineRefreshTask(this), 500L);
    }

    public void refreshUpdateInfo() {
        if (GameBoxApplication.getInstance().getInitState() == 1) {
            UpdateInfo updateInfo =
                    GameBoxApplication.getInstance().getUpdateInfo();
            // Only status 1 or 2 shows the update title; any other status keeps the version label.
            if (updateInfo != null && updateInfo.getStatus() != 0 &&
                    (updateInfo.getStatus() == 1 || updateInfo.getStatus() == 2)) {
                updateView.setText(updateInfo.getTitle());
            }
        }
    }

    private void bindViews() {
        userNameView = (TextView) getView().findViewById(R.id.head_usename_id);

        updateView = (TextView) getView().findViewById(R.id.mine_item_update_key);
        headIcon = (ImageView) getView().findViewById(R.id.Head_ICON_ID);
        headIcon.setOnClickListener(this);
        getView().findViewById(R.id.mine_item_account).setOnClickListener(this);
        getView().findViewById(R.id.mine_item_giftpack).setOnClickListener(this);
        getView().findViewById(R.id.mine_item_setting).setOnClickListener(this);
        getView().findViewById(R.id.mine_item_update).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // No entry opens before InitThreadLauncher.startOnce() and isInitReady(true) both succeed.
        if (!InitThreadLauncher.startOnce())
            return;

        if (!((MainActivity)getActivity()).isInitReady(true))
            return;

        // The head icon and the account row share one branch: an empty token leads to a toast and
        // the login screen, otherwise the account screen opens.
        if (v.getId() == R.id.mine_item_account|| v.getId() == R.id.Head_ICON_ID) {
            if (GameBoxApplication.getToken().isEmpty()) {
                GameBoxApplication.showToast(R.string.tips_please_login);
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("regioncode", regionCode);
                getActivity().startActivity(intent);
            }
            else {
                Intent intent=new Intent(getActivity(), AccountActivity.class);
                intent.putExtra("regioncode", regionCode);
                getActivity().startActivity(intent);
            }
        }
        else if (v.getId() == R.id.mine_item_giftpack) {
            if (GameBoxApplication.getToken().isEmpty()) {
                GameBoxApplication.showToast(R.string.tips_please_login);
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("regioncode", regionCode);
                getActivity().startActivity(intent);
            }
            else {
                Intent intent=new Intent(getActivity(), GiftPackListActivity.class);
                // The gift-pack list is opened in the user's own mode through this flag.
                intent.putExtra("ismygiftpack", true);
                intent.putExtra("regioncode", regionCode);
                getActivity().startActivity(intent);
            }
        }
        else if (v.getId() == R.id.mine_item_setting) {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            intent.putExtra("regioncode", regionCode);
            getActivity().startActivity(intent);
        }
        else if (v.getId() == R.id.mine_item_update) {
            GameBoxApplication.showUpdateDialog(getActivity(), true, true);

            UpdateInfo updateInfo = GameBoxApplication.getInstance().getUpdateInfo();
            // After the dialog, a status of 0 restores the version label in place of any earlier
            // update title.
            if (updateInfo != null && updateInfo.getStatus() == 0) {
                updateView.setText(getResources().getString(R.string.mine_item_update,
                        GameBoxApplication.getAppVersion()));
            }
        }
    }

    /**
     * Shows the stored user name only when a token exists and user info is present; otherwise it
     * shows the not-logged-in text. MineRefreshTask calls it after each resume.
     */
    final void refreshUserName() {
        if (!GameBoxApplication.getToken().isEmpty()) {
            UserInfo userInfo = GameBoxApplication.getUserInfo();
            if (userInfo != null) {
                userNameView.setText(userInfo.getUserName());
            }
            else {
                userNameView.setText("尚未登录");
            }
        }
        else {
            userNameView.setText("尚未登录");
        }
    }
}
