/*
 * Shows one user's profile page as a single nested scrolling list: a header with the profile,
 * followed by a pinned tabbed pager that holds that user's article list and game-comment list. The
 * user id and region code arrive as launch extras, and requestUserInfo fetches the profile.
 * bindAccount turns the fetched account into two list items, which HomepageAdapter renders as a
 * UserInfoViewHolder and a UserTabsViewHolder. A scroll listener fades the top bar in as the
 * header scrolls away. Comment events arrive through static hooks set in onCreate and are passed
 * on to registered listeners, article events update the article list directly, and onDestroy
 * removes all of these hooks.
 */
package com.cw.gamebox.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.Jzvd;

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
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.FollowManager;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.common.ViewAlphaUtil;
import com.cw.gamebox.listener.ArticleActionListener;
import com.cw.gamebox.listener.AsyncLoadTask;
import com.cw.gamebox.listener.CommentChangeListener;
import com.cw.gamebox.model.Article;
import com.cw.gamebox.model.Comment;
import com.cw.gamebox.model.CommentAuthor;
import com.cw.gamebox.model.GameCircleTag;
import com.cw.gamebox.ui.base.BaseActivity;
import com.cw.gamebox.ui.binding.UserHomepageTopBinding;
import com.cw.gamebox.ui.helper.BorderTransformation;
import com.cw.gamebox.ui.view.GameCommentListView;
import com.cw.gamebox.ui.view.UserArticleRecyclerView;
import com.cw.gamebox.ui.view.UserGameCommentListView;
import com.cw.gamebox.view.SubtextRadioButton;
import com.cw.gamebox.view.TagCloudView;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;
import com.cw.gamebox.view.nested.NestedBaseChildViewHolder;
import com.cw.gamebox.view.nested.NestedBaseTopViewHolder;
import com.cw.gamebox.view.nested.NestedChildRecyclerView;
import com.cw.gamebox.view.nested.NestedParentBaseAdapter;
import com.cw.gamebox.view.nested.NestedParentRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the comment-change hook for the comment screens, as the refresh listener, and as the
 * click handler for the top bar.
 */
