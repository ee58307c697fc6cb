/*
 * Builds the ranking block, whose single ListView switches between a hot adapter and a new
 * adapter, each over its own list of Game objects, with a triangle flag marking the tab in use.
 * setRankingData splits incoming games into the two lists by flag id. RankingDownloadListener,
 * registered in the constructor, writes download progress into both lists through the
 * package-private fields, and release() unregisters it. Taps open game details, start downloads
 * through DownloadHelper or move MainActivity to another tab, each after the init checks pass.
 */
package com.cw.gamebox.ui.module;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.adapter.GameActionListener;
import com.cw.gamebox.adapter.GameListAdapter2;
import com.cw.gamebox.common.DownloadHelper;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.model.GameListResult;
import com.cw.gamebox.receiver.DownloadReceiver;
import com.cw.gamebox.ui.GameInfoActivity;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.ui.home.GameTabFragment;
import com.cw.gamebox.view.TriangleFlagView;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门排行
 *
 */
public class RankingModule implements View.OnClickListener, AdapterView.OnItemClickListener, GameActionListener {

    private View rootView;
    Activity activity;

    private GameListResult moduleData;
    /**
     * Shared with RankingDownloadListener, which searches it for a download's row.
     */
    ListView listView;

    //数据
    GameListAdapter2 hotAdapter;
    /**
     * Holds games flagged RESULT_204; hotAdapter is built over this same list.
     */
    List hotList = new ArrayList<>();

    GameListAdapter2 newAdapter;
    /**
     * Holds games flagged RESULT_205; newAdapter is built over this same list.
     */
    List newList = new ArrayList<>();

    private String regionCode = "0";
    private TextView titleView;
    private TextView moreButton;
    private ImageView hotTabButton;
    private ImageView newTabButton;
    private TriangleFlagView hotFlag;
    private TriangleFlagView newFlag;

    private DownloadReceiver loader;

    public RankingModule(Activity activity) {

        this.activity = activity;

        rootView = LayoutInflater.from(this.activity).inflate(R.layout.view_module_ranking, null);
        initViews();
        // Both adapters exist from the start; the hot one is shown first, which matches the flag
        // visibility set below.
        hotAdapter = new GameListAdapter2(hotList, this, true, false);
        newAdapter = new GameListAdapter2(newList, this, true, false);
        listView.setAdapter(hotAdapter);

        hotFlag.setVisibility(View.VISIBLE);
        newFlag.setVisibility(View.INVISIBLE);

        moreButton.setOnClickListener(this);
        hotTabButton.setOnClickListener(this);
        newTabButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        // Registered here for the module's lifetime; release() is the only place that unregisters
        // it.
        loader = new RankingDownloadListener(this, activity);
        loader.register();
    }

    /**
     * Call at most once: the field is null afterwards, so a second call would throw.
     */
    public void release() {
        loader.unregister();
        loader = null;
    }

