/*
 * Builds the hot forum posts section of a game detail page. The constructor inflates the layout,
 * binds a ReviewAdapter to the shared posts list and wires the clicks. setPostsData refills the
 * list and sets the title. Both a post click and the "more" button open WebActivity at the forum
 * login URL. That request carries an AES-encrypted "loginName|userName|url" string keyed with the
 * device registration id. The "more" button uses the URL given to the constructor.
 */
package com.cw.gamebox.ui.module;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.ReviewAdapter;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.model.BbsThread;
import com.cw.gamebox.model.ForumInfo;
import com.cw.gamebox.ui.WebActivity;
import com.cw.gamebox.view.ExpandListView;

import java.util.ArrayList;
import java.util.List;

import cn.mibetia.common.utility.CipherType;
import cn.mibetia.common.utility.CryptoUtil;

/**
 * <p>游戏详情页面的模块：热门帖子</p>
 */
public class GameHotPostsModule implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView titleView;
    private TextView moreButton;
    private ExpandListView postList;

    private ForumInfo postsData;
    /**
     * The adapter shares this list object, so it is cleared and refilled rather than replaced.
     */
    private List posts = new ArrayList<>();
    private ReviewAdapter postsAdapter;
    private int appId = 0;
    /**
     * Target URL for the "more" button, given to the constructor. If it is null, openPost does
     * nothing.
     */
    private String moreParam = "";
    private String regionCode = "0";
    private Activity activity;

    private View rootView;

    public GameHotPostsModule(Activity a, int gameId, String more){
        appId = gameId;
        moreParam = more;
        activity = a;
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_module_gameinfo_posts,null);

        initViews();

        postsAdapter = new ReviewAdapter(posts);
        postList.setAdapter(postsAdapter);
        moreButton.setOnClickListener(this);
        postList.setOnItemClickListener(this);
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        titleView = (TextView)rootView.findViewById(R.id.module_title);
        moreButton = (TextView)rootView.findViewById(R.id.module_more);
        postList = (ExpandListView)rootView.findViewById(R.id.module_list);
    }

    /**
     * 区域编码
     * @param rc 区域编码
     */
    public void setRegionCode(String rc){
        regionCode = rc;
    }

    /**
     * 更新游戏热帖列表
     */
    public void setPostsData(ForumInfo fi){
        if (activity == null)
            return;

        // The response is stored before the null checks, so a null argument still replaces the
        // earlier response.
        postsData = fi;

        if (postsData == null || postsData.getData() == null)
            return;

        // With no threads, the previous posts stay listed, but the title below is still updated.
        if (postsData.getData().getThreads() != null){
            posts.clear();
            posts.addAll(postsData.getData().getThreads());
            postsAdapter.notifyDataSetChanged();
        }

        titleView.setText(postsData.getTitle());
    }

    /**
     * 设置组件contentDescription
     * @param des contentDescription
     */
    public View getDescribedView(String des){
        rootView.setContentDescription(des);
        return rootView;
    }

    // 启动webView打开帖子列表
    private void openPost(String url) {
        // Nothing is launched when the module has no activity or no URL.
        if (activity != null && url!=null){
            WebActivity.setPageId2("22");
            Intent i = new Intent(activity, WebActivity.class);
            i.putExtra("weburlkey",GameBoxApplication.getBbsLoginUrl());// 设置webkey值
            i.putExtra("regioncode",regionCode);

            StringBuilder postParam = new StringBuilder();
            // The login name is included only when the user name is non-empty. For example, with
            // an empty user name the string becomes "||" followed by the URL.
            postParam.append(GameBoxApplication.getUserName().isEmpty() ? "" : GameBoxApplication.getLoginName()).append("|");
            postParam.append(GameBoxApplication.getUserName()).append("|");
            postParam.append(url);

            String aesPostParam;
            // If encryption throws, the failure is logged and the activity still starts, only
            // without the "postcontentkey" extra.
            try {
                // 加密
                aesPostParam = CryptoUtil.encrypt(CipherType.AES, postParam.toString(), GameBoxApplication.getRegistrationId());
                i.putExtra("postcontentkey",aesPostParam);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("ModuleGameHotPosts", "论坛post参数加密失败");
            }

            activity.startActivity(i);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (InitThreadLauncher.startOnce()){
            Adapter a = parent.getAdapter();
            Object o = a.getItem(position);
            // Builds the same encrypted parameter as openPost, but with the clicked thread's forum
            // URL. Items that are not BbsThread instances are ignored.
            if (o != null && o instanceof BbsThread){
                BbsThread b = (BbsThread) o;
                if (b == null)
                    return;
                // WebActivity's page id is set statically to "22" before each launch.
                WebActivity.setPageId2("22");
                Intent i = new Intent(activity, WebActivity.class);
                i.putExtra("weburlkey",GameBoxApplication.getBbsLoginUrl());// 设置webkey值
                i.putExtra("regioncode",regionCode);

                StringBuilder postParam = new StringBuilder();
                postParam.append(GameBoxApplication.getUserName().isEmpty() ? "" : GameBoxApplication.getLoginName()).append("|");
                postParam.append(GameBoxApplication.getUserName()).append("|");
                postParam.append(b.getBbsUrl());

                String aesPostParam;
                try {
                    // 加密
                    aesPostParam = CryptoUtil.encrypt(CipherType.AES, postParam.toString(), GameBoxApplication.getRegistrationId());
                    i.putExtra("postcontentkey",aesPostParam);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("ModuleGameHotPosts", "论坛post参数加密失败");
                }

                activity.startActivity(i);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (InitThreadLauncher.startOnce()){
            if (v.getId() == R.id.module_more) {
                openPost(moreParam);
            }
        }
    }
}
