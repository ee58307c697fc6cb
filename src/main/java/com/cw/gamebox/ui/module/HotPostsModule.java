/*
 * Builds the hot-posts block: it inflates its layout, backs the list with a ReviewAdapter over the
 * posts list, and leaves sizing of the six choice buttons to HotPostsLayoutAdjuster. Callers fill
 * it through setModuleData, setChoiceButtons and setRegionCode, then place the view returned by
 * describeRootView. Every click must first pass InitThreadLauncher.startOnce and
 * MainActivity.isInitReady(true). It then opens WebActivity with the forum login URL, the region
 * code and an AES-encrypted "login|user|post URL" string, keyed by the registration id.
 */
package com.cw.gamebox.ui.module;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.mibetia.common.utility.CipherType;
import cn.mibetia.common.utility.CryptoUtil;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.ReviewAdapter;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.model.BbsThread;
import com.cw.gamebox.model.ForumInfo;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.ui.WebActivity;
import com.cw.gamebox.view.ExpandListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 精彩帖子
 *
 */
public class HotPostsModule implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View rootView;
    /**
     * Package-private, like choiceButtons and layoutDone, because HotPostsLayoutAdjuster reads
     * them directly.
     */
    Activity activity;

    private ForumInfo moduleData;
    private TextView titleView;
    private TextView moreButton;
    private ExpandListView postList;
    TextView[] choiceButtons;

    private ReviewAdapter adapter;
    /**
     * Handed to the adapter once in the constructor, then refilled in place and never replaced.
     */
    private List posts = new ArrayList<>();

    private int moduleType = 0;
    /**
     * Sent as the "regioncode" extra on every page this module opens; stays "0" until
     * setRegionCode is called.
     */
    private String regionCode = "0";

    boolean layoutDone = false;

    public HotPostsModule(Activity activity, int moduleType) {
        this.moduleType = moduleType;

        this.activity = activity;

        rootView = LayoutInflater.from(this.activity).inflate(R.layout.view_module_posts, null);
        initViews();

        //设置选择游戏按钮的大小
        View v1 = rootView.findViewById(R.id.module_choice_game_btn1);
        // The adjuster measures the buttons' common parent, which is found through the first
        // button.
        View v = (View) v1.getParent();
        v.getViewTreeObserver().addOnPreDrawListener(new HotPostsLayoutAdjuster(this, v));


        for (TextView button : choiceButtons) {
            button.setOnClickListener(this);
        }
        adapter = new ReviewAdapter(posts);
        postList.setAdapter(adapter);

        moreButton.setOnClickListener(this);
        postList.setOnItemClickListener(this);
    }

    private void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.module_title);
        moreButton = (TextView) rootView.findViewById(R.id.module_more);

        postList = (ExpandListView) rootView.findViewById(R.id.module_list);

        choiceButtons = new TextView[]{
                (TextView) rootView.findViewById(R.id.module_choice_game_btn1),
                (TextView) rootView.findViewById(R.id.module_choice_game_btn2),
                (TextView) rootView.findViewById(R.id.module_choice_game_btn3),
                (TextView) rootView.findViewById(R.id.module_choice_game_btn4),
                (TextView) rootView.findViewById(R.id.module_choice_game_btn5),
                (TextView) rootView.findViewById(R.id.module_choice_game_btn6),
        };
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    /**
     * Button i takes list item i as its tag and shows its app name, so items must be Game. With
     * four items, buttons 5 and 6 keep their previous tag and text; a null list changes nothing.
     */
    public void setChoiceButtons(List list) {
        if (list != null) {
            for (int i = 0; i < choiceButtons.length; i++) {
                if (list.size() > i) {
                    choiceButtons[i].setTag(list.get(i));
                    choiceButtons[i].setText(((Game) list.get(i)).getAppName());
                }
            }
        }
    }

    public void setModuleData(ForumInfo data) {
        moduleData = data;
        // Null data or a null payload leaves the posts and the title untouched; a null thread list
        // keeps the old posts but still updates the title.
        if ((data != null) && (moduleData.getData() != null)) {
            if (moduleData.getData().getThreads() != null) {
                posts.clear();
                posts.addAll(moduleData.getData().getThreads());
                adapter.notifyDataSetChanged();
            }
            titleView.setText(moduleData.getTitle());
        }
    }

    public View describeRootView(String type) {
        rootView.setContentDescription(type);
        return rootView;
    }

    /**
     * A null URL is logged and then ignored. Otherwise the page opened is the forum login URL, and
     * the post appears only inside the encrypted extra.
     */
    private void openPost(String postUrl) {
        LogUtil.e("ModuleHotPosts", "url=" + postUrl);
        if (postUrl != null) {
            WebActivity.setPageId2("22");
            Intent intentWeb = new Intent(activity, WebActivity.class);

            intentWeb.putExtra("weburlkey", GameBoxApplication.getBbsLoginUrl());
            intentWeb.putExtra("regioncode", regionCode);

            StringBuilder bbsUrl = new StringBuilder();
            // The fields are the login name, the user name and the post URL, joined by "|". When
            // the user name is empty the login name is left out too, so the string starts with
            // "||".
            bbsUrl.append(GameBoxApplication.getUserName().isEmpty() ? "" : GameBoxApplication.getLoginName()).append("|").append(GameBoxApplication.getUserName()).append("|").append(postUrl);

            try {
                String encripted = CryptoUtil.encrypt(CipherType.AES, bbsUrl.toString(), GameBoxApplication.getRegistrationId());
                intentWeb.putExtra("postcontentkey", encripted);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("ModuleHotPosts", "论坛post参数加密失败");
            }
            activity.startActivity(intentWeb);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Continues only when InitThreadLauncher.startOnce() allows it. The activity must be a
        // MainActivity, or the cast below throws.
        if (!InitThreadLauncher.startOnce()) {
            return;
        }
        if (!((MainActivity) activity).isInitReady(true)) {
            return;
        }
        // Items come from the adapter by position, and anything that is not a BbsThread is
        // ignored.
        Object item = parent.getAdapter().getItem(position);
        if ((item != null) && (item instanceof BbsThread)) {
            BbsThread post = (BbsThread) item;
            if (post != null) {
                WebActivity.setPageId2("22");
                Intent intentWeb = new Intent(activity, WebActivity.class);

                intentWeb.putExtra("weburlkey", GameBoxApplication.getBbsLoginUrl());
                intentWeb.putExtra("regioncode", regionCode);

                StringBuilder bbsUrl = new StringBuilder();
                // Builds the same three-field string and the same extras as openPost, using the
                // thread's BBS URL.
                bbsUrl.append(GameBoxApplication.getUserName().isEmpty() ? "" : GameBoxApplication.getLoginName()).append("|").append(GameBoxApplication.getUserName()).append("|").append(post.getBbsUrl());

                try {
                    String encripted = CryptoUtil.encrypt(CipherType.AES, bbsUrl.toString(), GameBoxApplication.getRegistrationId());
                    intentWeb.putExtra("postcontentkey", encripted);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("ModuleHotPosts", "论坛post参数加密失败");
                }
                activity.startActivity(intentWeb);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // These are the same two checks as in onItemClick; if either fails, the click is dropped
        // with no feedback.
        if (!InitThreadLauncher.startOnce()) {
            return;
        }
        if (!((MainActivity) activity).isInitReady(true)) {
            return;
        }
        if (view.getId() == R.id.module_more) {
            // The more button passes the app's location district through openPost as the post URL.
            openPost(GameBoxApplication.getInstance().getLocationDistrict());
        } else if (view.getId() == R.id.module_choice_game_btn1 ||
                view.getId() == R.id.module_choice_game_btn2 ||
                view.getId() == R.id.module_choice_game_btn3 ||
                view.getId() == R.id.module_choice_game_btn4 ||
                view.getId() == R.id.module_choice_game_btn5 ||
                view.getId() == R.id.module_choice_game_btn6) {
            // A choice button with no Game tag, because setChoiceButtons got too few items, does
            // nothing.
            Object o = view.getTag();
            if (o != null && (o instanceof Game)) {
                Game choiceGame = (Game) o;
                openPost(choiceGame.getBbsUrl());
            }
        }
    }

}
