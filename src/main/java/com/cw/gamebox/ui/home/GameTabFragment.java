/*
 * Hosts the game tab: a horizontal row of radio buttons over a ViewPager of seven child fragments,
 * with a sliding indicator that follows page scrolling. onActivityCreated creates the children,
 * hands them to TabPagerAdapter, and starts two loads, one for installed games and one for the
 * remote game list. Each load falls back to cached JSON when the application's init state is not
 * 1. Both results land in installedGames and gameList, and mergeGameLists combines them and pushes
 * the result to the archives and gift-pack tabs. A static pending tab index is checked 500 ms
 * after each resume.
 */
package com.cw.gamebox.ui.home;

import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.adapter.OnTabSelectedListener;
import com.cw.gamebox.adapter.PageChangeCallback;
import com.cw.gamebox.adapter.TabPagerAdapter;
import com.cw.gamebox.common.AppPrefs;
import com.cw.gamebox.model.Category;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.model.GameListResult;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.ui.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Game tab with its paged sub-tabs.
 */
public class GameTabFragment extends Fragment implements OnTabSelectedListener, PageChangeCallback {
	/**
	 * Radio-button index to check on the next resume, shared by all instances; -1 means none.
	 */
	private static int pendingTab = -1;

	/**
	 * Set the tab index to be checked on the next resume.
	 * @param index index to be checked.
	 */
	public static void setPendingTab(final int index) {
		pendingTab = index;
	}

	private HorizontalScrollView tabScroll;
	private RadioGroup tabGroup;
	private View indicatorLayout;
	private View currentIndicator;
	private ViewPager contentPager;

	private GameListFragment hotGamesTab;
	private GameListFragment newGamesTab;
	private GameListFragment topGamesTab;
	private GameListFragment featuredTab;
	private GameTypeFragment giftTab;
	private GiftPackFragment activityTab;
	private ArchivesListFragment archivesTab;

	String serverToken = "0";
	private String regionCode = "0";

	/**
	 * Cleared by the callbacks and by the offline paths when a load ends.
	 */
	boolean gameListLoading = false;
	boolean installedLoading = false;
	/**
	 * Remote game list, replaced wholesale by GameListCallback or by the cached copy.
	 */
	List gameList = new ArrayList();
	/**
	 * Installed games; mergeGameLists always places them at the front of the merged list.
	 */
	List installedGames = new ArrayList();

	/**
	 * Set to true in onResume; no code here sets it back.
	 */
	private boolean resumed = false;

