/*
 * Displays the outcome of an operation (title and body text taken from a serialized OperateResult
 * passed in the launch intent), an optional share button, and a horizontal strip of recommended
 * games fetched from the server. The static start overloads write the intent extras that onCreate
 * reads back under the same keys. onCreate registers three listeners that patch entries in
 * recommendGames and redraw the matching visible rows. onDestroy unregisters all three.
 * recommendGames is one list object shared with the adapter, so every update changes it in place
 * and then calls refresh.
 */
package com.cw.gamebox.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.HomeModuleGameIconListRvAdapterNS;
import com.cw.gamebox.adapter.listener.DownloadStateHolder;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.GameActionHelper;
import cn.mibetia.common.utility.LogUtil;
import com.example.ewansocialsdk.util.StringUtils;
import com.cw.gamebox.download.manager.open.DownloadListener2;
import com.cw.gamebox.download.manager.open.DownloadTask;
import com.cw.gamebox.share.ShareHelper;
import com.cw.gamebox.listener.AdapterRefreshListener;
import com.cw.gamebox.listener.StatusListener;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.OperateModel;
import com.cw.gamebox.model.ShareInfo;
import com.cw.gamebox.ui.base.BaseActivity;
import com.cw.gamebox.ui.helper.CustomSnapHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PublicOperateResultActivity extends BaseActivity.SlideBaseActivity implements View.OnClickListener,HomeModuleGameIconListRvAdapterNS.OnItemActionListener {
    /**
     * Static, so one monitor is shared by every instance of this activity. In the shown code it
     * only guards the whole-list iconAdapter.refresh() call made by the download listener.
     */
    private static final byte[] lock = new byte[1];
    private TextView titleView;
    private TextView contentView;
    private HomeModuleGameIconListRvAdapterNS iconAdapter;
    /**
     * This exact list instance is handed to the adapter in initViews. showRecommend clears and
     * refills it rather than assigning a new list, so the adapter keeps seeing the current data.
     */
    private List<GameInfo2> recommendGames = new ArrayList<>();
    private View recommendLayout;
    private TextView recommendTitleView;
    private RecyclerView recommendRecyclerView;

    private DownloadListener2 downloadListener;
    private AdapterRefreshListener refreshListener;
    private StatusListener statusListener;
    private ShareInfo shareInfo = null;
    /**
     * Stays 0 when the intent has no "operateappkey" extra, and 0 means no recommendation request
     * is made.
     */
    private int appKey;
    private OperateModel.OperateResult operateResult;
    /**
     * regionCode comes from the intent and is sent with the recommendation request.
     * recommendRegionCode is the value handed back by the response callback, and it is what gets
     * forwarded when a recommended game is opened or acted on. Both start as "0".
     */
    private String regionCode = "0";
    private String recommendRegionCode = "0";
    private ProgressDialog progressDialog;
    private boolean destroyed;

    /**
     * Plain launch with no share info, so the share button ends up hidden. The extra keys must
     * stay identical to the ones read in onCreate.
     */
    public static void start(Context context, int appid, OperateModel.OperateResult operateResult, String regionCode) {
        Intent intent = new Intent(context, PublicOperateResultActivity.class);
        intent.putExtra("operateappkey",appid);
        intent.putExtra("operateresultkey", operateResult);
        intent.putExtra("regioncode", regionCode);
        context.startActivity(intent);
    }
    /**
     * Same extras as the plain launch, but started for a result so the caller receives requestCode
     * back.
     */
    public static void start(Activity activity, int appid, OperateModel.OperateResult operateResult, String regionCode, int requestCode) {
        Intent intent = new Intent(activity, PublicOperateResultActivity.class);
        intent.putExtra("operateappkey",appid);
        intent.putExtra("operateresultkey", operateResult);
        intent.putExtra("regioncode", regionCode);
        activity.startActivityForResult(intent,requestCode);
    }


    /**
     * Adds the ShareInfo under "operatesharekey", which makes the share button visible on this
     * screen.
     */
    public static void start(Context context, int appid, OperateModel.OperateResult operateResult, ShareInfo shareInfo, String regionCode) {
        Intent intent = new Intent(context, PublicOperateResultActivity.class);
        intent.putExtra("operateappkey",appid);
        intent.putExtra("operateresultkey", operateResult);
        intent.putExtra("operatesharekey", shareInfo);
        intent.putExtra("regioncode", regionCode);
        context.startActivity(intent);
    }
    /**
     * Share variant started for a result; the extras match the other overloads key for key.
     */
    public static void start(Activity activity, int appid, OperateModel.OperateResult operateResult, ShareInfo shareInfo, String regionCode, int requestCode) {
        Intent intent = new Intent(activity, PublicOperateResultActivity.class);
        intent.putExtra("operateappkey",appid);
        intent.putExtra("operateresultkey", operateResult);
        intent.putExtra("operatesharekey",shareInfo);
        intent.putExtra("regioncode", regionCode);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageId("48");
        setContentView(R.layout.activity_public_operate_result);
        // Must run before the extras are read, because the title and content views it looks up are
        // filled from the bundle just below.
        initViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing or null extra leaves regionCode at its default "0".
            if(bundle.containsKey("regioncode") && bundle.getString("regioncode")!=null){
                regionCode=bundle.getString("regioncode");
            }

            if (bundle.containsKey("operateresultkey")) {
                operateResult = (OperateModel.OperateResult)bundle.getSerializable("operateresultkey");
                if(operateResult!=null){
                    // An empty title or content leaves whatever text the layout already holds.
                    if(!StringUtils.isEmpty(operateResult.getTitle())){
                        titleView.setText(operateResult.getTitle());
                    }
                    if(!StringUtils.isEmpty(operateResult.getContent())){
                        contentView.setText(operateResult.getContent());
                    }
                }
            }

            if (bundle.containsKey("operatesharekey")) {
                shareInfo = (ShareInfo)bundle.getSerializable("operatesharekey");
            }

            if (bundle.containsKey("operateappkey")) {
                appKey = bundle.getInt("operateappkey");
            }
            
        }

        // Visibility depends only on whether a ShareInfo was passed. share() also returns early on
        // null.
        findViewById(R.id.btn_operate_result_share).setVisibility(shareInfo != null ? View.VISIBLE : View.GONE);

        // For example, appKey 0 skips the request entirely, and the recommend layout keeps its
        // layout-defined visibility.
        if(appKey!=0){
            loadRecommend(appKey,1,regionCode);
        }

        // Ignores null tasks, tasks with app id 0 and silent tasks. Otherwise it copies the task
        // and its status onto the first recommended game whose app id matches, so a later redraw
        // reads the new state.
        downloadListener = new DownloadListener2(this) {
            @Override
            public void onDownloadStateChanged(DownloadTask task, int taskStatus) {
                if (task == null || task.getAppId() == 0 || task.isSilent()) {
                    return;
                }
                for (GameInfo2 g : recommendGames) {
                    if (g.getAppId() == task.getAppId()) {
                        g.setDownloadTask(task);
                        g.setDownloadState(taskStatus);
                        break;
                    }
                }
                // 这几种状态只刷新对应条目，其余状态整体刷新列表
                if (taskStatus == 0 || taskStatus == 3 || taskStatus == 6 || taskStatus == 5) {
                    // Only rows currently attached to the RecyclerView are checked. A row whose
                    // appid_tag equals the task's app id asks its holder to redraw its button.
                    // Detached rows are not touched here, though their GameInfo2 was already
                    // updated above.
                    for (int i = 0; i < recommendRecyclerView.getChildCount(); i++) {
                        View view = recommendRecyclerView.getChildAt(i);
                        Object tag = view.getTag(R.id.appid_tag);
                        if (tag instanceof Integer && (Integer) tag == task.getAppId()) {
                            tag = view.getTag(R.id.holder_tag);
                            if (tag instanceof DownloadStateHolder) {
                                ((DownloadStateHolder) tag).updateButton(PublicOperateResultActivity.this);
                            }
                        }
                    }

                } else {
                    // Every other status rebuilds the whole list through the adapter, inside the
                    // static lock.
                    synchronized (lock) {
                        iconAdapter.refresh();
                    }
                }
            }
        };
        downloadListener.register();
        // Any data-changed notification refreshes the entire recommendation list.
        refreshListener = new AdapterRefreshListener(this) {
            @Override
            public void onDataChanged() {
                iconAdapter.refresh();
            }
        };
        refreshListener.register();

        // Sets reserve status 9 on every game with this app id. There is no break, so duplicates
        // are all updated. Visible rows are redrawn only when at least one game matched.
        statusListener = new StatusListener(this) {
            @Override
            public void onStatusChanged(int appId) {
                boolean isMatch = false;
                for (GameInfo2 g : recommendGames) {
                    if (g.getAppId() == appId) {
                        g.setReserveStatus(9);

                        isMatch = true;
                    }
                }
                if (isMatch) {
                    for (int i = 0; i < recommendRecyclerView.getChildCount(); i++) {
                        View view = recommendRecyclerView.getChildAt(i);
                        Object tag = view.getTag(R.id.appid_tag);
                        if (tag instanceof Integer && appId == (Integer) tag) {
                            tag = view.getTag(R.id.holder_tag);
                            if (tag instanceof DownloadStateHolder) {
                                ((DownloadStateHolder) tag).updateButton(PublicOperateResultActivity.this);
                            }
                        }
                    }
                }
            }
        };
        statusListener.register();
    }

    /**
     * Binds the adapter to recommendGames with a horizontal LinearLayoutManager and attaches
     * CustomSnapHelper. The first refresh runs while the list is still empty. Back, share and
     * complete clicks all route to onClick.
     */
    private void initViews() {
        titleView = (TextView)findViewById(R.id.operate_result_title);
        contentView = (TextView)findViewById(R.id.operate_result_content);

        recommendLayout = findViewById(R.id.operate_recommend_layout);
        recommendTitleView = (TextView) findViewById(R.id.operate_recommend_title);
        recommendRecyclerView = (RecyclerView) findViewById(R.id.operate_recommend_recyclerview);
        iconAdapter = new HomeModuleGameIconListRvAdapterNS(recommendGames, this);
        recommendRecyclerView.setAdapter(iconAdapter);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(this);
        layoutManager3.setOrientation(LinearLayoutManager.HORIZONTAL);
        recommendRecyclerView.setLayoutManager(layoutManager3);

        CustomSnapHelper helper = new CustomSnapHelper();
        helper.attachToRecyclerView(recommendRecyclerView);
        iconAdapter.refresh();




        findViewById(R.id.btn_public_topbar_back).setOnClickListener(this);
        findViewById(R.id.btn_operate_result_share).setOnClickListener(this);
        findViewById(R.id.btn_public_topbar_complete).setOnClickListener(this);

    }

    /**
     * If the result, its list wrapper or the inner list is null, it returns with nothing changed.
     * Otherwise it replaces the contents of recommendGames, uses a fixed default heading when the
     * server title is empty, and hides the section when the new list has no items.
     */
    private void showRecommend(GameListResponse.GameListResult res) {
        if (res == null || res.getList() == null || res.getList().getList() == null) {
            return;
        }
        List<GameInfo2> datas = res.getList().getList();

        recommendGames.clear();
        recommendGames.addAll(0, datas);
        recommendTitleView.setText(TextUtils.isEmpty(res.getTitle()) ? "90%预约该游戏的用户还玩了":res.getTitle());
        iconAdapter.refresh();

        if(recommendGames.size()==0){
            recommendLayout.setVisibility(View.GONE);
        }else{
            recommendLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sends appid, type and regioncode as string parameters. For example, (123, 1, "0") sends
     * appid="123", type="1", regioncode="0". On success it stores the returned region code for
     * later navigation and parses the data only if it is a JSONObject. Both success and failure
     * finish by recomputing the section's visibility.
     */
    public void loadRecommend(int appid,int type,String regioncode) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", Integer.toString(appid));
        params.put("type", Integer.toString(type));

        params.put("regioncode", regioncode);

        GameBoxApplication app = GameBoxApplication.getInstance();
        HttpClient.request(app, ApiUrls.OPERATE_RECOMMEND, params, new ResponseCallback() {

            @Override
            public void onSuccess(Object data, String regioncode) {
                recommendRegionCode = regioncode;

                if (data instanceof JSONObject) {
                    GameListResponse.GameListResult res = new GameListResponse.GameListResult((JSONObject) data);
                    showRecommend(res);
                }
                updateVisibility();
            }

            @Override
            public void onFailure(int stateCode, boolean isNeedShowToast, int errorCode, String reason) {
                // The reason is always logged; a toast appears only when the callback asks for
                // one.
                LogUtil.e("PublicOperateResultActivity", reason);
                if (isNeedShowToast) {
                    GameBoxApplication.showToast(reason);
                }
                updateVisibility();
            }

            // Visibility depends on the list as it stands now. A failed request after an earlier
            // successful load therefore keeps the old items visible, while a failure with an empty
            // list hides the section.
            private void updateVisibility() {
                recommendLayout.setVisibility(recommendGames.size() == 0 ? View.GONE : View.VISIBLE);
            }
        });
    }



    /**
     * Does nothing for null info. Every callback posts its toast through runOnUiThread, so the
     * toast is shown on the UI thread whichever thread the callback arrives on.
     */
    private void share(ShareInfo info) {
        if (info == null) {
            return;
        }
        ShareHelper helper = new ShareHelper(PublicOperateResultActivity.this);
        helper.share(info, new ShareHelper.ShareCallback() {
            @Override
            public void onSuccess(ShareHelper.ShareResult shareResult) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameBoxApplication.showToast("分享成功");
                    }
                });
            }

            @Override
            public void onFailture(ShareHelper.ShareResult shareResult, final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameBoxApplication.showToast(error);
                    }
                });
            }

            @Override
            public void onCancle(ShareHelper.ShareResult shareResult) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameBoxApplication.showToast("取消分享");
                    }
                });
            }
        });
    }

    /**
     * Each listener is unregistered and nulled before super.onDestroy(), so none of their
     * callbacks outlive the activity through these fields.
     */
    @Override
    protected void onDestroy() {
        if (downloadListener != null) {
            downloadListener.unregister();
            downloadListener = null;
        }
        if (refreshListener != null) {
            refreshListener.unregister();
            refreshListener = null;
        }
        if (statusListener != null) {
            statusListener.unregister();
            statusListener = null;
        }
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Any progress dialog still held is cancelled and released when the screen comes back to
        // the foreground.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        // Clicks that ClickGuard rejects are dropped before any handling. The back and complete
        // buttons both simply close the page.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        if (v.getId() == R.id.btn_public_topbar_back) {
            closePage();
        } else if (v.getId() == R.id.btn_operate_result_share) {
            share(shareInfo);
        } else if (v.getId() == R.id.btn_public_topbar_complete) {
            closePage();
        }
    }

    @Override
    public void onItemClick(GameInfo2 gameInfo) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // Opens the game detail page, passing the region code returned by the recommendation
        // response rather than the one from the launch intent.
        Intent intent = new Intent(this, GameInfoActivity.class);
        intent.putExtra("gameinfokey", gameInfo);
        intent.putExtra("regioncode", recommendRegionCode);
        startActivity(intent);
    }

    @Override
    public void onButtonClick(GameInfo2 gameInfo) {

        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // A null game is ignored. A detail action type behaves exactly like an item click. Every
        // other action type is delegated to GameActionHelper along with the same response region
        // code.
        if (gameInfo != null) {
            if (gameInfo.getActionType() == GameInfo2.ACTION_TYPE_DETAIL.intValue()) {
                Intent intent = new Intent(this, GameInfoActivity.class);
                intent.putExtra("gameinfokey", gameInfo);
                intent.putExtra("regioncode", recommendRegionCode);
                startActivity(intent);
                return;
            }
            GameActionHelper.handleAction(this, gameInfo, 1, 0, 0, recommendRegionCode);
        }
    }
}