    private void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.module_title);
        moreButton = (TextView) rootView.findViewById(R.id.module_more);

        listView = (ListView) rootView.findViewById(R.id.module_list);

        hotTabButton = (ImageView) rootView.findViewById(R.id.module_btn_ranking_hot);
        newTabButton = (ImageView) rootView.findViewById(R.id.module_btn_ranking_new);
        hotFlag = (TriangleFlagView) rootView.findViewById(R.id.module_btn_ranking_hot_current_flag);
        newFlag = (TriangleFlagView) rootView.findViewById(R.id.module_btn_ranking_new_current_flag);

        int radius = activity.getResources().getDimensionPixelSize(R.dimen.home_module_ranking_type_btn_current_flag_radius);
        hotFlag.setColorAndRadius(Integer.MIN_VALUE, radius);
        newFlag.setColorAndRadius(Integer.MIN_VALUE, radius);
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setRankingData(GameListResult data) {
        System.out.println("setGameListExt");
        moduleData = data;
        // Null data or a null outer list leaves both lists and the title alone; a null inner list
        // keeps the old games but still sets the title.
        if ((data != null) && (data.getList() != null)) {
            if (data.getList().getList() != null) {
                hotList.clear();
                newList.clear();

                List list = data.getList().getList();
                // Both helpers run on the full list before it is split, so every game kept in
                // either tab has been through them.
                DownloadHelper.fillAppNames(list);
                DownloadHelper.attachDownloadBeans(list);

                // Games with any other flag id are dropped, and both adapters are refreshed even
                // if one list ends up empty.
                for (Game game : (List<Game>) list) {
                    if (game.getFlagId() == Game.RESULT_204) {
                        hotList.add(game);
                    } else if (game.getFlagId() == Game.RESULT_205) {
                        newList.add(game);
                    }
                }
                hotAdapter.refresh();
                newAdapter.refresh();
            }
            titleView.setText(moduleData.getTitle());
        }
    }

    public View describeRootView(String type) {
        rootView.setContentDescription(type);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Continues only when InitThreadLauncher.startOnce() allows it. The activity must be a
        // MainActivity, or the cast throws.
        if (!InitThreadLauncher.startOnce()) {
            return;
        }
        if (!((MainActivity) activity).isInitReady(true)) {
            return;
        }
        // Only Game items open GameInfoActivity, with the game passed whole as an extra.
        Object item = parent.getAdapter().getItem(position);
        if ((item != null) && (item instanceof Game)) {
            Game game = (Game) item;
            if (game != null) {

                Intent intent = new Intent(activity, GameInfoActivity.class);
                intent.putExtra("gameinfokey", game);
                intent.putExtra("regioncode", regionCode);
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View view) {

        // This is the same gate as in onItemClick; a failed check drops the click.
        if (!InitThreadLauncher.startOnce()) {
            return;
        }
        if (!((MainActivity) activity).isInitReady(true)) {
            return;
        }
        if (view.getId() == R.id.module_more) {
            if (activity instanceof MainActivity) {
                //选中游戏tab
                GameTabFragment.setPendingTab(0);
                MainActivity main = (MainActivity) activity;
                //切换
                main.selectTab(2);
            }
        } else if (view.getId() == R.id.module_btn_ranking_hot) {
            // Switching tabs swaps the adapter on the same ListView instead of refilling one list,
            // and moves the flag to the chosen tab.
            listView.setAdapter(hotAdapter);
            hotFlag.setVisibility(View.VISIBLE);
            newFlag.setVisibility(View.INVISIBLE);

        } else if (view.getId() == R.id.module_btn_ranking_new) {
            listView.setAdapter(newAdapter);

            hotFlag.setVisibility(View.INVISIBLE);
            newFlag.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActionClick(Game clickGame) {
        // The download-button path uses the same two gates before acting.
        if (!InitThreadLauncher.startOnce()) {
            return;
        }
        if (!((MainActivity) activity).isInitReady(true)) {
            return;
        }
        if (clickGame != null) {
            // A null game is ignored; otherwise the main button action goes to DownloadHelper at
            // LEVEL_ONE with the current region code.
            DownloadHelper.onGameMainButtonClick(activity, clickGame, Game.LEVEL_ONE, regionCode);
        }
    }

    @Override
    public void onPrefectureClick(Game clickGame) {
        if (!InitThreadLauncher.startOnce()) {
            return;
        }
        if (!((MainActivity) activity).isInitReady(true)) {
            return;
        }
    }

    @Override
    public void onGiftClick(Game clickGame) {
        if (!InitThreadLauncher.startOnce()) {
            return;
        }
        if (!((MainActivity) activity).isInitReady(true)) {
            return;
        }
    }

    @Override
    public void onRaidersClick(Game clickGame) {
        if (!InitThreadLauncher.startOnce()) {
            return;
        }
        if (!((MainActivity) activity).isInitReady(true)) {
            return;
        }
    }

    @Override
    public void onBbsClick(Game clickGame) {
        if (!InitThreadLauncher.startOnce()) {
            return;
        }
        if (!((MainActivity) activity).isInitReady(true)) {
            return;
        }
    }

    @Override
    public void onUninstallClick(Game clickGame) {
        if (!InitThreadLauncher.startOnce()) {
            return;
        }
        if (!((MainActivity) activity).isInitReady(true)) {
            return;
        }
    }

    /**
     * Refreshes both adapters, including the one not currently attached, so switching tabs shows
     * current data.
     */
    public void refreshAll() {
        hotAdapter.refresh();
        newAdapter.refresh();
    }
}