public class UserHomepageActivity extends BaseActivity.SlideBaseActivity
        implements View.OnClickListener, CommentChangeListener,
        SwipeRefreshLayout.OnRefreshListener{
    private NestedParentRecyclerView mainRecyclerView;
    /**
     * Created once in initViews and kept for the life of the activity; bindAccount and
     * requestUserInfo both reach the holders through it.
     */
    private HomepageAdapter homepageAdapter;
    /**
     * Shared with the adapter by reference. bindAccount fills it with exactly two items on the
     * first successful load; later loads only swap the account on those items.
     */
    private List<HomepageItem> items;
    /**
     * This field and articleRecyclerView are assigned by the UserTabsViewHolder constructor, so
     * they stay null until the tabs holder exists; every callback that uses them checks for null
     * first.
     */
    private UserGameCommentListView gameCommentListView;
    private UserArticleRecyclerView articleRecyclerView;
    private View topBarLayout, topBarBgLayout, topBarLineLayout;
    private TextView topBarTitle;
    //滑动的距离
    private int savedScrollY =0;
    /**
     * Session user id captured in onCreate and refreshed in onResume, so a login or logout made on
     * another screen causes a reload.
     */
    private String loginUserKey;
    /**
     * Stays null until the first successful profile response; loadUser treats null as "not loaded
     * yet".
     */
    private UserAccount account;
    private AsyncLoadTask accountListener;
    private ArticleActionListener commentListener;
    /**
     * Created lazily by addListener; receives every comment event this activity gets from the
     * static hooks.
     */
    private List<CommentChangeListener> listeners;

    /**
     * Null listeners and listeners already in the list (by equals) are ignored, so registering the
     * same listener twice does not deliver events twice.
     */
    public void addListener(CommentChangeListener listener){
        if(listeners ==null){
            listeners = new ArrayList<>();
        }
        if(listener !=null && !listeners.contains(listener)){
            listeners.add(listener);
        }
    }
    /**
     * The extra keys must match the ones onCreate reads; a missing user id leaves userId at 0.
     */
    public static void launch(Context context,long userId,String regionCode){
        Intent intent = new Intent(context, UserHomepageActivity.class);
        intent.putExtra("useridkey",userId);
        intent.putExtra("regioncode",regionCode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_homepage);
        setPageId("38");
        // Registers this activity as the static comment-change hook of both comment screens;
        // onDestroy clears both hooks again.
        GameCommentListActivity.setGlobalListener(this);
        GameCommentListView.setCommentChangeCallBack(this);
        // When this task fires it rebinds the account already held and does not fetch anything;
        // while account is still null, bindAccount does nothing.
        accountListener = new AsyncLoadTask(this) {
            @Override
            public void onChanged() {
                bindAccount(account);
            }
        };
        accountListener.register();
        // Article changes go straight to the article page rather than through listeners, and are
        // dropped while that page has not been created yet.
        commentListener = new ArticleActionListener(this) {
            @Override
            public void onArticleUpdated(Article article) {
                if(articleRecyclerView!=null){
                    articleRecyclerView.updateArticle(article);
                }
            }

            @Override
            public void onArticleDeleted(Article article) {
                if(articleRecyclerView!=null){
                    articleRecyclerView.removeArticle(article);
                }
            }

            @Override
            public void onArticleAdded(Article article) {
                if(articleRecyclerView!=null){
                    articleRecyclerView.addArticleToTop(article);
                }
            }
        };
        commentListener.register();
        // Views and the adapter are built before the extras are read, so the adapter starts with a
        // null account and userDetail "0" as its region code.
        initViews();
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // regionCode keeps its default "0" when the extra is missing or null.
            if (bundle.containsKey("regioncode") && bundle.getString("regioncode") != null) {
                regionCode = bundle.getString("regioncode");
            }
            if(bundle.containsKey("useridkey")){
                userId = bundle.getLong("useridkey");
            }
        }
        // Records who was logged in when the page opened; onResume compares the session against
        // this value.
        loginUserKey =UserSession.getUserId(this);
        // Runs after the extras are parsed so the request carries the launched user id and region
        // code.
        loadUser();
    }
    @Override
    public void onResume() {
        // Restores the outer list offset that onPause saved.
        mainRecyclerView.setScrollY(savedScrollY);
        // A request is attempted only when the stored session key differs from the current one.
        // reloadUser requests even when an account is already bound, so the profile is rebound.
        if ((!TextUtils.isEmpty(loginUserKey) || !TextUtils.isEmpty(UserSession.getUserId(this)))
                && !UserSession.getUserId(this).equals(loginUserKey)) {
            // Stores the new key before reloading so the next resume does not request again for
            // the same change.
            loginUserKey = UserSession.getUserId(this);
            reloadUser(userId);
        }
        super.onResume();
    }
    @Override
    public void onPause(){
        if(mainRecyclerView !=null){
            // Saved here and restored in onResume.
            savedScrollY = mainRecyclerView.getScrollY();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Jzvd.backPress returns true when the video player handled the press itself; the activity
        // then stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }
    @Override
    protected void onDestroy() {
        // Clears the static hooks set in onCreate so they no longer point at this destroyed
        // activity.
        GameCommentListActivity.setGlobalListener((CommentChangeListener) null);
        GameCommentListView.setCommentChangeCallBack(null);
        // Both listeners are unregistered and nulled, which pairs with the register calls in
        // onCreate.
        if(accountListener !=null){
            accountListener.unregister();
            accountListener =null;
        }
        if(commentListener !=null){
            commentListener.unregister();
            commentListener =null;
        }
        super.onDestroy();
    }
    /**
     * All three heights start at 0, which means "not measured yet". The scroll listener measures
     * each one once and then keeps the cached value.
     */
    int headerHeight =0;
    int tabsHeight=0;
    int topBarHeight =0;
    private void initViews(){//mian init views
        topBarLayout = findViewById(R.id.topbar_layout);
        topBarBgLayout = findViewById(R.id.bg_topbar_layout);
        topBarLineLayout =findViewById(R.id.bg_topbar_line_layout);
        topBarTitle = (TextView)findViewById(R.id.topbar_title);

        // The bar background, its divider and the title start fully transparent; the scroll
        // listener raises their alpha as the header scrolls away.
        ViewAlphaUtil.setAlpha(topBarBgLayout,0F);
        ViewAlphaUtil.setAlpha(topBarLineLayout,0F);
        ViewAlphaUtil.setAlpha(topBarTitle,0F);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mainRecyclerView= (NestedParentRecyclerView)findViewById(R.id.user_info_recyclerview);
        mainRecyclerView.init();
        items = new ArrayList<>();
        // account is still null and userDetail is still "0" here; requestUserInfo later replaces
        // the adapter's region code.
        homepageAdapter = new HomepageAdapter(items, this, account, userDetail);
        mainRecyclerView.setAdapter(homepageAdapter);
        mainRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Distance the outer list has scrolled from its top; it drives every alpha value
                // below.
                float currentDistance = mainRecyclerView.getScollYDistance();
                if(topBarHeight ==0){//如果为0的话。重新加载高度
                    topBarHeight = topBarLayout.getHeight();

                    //这里跟着child的高度调整 如果不够child 则调整到和顶部一致的高度
                    if(homepageAdapter !=null && homepageAdapter.childHolder!=null){
                        ViewGroup.LayoutParams params = homepageAdapter.childHolder.itemView.getLayoutParams();
                        // Sizes the tabs page to fill the list below the top bar. For example, a
                        // 2000 px list with a 150 px bar gives a 1850 px page, so the pager can be
                        // pinned just under the bar.
                        params.height = recyclerView.getHeight() -topBarHeight;
                        homepageAdapter.childHolder.itemView.setLayoutParams(params);
                    }

                }
                //滑动的距离  滑动到头部渐变阈值
                if(headerHeight ==0){
                    // The header height comes from getHeaderView, which is the header layout or
                    // the whole top item when the header layout is gone.
                    if(homepageAdapter !=null && homepageAdapter.topHolder !=null){
                        View view = homepageAdapter.topHolder.getHeaderView();
                        if(view !=null){
                            headerHeight = view.getHeight();
                        }
                    }
                }
                // Fade range. For example, headerHeight 600 and topBarHeight 150 give offset 450,
                // and a scroll distance of 225 sets every alpha to 0.5. While headerHeight is
                // still 0, offset is negative and the else branch applies.
                int offset = headerHeight -topBarHeight;
                if(currentDistance<offset){
                    float alpha =currentDistance*1.0f/offset;
                    ViewAlphaUtil.setAlpha(topBarBgLayout,alpha);
                    ViewAlphaUtil.setAlpha(topBarLineLayout,alpha);
                    ViewAlphaUtil.setAlpha(topBarTitle,alpha);
                }else{
                    // Measured on the first scroll that goes past the fade range; it is the height
                    // of the whole top item.
                    if(tabsHeight ==0){
                        if(homepageAdapter !=null && homepageAdapter.topHolder !=null){
                            View view = homepageAdapter.topHolder.itemView;
                            if(view !=null){
                                tabsHeight = view.getHeight();
                            }
                        }
                    }
                    // For example, tabsHeight 800 and topBarHeight 150 give a threshold of 649;
                    // from that distance on, the divider is hidden, and below it the divider is
                    // fully shown.
                    if(currentDistance>= tabsHeight -topBarHeight -1){
                        ViewAlphaUtil.setAlpha(topBarLineLayout,0f);
                    }else{
                        ViewAlphaUtil.setAlpha(topBarLineLayout,1F);
                    }
                    // Once past the fade range, the background and the title stay fully opaque.
                    ViewAlphaUtil.setAlpha(topBarBgLayout,1F);
                    ViewAlphaUtil.setAlpha(topBarTitle,1F);

                }
            }
        });
    }
    /**
     * Requests only while no account is bound; reloadUser requests in every case.
     */
    public void loadUser(){
        if(account ==null) {
            requestUserInfo(userId);
        }
    }
    /**
     * Holds the detail string of the last profile response, which is also handed to the adapter as
     * its region code.
     */
    private String userDetail ="0";
    /**
     * Region code sent with requests and passed to the child pages. It defaults to "0" when none
     * was supplied.
     */
    private String regionCode ="0";
    /**
     * Id of the viewed user. It starts from the launch extra and is replaced by the loaded
     * account's id in bindAccount.
     */
    private long userId =0L;
    /**
     * 绑定所有的信息
     */
    private void bindAccount(UserAccount account) {
        // A null account is ignored, so the page keeps whatever it already shows.
        if (account != null) {
            this.account = account;
            // Later reloads and the tabs holder use the id from the loaded account.
            userId =account.getUserId();
            // An empty nickname leaves the previous title text unchanged.
            if(!TextUtils.isEmpty(this.account.getNickname())){
                topBarTitle.setText(this.account.getNickname());
            }
            // The first load adds one item of type 0 and one of type 1. Later loads reuse those
            // items and only replace their account, so the holders are rebound rather than created
            // again.
            if(items.size()>0){
                for(HomepageItem item:items){
                    item.account = this.account;
                }
            }else{
                items.add(new HomepageItem(this.account,0));
                items.add(new HomepageItem(this.account,1));
            }
            // Rebinds both holders with the new account.
            homepageAdapter.notifyDataSetChanged();
        }
    }
    /**
     * 请求用户信息 请求成功后bindAccount
     */
    public void requestUserInfo(long userId) {
        Map<String, String> params = new HashMap<>();
        // The user id is sent as a decimal string together with the current region code.
        params.put("regioncode", regionCode);
        params.put("userid", Long.toString(userId));
        HttpClient.request(UserHomepageActivity.this, ApiUrls.USER_HOMEPAGE, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String detail) {
                // An empty hook, called first in both outcomes.
                onRequestFinished();
                // Stored even when the payload is not a JSON object; in that case the profile
                // itself is left unchanged.
                userDetail = detail;
                if (data instanceof JSONObject) {
                    if (homepageAdapter != null) {
                        // Pushes the new code into the adapter; the holders pick it up the next
                        // time they are bound.
                        homepageAdapter.setRegionCode(userDetail);
                    }
                    UserAccount account = new UserAccount((JSONObject) data);
                    bindAccount(account);

                }
            }
            @Override
            public void onFailure(int ecode, boolean msgTextValid, int msgTextID, String msgText) {
                onRequestFinished();

                // The failure is always logged, but a toast appears only when the server supplied
                // a usable message.
                LogUtil.e("UserHomepageActivity", msgText);
                if (msgTextValid) {
                    GameBoxApplication.showToast(msgText);
                }
            }

            private void onRequestFinished() {
            }

        });
    }

    /**
     * 重新请求用户信息
     */
    private void reloadUser(long userId){
        // Always sends a request, even when an account is already bound, so the page shows fresh
        // data.
        requestUserInfo(userId);
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reloads the same user, using the id set by the last bindAccount.
        reloadUser(userId);
    }

    @Override
    public void onClick(View v) {
        // ClickGuard drops clicks that come too close together; the back button and the title both
        // close the page.
        if(!ClickGuard.isClickAllowed()){
            return;
        }
        if(v.getId() ==R.id.btn_public_topbar_back || v.getId() ==R.id.topbar_title){
            closePage();
        }
    }

    @Override
    public void onCommentChanged(Comment comment) {
        // Takes a local reference to the field. No events are passed on until addListener has been
        // called, which first happens when the tabs holder is created. Null entries are skipped.
        // The three methods below follow the same pattern.
        List<CommentChangeListener> temp = listeners;
        if(temp !=null){
            for(CommentChangeListener listener:temp){
                if(listener !=null){
                    listener.onCommentChanged(comment);
                }
            }
        }
    }

    @Override
    public void onReplyChanged(CommentAuthor author) {
        List<CommentChangeListener> temp = listeners;
        if(temp !=null){
            for(CommentChangeListener listener:temp){
                if(listener !=null){
                    listener.onReplyChanged(author);
                }
            }
        }
    }

    @Override
    public void onCommentDeleted(Comment comment) {
        List<CommentChangeListener> temp = listeners;
        if(temp !=null){
            for(CommentChangeListener listener:temp){
                if(listener !=null){
                    listener.onCommentDeleted(comment);
                }
            }
        }
    }

    @Override
    public void onCommentAdded(Comment comment) {
        List<CommentChangeListener> temp = listeners;
        if(temp !=null){
            for(CommentChangeListener listener:temp){
                if(listener !=null){
                    listener.onCommentAdded(comment);
                }
            }
        }
    }
    /**
     * One row of the outer list; the value of type picks the holder kind in the nested adapter,
     * and account is shared with that holder.
     */
    public class HomepageItem implements NestedParentBaseAdapter.Item{
        public UserAccount account;
        public int type;
        public HomepageItem(UserAccount account,int type){
            this.account = account;
            this.type = type;
        }
        @Override
        public int getItemType() {
            return type;
        }
    }
    /**
     * Keeps the last top holder and the last child holder it created, so the activity's scroll
     * listener can measure them.
     */
    class HomepageAdapter extends NestedParentBaseAdapter<HomepageItem>{
        UserAccount account;
        private UserHomepageActivity activity;
        UserInfoViewHolder topHolder;
        UserTabsViewHolder childHolder;
        private String regionCode;
        public void setRegionCode(String code){
            regionCode = code;
        }


        public HomepageAdapter(List<HomepageItem> items,UserHomepageActivity activity,UserAccount account,String regionCode){
            super(items);
            this.activity = activity;
            this.regionCode = regionCode;
            this.account = account;
        }

        @Override
        public RecyclerView.ViewHolder onCreateTopViewHolder(ViewGroup viewGroup, int viewType) {
            // The account passed here was null when the adapter was built; the holder gets its
            // account to show from bind.
            topHolder = new UserInfoViewHolder(activity,viewGroup,account,regionCode);
            return topHolder;
        }

        @Override
        public NestedBaseChildViewHolder onCreateChildViewHolder(ViewGroup viewGroup, int viewType) {
            // Takes the activity's userId at creation time, which is set by bindAccount before the
            // items exist.
            childHolder = new UserTabsViewHolder(activity,viewGroup,userId,regionCode);
            return childHolder;
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // After the base bind, copies the adapter's current region code into the holder, so a
            // code set by setRegionCode reaches holders that already exist.
            super.onBindViewHolder(holder, position);
            if(holder instanceof UserInfoViewHolder){
                UserInfoViewHolder uroleHolder = (UserInfoViewHolder)holder;
                uroleHolder.regionCode = regionCode;
            }else if(holder instanceof UserTabsViewHolder){
                UserTabsViewHolder uroleHolder = (UserTabsViewHolder)holder;
                uroleHolder.regionCode = regionCode;
            }
        }
    }

    /**
     * Bottom part of the page: a radio tab row kept in step with a two-page ViewPager. Whichever
     * page is showing is what the nested parent scrolls as its child.
     */
    class UserTabsViewHolder extends NestedBaseChildViewHolder<HomepageItem> implements View.OnClickListener ,RadioGroup.OnCheckedChangeListener,ViewPager.OnPageChangeListener {
        String regionCode;
        private long userId;

        RadioGroup tabGroup;
        SubtextRadioButton baseTab, commentTab;
        ViewPager viewPager;

        WeakReference<UserHomepageActivity> activityRef;


        /**
         * Set at the end of the constructor, once the pages and the pager adapter are in place.
         */
        public boolean initialized = false;


        private List<NestedChildRecyclerView> pages;
        private NestedChildRecyclerView currentPage;


        public UserTabsViewHolder(UserHomepageActivity activity, ViewGroup parent,long userId,String regionCode) {
            super(parent, R.layout.view_user_homepage_child);

            activityRef = new WeakReference<>(activity);
            this.regionCode = regionCode;
            this.userId =userId;
            View view = itemView;

            tabGroup = (RadioGroup) view.findViewById(R.id.tag_layout);
            baseTab = (SubtextRadioButton) view.findViewById(R.id.tab_radiobtn_base);
            commentTab = (SubtextRadioButton) view.findViewById(R.id.tab_radiobtn_game_comment);

            viewPager = (ViewPager) view.findViewById(R.id.viewpager);

            tabGroup.setOnCheckedChangeListener(this);
            // init viewpager
            viewPager.addOnPageChangeListener(this);
            // Builds both pages with the ids known now and stores them in the activity's fields.
            // The comment list joins the listeners so that comment events reach it.
            gameCommentListView = new UserGameCommentListView(activityRef.get(),userId,regionCode);
            articleRecyclerView =new UserArticleRecyclerView(activityRef.get(),userId,regionCode,null);
            addListener(gameCommentListView);
            pages = new ArrayList<>();
            // The list order sets the page index: 0 is articles and 1 is game comments. The tab
            // matching below counts radio buttons in this same order.
            pages.add(articleRecyclerView);
            pages.add(gameCommentListView);

            UserHomepageChildViewPagerAdapter adapter = new UserHomepageChildViewPagerAdapter<NestedChildRecyclerView>(pages);
            // A freshly inflated pager reports item 0, so the article page starts as the scroll
            // child.
            currentPage = pages.get(viewPager.getCurrentItem());
            // 重新设置adapter后恢复之前的页签
            int cur = viewPager.getCurrentItem();
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(cur);
            // Keeps one page on each side alive, so with two pages both stay attached.
            viewPager.setOffscreenPageLimit(1);
            initialized = true;

        }


        @Override
        public void bind(HomepageItem data) {
            if (data == null || data.account == null) {
                return;
            }

            // Updates the id from the bound account; the pages keep the id they were built with.
            this.userId = data.account.getUserId();

            // Keeps the scroll child in line with the page the pager currently shows.
            this.currentPage = this.pages.get(viewPager.getCurrentItem());
        }

        @Override
        public NestedChildRecyclerView getChildRecyclerView() {
            // The nested parent hands the rest of the scrolling to this page once the header has
            // been scrolled away.
            return currentPage;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {

            // Stops the article page's videos only when the user actually moves to a different
            // page.
            if (currentPage instanceof UserArticleRecyclerView && currentPage != pages.get(position)
                    ) {
                ((UserArticleRecyclerView) currentPage).stopVideosIfIdle();
            }
            // The newly selected page becomes the scroll child; the article page is told when it
            // comes into view.
            currentPage = pages.get(position);
            if (currentPage instanceof UserArticleRecyclerView) {
                ((UserArticleRecyclerView) currentPage).onPageShown();
            }
            // Only RadioButton children are counted, so other views in the group do not shift the
            // index. For example, with children [radio, divider, radio], position 1 checks the
            // third child.
            int count = 0;
            for (int i = 0; i < tabGroup.getChildCount(); i++) {
                View view = tabGroup.getChildAt(i);
                if (view instanceof RadioButton) {

                    if (count == position) {
                        ((RadioButton)view).setChecked(true);
                    }
                    count++;
                }
            }

        }

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // The reverse mapping: the checked button's position among the RadioButton children
            // becomes the page index.
            int count = 0;
            for (int i = 0; i < tabGroup.getChildCount(); i++) {
                View view = tabGroup.getChildAt(i);
                if (view instanceof RadioButton) {
                    if (view.getId() == checkedId) {
                        viewPager.setCurrentItem(count);
                    }
                    count++;
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Only applies the click throttle; no view in this holder acts on these clicks.
            if(!ClickGuard.isClickAllowed()){
                return;
            }

        }

    }

    /**
     * Top part of the page. It shows the bound account's nickname, VIP badge, signature, gender,
     * avatar, moderator tags and counts, and handles clicks on them.
     */
    class UserInfoViewHolder extends NestedBaseTopViewHolder<HomepageItem> implements View.OnClickListener {
        UserHomepageTopBinding views;
        UserAccount userAccount;
        WeakReference<UserHomepageActivity> activityRef;
        String regionCode;

        public UserInfoViewHolder(UserHomepageActivity activity, ViewGroup parent,UserAccount userAccount,String regionCode) {
            super(parent, R.layout.view_user_homepage_top);
            this.userAccount =userAccount;
            activityRef = new WeakReference<>(activity);
            this.regionCode = regionCode;
            // Every clickable view in the header goes through this holder's onClick.
            this.views = UserHomepageTopBinding.bind(itemView);
            views.userFollowNum.setOnClickListener(this);
            views.userFollowTxt.setOnClickListener(this);
            views.userFansNum.setOnClickListener(this);
            views.userFansTxt.setOnClickListener(this);
            views.userBtn.setOnClickListener(this);
            views.userIcon.setOnClickListener(this);
            views.userVipLevel.setOnClickListener(this);
            views.moderatorFlagExpandBtn.setOnClickListener(this);
        }

        /**
         * The activity measures this view to size the fade range. When the header layout is gone,
         * the whole top item is returned instead.
         */
        public View getHeaderView(){
            if(views.headerLayout.getVisibility() !=View.GONE){
                return views.headerLayout;
            }else{
                return views.getRoot();
            }
        }



        @Override
        public void bind(HomepageItem data) {
            if (data == null || data.account == null) {
                return;
            }
            // Binding stops once the activity has been collected, since string lookups and image
            // transforms below need it.
            if(activityRef.get() ==null){
                return;
            }
            userAccount =data.account;
            // The session account is compared with the shown account to decide between "own
            // profile" and "other user" behaviour.
            UserAccount currentlyAccount = GameBoxApplication.getUserAccount();
            String name = userAccount.getNickname() ==null?"":userAccount.getNickname();
            // An empty nickname clears the text and shows a "not set" hint instead.
            if(TextUtils.isEmpty(userAccount.getNickname())){
                views.userNickname.setText("");
                views.userNickname.setHint(R.string.string_nickname_not_set);
            }else{
                views.userNickname.setText(name);
                views.userNickname.setHint("");
            }
            if(userAccount.getVipLevel() ==null){
                views.userVipLevel.setVisibility(View.GONE);
            }else{
                views.userVipLevel.setVisibility(View.VISIBLE);
                views.userVipLevel.setText("V" +userAccount.getVipLevel());
                // Background tiers by level: 13 and up, 9 to 12, 5 to 8, 1 to 4, and everything
                // below 1. For example, level 7 gets bg_vip_level_5.
                if(userAccount.getVipLevel()>=13){
                    views.userVipLevel.setBackgroundResource(R.drawable.bg_vip_level_13);
                }else if(userAccount.getVipLevel() >=9){
                    views.userVipLevel.setBackgroundResource(R.drawable.bg_vip_level_9);
                }else if(userAccount.getVipLevel()>=5){
                    views.userVipLevel.setBackgroundResource(R.drawable.bg_vip_level_5);
                }else if(userAccount.getVipLevel()>=1){
                    views.userVipLevel.setBackgroundResource(R.drawable.bg_vip_level_1);
                }else{
                    views.userVipLevel.setBackgroundResource(R.drawable.bg_vip_level_0);
                }
            }
            views.userSignature.setText(userAccount.getIntroduction()==null?"":userAccount.getIntroduction());
            // Gender 1 shows the male icon, 2 shows the female icon, and any other value hides the
            // icon.
            if(userAccount.getGender()==1){
                views.userGender.setVisibility(View.VISIBLE);
                views.userGender.setBackgroundResource(R.drawable.ic_male);
            }else if(userAccount.getGender() ==2){
                views.userGender.setVisibility(View.VISIBLE);
                views.userGender.setBackgroundResource(R.drawable.ic_female);
            }else{
                views.userGender.setVisibility(View.GONE);
            }
            // On your own profile, while verification has not passed, the avatar comes from the
            // session account rather than from the fetched profile, with a badge showing the
            // verification state.
            if(currentlyAccount !=null && currentlyAccount.getUserId()==userAccount.getUserId() && currentlyAccount.getVerifyState() !=UserAccount.VERIFY_PASSED){
                if(!TextUtils.isEmpty(currentlyAccount.getAvatarUrl())){
                    // Each avatar load is skipped when NetworkUtils says images may not load. When
                    // there is no URL, the default head is drawn with the same circle crop and 1
                    // dp white border.
                    if(NetworkUtils.canLoadImage(views.userIcon)){
                        Glide.with(views.userIcon).asBitmap().load(currentlyAccount.getAvatarUrl()).apply(RequestOptions.circleCropTransform())
                                .transform(new BorderTransformation(BorderTransformation.dpToPx(activityRef.get(),1),ContextCompat.getColor(activityRef.get(),R.color.public_color_white))).into(views.userIcon);

                    }
                }else {
                    if(NetworkUtils.canLoadImage(views.userIcon)) {
                        Glide.with(views.userIcon).asBitmap().load(R.drawable.ic_mine_head_default).apply(RequestOptions.circleCropTransform())
                                .transform(new BorderTransformation(BorderTransformation.dpToPx(activityRef.get(),1),ContextCompat.getColor(activityRef.get(),R.color.public_color_white))).into(views.userIcon);
                    }
                }
                // A failed verification gets a red "failure" badge and a pending one gets a black
                // "in progress" badge.
                if(currentlyAccount.getVerifyState()== UserAccount.VERIFY_FAILED){
                    views.userIconStatus.setVisibility(View.VISIBLE);
                    views.userIconStatus.setText(R.string.string_verify_failure);
                    views.userIconStatus.setBackgroundResource(R.drawable.bg_round_image_overlay_red);
                }else if(currentlyAccount.getVerifyState() ==UserAccount.VERIFY_PENDING){
                    views.userIconStatus.setVisibility(View.VISIBLE);
                    views.userIconStatus.setText(R.string.string_verify_doing);
                    views.userIconStatus.setBackgroundResource(R.drawable.bg_round_image_overlay_black);
                }
            } else{
                // For other users, and for your own profile once verified, the badge is hidden and
                // the fetched avatar is used.
                views.userIconStatus.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(userAccount.getAvatarUrl())){
                    if(NetworkUtils.canLoadImage(views.userIcon)){
                        Glide.with(views.userIcon).asBitmap().load(userAccount.getAvatarUrl()).apply(RequestOptions.circleCropTransform())
                                .transform(new BorderTransformation(BorderTransformation.dpToPx(activityRef.get(),1),ContextCompat.getColor(activityRef.get(),R.color.public_color_white))).into(views.userIcon);
                    }
                }else {
                    if(NetworkUtils.canLoadImage(views.userIcon)) {
                        Glide.with(views.userIcon).asBitmap().load(R.drawable.ic_mine_head_default).apply(RequestOptions.circleCropTransform())
                                .transform(new BorderTransformation(BorderTransformation.dpToPx(activityRef.get(),1),ContextCompat.getColor(activityRef.get(),R.color.public_color_white))).into(views.userIcon);
                    }
                }
            }
            bindTags(userAccount.getModeratorTags());

            // The likes, fans and follow counts are formatted through the int2string resource.
            views.userLikesNum.setText(activityRef.get().getString(R.string.int2string, userAccount.getLikesCount()));
            views.userFansNum.setText(activityRef.get().getString(R.string.int2string, userAccount.getFansCount()));
            views.userFollowNum.setText(activityRef.get().getString(R.string.int2string, userAccount.getFollowCount()));
            // Your own profile shows an "编辑" (edit) button in gray. Other profiles show "followed"
            // in gray or "follow" in yellow.
            if(currentlyAccount !=null && currentlyAccount.getUserId() ==userAccount.getUserId()){
                views.userBtn.setText("编辑");
                views.userBtn.setBackgroundResource(R.drawable.bg_public_btn_gray_1);
            }else{
                boolean isConcern =false;
                // Followed means the user's id appears in FollowManager's followed-id collection;
                // a null or empty collection means not followed.
                if(FollowManager.followedUserIds !=null && FollowManager.followedUserIds.size()>0){
                    for(Integer id: FollowManager.followedUserIds){
                        if(id==userAccount.getUserId()){
                            isConcern =true;
                        }
                    }
                }
                if(isConcern){
                    views.userBtn.setText(R.string.string_has_attention);
                    views.userBtn.setBackgroundResource(R.drawable.bg_public_btn_gray_1);
                }else{
                    views.userBtn.setText(R.string.string_attention);
                    views.userBtn.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                }
            }
        }

        /**
         * Rebuilds the moderator tag cloud from scratch on each bind. When logged out, the cloud
         * is cleared and left empty.
         */
        private void bindTags(List<GameCircleTag> tags) {
            if (UserSession.isLoggedOut(this.activityRef.get())) {
                views.moderatorFlagCloud.removeAllViews();
                return;
            }
            this.views.moderatorFlagCloud.removeAllViews();
            this.views.moderatorFlagCloud.setSingleLine(true);
            List<TagCloudView.TagItem> items = new ArrayList<>();
            for (GameCircleTag tag : tags) {
                TagCloudView.TagItem item = new TagCloudView.TagItem();
                item.setText(tag.getName());
                items.add(item);
            }
            this.views.moderatorFlagCloud.setTags(items);
            // Waits 500 ms so the cloud has laid out its tags before deciding whether the expand
            // button is needed.
            this.views.moderatorFlagCloud.postDelayed(() -> updateExpandButton(), 500L);
            this.views.moderatorFlagCloud.setOnTagClickListener((position) -> onTagClick(tags, position));
        }
        private void updateExpandButton() {
            // 4 and 0 are View.INVISIBLE and View.VISIBLE. The button is hidden when every tag
            // already fits, and shown when some tags did not fit.
            this.views.moderatorFlagExpandBtn.setVisibility(views.moderatorFlagCloud.hasAllChildrenLaidOut() ? 4 : 0);
        }
        private void onTagClick(List<GameCircleTag> tags, int position) {
            // Positions outside the tag list are ignored; a valid tap opens that tag's circle.
            if (position >= 0 && position < tags.size()) {
                GameCircleInfoActivity.startById(this.activityRef.get(), tags.get(position).getCircleId(), regionCode);
            }
        }
        /**
         * True while a follow request is in flight; it blocks taps that would send a second
         * request.
         */
        private boolean followPending;
        private void toggleFollow(final long userId, final int flag) {
            if (activityRef.get() == null) {
                return;
            }

            // A logged-out user is asked to log in and sent to the login screen, and no request is
            // made.
            if (UserSession.isLoggedOut(activityRef.get())) {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(activityRef.get(),regionCode);
            } else {
                if (followPending) {
                    return;
                }
                followPending = true;
                Map<String, String> params = new HashMap<>();
                params.put("followid", Long.toString(userId));
                // A flag of 1 follows and -1 unfollows; onClick chooses the flag from the current
                // follow state.
                params.put("flag", Integer.toString(flag));
                params.put("regioncode", regionCode);
                HttpClient.request(activityRef.get(), ApiUrls.FOLLOW_USER, params, new ResponseCallback() {
                    @Override
                    public void onSuccess(Object data, String detail) {
                        // Refreshes FollowManager's followed ids; this method does not change the
                        // button itself.
                        FollowManager.refresh(activityRef.get());
                        if(flag ==1){
                            GameBoxApplication.showToast("关注成功！");
                        }else if(flag ==-1){
                            GameBoxApplication.showToast("取关成功！");
                        }
                        // Cleared on success and on failure alike, so the button works again after
                        // any reply.
                        followPending = false;
                    }

                    @Override
                    public void onFailure(int ecode, boolean msgTextValid, int msgTextID, String msgText) {
                        if(msgTextValid){
                            GameBoxApplication.showToast(msgText);
                        }
                        followPending = false;
                    }
                });
            }
        }
        @Override
        public void onClick(View v) {
            if(!ClickGuard.isClickAllowed()){
                return;
            }
            if(activityRef.get() ==null){
                return;
            }
            UserAccount currentlyAccount = GameBoxApplication.getUserAccount();
            if(v.getId() ==R.id.user_btn){
                // On your own profile the button opens the profile editor; on other profiles it
                // toggles following.
                if (currentlyAccount != null && currentlyAccount.getUserId() == userAccount.getUserId()) {
                    Intent intent = new Intent(activityRef.get(), UserInfoActivity.class);
                    intent.putExtra("regioncode",regionCode);
                    activityRef.get().startActivity(intent);
                }else{
                    boolean isConcern =false;
                    if(FollowManager.followedUserIds !=null && FollowManager.followedUserIds.size()>0){
                        for(Integer id: FollowManager.followedUserIds){
                            if(id==userAccount.getUserId()){
                                isConcern =true;
                            }
                        }
                    }
                    if(isConcern){
                        toggleFollow(userAccount.getUserId(), -1);
                    }else{
                        toggleFollow(userAccount.getUserId(), 1);
                    }
                }
            }else if(v.getId() ==R.id.user_icon){
                // Opens the avatar full screen, but only when there is an avatar URL.
                if (!TextUtils.isEmpty(userAccount.getAvatarUrl())) {
                    List<String> s = new ArrayList<>();
                    s.add(userAccount.getAvatarUrl());
                    SmoothPhotoActivity.setPageId2(pageId);
                    Intent intent = new Intent(activityRef.get(), SmoothPhotoActivity.class);
                    // Passes a one-photo list starting at index 0, plus the icon's on-screen
                    // rectangle, so the photo screen can start its view from the icon's position.
                    intent.putStringArrayListExtra("photo", (ArrayList) s);
                    int position = 0;
                    intent.putExtra("position", position);
                    int[] location = new int[2];
                    // 从左上角开始
                    //在调用方法v.getLocationOnScreen(location);的时候 系统会把v获取单元格左上角的x,y并保存到location中
                    v.getLocationOnScreen(location);
                    intent.putExtra("locationX", location[0]);//单元格左上角X
                    intent.putExtra("locationY", location[1]);//单元格左上角Y
                    intent.putExtra("width", v.getWidth());//单元格宽度
                    intent.putExtra("height", v.getHeight());//单元格高度
                    activityRef.get().startActivity(intent);
                    // Passing 0 for both animations turns off the system transition, leaving the
                    // photo screen's own animation.
                    activityRef.get().overridePendingTransition(0, 0);
                }
            }else if(v.getId() ==R.id.user_vip_level){
                VipCenterActivity.start(activityRef.get(),regionCode);
            }else if(v.getId() ==R.id.user_follow_num || v.getId() ==R.id.user_follow_txt){
                // The follow list, like the fans list below, opens only from your own profile;
                // taps on other profiles do nothing.
                if (currentlyAccount != null && currentlyAccount.getUserId() == userAccount.getUserId()) {
                    UserFollowListActivity.start(activityRef.get(), regionCode);
                }
            }else if(v.getId() ==R.id.user_fans_num || v.getId() ==R.id.user_fans_txt){
                if (currentlyAccount != null && currentlyAccount.getUserId() == userAccount.getUserId()) {
                    UserFansListActivity.start(activityRef.get(), regionCode);
                }
            }else if(v.getId() ==R.id.gamecircle_moderator_flag_expand_btn){
                // Taps are ignored while the expand button is not visible, that is, when all tags
                // already fit.
                if (this.views.moderatorFlagExpandBtn.getVisibility() != View.VISIBLE) {
                    return;
                }
                // Switches the cloud between one line and all lines, then sets the arrow icon and
                // the background to match the new mode. Passing 0 as the background removes it
                // while collapsed.
                this.views.moderatorFlagCloud.setSingleLine(!views.moderatorFlagCloud.getSingleLine());
                this.views.moderatorFlagExpandBtn.setImageResource(views.moderatorFlagCloud.getSingleLine() ? R.drawable.ic_gamecircle_moderator_flag_expand_down : R.drawable.ic_gamecircle_moderator_flag_expand_up);
                this.views.moderatorFlagLayout.setBackgroundResource(views.moderatorFlagCloud.getSingleLine() ? 0 : R.drawable.bg_gamecircle_moderator_flag_cloud);
                views.moderatorFlagCloud.hasAllChildrenLaidOut();
            }
        }
    }
    /**
     * Pages are the views themselves and live in the list for the adapter's whole life; the pager
     * only attaches and detaches them.
     */
    class UserHomepageChildViewPagerAdapter<K extends NestedChildRecyclerView> extends PagerAdapter {
        private List<K> views;
        public UserHomepageChildViewPagerAdapter(List<K> views){
            this.views= views;
            if(this.views ==null){
                this.views = new ArrayList<>();
            }
        }
        public K getItem(int position){
            return this.views.get(position);
        }
        @Override
        public int getCount() {
            return views.size();
        }



        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is its own view, so matching is by identity.
            return arg0 == arg1;
        }
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            NestedChildRecyclerView nestedChildRecyclerView = getItem(position);
            ViewParent vp = nestedChildRecyclerView.getParent();
            // Detaches the page first if it is already in this container, so the same view is not
            // added twice.
            if (container == vp) {
                container.removeView(nestedChildRecyclerView);
            }
            container.addView(nestedChildRecyclerView);
            return nestedChildRecyclerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Only detaches the view; the page stays in the list and is added again by
            // instantiateItem.
            container.removeView(getItem(position));
        }
    }

}
