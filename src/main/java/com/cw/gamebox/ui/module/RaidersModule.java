/*
 * Builds the strategy-guide block: a list of Archive items shown through a RankingAdapter that
 * also receives moduleType, plus a title, a more button and six game choice buttons sized by
 * RaidersLayoutAdjuster. Callers fill it with setModuleData, setChoiceButtons and setRegionCode,
 * then place the view from describeRootView. A list tap opens ArchivesInfoActivity for that
 * archive. The more and choice buttons open ArchivesListActivity, but only after describeRootView
 * has been given "5", so that call must come first.
 */
package com.cw.gamebox.ui.module;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.adapter.RankingAdapter;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.model.Archive;
import com.cw.gamebox.model.ArchivesResponse;
import com.cw.gamebox.model.Category;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.ui.ArchivesInfoActivity;
import com.cw.gamebox.ui.ArchivesListActivity;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.view.ExpandListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 精彩攻略
 *
 */
public class RaidersModule implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View rootView;
    /**
     * Package-private, together with choiceButtons and layoutDone, so RaidersLayoutAdjuster can
     * read and set them.
     */
    Activity activity;

    private ArchivesResponse moduleData;
    private TextView titleView;
    private TextView moreButton;
    private ExpandListView postList;

    TextView[] choiceButtons;

    private RankingAdapter adapter;
    private List archives = new ArrayList<>();

    /**
     * Passed to the adapter, compared with 0 for the detail page's show-game extra, and sent as
     * the app id from the more button.
     */
    private int moduleType = 0;
    private String regionCode = "0";

    boolean layoutDone = false;

    public RaidersModule(Activity activity, int moduleType) {
        this.moduleType = moduleType;

        this.activity = activity;

        rootView = LayoutInflater.from(this.activity).inflate(R.layout.view_module_raiders, null);
        initViews();

        //设置选择游戏按钮的大小
        View v1 = rootView.findViewById(R.id.module_choice_game_btn1);
        View v = (View) v1.getParent();
        v.getViewTreeObserver().addOnPreDrawListener(new RaidersLayoutAdjuster(this, v));


        for (TextView button : choiceButtons) {
            button.setOnClickListener(this);
        }
        // The adapter receives the archives list itself, which setModuleData later clears and
        // refills.
        adapter = new RankingAdapter(archives, this.moduleType);
        postList.setAdapter(adapter);

        moreButton.setOnClickListener(this);
        postList.setOnItemClickListener(this);
    }

    private void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.module_title);
        moreButton = (TextView) rootView.findViewById(R.id.module_more);

        postList = (ExpandListView) rootView.findViewById(R.id.module_list);

        choiceButtons = new TextView[]{
                (TextView) rootView.findViewById(R.id.module_choice_game_btn1),
                (TextView) rootView.findViewById(R.id.module_choice_game_btn2),
                (TextView) rootView.findViewById(R.id.module_choice_game_btn3),
                (TextView) rootView.findViewById(R.id.module_choice_game_btn4),
                (TextView) rootView.findViewById(R.id.module_choice_game_btn5),
                (TextView) rootView.findViewById(R.id.module_choice_game_btn6),
        };
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setModuleData(ArchivesResponse data) {
        moduleData = data;
        // Null data or a null outer list leaves everything as it was; a null inner list keeps the
        // old archives but still sets the title.
        if ((data != null) && (data.getList() != null)) {
            if (data.getList().getList() != null) {
                archives.clear();
                archives.addAll(data.getList().getList());
                adapter.notifyDataSetChanged();
            }
            titleView.setText(moduleData.getTitle());
        }
    }

    /**
     * Fills buttons by index from the list and skips buttons past its size; elements must be Game,
     * since the cast runs for each one.
     */
    public void setChoiceButtons(List list) {
        if (list != null) {
            for (int i = 0; i < choiceButtons.length; i++) {
                if (list.size() > i) {
                    choiceButtons[i].setTag(list.get(i));
                    choiceButtons[i].setText(((Game) list.get(i)).getAppName());
                }
            }
        }
    }

    /**
     * The type set here is what onClick compares with "5".
     */
    public View describeRootView(String type) {
        rootView.setContentDescription(type);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Continues only when InitThreadLauncher.startOnce() allows it. The activity must be a
        // MainActivity for the cast below.
        if (!InitThreadLauncher.startOnce()) {
            return;
        }
        if (!((MainActivity) activity).isInitReady(true)) {
            return;
        }
        // The item is fetched from the adapter by position, and only Archive items open a page.
        Object item = parent.getAdapter().getItem(position);
        if ((item != null) && (item instanceof Archive)) {
            Archive archive = (Archive) item;
            if (archive != null) {

                Intent intent = new Intent(activity, ArchivesInfoActivity.class);
                // The archive is passed whole as an extra, and the show-game flag is true only
                // when moduleType is 0.
                intent.putExtra("archivesinfokey", archive);
                intent.putExtra("regioncode", regionCode);
                intent.putExtra("ArchivesInfoShowGamekey", moduleType == 0);
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View view) {

        // These are the same two gate checks as in onItemClick; a failed check drops the click.
        if (!InitThreadLauncher.startOnce()) {
            return;
        }
        if (!((MainActivity) activity).isInitReady(true)) {
            return;
        }
        if (view.getId() == R.id.module_more) {
            // With any other content description, or none, the more button does nothing.
            if ((rootView.getContentDescription() != null) && (rootView.getContentDescription().toString().equals("5"))) {
                Intent intent = new Intent(activity, ArchivesListActivity.class);
                intent.putExtra("ArchivesType", Category.RAIDERS.code);
                // Here the module's moduleType is sent as the app id; choice buttons send their
                // game's id instead.
                intent.putExtra("AppID", moduleType);
                intent.putExtra("regioncode", regionCode);
                // The list screen's top bar reuses whatever title setModuleData last showed.
                intent.putExtra("TopbarTitle", titleView.getText().toString());
                activity.startActivity(intent);
            }

        } else if (view.getId() == R.id.module_choice_game_btn1 ||
                view.getId() == R.id.module_choice_game_btn2 ||
                view.getId() == R.id.module_choice_game_btn3 ||
                view.getId() == R.id.module_choice_game_btn4 ||
                view.getId() == R.id.module_choice_game_btn5 ||
                view.getId() == R.id.module_choice_game_btn6) {
            Object o = view.getTag();
            // Buttons left untagged by setChoiceButtons are ignored, and tagged ones face the same
            // "5" check as the more button.
            if (o != null && (o instanceof Game)) {
                Game choiceGame = (Game) o;
                if ((rootView.getContentDescription() != null) && (rootView.getContentDescription().toString().equals("5"))) {
                    Intent intent = new Intent(activity, ArchivesListActivity.class);
                    intent.putExtra("ArchivesType", Category.RAIDERS.code);
                    intent.putExtra("AppID", choiceGame.getAppId());
                    intent.putExtra("regioncode", regionCode);
                    intent.putExtra("TopbarTitle", titleView.getText().toString());
                    activity.startActivity(intent);
                }
            }
        }
    }

}
