/*
 * Shows a pull-to-refresh, paged list of gift packs: either the user's own claimed packs or a
 * catalog filtered by tag, app id and search words, chosen from intent extras. requestGiftPacks
 * sends a request with a cursor taken from the first item (refresh) or the last item (load more).
 * onListLoaded merges a returned page into giftPacks, the list backing the adapter, and then
 * recomputes those cursors, while the refreshing and loadingMore flags decide which spinner may be
 * stopped. Tapping a pack's action either starts a claim, whose outcome goes by status through
 * handleReceiveResult to GiftPackReceivePopupActivity, or opens the details screen. onResume
 * re-syncs claimed packs, or reloads after the login token changes.
 */
package com.cw.gamebox.ui;

import com.cw.gamebox.account.activity.LoginActivity;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.adapter.GiftPackAdapter2;
import com.cw.gamebox.adapter.GiftPackListener;
import com.cw.gamebox.common.GameUtils;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.model.GiftPack;
import com.cw.gamebox.model.GiftPackListResult;
import com.cw.gamebox.model.GiftRecord;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.ui.base.TrackedActivity;
import com.cw.gamebox.view.beta.SwipeRefreshLayout.OnRefreshListener;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.example.ewansocialsdk.util.StringUtils;

public class GiftPackListActivity extends TrackedActivity implements View.OnClickListener, AdapterView.OnItemClickListener, GiftPackListener, GiftPackSelectListener, OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;

    private GiftPackAdapter2 adapter;
    boolean hasMore = false;
    /**
     * Raw list of GiftPack objects handed to GiftPackAdapter2 in initViews. Code here edits it in
     * place and then calls notifyDataSetChanged, so reassigning the field would leave the adapter
     * holding the list it was given at construction.
     */
    List giftPacks = new ArrayList();
    /**
     * Set when a refresh or load-more request is issued; finishRefreshIfIdle and
     * hideRefreshProgress read these flags so that one pending request does not hide the other's
     * spinner.
     */
    boolean refreshing = false;
    boolean loadingMore = false;
    private View footerView;
    private TextView footerTextView;
    ProgressDialog progressDialog;
    LinearLayout emptyView;

    /**
     * Paging cursors: the first pair comes from the head of giftPacks and the last pair from its
     * tail, both recomputed in onListLoaded; the Time fields actually hold record ids. A zero
     * lastId means nothing is loaded, which loadMore treats as nothing to page from.
     */
    private long firstId = 0, lastId = 0;
    private long firstTime = 0, lastTime = 0;
    private String tagId = "0";
    private int appId = 0;
    private String searchWords = "";
    private String regionCode = "0";
    /**
     * Region code passed on to the details, login and claim requests; it is not set from the
     * intent, unlike regionCode, which only feeds list requests.
     */
    String currentRegionCode = "0";
    private String titleText = "";
    private boolean mineMode = false;
    /**
     * Login token seen at the previous onResume, used to tell whether the user logged in, logged
     * out or switched accounts while away.
     */
    private String userId;
    /**
     * False until the first onResume, so the load already started in onCreate is not repeated.
     */
    private boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giftpack_list);
        setPageId("8");

        initViews();

        // Each extra is optional and absent keys keep the defaults above; a null regioncode is
        // skipped, so regionCode keeps "0" in that case.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("regioncode") && extras.getString("regioncode") != null)
                regionCode = extras.getString("regioncode");
            if (extras.containsKey("ismygiftpack"))
                mineMode = extras.getBoolean("ismygiftpack", false);
            if (extras.containsKey("AppID"))
                appId = extras.getInt("AppID", 0);
            if (extras.containsKey("GiftPackTagName"))
                tagId = extras.getString("GiftPackTagName");
            if (extras.containsKey("GiftPackSearchWords"))
                searchWords = extras.getString("GiftPackSearchWords");
            if (extras.containsKey("TopbarTitle"))
                titleText = extras.getString("TopbarTitle");
        }
        topbarTitle.setText(titleText);
        // The personal-list title wins over any TopbarTitle extra; onListLoaded may still replace
        // it with the server title whenever titleText is empty.
        if (mineMode) topbarTitle.setText(R.string.giftpack_mine_title);

        // The first load shows both the centered progress view and the swipe spinner, and
        // hideRefreshProgress later animates the former away. The cursors are still 0 here, so the
        // first request sends 0 as its id.
        findViewById(R.id.refresh_progress).setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(true);
        refreshList(firstId, firstTime);
    }

    @Override
    protected void onResume() {
        // Acts only on returning visits, and only when someone is or was logged in, meaning either
        // the current token or the one saved last time is non-empty.
        if (resumed && (!StringUtils.isEmpty(GameBoxApplication.getToken()) || !StringUtils.isEmpty(userId))) {
            if (userId != null && GameBoxApplication.getToken() != null) {
                // Same account: for each listed pack, the recordId, packCode and type are copied
                // from the pack with the same id in GameBoxApplication's game list, so claims made
                // on other screens show without a reload.
                if (userId.equals(GameBoxApplication.getToken())) {
                    if (giftPacks != null) {
                        for (Object glo : giftPacks) {
                            GiftPack g1 = (GiftPack) glo;
                            for (GiftPack g2 : GameBoxApplication.getGameList()) {
                                if (g1.getGiftPackId() == g2.getGiftPackId()) {
                                    //更新
                                    g1.setRecordId(g2.getRecordId());
                                    g1.setPackCode(g2.getPackCode());
                                    g1.setType(g2.getType());
                                    break;
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // The token differs from the saved one, so the list was fetched for another
                    // user: the cursors are cleared and the list reloads from scratch.
                    refreshLayout.setRefreshing(true);
                    firstId = 0;
                    lastId = 0;
                    firstTime = 0;
                    lastTime = 0;
                    refreshList(firstId, firstTime);
                }
            } else {
                // One of the two tokens is null, meaning the user logged in or out while away, so
                // the same full reload runs.
                refreshLayout.setRefreshing(true);
                firstId = 0;
                lastId = 0;
                firstTime = 0;
                lastTime = 0;
                refreshList(firstId, firstTime);
            }
        }
        // Saved after the checks, so the next resume compares against the account this list now
        // reflects.
        userId = GameBoxApplication.getToken();
        resumed = true;
        super.onResume();
    }

    private TextView topbarTitle;

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        topbarTitle = (TextView) findViewById(R.id.topbar_title);
        emptyView = (LinearLayout) findViewById(R.id.giftpack_list_empty);
        TextView emptyTips = (TextView) findViewById(R.id.giftpack_list_empty_tips);
        if (mineMode)
            emptyTips.setText(R.string.giftpack_list_mine_empty_msg);
        else
            emptyTips.setText(R.string.giftpack_list_empty_msg);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener( this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

        ListView mListView = (ListView) findViewById(R.id.giftpack_list);
        // 为listView 增加footer
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_public_list_loading, null);
        footerTextView = (TextView) footerView.findViewById(R.id.footer_loading_txt);
        // The footer is added before setAdapter, which older ListView versions require. As a
        // result ListView wraps the adapter, which onItemClick has to allow for.
        mListView.addFooterView(footerView);

        adapter = new GiftPackAdapter2(giftPacks, true, this);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(new ScrollLoadListener(this));
    }

    /**
     * Marks a refresh as pending. gid and rid are the head cursors; requestGiftPacks sends rid in
     * mine mode and gid otherwise.
     */
    private void refreshList(long gid, long rid) {
        refreshing = true;
        requestGiftPacks(gid, rid, LoadType.REFRESH);

    }

    /**
     * Marks a load-more as pending and passes the tail cursors, which requestGiftPacks uses in the
     * same way.
     */
    private void loadMoreList(long gid, long rid) {
        loadingMore = true;
        requestGiftPacks(gid, rid, LoadType.LOADMORE);
    }

    /**
     * Stops the swipe spinner unless a load-more is still pending, since that request shares the
     * same indicator.
     */
    final void finishRefreshIfIdle() {
        if (!loadingMore) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Runs only when no refresh is pending. It stops the spinner and, while the centered progress
     * view is still visible, shrinks it to its middle over 100 ms before hiding it; later calls
     * find it GONE and skip the animation.
     */
    final void hideRefreshProgress() {
        if (!refreshing) {
            refreshLayout.setRefreshing(false);
            View rp = findViewById(R.id.refresh_progress);
            if (rp.getVisibility() == View.VISIBLE) {
                ScaleAnimation sa = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                sa.setDuration(100l);
                rp.setAnimation(sa);
                sa.startNow();
                rp.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Merges one page into giftPacks according to its load type, then updates the footer, cursors,
     * adapter and empty view. A null result skips the merge but still sets the empty view from the
     * current list.
     */
    void onListLoaded(GiftPackListResult result) {
        if (result != null) {
            if (titleText.length() == 0) topbarTitle.setText(result.getTitle());
            List gplist;
            GiftPack gif2;
            footerView.setVisibility(View.VISIBLE);
            gplist = result.getList().getList();
            // Load more: for each listed pack, the first matching pack is dropped from the page,
            // and the rest is appended. Breaking right after the remove keeps the inner loop from
            // iterating further over the modified page.
            if (result.getList().getLoadType().equals(LoadType.LOADMORE)) {
                hasMore = (gplist.size() >= result.getList().getMaxCount()) ? false : true;
                //check and remove same item
                for (Object glo : giftPacks) {
                    GiftPack g1 = (GiftPack) glo;
                    for (Object gplo : gplist) {
                        gif2 = (GiftPack) gplo;
                        if (gif2.getGiftPackId() == g1.getGiftPackId()) {
                            gplist.remove(gif2);
                            break;
                        }
                    }
                }
                giftPacks.addAll(gplist);
            } else if (result.getList().getLoadType().equals(LoadType.REFRESH)) {
                if (gplist.size() < result.getList().getMaxCount()) {
                    if (giftPacks.size() == 0) {
                        hasMore = true;
                    } else {
                        for (Object gplo : gplist) {
                            gif2 = (GiftPack) gplo;
                            for (Object glo : giftPacks) {
                                GiftPack g1 = (GiftPack) glo;
                                if (g1.getGiftPackId() == gif2.getGiftPackId()) {
                                    giftPacks.remove(g1);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    giftPacks.clear();
                    if (giftPacks.size() == 0) hasMore = false;
                }
                giftPacks.addAll(0, gplist);
            }
            footerTextView.setText(hasMore ? R.string.string_footer_no_more : R.string.string_footer_loading);

            // Cursors are recomputed from the merged list, so the next refresh and load more start
            // from its current head and tail.
            if (giftPacks.size() > 0) {
                firstId = ((GiftPack) giftPacks.get(0)).getGiftPackId();
                firstTime = ((GiftPack) giftPacks.get(0)).getRecordId();
                lastId = ((GiftPack) giftPacks.get(giftPacks.size() - 1)).getGiftPackId();
                lastTime = ((GiftPack) giftPacks.get(giftPacks.size() - 1)).getRecordId();
            } else {
                footerTextView.setText(R.string.string_footer_no_date);
            }
            adapter.notifyDataSetChanged();
        }
        if (giftPacks.isEmpty())
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.GONE);
    }

    /**
     * Builds the list request. regioncode and actiontype are always sent; mine mode adds only the
     * record-id cursor and uses CODE_210003, while the catalog adds the filters plus the
     * gift-pack-id cursor and uses CODE_110007.
     */
    private void requestGiftPacks(long gid, long rid, LoadType actionType) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("regioncode", regionCode);

        Object[] opcode;

        if (mineMode) {
            data.put("recordid", Long.toString(rid));
            opcode = PacketConfig.CODE_210003;
        } else {
            data.put("tagid", tagId);
            data.put("appid", Integer.toString(appId));
            data.put("maxcount", "0");
            data.put("words", searchWords);
            data.put("position", "2");
            data.put("giftpackid", Long.toString(gid));
            opcode = PacketConfig.CODE_110007;
        }
        data.put("actiontype", Integer.toString(actionType.value));

        // The request is handed off by constructing GiftPackListRequestCallback with this activity
        // twice as arguments. No reference to it is kept here, so it cannot be cancelled from this
        // class.
        new GiftPackListRequestCallback(this, this, opcode, data, actionType);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh requests with the head cursors, so it asks relative to the item
        // currently on top.
        refreshList(firstId, firstTime);
    }

    /**
     * Load more needs a tail cursor; with lastId 0 (an empty or not yet loaded list) it only stops
     * the spinner.
     */
    public void loadMore() {
        if (lastId == 0) {
            refreshLayout.setRefreshing(false);
        } else loadMoreList(lastId, lastTime);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored whenever InitThreadLauncher.startOnce() returns false; the same gate
        // guards item taps and action taps.
        if (!InitThreadLauncher.startOnce()) return;
        if (v.getId() == R.id.btn_public_topbar_back || v.getId() == R.id.topbar_title) onBackPressed();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!InitThreadLauncher.startOnce()) return;
        // The item is read from the parent's adapter, the one ListView wraps around the footer.
        // The footer row yields no GiftPack, so the instanceof check skips it.
        Object data = parent.getAdapter().getItem(position);
        if (data != null && data instanceof GiftPack) {
            GiftPack giftPack = (GiftPack) data;
            if (giftPack != null) {
                Intent intent = new Intent(this, GiftPackInfoActivity.class);
                intent.putExtra("regioncode", currentRegionCode);
                intent.putExtra("GiftPackinfokey", giftPack);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onGiftPackClick(GiftPack giftPack) {
        if (!InitThreadLauncher.startOnce()) return;
        // Without a token the user is sent to the login screen instead of claiming.
        if (GameBoxApplication.getToken().isEmpty()) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("regioncode", currentRegionCode);
            startActivity(intent);
        } else {
            // Claimable packs start a claim with CODE_110009; all others open the details screen.
            if (GameUtils.isGiftAvailable(giftPack)) {
                receiveGiftPack(giftPack.getGiftPackId());
            } else if (giftPack != null) {
                Intent intent = new Intent(this, GiftPackInfoActivity.class);
                intent.putExtra("regioncode", currentRegionCode);
                intent.putExtra("GiftPackinfokey", giftPack);
                startActivity(intent);
            }
        }

    }

    @Override
    public void onSelected(GiftRecord record) {
        // Status 1 is a successful claim: the record's fields are stored on each listed pack with
        // that id and in GameBoxApplication, which onResume later reads back. Any other status is
        // handled like a fresh claim response.
        if (record.getStatus() == 1) {
            GiftPack gpack;
            for (Object glo : giftPacks) {
                gpack = (GiftPack) glo;
                if (record.getGiftPackId() == gpack.getGiftPackId()) {
                    gpack.setRecordId(record.getRecordId());
                    gpack.setPackCode(record.getPackCode());
                    gpack.setType(record.getFetchType());
                    GameBoxApplication.addGame(gpack);
                }
            }
            adapter.notifyDataSetChanged();
            if (giftPacks.isEmpty())
                emptyView.setVisibility(View.VISIBLE);
            else
                emptyView.setVisibility(View.GONE);
        } else {
            handleReceiveResult(record);
        }

    }

    /**
     * Turns a claim response into UI. Statuses 0 and 7 end with a toast (the server info, or else
     * a fixed text), 1 to 6 and 8 open the popup, and any other status does nothing.
     */
    void handleReceiveResult(GiftRecord result) {
        switch (result.getStatus()) {
            case 0://失败原因
                GameBoxApplication.showToast(result.getInfo() == null ? "领取失败" : result.getInfo());
                break;
            case 1://领取成功
            case 2://输入验证码继续领取
            case 3://显示积分领取确认
            case 4://未绑定手机
            case 5://未下载游戏
            case 6://低于此版本才能领取
            case 8://输入码
                // The popup reads its listener and page id from static fields, so both are set
                // before it starts. pageId is passed through setRegionCode, and the popup uses it
                // as its own page id.
                GiftPackReceivePopupActivity.setResultListener(this);
                GiftPackReceivePopupActivity.setRegionCode(pageId);
                Intent intent = new Intent(this, GiftPackReceivePopupActivity.class);
                intent.putExtra("GiftPackReceiveKey", result);
                startActivity(intent);
                break;
            case 7:
                GameBoxApplication.showToast(result.getInfo() == null ? "您的帐号被锁定" : result.getInfo());
                break;
        }
    }

    /**
     * Starts a claim with empty valid and exchange codes; if the server needs them, it answers
     * with status 2 or 8 and the popup collects them.
     */
    private void receiveGiftPack(long gid) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("regioncode", currentRegionCode);
        data.put("giftpackid", Long.toString(gid));
        data.put("validcode", "");
        data.put("changecode", "");

        // Any earlier dialog is cancelled first, so a second claim replaces the dialog rather than
        // stacking one on top; the new dialog cannot be dismissed by the user.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(this, null,
                getString(R.string.tips_processing), false, false);

        new GiftPackListReceiveCallback(this, this, PacketConfig.CODE_110009, data);
    }
}
