/*
 * A bottom bar of five tabs, with their click handling, selection icons, text colors, count badges
 * and dot markers, all driven by parallel arrays indexed by tab position 0 to 4. The constructors
 * inflate the layout, look up each child view and apply any checkedIndex already set. Clicks
 * arrive through onTabClicked and programmatic changes through selectTab; both swap icons and
 * colors from the old pendingIndex to the new tab, notify onTabClickListener, then move
 * pendingIndex. initViews replaces the last tab's icon with the signed-in user's avatar, and the
 * clickable flag records whether that avatar is showing, so selection leaves that icon alone.
 */
package com.cw.gamebox.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestOptions;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.ui.helper.BorderTransformation;

public class MainTabView extends TabView {

    /**
     * Layout ids of the clickable tab containers; its length sizes every view array below, so all
     * the id arrays here must list the tabs in the same order.
     */
    private int[] tabIds = new int[]{R.id.main_tabs_1, R.id.main_tabs_2, R.id.main_tabs_3, R.id.main_tabs_4, R.id.main_tabs_5};

    private int[] tabIconIds = new int[]{R.id.main_tabs_icon_1, R.id.main_tabs_icon_2, R.id.main_tabs_icon_3, R.id.main_tabs_icon_4, R.id.main_tabs_icon_5};

    private int[] tabTextIds = new int[]{R.id.main_tabs_text_1, R.id.main_tabs_text_2, R.id.main_tabs_text_3, R.id.main_tabs_text_4, R.id.main_tabs_text_5};

    /**
     * For each tab, index 0 is the normal icon and index 1 the selected icon.
     */
    private int[][] tabIconResources = new int[][]{

            new int[]{R.drawable.ic_main_tab_home_n, R.drawable.ic_main_tab_home_s},

            new int[]{R.drawable.ic_main_tab_game_n, R.drawable.ic_main_tab_game_s},

            new int[]{R.drawable.ic_main_tab_dynamic_n, R.drawable.ic_main_tab_dynamic_s},

            new int[]{R.drawable.ic_main_tab_message_n, R.drawable.ic_main_tab_message_s},

            new int[]{R.drawable.ic_main_tab_me_n, R.drawable.ic_main_tab_me_s}
    };

    /**
     * Count badges, shown or hidden by setTabPadding and hidden by setTabCount.
     */
    private int[] tabRedTipIds = new int[]{
            R.id.main_tab_item_red_tips_1,
            R.id.main_tab_item_red_tips_2,
            R.id.main_tab_item_red_tips_3,
            R.id.main_tab_item_red_tips_4,
            R.id.main_tab_item_red_tips_5};

    /**
     * Dot markers without text, shown by setTabTextColor and hidden by setTabIndicatorColor.
     */
    private int[] tabRedPointIds = new int[]{
            R.id.main_tab_item_red_point_1,
            R.id.main_tab_item_red_point_2,
            R.id.main_tab_item_red_point_3,
            R.id.main_tab_item_red_point_4,
            R.id.main_tab_item_red_point_5};

    private View[] tabViews = new View[tabIds.length];
    private ImageView[] tabIcons = new ImageView[tabIds.length];
    private TextView[] tabTexts = new TextView[tabIds.length];
    private TextView[] redTips = new TextView[tabIds.length];
    private View[] redPoints = new View[tabIds.length];

    private int selectedTextColor;
    private int normalTextColor;


    public MainTabView(Context context) {
        this(context, null);
    }

