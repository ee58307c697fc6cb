/*
 * Shows a set of privileges as two linked horizontal strips: a scrollable row of icon-and-title
 * tabs, and a snapping RecyclerView of cards built from the same list passed in through the
 * intent. On create it reads the list, the id to select first and a region code from the extras,
 * builds both strips, then sends one detail request per privilege. Each response is matched back
 * by id, attached to its bean, and that card is refreshed. Tapping a tab highlights it and scrolls
 * the cards to it. When the cards come to rest, the first visible card's tab is highlighted.
 */
package com.cw.gamebox.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.VipPrivilegeCenterListRvAdapter;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.listener.AccountChangeListener;
import com.cw.gamebox.listener.DataListener;
import com.cw.gamebox.model.PrivilegeDetail;
import com.cw.gamebox.model.VipPrivilegeBean;
import com.cw.gamebox.ui.helper.CustomSnapHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VipPrivilegeCenterActivity extends BaseActivity2 {

    private HorizontalScrollView privilegeScrollView;
    private LinearLayout privilegeLayout;
    private RecyclerView privilegeRecyclerView;
    private LinearLayoutManager layoutManager;
    private VipPrivilegeCenterListRvAdapter privilegeAdapter;

    /**
     * One tab per privilege, in the same order as privileges, so index i in both refers to the
     * same privilege; the initial selection and the card scroll listener rely on this alignment.
     */
    private View[] itemViews;
    /**
     * Tab currently highlighted, or null before the first selection; selectItem restores it to
     * gray text and its dark icon before highlighting another.
     */
    private View selectedView = null;

    private View.OnClickListener itemClickListener;

    private List<VipPrivilegeBean> privileges;

    private ColorStateList grayColorStateList;
    private ColorStateList whiteColorStateList;

    private AccountChangeListener privilegeListener;
    private DataListener settingsListener;

    /**
     * Starts as the id passed in the intent (0 if absent) and is overwritten by selectItem with
     * the id of each newly highlighted tab.
     */
    private int currentPrivilegeId = 0;

    /**
     * Sent as the region parameter on every detail request; stays "0" unless the intent carries a
     * non-null value.
     */
    private String regionCode = "0";

    private String lastMessage = "0";

    /**
     * @param privileges         所有VIP特权
     * @param currentPrivilegeId 当前特权
     * @param regionCode         特权 对应的区域标识
     */
    public static void start(Context context, ArrayList<VipPrivilegeBean> privileges, int currentPrivilegeId, String regionCode) {
        Intent intent = new Intent(context, VipPrivilegeCenterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("VipPrivilegeKey", privileges);
        bundle.putInt("CurrentVipPrivilegeKey", currentPrivilegeId);
        // An empty or null region code is left out, so onCreate keeps its "0" default.
        if (!TextUtils.isEmpty(regionCode)) bundle.putString("regioncode", regionCode);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    protected void initViews() {

    }

    protected void initData() {

    }

    protected void initListeners() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_privilege_center);
        setPageId("6");
        //屏蔽不需要显示的控件
        setSecondRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);

        // Every extra is optional; a missing list becomes an empty one below, so later loops and
        // the tab array simply have zero entries.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("regioncode")
                    && bundle.getString("regioncode") != null) {
                regionCode = bundle.getString("regioncode");
            }
            if (bundle.containsKey("VipPrivilegeKey")) {
                privileges = bundle.getParcelableArrayList("VipPrivilegeKey");
            }
            if (bundle.containsKey("CurrentVipPrivilegeKey")) {
                currentPrivilegeId = bundle.getInt("CurrentVipPrivilegeKey");
            }
        }
        if (privileges == null) {
            privileges = new ArrayList<>();
        }

        setTitle(R.string.string_privilege_center);

        // Taps pass through ClickGuard so rapid repeats are dropped; a tap both highlights the tab
        // and scrolls the card list to its card.
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickGuard.isClickAllowed()) {
                    return;
                }
                selectItem(v, true);
            }
        };

        // Must come after the click listener is created, since addItemViews attaches it to every
        // tab, and before the code below that indexes itemViews.
        bindViews();

        // Requests run independently and may finish in any order; updatePrivilege matches each
        // response to its bean by id, not by position.
        for (int i = 0; i < privileges.size(); i++) {
            int pid = privileges.get(i).getPrivilegeId();
            requestPrivilege(pid);
        }

        // selectItem centers the tab using its measured left and right edges, which are zero
        // before layout, so the first selection is delayed 160 ms. If no privilege has
        // currentPrivilegeId, nothing is highlighted.
        privilegeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < privileges.size(); i++) {
                    if (privileges.get(i).getPrivilegeId() == currentPrivilegeId && i < itemViews.length) {
                        selectItem(itemViews[i], true);
                        break;
                    }
                }
            }
        }, 160);

        // Both listeners re-request every privilege's detail; they are registered here and
        // unregistered in onDestroy.
        privilegeListener = new AccountChangeListener(this) {
            @Override
            public void onLogin() {
                for (int i = 0; i < privileges.size(); i++) {
                    VipPrivilegeBean bean = privileges.get(i);
                    requestPrivilege(bean.getPrivilegeId());
                }
            }
        };
        privilegeListener.register();

        settingsListener = new DataListener(this) {
            @Override
            public void onDataChanged() {
                for (int i = 0; i < privileges.size(); i++) {
                    VipPrivilegeBean bean = privileges.get(i);
                    requestPrivilege(bean.getPrivilegeId());
                }
            }
        };
        settingsListener.register();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 11001 triggers the full refetch; other results
        // go straight to the superclass.
        if (11001 == requestCode && Activity.RESULT_OK == resultCode) {
            for (int i = 0; i < privileges.size(); i++) {
                int pid = privileges.get(i).getPrivilegeId();
                requestPrivilege(pid);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        if (privilegeListener != null) {
            privilegeListener.unregister();
        }
        if (settingsListener != null) {
            settingsListener.unregister();
        }
        super.onDestroy();
    }

    @Override
    protected void onRefresh() {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // On this page the refresh hook closes it, behind the same click guard as tab taps.
        closePage();
    }

    private void bindViews() {

        privilegeScrollView = (HorizontalScrollView) findViewById(R.id.vip_privilege_layout_cont);
        privilegeLayout = (LinearLayout) findViewById(R.id.vip_privilege_layout);
        privilegeRecyclerView = (RecyclerView) findViewById(R.id.privilege_recyclerview);

        // The adapter receives the same list object the tabs are built from, so beans changed in
        // updatePrivilege are what the adapter rebinds on notifyItemChanged.
        privilegeAdapter = new VipPrivilegeCenterListRvAdapter(this, privileges);
        privilegeRecyclerView.setAdapter(privilegeAdapter);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        privilegeRecyclerView.setLayoutManager(layoutManager);

        new CustomSnapHelper().attachToRecyclerView(privilegeRecyclerView);

        // Lets RecyclerView keep up to one cached card view per privilege.
        privilegeRecyclerView.setItemViewCacheSize(privileges.size());
        privilegeAdapter.notifyDataSetChanged();

        // Both colors must be loaded before addItemViews, which sets every tab title to gray.
        grayColorStateList = getResources().getColorStateList(R.color.public_color_gray_1);
        whiteColorStateList = getResources().getColorStateList(R.color.public_color_white);

        LayoutInflater inflater = LayoutInflater.from(this);
        addItemViews(inflater);

        privilegeRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only once scrolling has settled: the first visible card picks the tab, e.g.
                // snapping onto card 2 highlights itemViews[2]. scrollList is false because the
                // cards are already in place.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = layoutManager.findFirstVisibleItemPosition();
                    if (position < itemViews.length) selectItem(itemViews[position], false);
                }
            }
        });

    }

    /**
     * 设置item信息
     */
    private void updatePrivilege(int privilegeId, PrivilegeDetail privilegeDetail) {
        // With no privileges there is nothing to show: the page shows a toast and closes a second
        // later, unless it is already destroyed or finishing by then.
        if (privileges.size() == 0) {
            GameBoxApplication.showToast("数据异常，请重新尝试");
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyedOrFinishing()) {
                        closePage();
                    }
                }
            }, 1000);
            return;
        }
        // Only the first bean with a matching id is updated and only its card is refreshed; an id
        // with no bean is ignored.
        for (int i = 0; i < privileges.size(); i++) {
            VipPrivilegeBean bean = privileges.get(i);
            if (bean.getPrivilegeId() == privilegeId) {
                bean.setAction(privilegeDetail);
                privilegeAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    private void addItemViews(LayoutInflater inflater) {
        itemViews = new View[privileges.size()];
        for (int i = 0; i < privileges.size(); i++) {
            final VipPrivilegeBean privilege = privileges.get(i);
            // Inflated without a parent, then appended to privilegeLayout in list order so each
            // tab's index matches its card.
            itemViews[i] = inflater.inflate(R.layout.view_vip_privilege_center_item_top, null);

            ImageView iconImageView = (ImageView) itemViews[i].findViewById(R.id.item_privilege_icon);
            TextView titleTextView = (TextView) itemViews[i].findViewById(R.id.item_privilege_title);

            // Unselected tabs show the dark icon. An empty URL shows the loading placeholder, and
            // with no network Glide is not called, so the view keeps its layout default.
            if (!TextUtils.isEmpty(privilege.getIconDark())) {
                if (NetworkUtils.isAvailable(this)) {
                    Glide.with(this)
                            .load(privilege.getIconDark())
                            .placeholder(R.drawable.bg_circle_icon_on_loading)
                            .error(R.drawable.bg_circle_icon_on_loading)
                            .fallback(R.drawable.bg_circle_icon_on_loading)
                            .apply(NetworkUtils.getImageOptions())
                            .into(iconImageView);
                }
            } else {
                iconImageView.setImageResource(R.drawable.bg_circle_icon_on_loading);
            }
            titleTextView.setText(privilege.getTitle() == null ? "" : privilege.getTitle());
            titleTextView.setTextColor(grayColorStateList);

            // The bean is stored in the tag so selectItem can recover the privilege from any
            // clicked or indexed view.
            itemViews[i].setTag(R.id.item_tag, privilege);
            itemViews[i].setOnClickListener(itemClickListener);

            privilegeLayout.addView(itemViews[i]);
        }

        // Posted so widths are measured before use. Half the spare width is padded on each end so
        // the first and last tabs can scroll to the center: scroll view 1080 wide, first tab 200,
        // scroll padding 20 gives a left padding of (1080 - 200) / 2 - 20 = 420.
        privilegeLayout.post(new Runnable() {
            @Override
            public void run() {
                if (itemViews.length > 0) {
                    int paddingLeft = (privilegeScrollView.getWidth() - itemViews[0].getWidth()) / 2 - privilegeScrollView.getPaddingLeft();
                    int paddingRight = (privilegeScrollView.getWidth() - itemViews[itemViews.length - 1].getWidth()) / 2 - privilegeScrollView.getPaddingRight();
                    privilegeLayout.setPadding(paddingLeft, privilegeLayout.getPaddingTop(), paddingRight, privilegeLayout.getPaddingBottom());
                }
            }
        });
    }

    /**
     * Moves the highlight to view: the previous tab goes back to gray text and its dark icon, the
     * new one gets white text and its normal icon, and the tab is scrolled to the middle of the
     * row. Views whose tag is not a bean change nothing after the previous tab is reset.
     */
    private void selectItem(View view, boolean scrollList) {
        if (selectedView != null) {
            Object item = selectedView.getTag(R.id.item_tag);
            if (item instanceof VipPrivilegeBean) {
                VipPrivilegeBean privilegeBean = (VipPrivilegeBean) item;
                ImageView iconImageView = (ImageView) selectedView.findViewById(R.id.item_privilege_icon);
                TextView titleTextView = (TextView) selectedView.findViewById(R.id.item_privilege_title);
                titleTextView.setTextColor(grayColorStateList);
                if (!TextUtils.isEmpty(privilegeBean.getIconDark())) {
                    if (NetworkUtils.isAvailable(this)) {
                        Glide.with(this)
                                .load(privilegeBean.getIconDark())
                                .placeholder(R.drawable.bg_circle_icon_on_loading)
                                .error(R.drawable.bg_circle_icon_on_loading)
                                .fallback(R.drawable.bg_circle_icon_on_loading)
                                .apply(NetworkUtils.getImageOptions())
                                .into(iconImageView);
                    }
                } else {
                    iconImageView.setImageResource(R.drawable.bg_circle_icon_on_loading);
                }
            }
        }

        Object item = view.getTag(R.id.item_tag);
        if (item instanceof VipPrivilegeBean) {
            VipPrivilegeBean privilegeBean = (VipPrivilegeBean) item;
            ImageView iconImageView = (ImageView) view.findViewById(R.id.item_privilege_icon);
            TextView titleTextView = (TextView) view.findViewById(R.id.item_privilege_title);
            titleTextView.setTextColor(whiteColorStateList);
            if (!TextUtils.isEmpty(privilegeBean.getIcon())) {
                if (NetworkUtils.isAvailable(this)) {
                    Glide.with(this)
                            .load(privilegeBean.getIcon())
                            .placeholder(R.drawable.bg_circle_icon_on_loading)
                            .error(R.drawable.bg_circle_icon_on_loading)
                            .fallback(R.drawable.bg_circle_icon_on_loading)
                            .apply(NetworkUtils.getImageOptions())
                            .into(iconImageView);
                }
            } else {
                iconImageView.setImageResource(R.drawable.bg_circle_icon_on_loading);
            }

            // True for taps and the initial selection. False when the call comes from the card
            // scroll listener, so the list that triggered it is not moved again.
            if (scrollList) {
                for (int i = 0; i < privileges.size(); i++) {
                    if (privilegeBean.getPrivilegeId() == privileges.get(i).getPrivilegeId()) {
                        privilegeRecyclerView.scrollToPosition(i);
                        break;
                    }
                }
            }

            // Shifts the row so the tab's center meets the viewport's center. For example, scrollX
            // 300, tab from 900 to 1100 and width 1080 gives 1000 - 300 - 540 = 160, a 160 px
            // scroll to the right.
            int scrollX = privilegeScrollView.getScrollX();
            int viewCenter = (view.getLeft() + view.getRight()) / 2;
            int distance = viewCenter - scrollX - privilegeScrollView.getWidth() / 2;

            privilegeScrollView.smoothScrollBy(distance, 0);

            selectedView = view;
            // Keeps the id in step with the highlight, so later code reads the tab the user last
            // reached rather than the intent value.
            currentPrivilegeId = privilegeBean.getPrivilegeId();
        }
    }

    /**
     * 获取特权信息
     */
    private void requestPrivilege(final int privilegeid) {
        // Each call sends the region code and one privilege id; the callback keeps privilegeid so
        // the response can be matched to its bean.
        Map<String, String> params = new HashMap<>();
        params.put("regioncode", regionCode);
        params.put("privilegeid", Integer.toString(privilegeid));
        HttpClient.request(this, ApiUrls.PRIVILEGE_INFO, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj, String msg) {
                lastMessage = msg;
                // Only a JSON object payload is turned into a PrivilegeDetail; any other success
                // payload leaves the card unchanged.
                if (obj instanceof JSONObject) {
                    PrivilegeDetail privilegeDetail = new PrivilegeDetail((JSONObject) obj);
                    updatePrivilege(privilegeid, privilegeDetail);
                }
            }

            @Override
            public void onFailure(int statusCode, boolean hasResponse, int errorCode, String msg) {
                LogUtil.e("VipPrivilegeCenterActivity", msg);
                // Failures are always logged, but a toast is shown only when the server actually
                // responded; errors with no response stay silent to the user.
                if (hasResponse) {
                    GameBoxApplication.showToast(msg);
                }
            }
        });
    }

}