	/**
	 * Return resume status.
	 * @return resume status.
	 */
	public boolean hasResumed() {
		return resumed;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_game, container, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final Bundle bundle = this.getActivity().getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("regioncode") && bundle.getString("regioncode") != null) {
				regionCode = bundle.getString("regioncode");
			}
		}

		initViews();

		// Pages go in the order added below (hot, new, featured, top, GiftPackFragment,
		// GameTypeFragment, archives), not in the order of the fields.
		final List<Fragment> tabs = new ArrayList<Fragment>();
		hotGamesTab = new GameListFragment();
		newGamesTab = new GameListFragment();
		topGamesTab = new GameListFragment();
		featuredTab = new GameListFragment();
		giftTab = new GameTypeFragment();
		activityTab = new GiftPackFragment();
		archivesTab = new ArchivesListFragment();
		hotGamesTab.setFlagId(Game.RESULT_204);
		newGamesTab.setFlagId(Game.RESULT_205);
		topGamesTab.setFlagId(Game.RESULT_202);
		featuredTab.setFlagId(Game.RESULT_203);
		// Set before the archives tab gets its view, since its onActivityCreated loads only when a
		// query exists.
		archivesTab.setQuery(Category.RAIDERS);
		tabs.add(hotGamesTab);
		tabs.add(newGamesTab);
		tabs.add(featuredTab);
		tabs.add(topGamesTab);
		tabs.add(activityTab);
		tabs.add(giftTab);
		tabs.add(archivesTab);
		final TabPagerAdapter pagerAdapter = new TabPagerAdapter(this.getChildFragmentManager(), tabs, contentPager, tabGroup);
		pagerAdapter.setCheckListener(this);
		pagerAdapter.setPageListener(this);
		// A limit of tabs.size() - 1 = 6 keeps all seven pages alive, so the archives and
		// gift-pack tabs keep their views for mergeGameLists to update.
		contentPager.setOffscreenPageLimit(tabs.size() - 1);

		// Both loads run after the children are created, so mergeGameLists can reach archivesTab
		// and activityTab; bindGames checks whether the archives view exists yet.
		loadInstalledGames();
		loadGameList();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume() {
		resumed = true;
		// applyPendingTab runs 500 ms later through PendingTabRunnable on a Handler bound to the
		// current thread's looper.
		new Handler().postDelayed(new PendingTabRunnable(this), 500);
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
	 * Initialize views.
	 */
	private void initViews() {
		tabScroll = (HorizontalScrollView) this.getView().findViewById(R.id.game_tab_radiogroup_layout);
		tabGroup = (RadioGroup) this.getView().findViewById(R.id.game_tab_radiogroup);
		indicatorLayout = this.getView().findViewById(R.id.game_tab_radiogroup_current_layout);
		currentIndicator = this.getView().findViewById(R.id.game_tab_radiogroup_current);
		contentPager = (ViewPager) this.getView().findViewById(R.id.game_tab_content);
	}

	/**
	 * Apply Pending-Tab.
	 */
	final void applyPendingTab() {
		// Checks the radio button at that child index, then resets the request so it applies only
		// once.
		if (pendingTab != -1) {
			((RadioButton) tabGroup.getChildAt(pendingTab)).setChecked(true);
			pendingTab = -1;
		}
	}

	/**
	 * Refresh all tabs and reload the game lists.
	 */
	public void refreshAll() {
		// The children reload their own data; the two loads below then rebuild the merged header
		// list.
		hotGamesTab.refresh();
		newGamesTab.refresh();
		topGamesTab.refresh();
		featuredTab.refresh();
		giftTab.refresh();
		activityTab.refresh();
		archivesTab.reload();

		loadInstalledGames();
		loadGameList();
	}

	/**
	 * Callback method for checking tab.
	 */
	private void onTabChecked() {
	}

	/**
	 * Load installed games.
	 */
	private void loadInstalledGames() {
		final int initState = GameBoxApplication.getInstance().getInitState();
		// With init state 1, a network request goes to InstalledGamesCallback; otherwise the copy
		// that callback cached under "InstalledGames" is used if present.
		if (initState == 1) {
			final Object[] returnCodes = PacketConfig.CODE_110015;

			final Map parameters = new HashMap();
			parameters.put("regioncode", regionCode);
			parameters.put("maxcount", Integer.toString(0));
			parameters.put("actiontype", Integer.toString(LoadType.REFRESH.value));

			new InstalledGamesCallback(this, getActivity(), returnCodes, parameters);
		} else {
			((MainActivity) this.getActivity()).isInitReady(false);

			final JSONObject json = AppPrefs.getCachedJson(getActivity(), "InstalledGames");
			if (json != null) {
				final GameListResult data = new GameListResult(json);
				if (data != null && data.getList() != null && data.getList().getList() != null) {
					installedGames.clear();
					installedGames.addAll(data.getList().getList());
					mergeGameLists();
				}
			}
			installedLoading = false;
		}
	}

	/**
	 * Load game list.
	 */
	private void loadGameList() {
		final int initState = GameBoxApplication.getInstance().getInitState();
		// Same scheme as loadInstalledGames, using GameListCallback and the cache key "GameList" +
		// Game.RESULT_201.
		if (initState == 1) {
			final Object[] returnCodes = PacketConfig.CODE_110005;

			final Map parameters = new HashMap();
			parameters.put("regioncode", regionCode);
			parameters.put("actiontype", Integer.toString(LoadType.REFRESH.value));
			parameters.put("flagid", Integer.toString(Game.RESULT_201));
			parameters.put("appid", "0");
			parameters.put("typeid", "0");
			parameters.put("maxcount", "0");
			parameters.put("words", "");
			parameters.put("position", "2");

			new GameListCallback(this, getActivity(), returnCodes, parameters);
		} else {
			((MainActivity) this.getActivity()).isInitReady(false);

			final JSONObject json = AppPrefs.getCachedJson(getActivity(), "GameList" + Game.RESULT_201);
			if (json != null) {
				final GameListResult data = new GameListResult(json);
				if (data != null && data.getList() != null && data.getList().getList() != null) {
					gameList.clear();
					gameList.addAll(data.getList().getList());
					mergeGameLists();
				}
			}
			gameListLoading = false;
		}
	}

	/**
	 * Merge the two types of game: installed, and remote data.
	 */
	final void mergeGameLists() {
		// Builds a fresh list so the two source lists are not modified. It copies gameList, drops
		// the first remote entry matching each installed game's package name, then puts all
		// installed games in front. Example: remote [A, B, C] and installed [B2, D], with B2
		// sharing B's package, give [B2, D, A, C].
		final List theGameList = new ArrayList();
		if (gameList != null) {
			theGameList.addAll(gameList);

			if (installedGames != null) {
				for (int x = 0; x < installedGames.size(); x++) {
					for (int y = 0; y < theGameList.size(); y++) {
						if (((Game) installedGames.get(x)).getPackageName().equals(((Game) theGameList.get(y)).getPackageName())) {
							theGameList.remove(y);
							break;
						}
					}
				}
			}
		}

		if (installedGames != null) {
			theGameList.addAll(0, installedGames);
		}

		// Either tab may still be null if this runs before onActivityCreated has created them.
		if (archivesTab != null) {
			archivesTab.bindGames(theGameList);
		}
		if (activityTab != null) {
			activityTab.setHeaderGames(theGameList);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onTabSelected(final RadioGroup radioGroup, final int id, final int index) {
		// Scrolls the tab strip so the chosen tab's left edge, plus the group's padding, lands
		// mid-strip. Example: left 600, scrollX 100, no padding and strip width 720 give to = 500
		// and a scroll of 500 - 360 = 140.
		final View child = radioGroup.findViewById(id);
		final int currentScrollX = tabScroll.getScrollX();
		final int to = child.getLeft() - currentScrollX + radioGroup.getPaddingLeft() + radioGroup.getPaddingRight();
		tabScroll.smoothScrollBy(to - tabScroll.getWidth() / 2, 0);

		onTabChecked();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onScrollStateChanged(final int state) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPageScrolled(final int position, final float offset, final int offsetPixels) {
		// Moves the indicator one indicator width per page; scrollTo with a negative x shifts the
		// content right. Example: width 100, position 2 and offset 0.5 give scrollTo(-250, 0).
		indicatorLayout.scrollTo(-(int) (currentIndicator.getWidth() * (position + offset)), 0);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPageSelected(final int position) {
	}

	/**
	 * Refresh all tab inner views.
	 */
	public void refreshTabs() {
		// Only the four GameListFragment tabs are refreshed here; the null checks cover calls made
		// before onActivityCreated.
		if (hotGamesTab != null) {
			hotGamesTab.refreshAdapter();
		}
		if (newGamesTab != null) {
			newGamesTab.refreshAdapter();
		}
		if (topGamesTab != null) {
			topGamesTab.refreshAdapter();
		}
		if (featuredTab != null) {
			featuredTab.refreshAdapter();
		}
	}
}
