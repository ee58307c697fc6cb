/*
 * Shows a game's strategy-guide archives as a paged list inside GameInfoActivity. On start it
 * reads the app id and region code from the activity, shows the progress bar and refresh
 * indicator, and requests the first page. Every request goes through requestList, which hands its
 * parameters to a RaidersCallback; that callback reports back through updateList, showError,
 * finishRefresh and stopRefreshing. Pull-to-refresh asks from firstId and load-more asks from
 * lastId, and both ids are taken from the ends of the list after each update.
 */
package com.cw.gamebox.ui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.adapter.ArchiveListAdapter;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.model.Archive;
import com.cw.gamebox.model.ArchivesResponse;
import com.cw.gamebox.model.Category;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.ui.ArchivesInfoActivity;
import com.cw.gamebox.ui.GameInfoActivity;
import com.cw.gamebox.view.beta.SwipeRefreshLayout.OnRefreshListener;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏详情攻略
 */
public class RaidersFragment extends Fragment
      implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener {

   /**
    * Sent as maxcount; updateList compares the number of items returned against the response's max
    * count to decide whether more pages exist.
    */
   private static final Integer PAGE_SIZE = 20;

   private int appId;

   /**
    * Ids of the first and last archive in the list; 0 means nothing has been loaded yet, and
    * onLoadMore makes no request while lastId is 0.
    */
   private int firstId = 0;
   private int lastId = 0;
   private int categoryType = 0;

   /**
    * Backing list shared with the adapter; it is changed in place and followed by
    * notifyDataSetChanged, so it must not be replaced.
    */
   private List<Object> items = new ArrayList<Object>();

   /**
    * Package-private so RaidersCallback can clear them; isRefreshing gates finishRefresh and
    * isLoadingMore gates stopRefreshing.
    */
   boolean isRefreshing = false;
   boolean isLoadingMore = false;
   /**
    * True once the server is known to have no more pages; it picks the footer text.
    */
   boolean noMore = false;

   private SwipeRefreshLayout swipeRefresh;
   private ArchiveListAdapter adapter;

   /**
    * Region code sent with every request, replaced by the activity's value in onActivityCreated.
    */
   private String regionCode = "0";

   /**
    * Package-private so ShowProgressRunnable and HideProgressRunnable can reach it.
    */
   ProgressBar loadingProgress;
   private LinearLayout reloadView;
   private LinearLayout emptyView;

   private TextView errorMessage;
   private TextView reloadButton;



   private View footerView;

   private TextView footerText;


   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_game_raiders, container, false);
   }


   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      initViews();

      appId = ((GameInfoActivity) getActivity()).getAppId();
      regionCode = ((GameInfoActivity) getActivity()).getRegionCode();
      categoryType = Category.RAIDERS.code;
      // 显示progress
      if (loadingProgress != null) {
         // Posting queues the task on the UI thread to run after the current work.
         loadingProgress.post(showProgressTask);
      }

      // 显示刷新状态
      swipeRefresh.setRefreshing(true);
      // The first request anchors on firstId, which is still 0 here.
      refresh(firstId, Category.fromCode(categoryType), appId);
   }


   @SuppressLint("ResourceAsColor")
   private void initViews() {
      loadingProgress = (ProgressBar) getView().findViewById(
            R.id.refresh_progress);
      emptyView = (LinearLayout) getView()
            .findViewById(R.id.game_news_empty);
      reloadView = (LinearLayout) getView()
            .findViewById(R.id.game_news_reload);
      errorMessage = (TextView) getView()
            .findViewById(R.id.game_news_load_error_msg);
      reloadButton = (TextView) getView()
            .findViewById(R.id.btn_game_news_reload);

      swipeRefresh = (SwipeRefreshLayout) getView()
            .findViewById(R.id.refresh_layout);
      swipeRefresh.setOnRefreshListener(this);
      swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

      ListView listView = (ListView) getView().findViewById(R.id.game_raiders_list);

      // 页脚
      footerView = LayoutInflater.from(getActivity()).inflate(
            R.layout.footer_public_list_loading, null);
      footerText = (TextView) footerView
            .findViewById(R.id.footer_loading_txt);

      // 添加页脚
      listView.addFooterView(footerView);

      adapter = new ArchiveListAdapter(items);
      listView.setAdapter(adapter);

      listView.setOnItemClickListener(this);

      reloadButton.setOnClickListener(this);

      listView.setOnScrollListener(new RaidersScrollListener(this));

   }


   /**
    * Marks a refresh as pending before requesting; RaidersCallback clears the flag when the reply
    * arrives.
    */
   private void refresh(int id, Category category, int appId) {
      isRefreshing = true;

      requestList(id, category, appId, LoadType.REFRESH);
   }


   private void loadMore(int id, Category category, int appId) {
      isLoadingMore = true;

      requestList(id, category, appId, LoadType.LOADMORE);
   }


   /**
    * Called by RaidersCallback after a load-more reply, once isLoadingMore has been cleared.
    */
   final void stopRefreshing() {
      // 当加载更多时并不关闭刷新视图
      if (!isLoadingMore) {
         swipeRefresh.setRefreshing(false);
      }
   }


   /**
    * Hides the swipe indicator and the progress bar only when no refresh is pending.
    */
   final void finishRefresh() {
      if (!isRefreshing) {
         swipeRefresh.setRefreshing(false);
         hideLoading();
      }
   }


   /**
    * Both runnables are created once and reused for every post.
    */
   private Runnable showProgressTask = new ShowProgressRunnable(this);

   private Runnable hideProgressTask = new HideProgressRunnable(this);

   /**
    * Region code returned with the last reply and passed on when an archive is opened; it is kept
    * apart from regionCode, which is sent with requests.
    */
   String selectedRegion = "0";


   void updateList(ArchivesResponse response) {

      // 如果fragment依附的activity不为空
      if (getActivity() != null) {
         // 如果response不为空,显示列表数据
         if (response != null) {
            showList();

            footerView.setVisibility(View.VISIBLE);

            // Load-more appends to the end. Example: with maxcount 20, a reply of 12 items sets
            // noMore, and a reply of 20 leaves more to load.
            if (response.getList().getLoadType().equals(LoadType.LOADMORE)) {
               noMore = response.getList().getList()
                     .size() >= response.getList().getMaxCount() ? false : true;
               items.addAll(response.getList().getList());
            } else if (response.getList().getLoadType().equals(LoadType.REFRESH)) {
               // 只有当服务器端返回的数据数量小于请求的数量时才能确定没有更多了
               // 如果等于则不能确定是否是最后一页
               if (response.getList().getList()
                     .size() < response.getList()
                           .getMaxCount()) {
                  noMore = items.size() == 0 ? true : false;
               } else {
                  items.clear();
                  footerText.setText(R.string.string_footer_loading);
                  noMore = false;
               }
               items.addAll(0, response.getList().getList());
            }

            footerText
                  .setText(noMore ? R.string.string_footer_no_more
                        : R.string.string_footer_loading);

            // 得到新列表的第一条数据和最后一条数据
            if (items.size() > 0) {

               // The casts require every item to be an Archive.
               firstId = ((Archive) items.get(0))
                     .getId();
               // 如果返回有数据的话
               lastId = ((Archive) items
                     .get(items.size() - 1)).getId();
            } else {
               // An empty list overrides the footer text set just above with the no-data text.
               footerText.setText(R.string.string_footer_no_date);
            }

            adapter.notifyDataSetChanged();

            if (items.isEmpty()) {
               showEmpty();
            }

         } else {
            showError("没有数据");
         }
      }
   }


   /**
    * The id is the anchor archive (firstId for refresh, lastId for load-more), and actiontype
    * carries the LoadType value. The request is handed off by constructing a RaidersCallback,
    * which is not kept; its methods report back to this fragment.
    */
   private void requestList(int id, Category category, int appId, LoadType type) {
      Map<String, String> params = new HashMap<String, String>();
      params.put("regioncode", regionCode);
      params.put("aid", Integer.toString(id));
      params.put("atype", Integer.toString(category.code));
      params.put("appid", Integer.toString(appId));
      params.put("actiontype", Integer.toString(type.value));
      params.put("tagname", "");
      params.put("maxcount", Integer.toString(PAGE_SIZE));
      params.put("words", "");
      params.put("position", "2");
      params.put("regioncode", regionCode);

      new RaidersCallback(this, getActivity(), PacketConfig.CODE_110003, params,
            type);
   }


   @Override
   public void onRefresh() {
      refresh(firstId, Category.fromCode(categoryType), appId);
   }


   /**
    * With nothing loaded (lastId 0) this only stops the refresh indicator instead of requesting.
    */
   public void onLoadMore() {
      if (lastId == 0) {
         swipeRefresh.setRefreshing(false);
      } else {
         loadMore(lastId, Category.fromCode(categoryType), appId);
      }
   }


   private void showList() {

      if (swipeRefresh != null) {
         swipeRefresh.setVisibility(View.VISIBLE);
         hideReload();
         hideLoading();
      }
   }


   private void showEmpty() {

      if (emptyView != null) {
         emptyView.setVisibility(View.VISIBLE);
         swipeRefresh.setVisibility(View.GONE);
         hideReload();
         hideLoading();
      }
   }


   /**
    * Hides the progress bar through the posted task, shows the reload view, and hides the list and
    * the empty view; a null or empty message hides the text line.
    */
   void showError(String errorMsg) {

      loadingProgress.post(hideProgressTask);

      reloadView.setVisibility(View.VISIBLE);
      swipeRefresh.setVisibility(View.GONE);
      hideEmpty();

      if (errorMsg == null || errorMsg.isEmpty()) {
         errorMessage.setVisibility(View.GONE);
      } else {
         errorMessage.setVisibility(View.VISIBLE);
         errorMessage.setText(errorMsg);
      }
   }


   private void hideReload() {
      reloadView.setVisibility(View.GONE);
   }


   private void hideEmpty() {
      emptyView.setVisibility(View.GONE);
   }


   /**
    * Used before a reload-button refresh: shows the progress bar and hides the reload, list and
    * empty views.
    */
   private void showLoading() {

      if (loadingProgress != null) {
         loadingProgress.post(showProgressTask);

         hideReload();
         swipeRefresh.setVisibility(View.GONE);
         hideEmpty();
      }

   }


   private void hideLoading() {
      if (loadingProgress != null) {
         loadingProgress.post(hideProgressTask);
      }
   }


   @Override
   public void onClick(View v) {
      // A repeated click rejected by startOnce does nothing.
      if (!InitThreadLauncher.startOnce()) {
         return;
      }

      switch (v.getId()) {
         case R.id.btn_game_news_reload:
            showLoading();
            refresh(firstId, Category.fromCode(categoryType), appId);
            break;
      }
   }


   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      if (!InitThreadLauncher.startOnce()) {
         return;

      }
      // The item comes from the list's own adapter; the footer row has no data item, so the
      // instanceof check skips it.
      Object o = parent.getAdapter().getItem(position);

      if (o != null && o instanceof  Archive) {
         Archive archive = (Archive) o;
         if (null != archive) {
            Intent intent = new Intent(getActivity(),
                  ArchivesInfoActivity.class);
            // Passes the archive, a false flag under ArchivesInfoShowGamekey, and the region code
            // from the last reply.
            intent.putExtra("archivesinfokey", archive);
            intent.putExtra("ArchivesInfoShowGamekey", false);
            intent.putExtra("regioncode", selectedRegion);
            startActivity(intent);
         }
      }
   }

}
