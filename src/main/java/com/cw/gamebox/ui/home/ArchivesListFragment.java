/*
 * Shows a pull-to-refresh, paged list of archives for one Category, topped by a header of four
 * game slots. onActivityCreated builds the views and, once setQuery has supplied a category,
 * starts a refresh. requestArchives hands each request to ArchivesLoadCallback, which clears the
 * refreshing or loadingMore flag, stores serverToken and passes the response to applyArchives.
 * applyArchives puts refresh results at the front and load-more results at the end, then records
 * the first and last archive ids, which become the aid of the next refresh or load-more. bindGames
 * fills the header slots from a game list supplied by GameTabFragment, and taps open
 * ArchivesInfoActivity or GameInfoActivity.
 */
package com.cw.gamebox.ui.home;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.adapter.ArchiveListAdapter;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.model.Archive;
import com.cw.gamebox.model.ArchivesResponse;
import com.cw.gamebox.model.Category;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.ui.ArchivesInfoActivity;
import com.cw.gamebox.ui.GameInfoActivity;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.view.beta.SwipeRefreshLayout.OnRefreshListener;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArchivesListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		OnRefreshListener {
	private SwipeRefreshLayout refreshLayout;
	private ArchiveListAdapter adapter;
	private View footerView;
	private TextView footerText;
	/**
	 * Last list passed to bindGames; the header shows its first four Game entries.
	 */
	private List gameItems;

	/**
	 * Header view whose measured width IconSpacingListener divides among the four icons.
	 */
	View itemWidthView;
	ImageView[] iconViews;
	private TextView[] nameViews;
	private TextView[] remarkViews;

	/**
	 * Set by applyArchives when a page comes back shorter than its max count; here it only chooses
	 * the footer text.
	 */
	boolean noMore = false;
	private List items = new ArrayList();
	/**
	 * Id of the first archive in items, sent as aid on refresh; stays 0 until a non-empty page has
	 * been applied.
	 */
	private int firstItemId = 0;
	/**
	 * Id of the last archive in items, sent as aid on load-more; loadMoreIfNeeded treats 0 as
	 * nothing loaded yet.
	 */
	private int lastItemId = 0;
	/**
	 * True while a refresh is outstanding; hideRefreshProgress does nothing until it is cleared,
	 * so every caller clears it first.
	 */
	boolean refreshing = false;
	boolean loadingMore = false;
	/**
	 * Server string from the latest archives response, written by ArchivesLoadCallback and passed
	 * on as the "regioncode" extra when opening detail screens.
	 */
	String serverToken = "0";
	/**
	 * Region sent with every request; replaced by the host activity's "regioncode" intent extra
	 * when that is present.
	 */
	private String regionCode = "0";

	/**
	 * Category to load, set through setQuery before the view is created; while it is null,
	 * onActivityCreated and reload request nothing.
	 */
	private Category query = null;

	/**
	 * Set by IconSpacingListener once the icon margins have been applied.
	 */
	boolean iconMarginApplied = false;

	private DisplayImageOptions imageOptions = null;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_game_item_archives, container, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Only a non-null "regioncode" string replaces the default "0".
		final Bundle bundle = this.getActivity().getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("regioncode") && bundle.getString("regioncode") != null) {
				regionCode = bundle.getString("regioncode");
			}
		}

		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_icon_on_loading).cacheInMemory(true)
				.cacheOnDisk(true).build();

		// The views must exist before reload runs, because reload uses refreshLayout.
		initViews();

		// The centered progress view is shown only for this first load; hideRefreshProgress
		// shrinks it away when the refresh ends.
		if (query != null) {
			this.getView().findViewById(R.id.refresh_progress).setVisibility(View.VISIBLE);
			reload();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reload data manually.
	 */
	public void reload() {
		// Passes firstItemId as the starting aid, which is 0 before any archive has loaded.
		if (query != null) {
			refreshLayout.setRefreshing(true);
			requestRefresh(firstItemId, query);
		}
	}

	/**
	 * Initialize views.
	 */
	@SuppressLint("ResourceAsColor")
	private void initViews() {
		refreshLayout = (SwipeRefreshLayout) this.getView().findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

		final ListView listView = (ListView) this.getView().findViewById(R.id.archives_list);

		final LayoutInflater layoutInflater = LayoutInflater.from(this.getActivity());
		// The header holds four fixed slots of icon, name and remark, indexed 0 to 3 in the three
		// arrays below; bindGames and IconSpacingListener rely on that order.
		final View headerView = layoutInflater.inflate(R.layout.header_manager_list_choice_game, null);
		{
			itemWidthView = headerView.findViewById(R.id.item_content_width_view);

			iconViews = new ImageView[] { (ImageView) headerView.findViewById(R.id.item_icon1),
					(ImageView) headerView.findViewById(R.id.item_icon2), (ImageView) headerView.findViewById(R.id.item_icon3),
					(ImageView) headerView.findViewById(R.id.item_icon4) };
			nameViews = new TextView[] { (TextView) headerView.findViewById(R.id.item_gamename1),
					(TextView) headerView.findViewById(R.id.item_gamename2), (TextView) headerView.findViewById(R.id.item_gamename3),
					(TextView) headerView.findViewById(R.id.item_gamename4) };
			remarkViews = new TextView[] { (TextView) headerView.findViewById(R.id.item_remark1),
					(TextView) headerView.findViewById(R.id.item_remark2), (TextView) headerView.findViewById(R.id.item_remark3),
					(TextView) headerView.findViewById(R.id.item_remark4) };

			// The margins depend on measured widths, so they are set just before drawing rather
			// than here.
			itemWidthView.getViewTreeObserver().addOnPreDrawListener(new IconSpacingListener(this));
		}
		// The header is added before setAdapter, so the ListView wraps the adapter and click
		// positions count this row first.
		listView.addHeaderView(headerView, null, true);

		footerView = layoutInflater.inflate(R.layout.footer_public_list_loading, null);
		footerText = (TextView) footerView.findViewById(R.id.footer_loading_txt);
		listView.addFooterView(footerView);

		// The adapter holds the same items list that applyArchives edits in place, so
		// notifyDataSetChanged is enough to redraw.
		adapter = new ArchiveListAdapter(items);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new ArchivesScrollListener(this));
	}

	/**
	 * Set Query data.
	 * 
	 * @param query
	 *            Category object.
	 */
	public void setQuery(final Category query) {
		this.query = query;
	}

	/**
	 * Binding game objects list to View.
	 * 
	 * @param gameList
	 *            game objects list.
	 */
	public void bindGames(final List gameList) {
		// Returns without binding if the fragment is detached or has no view; gameItems is then
		// left unchanged too.
		if (this.getActivity() == null || this.getView() == null) {
			return;
		}

		gameItems = gameList;

		if (gameItems == null) {
			return;
		}

		if (iconViews == null) {
			return;
		}

		// Every slot first loses its tag, so a slot left empty no longer opens a game, because
		// onClick ignores views whose tag is not a Game. Example: with a 2-game list, slots 0 and
		// 1 are filled and slots 2 and 3 go INVISIBLE, keeping their space in the layout.
		for (int x = 0; x < iconViews.length; x++) {
			iconViews[x].setTag(null);
			nameViews[x].setTag(null);
			remarkViews[x].setTag(null);

			if (x < gameItems.size()) {
				final Game item = (Game) gameItems.get(x);

				iconViews[x].setVisibility(View.VISIBLE);
				nameViews[x].setVisibility(View.VISIBLE);
				remarkViews[x].setVisibility(View.VISIBLE);

				ImageLoader.getInstance().displayImage(item.getIcon(), iconViews[x], imageOptions);
				iconViews[x].setTag(item);
				iconViews[x].setOnClickListener(this);

				nameViews[x].setText(item.getAppName());
				nameViews[x].setTag(item);
				nameViews[x].setOnClickListener(this);

				// The remark gets a tag and click listener only when the guide text is non-empty;
				// otherwise it shows a fixed placeholder text and, with its tag cleared, a tap on
				// it does nothing in onClick.
				if (item.getNums() != null && item.getNums().getGl() != null && item.getNums().getGl().length() > 0) {
					remarkViews[x].setText(item.getNums().getGl());
					remarkViews[x].setTag(item);
					remarkViews[x].setOnClickListener(this);
				} else {
					remarkViews[x].setText("暂无攻略");
				}

			} else {
				iconViews[x].setVisibility(View.INVISIBLE);
				nameViews[x].setVisibility(View.INVISIBLE);
				remarkViews[x].setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Request refreshing data.
	 * 
	 * @param aid
	 *            starting aid.
	 * @param atype
	 *            category.
	 */
	private void requestRefresh(final int aid, final Category atype) {
		// Set before the request so hideRefreshProgress stays inert until the response clears it.
		refreshing = true;
		requestArchives(aid, atype, LoadType.REFRESH);
	}

	/**
	 * Request loading more data.
	 * 
	 * @param aid
	 *            starting aid.
	 * @param atype
	 *            category.
	 */
	private void requestLoadMore(final int aid, final Category atype) {
		loadingMore = true;
		requestArchives(aid, atype, LoadType.LOADMORE);
	}

	/**
	 * Stop pull-to-refresh.
	 */
	final void hideRefreshProgress() {
		if (this.getActivity() == null || this.getView() == null) {
			return;
		}

		// Returns while a refresh is still marked as running; ArchivesLoadCallback and
		// requestArchives clear refreshing before calling this.
		if (refreshing) {
			return;
		}

		refreshLayout.setRefreshing(false); // stop loading

		final View view = this.getView().findViewById(R.id.refresh_progress);
		if (view.getVisibility() == View.VISIBLE) {
			// Shrinks the progress view toward its own center over 100 ms, then hides it; this
			// happens at most once, since the view stays GONE afterwards.
			final ScaleAnimation disappear = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			disappear.setDuration(100);
			view.setAnimation(disappear);
			disappear.startNow();
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Stop loading-more.
	 */
	final void stopRefreshing() {
		if (this.getActivity() == null || this.getView() == null) {
			return;
		}

		// Same rule as hideRefreshProgress, keyed on loadingMore instead.
		if (loadingMore) {
			return;
		}

		refreshLayout.setRefreshing(false);
	}

	/**
	 * Apply loaded archives to the list.
	 * 
	 * @param data
	 *            response data.
	 */
	void applyArchives(final ArchivesResponse data) {
		if (this.getActivity() == null || this.getView() == null) {
			return;
		}

		// append items to header(refresh), or tail(loadmore)
		if (data.getList() != null && data.getList().getList() != null) {
			footerView.setVisibility(View.VISIBLE);

			if (data.getList().getLoadType().equals(LoadType.LOADMORE)) {
				// A load-more page shorter than its max count means the end was reached; e.g. a
				// max count of 20 with 12 items gives noMore true, and the items are appended.
				noMore = data.getList().getList().size() >= data.getList().getMaxCount() ? false : true;
				items.addAll(data.getList().getList());
			} else if (data.getList().getLoadType().equals(LoadType.REFRESH)) {
				// A full refresh page replaces the whole list (cleared, then inserted at 0) and
				// resets noMore; a short one is inserted in front of the existing items and sets
				// noMore only when the list was empty.
				if (data.getList().getList().size() >= data.getList().getMaxCount()) {
					items.clear();

					if (items.size() == 0) {
						noMore = false;
					}

				} else {
					if (items.size() == 0) {
						noMore = true;
					}
				}

				items.addAll(0, data.getList().getList());
			}

			footerText.setText(noMore ? R.string.string_footer_no_more : R.string.string_footer_loading);
			// Both boundary ids are recomputed from the list ends; e.g. items with ids 50 down to
			// 31 give firstItemId 50 and lastItemId 31 for the next refresh and load-more.
			if (items.size() > 0) {
				firstItemId = ((Archive) items.get(0)).getId();
				lastItemId = ((Archive) items.get(items.size() - 1)).getId();
			} else {
				// When the list is still empty after the update, the no-data text replaces the
				// footer text set above.
				footerText.setText(R.string.string_footer_no_date);
			}

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Request load archives.
	 * 
	 * @param aid
	 *            starting aid.
	 * @param atype
	 *            category.
	 * @param refreshType
	 *            refresh(top refresh), loadmore(scroll bottom).
	 */
	private void requestArchives(final int aid, final Category atype, final LoadType refreshType) {
		final int initState = GameBoxApplication.getInstance().getInitState();
		// A request is made only when the application's init state is 1; otherwise the flag set by
		// the caller is cleared here so the spinner stops.
		if (initState == 1) {
			final Object[] returnCodes = PacketConfig.CODE_110003;

			final Map parameters = new HashMap();
			parameters.put("aid", Integer.toString(aid));
			parameters.put("atype", Integer.toString(atype.code));
			parameters.put("appid", Integer.toString(0));
			parameters.put("actiontype", Integer.toString(refreshType.value));
			parameters.put("tagname", "");
			// Asks for pages of 20; applyArchives compares the returned page length with the max
			// count in the response.
			parameters.put("maxcount", Integer.toString(20));
			parameters.put("words", "");
			parameters.put("position", "2");
			parameters.put("regioncode", regionCode);

			// The object is not kept; ArchivesLoadCallback calls back into this fragment itself.
			new ArchivesLoadCallback(this, this.getActivity(), returnCodes, parameters, refreshType);
		} else {
			((MainActivity) this.getActivity()).isInitReady(false);

			// Mirrors ArchivesLoadCallback.finishLoading: the flag is cleared before the stop
			// method is called, since that method otherwise returns early.
			if (refreshType.equals(LoadType.REFRESH)) {
				refreshing = false;
				hideRefreshProgress();
			} else if (refreshType.equals(LoadType.LOADMORE)) {
				loadingMore = false;
				stopRefreshing();
			}
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onRefresh() {
		// Pull-down gesture: refreshes from the current first archive id.
		requestRefresh(firstItemId, query);
	}

	/**
	 * Check and load more articles data.
	 */
	public void loadMoreIfNeeded() {
		// lastItemId stays 0 until a non-empty page has been applied; in that case no request is
		// made and the spinner is stopped.
		if (lastItemId == 0) {
			refreshLayout.setRefreshing(false);
			return;
		}

		requestLoadMore(lastItemId, query);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
		// Header and footer rows yield no Archive and are ignored. Launches are gated by
		// InitThreadLauncher.startOnce().
		if (InitThreadLauncher.startOnce()) {
			final Object object = parent.getAdapter().getItem(position);

			if (object != null && object instanceof Archive) {
				final Archive item = (Archive) object;
				if (item != null) {
					final Intent intent = new Intent(this.getActivity(), ArchivesInfoActivity.class);
					intent.putExtra("archivesinfokey", item);
					intent.putExtra("ArchivesInfoShowGamekey", true);
					// The stored server string goes under the "regioncode" key, not regionCode.
					intent.putExtra("regioncode", serverToken);
					this.getActivity().startActivity(intent);
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(final View view) {
		// Both gates must pass: InitThreadLauncher.startOnce and MainActivity.isInitReady(true).
		if (!InitThreadLauncher.startOnce()) {
			return;
		}

		if (!((MainActivity) this.getActivity()).isInitReady(true)) {
			return;
		}

		// Only the twelve header slot views are handled; their tag, set by bindGames, is the Game
		// to open.
		if (view.getId() == R.id.item_icon1 || view.getId() == R.id.item_icon2 || view.getId() == R.id.item_icon3
				|| view.getId() == R.id.item_icon4 || view.getId() == R.id.item_gamename1 || view.getId() == R.id.item_gamename2
				|| view.getId() == R.id.item_gamename3 || view.getId() == R.id.item_gamename4 || view.getId() == R.id.item_remark1
				|| view.getId() == R.id.item_remark2 || view.getId() == R.id.item_remark3 || view.getId() == R.id.item_remark4) {
			final Object object = view.getTag();

			if (object != null && object instanceof Game) {
				final Game item = (Game) object;

				final Intent intent = new Intent(this.getActivity(), GameInfoActivity.class);
				intent.putExtra("regioncode", serverToken);
				// Passes index 2 together with the Game to GameInfoActivity.
				intent.putExtra("index", 2);
				intent.putExtra("gameinfokey", item);
				this.startActivity(intent);
			}
		}

	}
}