    public MainTabView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews2(context);
    }

    public MainTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews2(context);
    }

    /**
     * Runs from the constructors after the super constructor, so the arrays are filled before any
     * tab method reads them; each tab's click goes to the inherited clickListener.
     */
    private void initViews2(Context context) {

        // Both colors are read from the same color resource.
        selectedTextColor = ContextCompat.getColor(context, R.color.public_color_white);
        normalTextColor = ContextCompat.getColor(context, R.color.public_color_white);

        // Because the layout is attached to this view, findViewById on the result searches the tab
        // children just inflated.
        View view = inflate(context, R.layout.view_main_tab_layout, this);

        // 处理点击事件
        for (int i = 0; i < tabIds.length; ++i) {

            tabViews[i] = view.findViewById(tabIds[i]);

            tabViews[i].setOnClickListener(clickListener);
        }

        // 初始化文字数组
        for (int i = 0; i < tabTextIds.length; ++i) {
            tabTexts[i] = view.findViewById(tabTextIds[i]);
        }
        // 初始化图标数组
        for (int i = 0; i < tabIconIds.length; ++i) {
            tabIcons[i] = view.findViewById(tabIconIds[i]);
        }

        // 初始化红点数组
        for (int i = 0; i < tabRedTipIds.length; ++i) {
            redTips[i] = view.findViewById(tabRedTipIds[i]);
        }
        // 初始化红色圆点
        for (int i = 0; i < tabRedPointIds.length; ++i) {
            redPoints[i] = view.findViewById(tabRedPointIds[i]);
        }

        // 如果当前已经设定了需要选中的位置
        if (checkedIndex != -1) {

            // An out-of-range checkedIndex is dropped: no tab is marked, but the index is still
            // reset below. The checked tab gets the selected icon and text color, and the other
            // tabs are forced to normal.
            if (checkedIndex >= 0 && checkedIndex < tabTexts.length) {

                // The applied selection becomes pendingIndex, which every later click or selectTab
                // compares against.
                pendingIndex = checkedIndex;

                for (int i = 0; i < tabTexts.length; ++i) {
                    if (checkedIndex != i) {
                        tabIcons[i].setImageResource(tabIconResources[i][0]);
                        tabTexts[i].setTextColor(normalTextColor);
                    } else {
                        // When clickable is set, the last tab shows the avatar, so it keeps that
                        // image instead of the selected icon.
                        if (!clickable || i != 4) {
                            tabIcons[i].setImageResource(tabIconResources[i][1]);
                        }
                        tabTexts[i].setTextColor(selectedTextColor);
                    }
                }
            }

            // Cleared so that the initial selection is applied only once.
            checkedIndex = -1;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // selectTab ignores calls until the first measure pass sets this flag.
        measured = true;
    }

    @Override
    public void initViews(Context context) {

        // Reset so that a skipped or failed avatar load falls back to the drawable icons; only
        // onResourceReady sets it back to true.
        clickable = false;
        if (!UserSession.isLoggedOut(context)) {
            // 用头像图标替换掉原来的图标
            UserAccount userAccount = GameBoxApplication.getUserAccount();
            if (userAccount != null) {
                String headUrl = userAccount.getAvatarUrl();

                // The avatar is requested only for a non-empty URL and when
                // NetworkUtils.canLoadImage allows a load into the last tab's icon.
                if (!TextUtils.isEmpty(headUrl) && NetworkUtils.canLoadImage(tabIcons[4])) {

                    Glide.with(tabIcons[4])
                            .asBitmap()
                            .load(headUrl)
                            .placeholder(R.drawable.ic_mine_head_default)
                            .error(R.drawable.ic_mine_head_default)
                            .fallback(R.drawable.ic_mine_head_default)
                            .apply(RequestOptions.circleCropTransform())
                            .transform(new BorderTransformation(
                                    BorderTransformation.dpToPx(context, 1),
                                    ContextCompat.getColor(context, R.color.public_color_white)))
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    // Returning true keeps Glide from applying the error drawable,
                                    // so the icon set here stays: the selected one when
                                    // pendingIndex is 4, the normal one otherwise.
                                    clickable = false;
                                    tabIcons[4].setImageResource(tabIconResources[4][pendingIndex == 4 ? 1 : 0]);
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    // Returning false lets Glide place the bitmap into the icon;
                                    // from then on, selection changes skip icon swaps for tab 4.
                                    clickable = true;
                                    return false;
                                }
                            })
                            .into(tabIcons[4]);
                }
            }
        }

        // The load finishes asynchronously, so clickable is true here only if onResourceReady has
        // already run; otherwise the matching drawable shows until the avatar arrives.
        if (!clickable) {
            tabIcons[4].setImageResource(tabIconResources[4][pendingIndex == 4 ? 1 : 0]);
        }
    }

    @Override
    public void setTabPadding(int position, int size) {
        // Out-of-range positions are ignored. A count of zero or less hides the badge with
        // INVISIBLE, 1 to 98 shows the number through the int2string format, and 99 or more shows
        // a fixed 99+; for example, both 99 and 120 show 99+.
        if (position >= 0 && position < redTips.length) {

            if (size <= 0) {
                redTips[position].setVisibility(View.INVISIBLE);
            } else if (size < 99) {
                redTips[position].setVisibility(View.VISIBLE);
                redTips[position].setText(getResources().getString(R.string.int2string, size));
            } else {
                redTips[position].setVisibility(View.VISIBLE);
                redTips[position].setText("99+");
            }
        }
    }

    @Override
    public void setTabCount(int position) {
        // Hides only the count badge; the dot at the same position is a separate view.
        if (position >= 0 && position < redTips.length) {
            redTips[position].setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setTabTextColor(int position) {
        // Out-of-range positions are ignored here, as in the other badge and dot setters.
        if (position >= 0 && position < redPoints.length) {
            redPoints[position].setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTabIndicatorColor(int position) {
        if (position >= 0 && position < redPoints.length) {
            redPoints[position].setVisibility(View.INVISIBLE);
        }
    }


    @Override
    protected void selectTab(int position) {
        // Before the first measure the call is dropped, not queued.
        if (!measured) {
            return;
        }

        if (position < 0 || position >= tabIds.length) {
            return;
        }

        // Reselecting the current tab does nothing here, unlike a click, which may count as a
        // double tap.
        if (pendingIndex == position) {

            return;
        }

        // With the avatar showing, tab 4's icon is never replaced; for example, moving from tab 1
        // to tab 4 only resets tab 1 to its normal icon.
        if (clickable) {

            if (pendingIndex != 4) {
                tabIcons[pendingIndex].setImageResource(tabIconResources[pendingIndex][0]);
            }
            if (position != 4) {
                tabIcons[position].setImageResource(tabIconResources[position][1]);
            }

        } else {

            tabIcons[pendingIndex].setImageResource(tabIconResources[pendingIndex][0]);

            tabIcons[position].setImageResource(tabIconResources[position][1]);
        }

        tabTexts[pendingIndex].setTextColor(normalTextColor);
        tabTexts[position].setTextColor(selectedTextColor);

        // The listener gets the new position and the previous one, which is read before
        // pendingIndex is overwritten.
        if (onTabClickListener != null) {
            onTabClickListener.onTabSelectedAt(position, pendingIndex);
        }
        pendingIndex = position;

        // Resetting the click time means the first click on the new tab cannot complete a double
        // tap.
        lastClickTime = 0L;
    }

    @Override
    protected void onTabClicked(int id) {
        // Scans every tab id; only the tab whose id matches reacts, and an unknown id does
        // nothing.
        for (int i = 0; i < tabIds.length; ++i) {
            if (id == tabIds[i]) {
                if (pendingIndex == i) {
                    // 再次单击Tab项
                    if (System.currentTimeMillis() - lastClickTime > doubleTapTimeout) {
                        lastClickTime = System.currentTimeMillis();
                    } else {
                        if (onTabClickListener != null) {
                            onTabClickListener.onTabSelected(i);
                        }
                    }
                } else {

                    // The same icon rules as selectTab apply, including leaving the avatar on tab
                    // 4 alone.
                    if (clickable) {

                        if (pendingIndex != 4) {
                            tabIcons[pendingIndex].setImageResource(tabIconResources[pendingIndex][0]);
                        }
                        if (i != 4) {
                            tabIcons[i].setImageResource(tabIconResources[i][1]);
                        }

                    } else {
                        tabIcons[pendingIndex].setImageResource(tabIconResources[pendingIndex][0]);

                        tabIcons[i].setImageResource(tabIconResources[i][1]);
                    }

                    tabTexts[pendingIndex].setTextColor(normalTextColor);
                    tabTexts[i].setTextColor(selectedTextColor);

                    if (onTabClickListener != null) {
                        onTabClickListener.onTabSelectedAt(i, pendingIndex);
                    }
                    pendingIndex = i;

                    lastClickTime = 0L;
                }
            }
        }
    }
}
