/*
 * Runs an exchange-center page. A header holds a code input whose value is posted to
 * EXCHANGE_PASSWORD, and the list below shows the user's exchanged tickets fetched from
 * EXCHANGE_RECORD_LIST. All list changes go through the shared items list, which the adapter reads
 * directly, so each change is followed by notifyDataSetChanged. Tapping a claimable ticket posts
 * to EXCHANGE_RECEIVE_TICKET, either directly with the ticket's own app id or after a game is
 * picked in TicketGameChoiceDialog and confirmed. The refreshing, submitting and claiming flags
 * each block a second request of their own kind, and one progress layout is shared by all three
 * requests.
 */
package com.cw.gamebox.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.adapter.ExchangeAdapter;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.KeyboardUtils;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.ViewAlphaUtil;
import com.cw.gamebox.listener.ExchangeRefreshListener;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.model.TicketInfo;
import com.cw.gamebox.ui.base.BaseActivity;
import com.cw.gamebox.ui.dialog.ExchangeIntroductionDialog;
import com.cw.gamebox.ui.dialog.TicketGameChoiceDialog;
import com.cw.gamebox.ui.dialog.QueueDialog;
import com.cw.gamebox.ui.dialog.TipsDialog;
import com.cw.gamebox.ui.dialog.TipsExchangeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeActivity extends BaseActivity.SlideBaseActivity implements View.OnClickListener, ExchangeAdapter.OnItemActionListener, TicketGameChoiceDialog.OnGameChosenListener
{
    /**
     * 跳转到兑换中心
     */
    public static void start(Context context, String regionCode, int entranceLocation)
    {
        Intent intent = new Intent(context, ExchangeActivity.class);
        intent.putExtra("entranceLocationKey", entranceLocation);
        // A blank region code is not put in the intent, so onCreate keeps its "0" default.
        if (!TextUtils.isEmpty(regionCode))
        {
            intent.putExtra("regioncode", regionCode);
        }
        context.startActivity(intent);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; receives ticket changes announced
     * through ExchangeRefreshListener.notifyChanged.
     */
    private ExchangeRefreshListener refreshListener;

    /**
     * False until the first onResume finishes, so the logout check there is skipped on the first
     * pass.
     */
    private boolean resumed = false;
    /**
     * Token seen at the last check; onResume compares it with the current one to detect a login or
     * an account change.
     */
    private String sessionToken;
    private long lastRefreshTime = 0;

    private View topbar;
    private View topbarBackground;
    private View topbarLine;
    private TextView titleView;

    private ListView listView;
    private ExchangeAdapter adapter;

    private View headerView;
    private ImageView headerBackground;
    private EditText codeInput;
    private TextView exchangeButton;
    private TextView resultText;
    private TextView recordTitle;

    private TipsExchangeDialog exchangeTipsDialog;

    private TipsDialog tipsDialog;

    private ExchangeIntroductionDialog introDialog;

    /**
     * Backs the adapter by reference. It is cleared and refilled in place and never reassigned, so
     * the adapter keeps seeing the same list.
     */
    private List<TicketInfo> items = new ArrayList<TicketInfo>();

    private boolean refreshing = false;
    private boolean submitting = false;
    private boolean claiming = false;

    private String regionCode = "0";
    /**
     * Taken from the code of the list response and used for claims, the game choice dialog and the
     * ticket detail page; regionCode, by contrast, comes from the intent.
     */
    private String serverRegionCode = "0";

    private QueueDialog queueDialog;
    private int entranceLocation = 0;
    /**
     * JSON holding only entranceLocation, built once in onCreate and passed to reportExtend on
     * each load.
     */
    private String entranceJson = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exchange);

        setPageId("71");

        // Views are set up before the extras are read because refreshList, called below, uses the
        // adapter and the header views.
        initViews();

        Intent intent = getIntent();
        Bundle params = intent.getExtras();
        if (params != null)
        {
            if (params.containsKey("entranceLocationKey"))
            {
                entranceLocation = params.getInt("entranceLocationKey");
            }
            if (params.containsKey("regioncode") && params.getString("regioncode") != null)
            {
                regionCode = params.getString("regioncode");
            }
        }

        JSONObject object = new JSONObject();
        try
        {
            object.put("entranceLocation", entranceLocation);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        entranceJson = object.toString();

        refreshListener = new ExchangeRefreshListener(this)
        {
            @Override
            public void onTicketChanged(TicketInfo item)
            {
                // A null item forces a full reload. Otherwise every entry with the same app id and
                // ticket id takes the new status and claimability, with no request sent.
                if (item == null || items == null)
                {
                    refreshList();
                }
                else
                {
                    for (TicketInfo claimItem : items)
                    {
                        if (claimItem.getAppId() == item.getAppId() && claimItem.getId() == item.getId())
                        {
                            claimItem.setStatus(item.getStatus());
                            claimItem.setReceivable(item.isReceivable());
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        };
        refreshListener.register();

        sessionToken = UserSession.getToken(this);
        // Without a token the page opens login and loads nothing; onResume later sees the token
        // change and loads then.
        if (TextUtils.isEmpty(sessionToken))
        {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, this.regionCode);
        }
        else
        {
            showRefreshProgress();
            refreshList();
            reportExtend(entranceJson, regionCode);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // A changed token means a login or an account switch: reload for the new user, or ask for
        // login if now logged out. The token is then stored so the same change is handled only
        // once.
        if (!sessionToken.equals(UserSession.getToken(this)))
        {
            if (UserSession.isLoggedOut(this))
            {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(this, this.regionCode);
            }
            else
            {
                showRefreshProgress();
                refreshList();
                reportExtend(entranceJson, regionCode);
            }
            sessionToken = UserSession.getToken(this);
        }
        else
        {
            //退出登录
            if (resumed)
            {
                // With an unchanged token on a later resume, a logged-out state closes the page.
                if (UserSession.isLoggedOut(this))
                {
                    BaseActivity.finishToMain();
                }
            }
        }
        resumed = true;
    }

    @Override
    protected void onDestroy()
    {
        // Cancels the queue dialog and stops listening for ticket changes before the activity is
        // torn down.
        if (queueDialog != null && queueDialog.isShowing())
        {
            queueDialog.cancel();
            queueDialog = null;
        }

        if (refreshListener != null)
        {
            refreshListener.unregister();
            refreshListener = null;
        }

        super.onDestroy();
    }

    private void initViews()
    {
        topbar = findViewById(R.id.topbar_layout);
        topbarBackground = findViewById(R.id.bg_topbar_layout);
        topbarLine = findViewById(R.id.bg_topbar_line_layout);
        titleView = (TextView) findViewById(R.id.topbar_title);

        findViewById(R.id.btn_public_topbar_back).setOnClickListener(this);
        findViewById(R.id.btn_public_topbar_faq).setOnClickListener(this);

        // The top bar starts fully transparent over the header and is made opaque by the scroll
        // listener below.
        ViewAlphaUtil.setAlpha(topbarBackground, 0);
        ViewAlphaUtil.setAlpha(topbarLine, 0);
        ViewAlphaUtil.setAlpha(titleView, 0);

        listView = (ListView) findViewById(R.id.data_list);

        // The header with the code input scrolls with the list as its first row; the record title
        // stays hidden while the list is empty.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_exchange_list, null);
        headerBackground = (ImageView) headerView.findViewById(R.id.bg_exchange_list_header);
        codeInput = (EditText) headerView.findViewById(R.id.edit_exchange);
        exchangeButton = (TextView) headerView.findViewById(R.id.edit_exchange_btn);
        resultText = (TextView) headerView.findViewById(R.id.exchange_result);
        recordTitle = (TextView) headerView.findViewById(R.id.exchange_record_title);
        exchangeButton.setOnClickListener(this);
        recordTitle.setVisibility(items.size() > 0 ? View.VISIBLE : View.GONE);

        listView.addHeaderView(headerView);
        adapter = new ExchangeAdapter(items, this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // firstVisibleItem counts the header, so a value above 0 means the header row has
                // scrolled fully out and the bar becomes opaque; at 0 it turns transparent again.
                // The switch is all or nothing, with no fade.
                if (firstVisibleItem > 0)
                {
                    ViewAlphaUtil.setAlpha(topbarBackground, 1);
                    ViewAlphaUtil.setAlpha(topbarLine, 1);
                    ViewAlphaUtil.setAlpha(titleView, 1);
                }
                else
                {
                    ViewAlphaUtil.setAlpha(topbarBackground, 0);
                    ViewAlphaUtil.setAlpha(topbarLine, 0);
                    ViewAlphaUtil.setAlpha(titleView, 0);
                }
            }
        });
    }

    private void refreshList()
    {
        // Empties the list and hides the record title before the request, so stale entries are not
        // shown while loading.
        items.clear();
        recordTitle.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();

        refreshing = true;
        fetchItems();
    }

    private void finishRefreshIfIdle()
    {
        // Hides the progress only when no list request is pending; the same layout is also shown
        // by the submit and claim requests.
        if (!refreshing)
        {
            hideRefreshProgress();
        }
    }

    public void showRefreshProgress()
    {
        findViewById(R.id.refresh_progress_layout).setVisibility(View.VISIBLE);
    }

    public void hideRefreshProgress()
    {
        findViewById(R.id.refresh_progress_layout).setVisibility(View.INVISIBLE);
    }

    private void setItems(List<TicketInfo> items)
    {
        // A null list keeps the current entries, while an empty list clears them. The record title
        // follows the resulting size.
        if (items != null)
        {
            this.items.clear();
            this.items.addAll(0, items);
            adapter.notifyDataSetChanged();
        }
        recordTitle.setVisibility(this.items.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private void showExchangeResult(List<TicketInfo> items)
    {
        // Newly exchanged tickets are inserted at the top of the existing list instead of
        // reloading it, and the result text is cleared. A null or empty result only shows a toast.
        if (items != null && items.size() > 0)
        {
            this.items.addAll(0, items);
            adapter.notifyDataSetChanged();
            resultText.setText("");

            // Any open tips dialog is closed before a new one is created, so only one is shown at
            // a time.
            if (exchangeTipsDialog != null && exchangeTipsDialog.isShowing())
            {
                exchangeTipsDialog.dismiss();
                exchangeTipsDialog.cancel();
            }
            exchangeTipsDialog = null;
            exchangeTipsDialog = new TipsExchangeDialog(this, "兑换成功", "请前往“兑换记录”领取代金券", new TipsExchangeDialog.ExchangeListener()
            {
                @Override
                public void onConfirm(Dialog dialog)
                {
                    if (dialog != null && dialog.isShowing())
                    {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onCancel(Dialog dialog)
                {
                    if (dialog != null && dialog.isShowing())
                    {
                        dialog.dismiss();
                    }
                }
            });
            exchangeTipsDialog.show();
        }
        else
        {
            GameBoxApplication.showToast("好像没有兑换到东西呢~", true);
        }
        recordTitle.setVisibility(this.items.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private void showClaimResult(final TicketInfo item)
    {
        // The response counts as a success only when both ids are positive; the list is then
        // reloaded and the change announced through notifyChanged.
        if (item.getAppId() > 0 && item.getId() > 0)
        {
            refreshList();
            ExchangeRefreshListener.notifyChanged(this, item);
            // This check comes after the reload and the announcement, so those still happen when
            // the page is closing; only the dialog is skipped.
            if (isDestroyedOrFinishing())
            {
                return;
            }

            if (exchangeTipsDialog != null && exchangeTipsDialog.isShowing())
            {
                exchangeTipsDialog.dismiss();
                exchangeTipsDialog.cancel();
            }
            exchangeTipsDialog = null;
            exchangeTipsDialog = new TipsExchangeDialog(this, "领取成功", "可到【我的代金券】页面查看使用", new TipsExchangeDialog.ExchangeListener()
            {
                @Override
                public void onConfirm(Dialog dialog)
                {
                    if (dialog != null && dialog.isShowing())
                    {
                        dialog.dismiss();
                    }
                    // Confirming opens the ticket detail page with the claimed ticket and the
                    // server region code.
                    Intent intent = new Intent(ExchangeActivity.this, TicketInfoActivity.class);
                    intent.putExtra("regioncode", serverRegionCode);
                    intent.putExtra("TicketInfokey", item);
                    startActivity(intent);
                }

                @Override
                public void onCancel(Dialog dialog)
                {
                    if (dialog != null && dialog.isShowing())
                    {
                        dialog.dismiss();
                    }
                }
            });
            exchangeTipsDialog.show();
        }
        else
        {
            GameBoxApplication.showToast("领取失败，请重新领取", true);
        }
    }

    private void fetchItems()
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("regioncode", regionCode);
        HttpClient.request(this, ApiUrls.EXCHANGE_RECORD_LIST, params, new ResponseCallback()
        {
            @Override
            public void onSuccess(Object object, String code)
            {
                onRequestEnd();

                // The response code is kept as the region code for later claims and detail pages.
                serverRegionCode = code;
                List<TicketInfo> tmpList = new ArrayList<TicketInfo>();
                if (object instanceof JSONArray)
                {
                    JSONArray jsonArray = (JSONArray) object;
                    // Entries that fail to parse are skipped; a response that is not an array
                    // yields an empty list, which clears the shown items.
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        try
                        {
                            JSONObject json = jsonArray.getJSONObject(i);
                            tmpList.add(new TicketInfo(json));
                        }
                        catch (JSONException e)
                        {
                        }
                    }
                }
                setItems(tmpList);
            }

            @Override
            public void onFailure(int type, boolean isErrorMsgValid, int errorCode, String message)
            {
                // On failure the list stays empty, because refreshList cleared it; the server
                // message is shown only when marked valid.
                onRequestEnd();
                LogUtil.e("ExchangeActivity", message);
                if (isErrorMsgValid)
                {
                    GameBoxApplication.showToast(message, true);
                }
            }

            private void onRequestEnd()
            {
                refreshing = false;
                finishRefreshIfIdle();
            }
        });
    }

    private void submitExchangeCode(String password)
    {
        // Ignores taps while a submit is pending; the input also stops taking focus from touch
        // until the request ends.
        if (submitting)
        {
            return;
        }
        submitting = true;
        codeInput.setFocusableInTouchMode(false);
        showRefreshProgress();

        Map<String, String> params = new HashMap<String, String>();
        params.put("passwordValue", password);
        params.put("entranceLocation", Integer.toString(this.entranceLocation));

        HttpClient.request(this, ApiUrls.EXCHANGE_PASSWORD, params, new ResponseCallback()
        {
            @Override
            public void onSuccess(Object object, String code)
            {
                onRequestEnd();

                List<TicketInfo> tmpList = new ArrayList<TicketInfo>();
                if (object instanceof JSONArray)
                {
                    JSONArray jsonArray = (JSONArray) object;
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        try
                        {
                            JSONObject json = jsonArray.getJSONObject(i);
                            tmpList.add(new TicketInfo(json));
                        }
                        catch (JSONException e)
                        {
                        }
                    }
                }
                // Results are dropped if the page is closing.
                if (!isDestroyedOrFinishing())
                {
                    showExchangeResult(tmpList);
                }
            }

            @Override
            public void onFailure(int type, boolean isErrorMsgValid, int errorCode, String message)
            {
                onRequestEnd();
                LogUtil.e("ExchangeActivity", message);
                if (isErrorMsgValid)
                {
                    GameBoxApplication.showToast(message, true);
                }
            }

            private void onRequestEnd()
            {
                submitting = false;
                // Focus and the progress layout are restored only while the page is still active.
                if (!isDestroyedOrFinishing())
                {
                    codeInput.setFocusableInTouchMode(true);
                    hideRefreshProgress();
                }
            }
        });
    }

    private void claimItem(final TicketInfo item, int gameId)
    {
        // Only one claim request runs at a time. gameId can differ from the ticket's own app id
        // when it was picked in the game choice dialog.
        if (claiming)
        {
            return;
        }
        claiming = true;
        showRefreshProgress();

        Map<String, String> params = new HashMap<String, String>();
        // Uses the region code reported by the list request, not the one from the intent.
        params.put("regioncode", serverRegionCode);
        params.put("appid", Integer.toString(gameId));
        params.put("cid", Integer.toString(item.getId()));
        params.put("actid", Integer.toString(item.getActivityId()));
        showRefreshProgress();

        HttpClient.request(this, ApiUrls.EXCHANGE_RECEIVE_TICKET, params, new ResponseCallback()
        {
            @Override
            public void onSuccess(Object object, String code)
            {
                onRequestEnd();
                // A response that is not an object counts as a failed claim.
                if (object instanceof JSONObject)
                {
                    JSONObject json = (JSONObject) object;
                    TicketInfo item = new TicketInfo(json);
                    showClaimResult(item);
                }
                else
                {
                    //领取异常
                    GameBoxApplication.showToast("领取失败，请重新领取", true);
                }
            }

            @Override
            public void onFailure(int type, boolean isErrorMsgValid, int errorCode, String message)
            {
                onRequestEnd();
                LogUtil.e("ExchangeActivity", message);
                if (isErrorMsgValid)
                {
                    GameBoxApplication.showToast(message, true);
                }
                else
                {
                    GameBoxApplication.showToast("领取失败，请重新领取", true);
                }
            }

            private void onRequestEnd()
            {
                claiming = false;
                hideRefreshProgress();
            }
        });
    }

    private boolean validateCodeInput()
    {
        // Rejects null or zero-length input with a toast; text made only of spaces passes and is
        // sent as it is.
        if (codeInput.getText() != null)
        {
            if (codeInput.getText().toString().length() == 0)
            {
                GameBoxApplication.showToast("请输入口令", true);
                return false;
            }
        }
        else
        {
            GameBoxApplication.showToast("请输入口令", true);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view)
    {
        // ClickGuard can drop a tap entirely, before any view id is checked.
        if (!ClickGuard.isClickAllowed())
        {
            return;
        }
        if (view.getId() == R.id.btn_public_topbar_back)
        {
            KeyboardUtils.hideKeyboard(this);
            BaseActivity.finishToMain();
        }
        else if (view.getId() == R.id.btn_public_topbar_faq)
        {
            // Replaces any open introduction dialog with a new one.
            if (introDialog != null && introDialog.isShowing())
            {
                introDialog.dismiss();
                introDialog.cancel();
            }
            introDialog = null;
            introDialog = new ExchangeIntroductionDialog(this);
            introDialog.show();
        }
        else if (view.getId() == R.id.edit_exchange_btn)
        {
            KeyboardUtils.hideKeyboard(this);
            if (validateCodeInput())
            {
                submitExchangeCode(codeInput.getText().toString());
            }
        }
    }

    @Override
    public void onItemClick(final TicketInfo item)
    {
        if (!ClickGuard.isClickAllowed())
        {
            return;
        }
        if (item == null)
        {
            return;
        }
        // Requires both a logged-in session and a loaded account.
        if (UserSession.isLoggedOut(this) || GameBoxApplication.getUserAccount() == null)
        {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, this.regionCode);
        }
        else
        {
            // Receivable with status 0 means claimable: a positive app id claims at once,
            // otherwise the user first picks a game. Status 1 shows an already-claimed tip, and
            // any other combination does nothing.
            if (item.isReceivable() && item.getStatus() == 0)
            {
                if (item.getAppId() > 0)
                {
                    claimItem(item, item.getAppId());
                }
                else
                {
                    new TicketGameChoiceDialog(this, item, serverRegionCode, this).show();
                }
            }
            else if (item.getStatus() == 1)
            {
                tipsDialog = new TipsDialog(this, null);
                tipsDialog.setMessage("该代金券已领取，请在【我的代金券】内查看哦");
                tipsDialog.show();
            }
        }
    }

    @Override
    public void onItemLongClick(TicketInfo item)
    {
    }

    @Override
    public void onGameChosen(final Dialog dialog, final TicketInfo item, final GameInfo2 game)
    {
        // The dialog parameter in these callbacks is the confirm dialog, which shadows the choice
        // dialog passed to this method.
        TipsDialog confirmDialog = new TipsDialog(this, new TipsDialog.TipsDialogListener()
        {
            @Override
            public void onConfirm(Dialog dialog)
            {
                if (dialog != null && dialog.isShowing())
                {
                    dialog.dismiss();
                }
                // Claims with the chosen game's app id rather than the ticket's own.
                claimItem(item, game.getAppId());
            }

            @Override
            public void onCancel(Dialog dialog)
            {
                if (dialog != null && dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }
        });
        confirmDialog.setMessage("是否确认领取" + game.getName() + "的代金券");
        confirmDialog.show();

        // The choice dialog closes right after the confirm dialog appears, so cancelling the
        // confirm claims nothing and returns to the list.
        dialog.dismiss();
    }

}
