/*
 * Shows the signed-in user's VIP header (avatar, nickname, verification badge, level badge and
 * growth progress) above a horizontal strip of VIP levels and a grid of privilege groups loaded
 * from the server. onCreate binds the views, reads the region code, checks the login and starts
 * the request. The response callback builds the level items and the privilege items, then posts
 * layout work that pads the strip and selects the user's own level. selectLevel serves both taps
 * and automatic selection: it swaps level icons, recolours every privilege item by whether the
 * chosen level includes it, and scrolls the strip. onResume rebinds the header on return, closes
 * the page after a logout, and handles a change of signed-in account.
 */
package com.cw.gamebox.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.Navigator;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.model.VipPrivilegeBean;
import com.cw.gamebox.model.VipPrivilegeData;
import com.cw.gamebox.ui.helper.BorderTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VipPrivilegeActivity extends BaseActivity2 {
    /**
     * Shared by every level item view; after the ClickGuard check it hands the tapped view to
     * selectLevel.
     */
    private View.OnClickListener levelClickListener;
    private View.OnClickListener privilegeClickListener;
    /**
     * Account last read from GameBoxApplication; stays null when nobody is signed in.
     * addLevelItems and the posted auto-selection read it to find the user's own level.
     */
    private UserAccount userInfo;
    private ImageView portraitView;
    private TextView portraitOverlayView;
    private TextView nicknameView;
    private TextView vipLevelView;
    private TextView growthValueView;
    private TextView growthValueLeftView;
    private HorizontalScrollView vipLevelScrollView;
    private LinearLayout vipLevelLayout;
    /**
     * One inflated item per entry of levelList, in the same order, each tagged with its VipLevel;
     * null until a response with levels has been handled.
     */
    private View[] levelItemViews;
    /**
     * Item currently showing its bright icon. Null means no level has been chosen yet, and only
     * then do the posted auto-selections pick the user's level.
     */
    private View selectedLevelView = null;
    private List<VipPrivilegeData.VipLevel> levelList = null;
    private List<VipPrivilegeData.VipPrivilegeGroup> privilegeGroupList = null;
    private List<VipPrivilegeBean> privilegeList = null;
    private LinearLayout privilegeGroupLayout;
    private TextView privilegeNumTitleView;
    /**
     * Indexed like privilegeGroupList; slots for groups skipped in addPrivilegeGroups stay null.
     */
    private View[] privilegeGroupViews;
    private TextView[] groupNameViews;
    /**
     * Four column layouts per group; addPrivilegeGroups spreads a group's items across them in
     * turn.
     */
    private LinearLayout[][] privilegeLayouts;
    /**
     * Flat list of every privilege item view across all groups; selectLevel walks it to recolour
     * the items.
     */
    private List<View> privilegeItemViews;
    /**
     * Defaults to "0" and is replaced only by a non-null "regioncode" extra; sent with the data
     * request and passed on to LoginActivity.
     */
    private String regionCode = "0";
    private ColorStateList normalNameColor;
    private ColorStateList highlightNameColor;
    /**
     * User id seen at the last check; onResume compares it with the session to detect a login or
     * an account switch.
     */
    private String currentUserId;
    /**
     * False during the first onResume after onCreate, so that pass does not rebind the header
     * onCreate has just bound.
     */
    private boolean hasResumed = false;
    /**
     * Tag from the latest successful response, forwarded to the privilege centre and to Navigator.
     */
    private String serverTag = "0";

    public static void start(Context context, String regionCode) {
        Intent intent = new Intent(context, VipPrivilegeActivity.class);
        // An empty region code is left out, so onCreate keeps its default of "0".
        if (!TextUtils.isEmpty(regionCode)) {
            intent.putExtra("regioncode", regionCode);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onRightButtonClick() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_privilege);
        setPageId("6");
        setRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);
        setTitle(R.string.string_my_vip);

        // Must run before bindUserInfo and before any response arrives, since both write into
        // these views.
        bindViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Both checks are needed: a key present with a null value would otherwise overwrite
            // the default.
            if (bundle.containsKey("regioncode") && bundle.getString("regioncode") != null) {
                regionCode = bundle.getString("regioncode");
            }
        }

        // Created before requestVipData so that addLevelItems can attach it when the response is
        // handled.
        levelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickGuard.isClickAllowed()) {
                    return;
                }

                selectLevel(v);
            }
        };

        privilegeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickGuard.isClickAllowed())
                    return;

                Object tag = v.getTag(R.id.item_tag);
                if (tag instanceof VipPrivilegeBean) {
                    VipPrivilegeBean bean = (VipPrivilegeBean) tag;
                    // Types 0 and 25 open the privilege centre with the full list and the tapped
                    // id. Every other type goes through Navigator with the bean's type and
                    // data.
                    if (bean.getType() == 0 || bean.getType() == 25) {
                        VipPrivilegeCenterActivity.start(VipPrivilegeActivity.this,
                                (ArrayList)privilegeList,
                                bean.getPrivilegeId(), serverTag);
                    } else {
                        Navigator.open(VipPrivilegeActivity.this, null,
                        bean.getTitle(), bean.getType(), bean.getData(), serverTag);
                    }
                }
            }
        };

        // 初始化用户信息
        currentUserId = UserSession.getUserId(this);
        // With no user the page stays open behind the login screen; when the user returns signed
        // in, onResume sees a different id and binds the new account.
        if (TextUtils.isEmpty(currentUserId)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, regionCode);
        } else {
            userInfo = GameBoxApplication.getUserAccount();
            // A session id without a cached account leaves nothing to show in the header, so the
            // page closes.
            if (userInfo == null) {
                closePage();
            } else {
                bindUserInfo(userInfo);
            }
        }

        // Runs in every branch above, so the level and privilege lists load even while the login
        // screen is open.
        requestVipData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Compares the id captured in onCreate (or at the last switch) with the current session
        // id.
        if (currentUserId.equals(UserSession.getUserId(this))) {
            // Skipped on the first resume, because onCreate has just done the same binding.
            if (hasResumed) {
                // Same id but the session reports a logout: the page closes instead of showing
                // stale data.
                if (UserSession.isLoggedOut(this)) {
                    closePage();
                } else {
                    userInfo = GameBoxApplication.getUserAccount();
                    if (userInfo == null) {
                        closePage();
                    } else {
                        bindUserInfo(userInfo);
                    }
                }
            }
        } else {
            // The id changed since the last check: either the user logged out, which prompts a
            // login again, or a different account is now active and gets bound.
            if (UserSession.isLoggedOut(this)) {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(this, regionCode);
            } else {
                userInfo = GameBoxApplication.getUserAccount();
                if (userInfo == null) {
                    closePage();
                } else {
                    bindUserInfo(userInfo);
                }

                // 选中当前用户的VIP等级
                vipLevelLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyedOrFinishing()) {
                            return;
                        }

                        // Runs after queued layout work. It selects only when nothing is selected
                        // yet and the level items already exist; if the response has not arrived,
                        // the selection posted by onVipDataLoaded picks the level instead.
                        if (selectedLevelView == null && levelItemViews != null) {
                            for (View view: levelItemViews) {
                                VipPrivilegeData.VipLevel level = (VipPrivilegeData.VipLevel)
                                        view.getTag(R.id.item_tag);
                                if (userInfo != null && userInfo.getVipLevel() != null
                                        && userInfo.getVipLevel() == level.getLevel()) {
                                    selectLevel(view);
                                }
                            }
                        }
                    }
                });
            }

            // Records the new id so the next resume compares against this account.
            currentUserId = UserSession.getUserId(this);
        }

        // Set at the end so every later resume with an unchanged id rebinds the header.
        hasResumed = true;
    }

    @Override
    protected void onSecondRightButtonClick() {
    }

    @Override
    protected void onBackClick() {
        // Throttles repeated taps so closePage is not triggered twice in quick succession.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        closePage();
    }

    protected void onMenuButtonClick() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void bindViews() {
        portraitView = (ImageView) findViewById(R.id.item_portrait_img);
        portraitOverlayView = (TextView) findViewById(R.id.item_portrait_img_overlay);
        nicknameView = (TextView) findViewById(R.id.item_nickname);
        vipLevelView = (TextView) findViewById(R.id.item_vip_level);
        growthValueView = (TextView) findViewById(R.id.item_growth_value);
        growthValueLeftView = (TextView) findViewById(R.id.item_growth_value_left);
        vipLevelScrollView = (HorizontalScrollView) findViewById(R.id.vip_level_layout_cont);
        vipLevelLayout = (LinearLayout) findViewById(R.id.vip_level_layout);
        privilegeGroupLayout = (LinearLayout) findViewById(R.id.privilege_group_layout);
        privilegeNumTitleView = (TextView) findViewById(R.id.privilege_num_title);
    }

    /**
     * Fills the header from one account. onCreate calls it, and onResume calls it again whenever
     * it reloads the account.
     */
    private void bindUserInfo(UserAccount user) {
        if (!TextUtils.isEmpty(user.getNickname())) {
            nicknameView.setText(user.getNickname());
        } else {
            nicknameView.setText(R.string.string_nickname_not_set);
        }

        // The avatar loads only when NetworkUtils.canLoadImage allows it; otherwise the view keeps
        // what it already shows. Glide draws it as a bitmap with a 1 dp white border.
        if (!TextUtils.isEmpty(user.getAvatarUrl())) {
            if (NetworkUtils.canLoadImage(this)) {
                Glide.with(this)
                        .asBitmap()
                        .load(user.getAvatarUrl())
                        .placeholder(R.drawable.ic_mine_head_default)
                        .error(R.drawable.ic_mine_head_default)
                        .fallback(R.drawable.ic_mine_head_default)
                        .apply(RequestOptions.bitmapTransform(new BorderTransformation(
                                BorderTransformation.dpToPx(this, 1),
                                Color.WHITE)))
                        .into(portraitView);
            }
        } else {
            portraitView.setImageResource(R.drawable.ic_mine_head_default);
        }

        // Passed hides the overlay, failed shows it red and pending shows it black. Any other
        // state leaves the overlay as it was.
        if (user.getVerifyState() == UserAccount.VERIFY_PASSED.intValue()) {
            portraitOverlayView.setVisibility(View.GONE);
        } else if (user.getVerifyState() == UserAccount.VERIFY_FAILED.intValue()) {
            portraitOverlayView.setVisibility(View.VISIBLE);
            portraitOverlayView.setText(R.string.string_verify_failure);
            portraitOverlayView.setBackgroundResource(R.drawable.bg_round_image_overlay_red);
        } else if (user.getVerifyState() == UserAccount.VERIFY_PENDING.intValue()) {
            portraitOverlayView.setVisibility(View.VISIBLE);
            portraitOverlayView.setText(R.string.string_verify_doing);
            portraitOverlayView.setBackgroundResource(R.drawable.bg_round_image_overlay_black);
        }

        // Badge backgrounds step at 13, 9, 5 and 1. For example, level 10 shows "V10" on the
        // level-9 background, and level 0 uses the level-0 background.
        if (user.getVipLevel() != null) {
            vipLevelView.setVisibility(View.VISIBLE);
            vipLevelView.setText("V" + user.getVipLevel());
            if (user.getVipLevel() >= 13) {
                vipLevelView.setBackgroundResource(R.drawable.bg_vip_level_13);
            } else if (user.getVipLevel() >= 9) {
                vipLevelView.setBackgroundResource(R.drawable.bg_vip_level_9);
            } else if (user.getVipLevel() >= 5) {
                vipLevelView.setBackgroundResource(R.drawable.bg_vip_level_5);
            } else if (user.getVipLevel() >= 1) {
                vipLevelView.setBackgroundResource(R.drawable.bg_vip_level_1);
            } else {
                vipLevelView.setBackgroundResource(R.drawable.bg_vip_level_0);
            }
        } else {
            vipLevelView.setVisibility(View.GONE);
        }

        // Values under 10000 are shown in full; larger ones are divided by 10000 with truncation
        // and suffixed "w". For example, growth 3500 with next 8000 gives "3500/8000", and next
        // 25000 gives "3500/2w".
        growthValueView.setText(user.getGrowthValue() + "/");
        if (user.getNextLevelGrowthValue() < 10000) {
            growthValueView.append(Integer.toString(user.getNextLevelGrowthValue()));
        } else {
            growthValueView.append(Integer.toString(user.getNextLevelGrowthValue() / 10000));
            growthValueView.append("w");
        }

        // Remaining growth is next minus current. For example, 8000 - 3500 = 4500 is formatted
        // into the string resource.
        growthValueLeftView.setText(getString(R.string.string_growth_value_left,
                user.getNextLevelGrowthValue() - user.getGrowthValue()));
    }

    /**
     * Called from the request callback with the parsed response. It builds the level strip and
     * privilege groups, then schedules padding and auto-selection.
     */
    private void onVipDataLoaded(VipPrivilegeData vipPrivilegeData) {
        levelList = vipPrivilegeData.getLevels();
        privilegeGroupList = vipPrivilegeData.getGroups();
        privilegeList = vipPrivilegeData.getPrivileges();

        // All three lists must be non-empty. Otherwise the user sees a toast and the page closes
        // one second later; the delay leaves time to read the toast, and the guard skips the close
        // if the activity is already going away.
        if (levelList == null || levelList.size() == 0
                || privilegeGroupList == null || privilegeGroupList.size() == 0
                || privilegeList == null || privilegeList.size() == 0) {
            GameBoxApplication.showToast("数据异常，请重新尝试");

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyedOrFinishing()) {
                                return;
                            }
                            closePage();
                        }
                    },
                    1000);
            return;
        }

        // Levels are built before groups, but both exist before the posted runnable below calls
        // selectLevel, which needs privilegeItemViews.
        LayoutInflater inflater = LayoutInflater.from(this);

        // 添加Vip等级
        addLevelItems(inflater);

        // 添加权限组
        addPrivilegeGroups(inflater);

        // Posted so the item views have been measured; before layout their widths read as zero.
        vipLevelLayout.post(new Runnable() {
            @Override
            public void run() {
                if (isDestroyedOrFinishing()) {
                    return;
                }

                // 设置等级选择项居中
                if (levelItemViews.length > 0) {
                    int firstItemWidth = levelItemViews[0].getWidth();
                    int lastItemWidth = levelItemViews[levelItemViews.length - 1].getWidth();

                    // Padding lets the first and last items scroll to the middle. For example, a
                    // strip 1080 wide with a first item 200 wide and a left padding of 40 gives
                    // (1080 - 200) / 2 - 40 = 400.
                    int leftPadding = (vipLevelScrollView.getWidth() - firstItemWidth) / 2
                            - vipLevelScrollView.getPaddingLeft();
                    int rightPadding = (vipLevelScrollView.getWidth() - lastItemWidth) / 2
                            - vipLevelScrollView.getPaddingRight();

                    vipLevelLayout.setPadding(leftPadding, vipLevelLayout.getPaddingTop(),
                            rightPadding, vipLevelLayout.getPaddingBottom());
                }

                // Posted again so the new padding is laid out before selectLevel reads item
                // positions to scroll.
                vipLevelLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyedOrFinishing()) {
                            return;
                        }

                        // Skips this step if the user tapped a level already, is not signed in, or
                        // has no level.
                        if (selectedLevelView != null || userInfo == null || userInfo.getVipLevel() == null) {
                            return;
                        }
                        for (View view: levelItemViews) {
                            VipPrivilegeData.VipLevel level = (VipPrivilegeData.VipLevel)
                                    view.getTag(R.id.item_tag);
                            // Selects each matching item in turn, so if levels repeat, the last
                            // match ends up selected.
                            if (userInfo.getVipLevel() == level.getLevel()) {
                                selectLevel(view);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Inflates one item per level into the strip, tags it with its VipLevel and gives it the
     * shared click listener.
     */
    private void addLevelItems(LayoutInflater inflater) {
        levelItemViews = new View[levelList.size()];
        for (int i = 0; i < levelList.size(); i++) {
            final VipPrivilegeData.VipLevel vipLevel = levelList.get(i);

            levelItemViews[i] = inflater.inflate(R.layout.view_vip_level_item, null);

            View lineLeftView = levelItemViews[i].findViewById(R.id.item_line_left);
            View lineRightView = levelItemViews[i].findViewById(R.id.item_line_right);
            View myLevelView = levelItemViews[i].findViewById(R.id.item_my_level);
            ImageView levelIconImg = (ImageView) levelItemViews[i].findViewById(R.id.item_level_icon);
            ImageView levelIconDarkImg = (ImageView) levelItemViews[i].findViewById(R.id.item_level_icon_dark);

            // Hides the connecting line on the outer side of the first and last items.
            if (i == 0) {
                lineLeftView.setVisibility(View.INVISIBLE);
            } else if (i == levelList.size() - 1) {
                lineRightView.setVisibility(View.INVISIBLE);
            }

            // Marks the user's own level. This marker is set only here, when the strip is built.
            if (userInfo != null && userInfo.getVipLevel() != null && userInfo.getVipLevel() == vipLevel.getLevel()) {
                myLevelView.setVisibility(View.VISIBLE);
            } else {
                myLevelView.setVisibility(View.GONE);
            }

            // Each item gets both a bright and a dark icon; selectLevel toggles which one is
            // visible.
            if (!TextUtils.isEmpty(vipLevel.getIcon())) {
                if (NetworkUtils.canLoadImage(this)) {
                    Glide.with(this)
                            .load(vipLevel.getIcon())
                            .placeholder(R.drawable.bg_circle_icon_on_loading)
                            .error(R.drawable.bg_circle_icon_on_loading)
                            .fallback(R.drawable.bg_circle_icon_on_loading)
                            .apply(NetworkUtils.getImageOptions())
                            .into(levelIconImg);
                }
            } else {
                levelIconImg.setImageResource(R.drawable.bg_circle_icon_on_loading);
            }

            if (!TextUtils.isEmpty(vipLevel.getIconDark())) {
                if (NetworkUtils.canLoadImage(this)) {
                    Glide.with(this)
                            .load(vipLevel.getIconDark())
                            .placeholder(R.drawable.bg_circle_icon_on_loading)
                            .error(R.drawable.bg_circle_icon_on_loading)
                            .fallback(R.drawable.bg_circle_icon_on_loading)
                            .apply(NetworkUtils.getImageOptions())
                            .into(levelIconDarkImg);
                }
            } else {
                levelIconDarkImg.setImageResource(R.drawable.bg_circle_icon_on_loading);
            }

            // Read back by selectLevel and by both auto-selection runnables.
            levelItemViews[i].setTag(R.id.item_tag, vipLevel);
            levelItemViews[i].setOnClickListener(levelClickListener);

            vipLevelLayout.addView(levelItemViews[i]);
        }
    }

    /**
     * Builds one view per group that has privilege ids and lays its privileges out in four
     * columns. Every item view is also collected in privilegeItemViews.
     */
    private void addPrivilegeGroups(LayoutInflater inflater) {
        privilegeGroupViews = new View[privilegeGroupList.size()];
        groupNameViews = new TextView[privilegeGroupList.size()];
        privilegeLayouts = new LinearLayout[privilegeGroupList.size()][4];
        privilegeItemViews = new ArrayList<>();

        // Loaded once here and reused by selectLevel when it recolours names.
        normalNameColor = getResources().getColorStateList(R.color.public_color_vip_golden_privilege_name_29);
        highlightNameColor = getResources().getColorStateList(R.color.public_color_vip_golden_privilege_name_65);

        for (int i = 0; i < privilegeGroupList.size(); i++) {
            VipPrivilegeData.VipPrivilegeGroup privilegeGroup = privilegeGroupList.get(i);

            // 跳过没有权限的分组
            if (privilegeGroup.getPrivilegeIds() == null || privilegeGroup.getPrivilegeIds().size() <= 0) {
                continue;
            }

            privilegeGroupViews[i] = inflater.inflate(R.layout.view_vip_privilege_group, null);
            groupNameViews[i] = (TextView) privilegeGroupViews[i].findViewById(R.id.item_group_name);
            privilegeLayouts[i][0] = (LinearLayout) privilegeGroupViews[i].findViewById(R.id.item_privilege_layout_1);
            privilegeLayouts[i][1] = (LinearLayout) privilegeGroupViews[i].findViewById(R.id.item_privilege_layout_2);
            privilegeLayouts[i][2] = (LinearLayout) privilegeGroupViews[i].findViewById(R.id.item_privilege_layout_3);
            privilegeLayouts[i][3] = (LinearLayout) privilegeGroupViews[i].findViewById(R.id.item_privilege_layout_4);

            privilegeGroupViews[i].setTag(R.id.item_tag, privilegeGroup);
            groupNameViews[i].setText(privilegeGroup.getName());

            int privilegeCnt = 0;
            // For each id in the group, the inner loop scans privilegeList for the first bean with
            // that id. Ids without a bean add nothing, and the break stops at that first match.
            for (int j = 0; j < privilegeGroup.getPrivilegeIds().size(); j++) {
                int privilegeId = privilegeGroup.getPrivilegeIds().get(j);

                for (VipPrivilegeBean vipPrivilegeBean : privilegeList) {
                    if (privilegeId == vipPrivilegeBean.getPrivilegeId()) {
                        privilegeCnt++;

                        View privilegeView = inflater.inflate(R.layout.view_vip_privilege_item, null);
                        ImageView privilegeIconImg = privilegeView.findViewById(R.id.item_privilege_icon);
                        TextView privilegeNameTv = privilegeView.findViewById(R.id.item_privilege_name);

                        // Items start unselected, with the dark icon and the normal name colour.
                        if (!TextUtils.isEmpty(vipPrivilegeBean.getIconDark())) {
                            if (NetworkUtils.canLoadImage(this)) {
                                Glide.with(this)
                                        .load(vipPrivilegeBean.getIconDark())
                                        .placeholder(R.drawable.bg_circle_icon_on_loading)
                                        .error(R.drawable.bg_circle_icon_on_loading)
                                        .fallback(R.drawable.bg_circle_icon_on_loading)
                                        .apply(NetworkUtils.getImageOptions())
                                        .into(privilegeIconImg);
                            }
                        } else {
                            privilegeIconImg.setImageResource(R.drawable.bg_circle_icon_on_loading);
                        }

                        privilegeNameTv.setText(vipPrivilegeBean.getTitle());
                        privilegeNameTv.setTextColor(normalNameColor);

                        privilegeView.setTag(R.id.item_tag, vipPrivilegeBean);
                        privilegeView.setOnClickListener(privilegeClickListener);

                        privilegeItemViews.add(privilegeView);
                        // Items fill the columns round-robin by running count. For example, the
                        // 1st and 5th items go to column 0 and the 6th to column 1.
                        privilegeLayouts[i][(privilegeCnt - 1) % privilegeLayouts[i].length]
                                .addView(privilegeView);

                        break;
                    }
                }
            }

            // A group whose ids match no bean is inflated but never added to the page.
            if (privilegeCnt > 0) {
                privilegeGroupLayout.addView(privilegeGroupViews[i]);
            }
        }
    }

    /**
     * Updates the highlight for one level item: the old selection goes dark, and the new item's
     * icon brightens. The privilege items are recoloured to match the chosen level, and the strip
     * scrolls toward the item.
     */
    private void selectLevel(View view) {
        if (selectedLevelView != null) {
            ImageView lastLevelIconImg = (ImageView) selectedLevelView.findViewById(R.id.item_level_icon);
            ImageView lastLevelIconDarkImg = (ImageView) selectedLevelView.findViewById(R.id.item_level_icon_dark);
            lastLevelIconImg.setVisibility(View.GONE);
            lastLevelIconDarkImg.setVisibility(View.VISIBLE);
        }

        Object tag = view.getTag(R.id.item_tag);
        // Only views tagged with a VipLevel get past this check; the rest of the method needs the
        // level's privilege ids.
        if (tag instanceof VipPrivilegeData.VipLevel) {
            VipPrivilegeData.VipLevel level = (VipPrivilegeData.VipLevel) tag;
            ImageView levelIconImg = (ImageView) view.findViewById(R.id.item_level_icon);
            ImageView levelIconDarkImg = (ImageView) view.findViewById(R.id.item_level_icon_dark);
            levelIconImg.setVisibility(View.VISIBLE);
            levelIconDarkImg.setVisibility(View.GONE);

            if (level.getPrivilegeIds() != null) {
                // The count is the size of the level's id list, including ids that have no item
                // view.
                privilegeNumTitleView.setText(getString(R.string.title_privilege_num,
                        level.getPrivilegeIds().size()));

                // Each privilege item whose id appears in the level's list gets the bright icon
                // and highlight colour. Every other item falls back to the dark icon and normal
                // colour, so nothing from a previous selection remains.
                for (int i = 0; i < privilegeItemViews.size(); i++) {
                    VipPrivilegeBean vipPrivilegeBean = (VipPrivilegeBean)
                            privilegeItemViews.get(i).getTag(R.id.item_tag);

                    ImageView privilegeIconImg = privilegeItemViews.get(i).findViewById(R.id.item_privilege_icon);
                    TextView privilegeNameTv = privilegeItemViews.get(i).findViewById(R.id.item_privilege_name);

                    // Set when the inner loop finds the item's id; only a miss triggers the dark
                    // branch below.
                    boolean help = false;
                    for (int privilegeId: level.getPrivilegeIds()) {
                        if (privilegeId == vipPrivilegeBean.getPrivilegeId()) {
                            if (!TextUtils.isEmpty(vipPrivilegeBean.getIcon())) {
                                // Loading into the same ImageView makes Glide replace any request
                                // still pending there, such as the dark icon from an earlier pass.
                                if (NetworkUtils.canLoadImage(this)) {
                                    Glide.with(this)
                                            .load(vipPrivilegeBean.getIcon())
                                            .placeholder(R.drawable.bg_circle_icon_on_loading)
                                            .error(R.drawable.bg_circle_icon_on_loading)
                                            .fallback(R.drawable.bg_circle_icon_on_loading)
                                            .apply(NetworkUtils.getImageOptions())
                                            .into(privilegeIconImg);
                                }
                            } else {
                                privilegeIconImg.setImageResource(R.drawable.bg_circle_icon_on_loading);
                            }

                            privilegeNameTv.setTextColor(highlightNameColor);
                            help = true;

                            break;
                        }
                    }

                    if (!help) {
                        if (!TextUtils.isEmpty(vipPrivilegeBean.getIconDark())) {
                            if (NetworkUtils.canLoadImage(this)) {
                                Glide.with(this)
                                        .load(vipPrivilegeBean.getIconDark())
                                        .placeholder(R.drawable.bg_circle_icon_on_loading)
                                        .error(R.drawable.bg_circle_icon_on_loading)
                                        .fallback(R.drawable.bg_circle_icon_on_loading)
                                        .apply(NetworkUtils.getImageOptions())
                                        .into(privilegeIconImg);
                            }
                        } else {
                            privilegeIconImg.setImageResource(R.drawable.bg_circle_icon_on_loading);
                        }

                        privilegeNameTv.setTextColor(normalNameColor);
                    }
                }
            }

            // xOffset is the item's midpoint relative to the visible left edge, and the scroll
            // moves it toward the middle. For example, an item spanning 1200 to 1400 with scrollX
            // 300 and width 1080 gives xOffset 1000 and a scroll of 460.
            int originX = vipLevelScrollView.getScrollX();
            int xOffset = (view.getLeft() + view.getRight()) / 2 - originX;

            vipLevelScrollView.smoothScrollBy(xOffset - vipLevelScrollView.getWidth() / 2, 0);

            // Recorded last, so the next call knows which item to darken.
            selectedLevelView = view;
        }
    }

    /**
     * Sends the region code to the VIP info endpoint; the callback hands the parsed data to
     * onVipDataLoaded.
     */
    private void requestVipData() {
        Map<String, String> params = new HashMap<>();
        params.put("regioncode", regionCode);

        HttpClient.request(this, ApiUrls.VIP_PRIVILEGE_INFO,
                params, new ResponseCallback() {
                    @Override
                    public void onSuccess(Object result, String serverTag) {
                        // Stored before parsing, so the tag is kept even when the result is not a
                        // JSONObject and is then ignored.
                        VipPrivilegeActivity.this.serverTag = serverTag;
                        if (result instanceof JSONObject) {
                            VipPrivilegeData vipPrivilegeData = new VipPrivilegeData((JSONObject)result);
                            onVipDataLoaded(vipPrivilegeData);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, boolean netConfirmed,
                                          int errorType, String msg) {
                        LogUtil.e("VipPrivilegeActivity", msg);
                        // Failures are always logged, but the toast appears only when netConfirmed
                        // is true. The page then stays without levels or privileges.
                        if (netConfirmed) {
                            GameBoxApplication.showToast(msg);
                        }
                    }
                });
    }
}
