/*
 * Loads a game's forum posts and shows one of four states: loading spinner, content, empty, or
 * error with a reload button. onActivityCreated binds the views, reads the region code and app id
 * from the host GameInfoActivity and starts a GameForumCallback request. showForumData and
 * showError are the package-visible methods that set the result state. The spinner is shown and
 * hidden by posting ShowViewTask and HideViewAnimation to the progress bar. Tapping a post opens
 * WebActivity at the BBS login URL with an AES-encrypted payload of user and post.
 */
package com.cw.gamebox.ui.home;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.model.BbsThread;
import com.cw.gamebox.model.ForumInfo;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.ui.GameInfoActivity;
import com.cw.gamebox.ui.WebActivity;
import com.cw.gamebox.ui.module.GameHotPostsModule;

import java.util.HashMap;
import java.util.Map;

import cn.mibetia.common.utility.CipherType;
import cn.mibetia.common.utility.CryptoUtil;

public class GameForumFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View contentView;

    private LinearLayout emptyView;

    private LinearLayout forumLayout;

    private LinearLayout reloadLayout;

    private TextView errorMessage;

    private TextView reloadButton;

    private GameHotPostsModule forumAdapter;

    /**
     * regionCode is sent with the request, while selectedRegion goes to the posts module and
     * WebActivity. Nothing in this class assigns selectedRegion.
     */
    private String regionCode = "0";

    String selectedRegion = "0";

    ProgressBar progressBar;

    private Runnable showProgressRunnable = new ShowViewTask(this);

    private Runnable hideProgressRunnable = new HideViewAnimation(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_forum, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        // Both casts require the host activity to be a GameInfoActivity.
        regionCode = ((GameInfoActivity) getActivity()).getRegionCode();
        loadForum(((GameInfoActivity) getActivity()).getAppId());

    }

    private void bindViews() {
        progressBar = (ProgressBar) getView().findViewById(R.id.game_news_progress);
        emptyView = (LinearLayout) getView().findViewById(R.id.game_news_empty);
        reloadLayout = (LinearLayout) getView().findViewById(R.id.game_news_reload);
        errorMessage = (TextView) getView().findViewById(R.id.game_news_load_error_msg);
        reloadButton = (TextView) getView().findViewById(R.id.btn_game_news_reload);
        contentView = getView().findViewById(R.id.game_news_content);
        forumLayout = (LinearLayout) getView().findViewById(R.id.gameinfo_forum_layout_module);
        reloadButton.setOnClickListener(this);
    }

    private void loadForum(int appId) {
        // All values are strings: actiontype is the REFRESH value, maxcount and words are empty,
        // and position is "5".
        Map params = new HashMap<String, String>();
        params.put("appid", Integer.toString(appId));
        params.put("actiontype", Integer.toString(LoadType.REFRESH.value));
        params.put("maxcount", "");
        params.put("words", "");
        params.put("position", "5");
        params.put("regioncode", regionCode);
        // Only the constructor is called, and the object is not kept.
        new GameForumCallback(this, getActivity(), PacketConfig.CODE_110021, params);
    }

    /**
     * The null guard makes this do nothing before bindViews has run.
     */
    private void showContent() {
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
            hideReload();
            hideProgress();
        }
    }

    /**
     * Called after showContent has made the content visible, so this swaps the content out for the
     * empty view.
     */
    private void showEmpty() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            hideReload();
            hideProgress();
        }
    }

    /**
     * Unlike the other state methods this has no null guard, so bindViews must have run. The
     * parameter shadows the field, hence this.errorMessage for the TextView.
     */
    void showError(String errorMessage) {
        // View.post queues the runnable on the UI thread through the progress bar.
        progressBar.post(hideProgressRunnable);
        reloadLayout.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        hideEmpty();
        // A null or empty message hides the text line and leaves only the reload layout.
        if (errorMessage != null && !errorMessage.isEmpty()) {
            this.errorMessage.setVisibility(View.VISIBLE);
            this.errorMessage.setText(errorMessage);
        } else {
            this.errorMessage.setVisibility(View.GONE);
        }
    }

    private void hideReload() {
        reloadLayout.setVisibility(View.GONE);
    }

    private void hideEmpty() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Hides reload, content and empty before the spinner shows, so only the loading state is
     * visible.
     */
    private void showLoading() {
        if (progressBar != null) {
            progressBar.post(showProgressRunnable);
            hideReload();
            contentView.setVisibility(View.GONE);
            hideEmpty();
        }
    }

    private void hideProgress() {
        progressBar.post(hideProgressRunnable);
    }

    @Override
    public void onClick(View v) {
        // The reload button shows the spinner and repeats the same request only when
        // InitThreadLauncher.startOnce() returns true.
        if (InitThreadLauncher.startOnce()) {
            switch (v.getId()) {
                case R.id.btn_game_news_reload:
                    showLoading();
                    loadForum(((GameInfoActivity) getActivity()).getAppId());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (InitThreadLauncher.startOnce()) {
            Adapter objClass = parent.getAdapter();

            Object item = objClass.getItem(position);
            // Only BbsThread items open the web page; any other item type is ignored.
            if (item != null && item instanceof BbsThread) {
                BbsThread ac = (BbsThread) item;
                if (ac != null) {
                    WebActivity.setPageId2("22");
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("weburlkey", GameBoxApplication.getBbsLoginUrl());
                    intent.putExtra("regioncode", selectedRegion);
                    // userId|userName|bbsUrl, AES-encrypted for the web page
                    StringBuilder bulder = new StringBuilder();
                    // The login name fills the first field only when the user name is non-empty.
                    // Example: user name "" gives "||url", while user name "N" with login "L"
                    // gives "L|N|url".
                    bulder.append(GameBoxApplication.getUserName().isEmpty() ? "" : GameBoxApplication.getLoginName());
                    bulder.append("|");
                    bulder.append(GameBoxApplication.getUserName());
                    bulder.append("|");
                    bulder.append(ac.getBbsUrl());
                    try {
                        // The registration id is the key. If encryption throws, postcontentkey is
                        // left out but the activity is still started below.
                        String enccode = CryptoUtil.encrypt(CipherType.AES,
                                bulder.toString(),
                                GameBoxApplication.getRegistrationId());
                        intent.putExtra("postcontentkey", enccode);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(GameForumFragment.class.getSimpleName(), "论坛post参数加密失败");
                    }
                    getActivity().startActivity(intent);
                }
            }

        }
    }

    /**
     * Does nothing once the fragment is detached. The posts module is created once and reused on
     * later calls.
     */
    void showForumData(ForumInfo forumInfo) {
        if (getActivity() != null) {
            if (forumAdapter == null) {
                forumAdapter = new GameHotPostsModule(getActivity(),
                        ((GameInfoActivity) getActivity()).getAppId(),
                        ((GameInfoActivity) getActivity()).getGamePackageName());
            }
            showContent();
            forumAdapter.setRegionCode(selectedRegion);
            forumAdapter.setPostsData(forumInfo);
            // The new view is added after the existing children, so each call appends another
            // view.
            int index = forumLayout.getChildCount();
            // If forumInfo or its data is null, nothing is added and the empty state is not shown,
            // so the content stays visible.
            if (forumInfo != null && forumInfo.getData() != null) {
                if (forumInfo.getData().getThreads() != null
                        && forumInfo.getData().getThreads().size() != 0) {
                    forumLayout.addView(forumAdapter.getDescribedView("6"), index);
                } else {
                    showEmpty();
                }
            }
        }
    }

}
