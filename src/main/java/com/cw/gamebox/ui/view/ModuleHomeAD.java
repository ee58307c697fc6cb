/*
 * Shows a horizontally paging strip of ad cards built from a module's data, and reports ad
 * impressions and clicks to the server. The constructor inflates the layout, then initViews wires
 * the adapter, indicator and page listener, and then bindData copies the module's ads into the
 * items list the adapter was given. Impressions are sent when a page is selected or a containing
 * list stops scrolling, but only while the card is not paused, its window is visible, it is
 * showing and the app is on top. Clicks open the ad's target and send a report with optype 1. A
 * nested LayoutManager lays children out edge to edge horizontally, with a flag that decides
 * whether scrolling wraps past the ends.
 */
package com.cw.gamebox.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.cw.gamebox.R;
import com.cw.gamebox.adapter.HomeModuleADListRvAdapter;
import com.cw.gamebox.adapter.listener.OnModuleListener;
import com.cw.gamebox.common.Navigator;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.AdInfo;
import com.cw.gamebox.model.ModuleBean;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.ui.base.BaseActivity;
import com.cw.gamebox.view.PageIndicator;
import com.cw.gamebox.view.RExLoopRecyclerView;
import com.cw.gamebox.view.RPagerSnapHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModuleHomeAD extends ModuleViewHolder implements HomeModuleADListRvAdapter.OnAdClickListener {

    private RExLoopRecyclerView recyclerView;
    private PageIndicator indicator;
    private HomeModuleADListRvAdapter adapter;

    /**
     * Only ever cleared and refilled, never reassigned, after it is handed to the adapter in
     * initViews; page numbers index straight into it for reports.
     */
    private List<AdInfo> items = new ArrayList<>();
    private OnModuleListener listener;
    /**
     * Set by onPause and cleared by onResume; while true, every impression report is skipped.
     */
    private boolean paused = false;

    public ModuleHomeAD(Activity context, ViewGroup moduleGroup, ModuleBean module, String regionCode) {
        super(context, moduleGroup, module, regionCode);
        this.rootView = LayoutInflater.from(this.context).inflate(R.layout.view_module_home_ad, null);
        // initViews must run before bindData, because bindData uses the adapter, indicator and
        // rootView that initViews and the line above set up.
        initViews(context);
        bindData(module);
    }

    public void setListener(OnModuleListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initViews(Context context) {
        recyclerView = rootView.findViewById(R.id.module_recyclerview);
        indicator = rootView.findViewById(R.id.module_indicator);
        // The adapter starts over the still-empty list, so the indicator total set below is 0
        // until bindData runs.
        adapter = new HomeModuleADListRvAdapter(items, this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        indicator.setCursor(0);
        indicator.setTotal(adapter.getItemCount());
        recyclerView.setOnPageListener(new RPagerSnapHelper.OnPageListener() {
            @Override
            public void onPageSelected(int prevPage, int curPage) {
                // A selection arriving after the host activity is destroyed or finishing is
                // dropped. Only these two BaseActivity types are checked, and any other activity
                // goes on.
                if ((ModuleHomeAD.this.context instanceof BaseActivity.SlideBaseActivity
                        && ((BaseActivity.SlideBaseActivity) ModuleHomeAD.this.context).isDestroyedOrFinishing())
                        || (ModuleHomeAD.this.context instanceof BaseActivity.FragmentActivity
                        && ((BaseActivity.FragmentActivity) ModuleHomeAD.this.context).isDestroyedOrFinishing())) {
                    return;
                }
                // Every selected page goes to the listener under the card id, the same key
                // bindData later passes to getIndexByCardId.
                if (listener != null && module != null) {
                    listener.onPageChanged(module.getCardId(), curPage);
                }
                if (indicator != null) {
                    indicator.setCursor(curPage);
                }

                if (!paused && rootView.getWindowVisibility() == View.VISIBLE
                        && isShowing() && BaseActivity.isAppOnTop(ModuleHomeAD.this.context)
                        && items != null) {
                    // Guards against a page index the list no longer covers. With 3 ads, curPage 3
                    // or -1 sends nothing.
                    if (curPage >= 0 && curPage < items.size()) {
                        AdInfo adInfo = items.get(curPage);
                        // optype 0 is the impression type used here and in onScrollStateChanged;
                        // onAdClick sends 1.
                        reportAdEvent(adInfo.getAdId(), curPage, 0);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The view stays attached; only reporting is stopped until onResume.
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void bindData(ModuleBean module) {
        this.module = module;
        // A null module hides the card and leaves items as they were.
        if (this.module == null) {
            rootView.setVisibility(View.GONE);
            return;
        }
        this.data = this.module.getData();
        // When the data or its ad list is null, items keep the previous bind's ads, and visibility
        // below follows whatever is left.
        if (data != null && data.getAds() != null) {
            items.clear();
            items.addAll(data.getAds());
        }
        adapter.notifyDataSetChanged();

        if (items.size() == 0) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
            // The constructor's bind runs before setListener can be called, so the saved page is
            // only restored on later binds.
            indicator.setTotal(items.size());
            if (module != null && listener != null) {
                int pageIndex = listener.getIndexByCardId(module.getCardId());
                // An out-of-range saved page falls back to the first. With 3 ads, a stored 5 or -1
                // becomes 0. Only the indicator cursor moves here.
                if ((pageIndex < 0) || (pageIndex >= items.size())) {
                    pageIndex = 0;
                }
                indicator.setCursor(pageIndex);
                indicator.setTotal(items.size());
            }
        }
    }

    /**
     * The first AbsListView seen is kept. An impression is reported once the list settles, and
     * only while the card is on screen, as for page changes.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (listView == null) {
            listView = view;
        }

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !paused
                && rootView.getWindowVisibility() == View.VISIBLE && isShowing()
                && BaseActivity.isAppOnTop(context) && items != null) {
            // The loop view's current page is read, not the list's position. An index outside
            // items sends nothing.
            int curPage = recyclerView.getCurrentPosition();
            if (curPage < 0 || curPage >= items.size()) return;
            reportAdEvent(items.get(curPage).getAdId(), curPage, 0);
        }
    }

    /**
     * 上报广告事件
     */
    private void reportAdEvent(int adimgid, int sortnum, int optype) {
        // All values go as strings. sortnum is 1-based, so page 0 is sent as "1", and regioncode
        // is the one passed to the constructor.
        Map<String, String> params = new HashMap<>();
        params.put("adimgid", Integer.toString(adimgid));
        params.put("sortnum", Integer.toString(sortnum + 1));
        params.put("optype", Integer.toString(optype));
        params.put("regioncode", regionCode);

        // The callback is null, so nothing here reacts to the result.
        HttpClient.request((Context) context, ApiUrls.AD_REPORT, params, (ResponseCallback) null);
    }

    @Override
    public void onAdClick(AdInfo adInfo) {
        // A tap the guard rejects neither navigates nor reports.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        if (adInfo == null) {
            return;
        }
        // The activity argument is only non-null when the context is a MainActivity.
        MainActivity activity = context instanceof MainActivity ? (MainActivity) context : null;
        Navigator.open(context, activity, null, adInfo.getJumpType(), adInfo.getJumpValue(), regionCode);
        // indexOf matches by equals. An ad not in the list gives -1 and no report, and of two
        // equal ads the first one's index is reported.
        int index = this.items.indexOf(adInfo);
        List<AdInfo> items = this.items;
        if (items != null && index >= 0 && index < items.size()) {
            // 点击上报
            reportAdEvent(adInfo.getAdId(), index, 1);
        }
    }

    /**
     * Places children in one row starting at x 0 and y 0, each at its measured width, and scrolls
     * only horizontally. Only views near the visible width are kept attached, and more are added
     * at an edge as it comes into view.
     */
    public static class LooperLayoutManager extends RecyclerView.LayoutManager {

        /**
         * 滚动方向是否是水平的，这里固定传true
         */
        @Override
        public boolean canScrollHorizontally() {
            return true;
        }

        /**
         * When false, scrolling stops at the first and last items. When true, passing an end goes
         * on from the item at the other end.
         */
        private boolean wrapAround = false;//是否顺序循环

        /**
         * 重新布局
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // With no items, nothing is scrapped or laid out, so any children already attached
            // stay as they are.
            if (getItemCount() <= 0) return;
            // 跳过preLayout，preLayout主要用于支持动画
            if (state.isPreLayout()) {
                return;
            }
            // Every relayout rebuilds from position 0 at x 0, so it drops any scroll offset and
            // shows the first item again.
            detachAndScrapAttachedViews(recycler);
            // 定义水平方向的偏移量
            int offsetX = 0;
            for (int i = 0; i < getItemCount(); i++) {
                // 这里就是从缓存里面取出
                View view = recycler.getViewForPosition(i);
                // 将View加入到RecyclerView中
                addView(view);
                measureChildWithMargins(view, 0, 0);
                int measuredWidth = getDecoratedMeasuredWidth(view);
                int measuredHeight = getDecoratedMeasuredHeight(view);
                // 确定View的位置
                layoutDecorated(view, offsetX, 0, offsetX + measuredWidth, measuredHeight);
                offsetX += measuredWidth;

                // Stops after the first child that reaches past the right edge. With width 1000
                // and 400 px children, positions 0, 1 and 2 are laid out (400, 800, then 1200 >
                // 1000).
                if (offsetX > getWidth()) {
                    break;
                }
            }
        }

        @Override
        public RecyclerView.LayoutParams generateDefaultLayoutParams() {
            return new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }


        /**
         * 手指在屏幕上水平滑动的时候，会调用此方法
         *
         * @param dx       手指在水平方向滑动的距离，如果手指从右向左滑动dx > 0
         * @param recycler 缓存类
         * @param state    RecyclerView状态信息
         * @return 返回的是真正的位移
         */
        @Override
        public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
            //填充边缘的View
            int realDx = fillEdge(dx, recycler, state);
            // 0 means an end was reached without wrapping. Returning less than dx tells
            // RecyclerView the scroll hit an edge.
            if (realDx == 0) return 0;
            // Children move against the finger's travel: dx 50 shifts every child 50 px left.
            offsetChildrenHorizontal(-realDx);
            //回收移除的itemview
            recycleOffscreen(dx, recycler, state);
            return realDx;
        }

        //指定平滑滚动
        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // The result is milliseconds per pixel. At 480 dpi it is about 0.104, so 1000
                    // px takes about 104 ms.
                    return 50f / displayMetrics.densityDpi;
                }

                @Override
                public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                    // Aligns the target's left edge with the box's start whatever snapPreference
                    // asks for.
                    return (boxStart - viewStart);
                }

            };
            linearSmoothScroller.setTargetPosition(position);//将目标位置赋值给滚动对象
            startSmoothScroll(linearSmoothScroller);
        }

        /**
         * @return 返回的真实位移数据
         */
        private int fillEdge(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Returns dx unchanged unless an end is hit without wrapping, in which case it returns
            // only the distance left to that end (0 once there). Adds at most one view per call.
            int offsetX = dx;
            if (dx > 0) {//手指在屏幕上向左滑动，即显示右边的item
                // 获取当前RecyclerView中可见的最后一个View
                View lastVisibleView = getChildAt(getChildCount() - 1);
                if (lastVisibleView == null) return 0;
                int position = getPosition(lastVisibleView);//获取位置
                if (!wrapAround && position == getItemCount() - 1) {
                    // Clamps to what remains past the right edge. With width 1000, last right 1150
                    // and dx 300, this gives min(300, 150) = 150. If the right edge is already at
                    // or inside 1000, it gives 0.
                    return Math.max(0, Math.min(dx, lastVisibleView.getRight() - getWidth()));
                }
                //如果当前View的getRight小于RecyclerView的宽说明还没填充满，需要继续填充View
                if (lastVisibleView.getRight() < getWidth()) {
                    //从缓存中获取下一个子项的View，Recycler会判断如果没有会自动调用adapter的createViewHolder和bindViewHolder方法
                    View newView;
                    if (position == getItemCount() - 1) {//最后一个,应该回到第一个
                        if (wrapAround) {
                            position = 0;
                            newView = recycler.getViewForPosition(position);
                        } else {
                            newView = null;
                            offsetX = 0;
                        }
                    } else {
                        newView = recycler.getViewForPosition(++position);
                    }

                    if (newView == null) return offsetX;

                    addView(newView);

                    measureChildWithMargins(newView, 0, 0);

                    int width = getDecoratedMeasuredWidth(newView);
                    int height = getDecoratedMeasuredHeight(newView);
                    // The new view sits flush against the last child's right edge, top-aligned at
                    // 0.
                    layoutDecorated(newView, lastVisibleView.getRight(), 0, lastVisibleView.getRight() + width, height);

                }
            } else {//手指在屏幕上向右滑动
                // 获取当前第一个可见的view
                View firstView = getChildAt(0);
                if (firstView == null) return 0;
                // 获取该View的位置
                int position = getPosition(firstView);
                if (!wrapAround && position == 0) {
                    // Clamps to what remains before the left edge. With first left -200 and dx
                    // -300, this gives max(-300, -200) = -200. If the left edge is already at or
                    // past 0, it gives 0.
                    return Math.min(0, Math.max(dx, firstView.getLeft()));
                }
                // 如果第一个View的左边已在屏幕内，说明左侧需要填充新的View
                if (firstView.getLeft() >= 0) {
                    //从缓存中获取上一个子项的View
                    View newView;
                    if (position == 0) {//第一个，应该去最后一个
                        if (wrapAround) {
                            position = getItemCount() - 1;
                            newView = recycler.getViewForPosition(position);
                        } else {
                            newView = null;
                            offsetX = 0;
                        }
                    } else {
                        newView = recycler.getViewForPosition(--position);
                    }

                    if (newView == null) return 0;

                    // Inserting at index 0 keeps getChildAt(0) the leftmost child, which this
                    // method and recycleOffscreen rely on.
                    addView(newView, 0);

                    measureChildWithMargins(newView, 0, 0);

                    int width = getDecoratedMeasuredWidth(newView);
                    int height = getDecoratedMeasuredHeight(newView);
                    layoutDecorated(newView, firstView.getLeft() - width, 0, firstView.getLeft(), height);
                }
            }
            return offsetX;
        }

        /**
         * 移除不可见的子项
         */
        private void recycleOffscreen(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Walking from the end means a removal never shifts the index of a child not yet
            // checked.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View childView = getChildAt(i);
                if (childView != null) {
                    if (dx > 0) {//向左滑动
                        // Only the side being scrolled away from is checked. A child whose right
                        // edge is exactly 0 stays attached.
                        if (childView.getRight() < 0) {
                            //小于0 说明该view已经在屏幕左侧了 就将其移除，回收
                            removeAndRecycleView(childView, recycler);
                            LogUtil.i("ModuleHomeAD", "循环: 移除 一个view  childCount=" + getChildCount());
                        }
                    } else {
                        // 逐个判断左边是否超过屏幕
                        if (childView.getLeft() > getWidth()) {
                            //左边超过屏幕宽度 说明该view已经在屏幕右侧了 就将其移除，回收
                            removeAndRecycleView(childView, recycler);
                            LogUtil.i("ModuleHomeAD", "循环: 移除 一个view  childCount=" + getChildCount());
                        }
                    }
                }
            }
        }

    }
}
