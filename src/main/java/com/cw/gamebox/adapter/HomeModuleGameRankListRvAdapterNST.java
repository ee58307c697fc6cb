/*
 * Shows a home-screen game ranking in which each list row is one GameRankModule carrying up to
 * three games, laid out as three fixed sub-items. Binding runs through onBindViewHolder into
 * setIndexes, which first lets the superclass bind reach convert and bindItem, then numbers the
 * three slots from the row position. bindItem caches the sub-item views into the Holder arrays,
 * fills them from the module's games and finishes with Holder.updateButton, which picks each
 * action button's label from the game's download or install state. Clicks on a sub-item or its
 * button are routed through the GameInfo2 stored in the view tag to the GameItemListener, and
 * refresh resyncs every game's states before redrawing all rows.
 */
package com.cw.gamebox.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.listener.DownloadStateHolder;
import com.cw.gamebox.adapter.listener.GameItemListener;
import com.cw.gamebox.common.GameActionHelper;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.model.GameTag;
import com.cw.gamebox.model.GameRankModule;
import com.cw.gamebox.model.GameStatus;
import com.cw.gamebox.view.TagCloudView;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏排行榜
 */
public class HomeModuleGameRankListRvAdapterNST extends BaseQuickAdapter<GameRankModule, HomeModuleGameRankListRvAdapterNST.Holder> implements View.OnClickListener {
    /**
     * Receives game, media and button clicks; it may be null, in which case onClick does nothing.
     */
    private GameItemListener clickListener;

    /**
     * Every row inflates the same three-slot layout, so the Holder arrays are sized 3 to match.
     */
    public HomeModuleGameRankListRvAdapterNST(List<GameRankModule> data, GameItemListener clickListener) {
        super(R.layout.list_item_home_module_game_rank_nst, data);
        this.clickListener = clickListener;
    }

    @Override
    protected void convert(Holder helper, GameRankModule item) {
        bindItem(helper, item);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Routed through setIndexes so that the rank numbers are written after the normal bind.
        setIndexes(holder, position);
    }

    public void setIndexes(Holder holder, int position) {
        // The superclass bind leads to convert and bindItem, which fill holder.indexViews; running
        // it first means the index views exist before their text is set here.
        super.onBindViewHolder(holder,position);
        if(holder != null) {
            for(int i=0;i<holder.indexViews.length;i++) {
                // Each row covers three ranks, so the rank is position*3+1+i; for example row 2
                // shows 7, 8 and 9.
                holder.indexViews[i].setText(holder.indexViews[i].getResources().getString(R.string.int2string,position*3+1+i)); //排行左边索引值
            }
        }
    }

    protected void bindItem(Holder holder, GameRankModule item) {
        holder.data = item;
        // Exposes the module and the holder on the row view under fixed tag keys, apart from the
        // untagged slot (setTag with one argument) used by onClick.
        holder.itemView.setTag(R.id.item_tag, item);
        holder.itemView.setTag(R.id.holder_tag, holder);
        // The views are looked up again on every bind rather than in the Holder constructor, so
        // the arrays are always filled before setIndexes or updateButton reads them.
        holder.itemViews[0] = holder.getView(R.id.list_item_1);
        holder.itemViews[1] = holder.getView(R.id.list_item_2);
        holder.itemViews[2] = holder.getView(R.id.list_item_3);
        for(int i=0;i< holder.itemViews.length;i++) {
            holder.icons[i] = (ImageView) holder.itemViews[i].findViewById(R.id.item_icon);
            holder.buttons[i] = (TextView)holder.itemViews[i].findViewById(R.id.item_btn);
            holder.nameViews[i] = (TextView) holder.itemViews[i].findViewById(R.id.item_name);
            holder.scoreViews[i] = (TextView) holder.itemViews[i].findViewById(R.id.item_score);
            holder.tagClouds[i] = (TagCloudView) holder.itemViews[i].findViewById(R.id.item_tag_cloud);
            holder.indexViews[i] = (TextView) holder.itemViews[i].findViewById(R.id.item_index);
            // The adapter itself is the listener for all six views; it tells them apart by view id
            // in onClick.
            holder.itemViews[i].setOnClickListener(this);
            holder.buttons[i].setOnClickListener(this);
        }
        if(item != null && item.getGames() != null) {
            List<GameInfo2> gameInfos = item.getGames();
            for(int i=0;i< holder.itemViews.length;i++) {
                // A module with fewer than three games fills the first slots and hides the rest;
                // for example two games leave slot 3 invisible.
                if(i < gameInfos.size()) {
                    GameInfo2 gameInfo = gameInfos.get(i);
                    holder.itemViews[i].setVisibility(View.VISIBLE);
                    // onClick reads this tag to find which game was tapped, so both the sub-item
                    // and its button carry the same GameInfo2.
                    holder.itemViews[i].setTag(gameInfo);
                    holder.buttons[i].setTag(gameInfo);
                    if(!TextUtils.isEmpty(gameInfo.getIconUrl())) {
                        // When canLoadImage returns false, the icon shows the loading
                        // placeholder.
                        if (NetworkUtils.canLoadImage(holder.icons[i])) {
                            Glide.with(holder.icons[i]).load(gameInfo.getIconUrl())
                                    .placeholder(R.drawable.bg_icon_on_loading)
                                    .error(R.drawable.bg_icon_on_loading)
                                    .fallback(R.drawable.bg_icon_on_loading)
                                    .apply(NetworkUtils.getImageOptions())
                                    .into(holder.icons[i]);
                        } else {
                            holder.icons[i].setImageResource(R.drawable.bg_icon_on_loading);
                        }
                    } else {
                        holder.icons[i].setImageResource(R.drawable.bg_icon_on_loading);
                    }
                    holder.nameViews[i].setText(gameInfo.getName() == null ? "" : gameInfo.getName());
                    // A null score gives an empty field; otherwise the number is followed by the
                    // unit character, so 8.5 shows as "8.5分".
                    holder.scoreViews[i].setText(gameInfo.getScore() != null ? gameInfo.getScore() + "分" : "");
                    // Cleared before refilling so a recycled row never shows the previous game's
                    // tags, and stays empty when the game has no tag list.
                    holder.tagClouds[i].removeAllViews();
                    // 游戏标签
                    if(gameInfo.getTags() != null) {
                        List<TagCloudView.TagItem> viewTags = new ArrayList<>();
                        for(int j=0;j< gameInfo.getTags().size() && j<3;j++) { // 取前三个标签
                            GameTag tag = gameInfo.getTags().get(j);
                            TagCloudView.TagItem tagItem = new TagCloudView.TagItem();
                            tagItem.setText(tag.getName());
                            viewTags.add(tagItem);
                        }
                        holder.tagClouds[i].setTags(viewTags);
                    }
                } else {
                    holder.itemViews[i].setVisibility(View.INVISIBLE);
                    // Clearing the tag makes onClick ignore the hidden slot's sub-item.
                    holder.itemViews[i].setTag(null);
                }
            }
            // Button labels are set only after data and buttons are assigned, because updateButton
            // reads both.
            holder.updateButton(holder.context);
        }
    }

    @Override
    public void onClick(View v) {
        Object tagObj = v.getTag();
        if(tagObj instanceof GameInfo2) {
            if(clickListener != null) {
                GameInfo2 gameInfo = (GameInfo2)tagObj;
                // Any of the three sub-item containers opens the game; the action button is
                // matched by its own id further down.
                if(v.getId() == R.id.list_item_1 || v.getId() == R.id.list_item_2 || v.getId() == R.id.list_item_3) {
                    clickListener.onGameClick(gameInfo);
                } else if(v.getId() == R.id.item_img_layout) {
                    // The media callback gets the first entry of the game's status list.
                    GameStatus status = gameInfo.getStatusList().get(0);
                    clickListener.onMediaClick(gameInfo, status);
                } else if(v.getId() == R.id.item_btn) {
                    clickListener.onButtonClick(gameInfo);
                }
            }
        }
    }

    /**
     * Holds the bound module and cached views for one three-game row; the arrays are indexed by
     * slot 0 to 2, matching the order of games in the module.
     */
    public class Holder extends BaseViewHolder implements DownloadStateHolder {
        public GameRankModule data;
        /**
         * Captured once from the row view and passed to updateButton at the end of bindItem.
         */
        public Context context;
        public View[] itemViews = new View[3];
        private ImageView[] icons = new ImageView[3];
        private TextView[] buttons = new TextView[3];
        private TextView[] nameViews = new TextView[3];
        private TextView[] scoreViews = new TextView[3];
        private TagCloudView[] tagClouds = new TagCloudView[3];
        private TextView[] indexViews = new TextView[3];

        public Holder(View convertView) {
            super(convertView);
            context = convertView.getContext();
        }

        @Override
        public void restoreView() {
        }

        @Override
        public void updateButton(Context context) {
            if(data != null && data.getGames() != null) {
                // Only the first three games have buttons, so the loop stops at index 3, and null
                // entries leave their button as it was.
                for(int j=0;j<data.getGames().size();j++) {
                    GameInfo2 gameInfo = data.getGames().get(j);
                    if(j >= 3) {
                        break;
                    }
                    if(gameInfo == null) {
                        continue;
                    }
                    // The state code picks both the label and the background: 0 shows pause on
                    // gray, 1 continue on yellow, 3 open, 4 update, and 2 the entry action chosen
                    // below.
                    int state = GameActionHelper.getGameState(context, gameInfo);
                    switch (state) {
                        case 0:
                            buttons[j].setText(R.string.string_pause);
                            buttons[j].setBackgroundResource(R.drawable.bg_public_btn_gray_1);
                            break;
                        case 1:
                            buttons[j].setText(R.string.string_continue);
                            buttons[j].setBackgroundResource(R.drawable.bg_public_btn_yellow);
                            break;
                        case 2:
                            // Reserve-type games take their label from the reserve status; any
                            // value other than 0, 1 or 9 leaves the button's text and background
                            // unchanged.
                            if(gameInfo.getGameType() == GameInfo2.TYPE_RESERVE) {
                                if (gameInfo.getReserveStatus() == 0) {// 未开启
                                    buttons[j].setText(R.string.string_not_open);
                                    buttons[j].setBackgroundResource(R.drawable.bg_public_btn_gray_1);
                                } else if(gameInfo.getReserveStatus() == 1){
                                    buttons[j].setText(R.string.string_reserve);
                                    buttons[j].setBackgroundResource(R.drawable.bg_public_btn_yellow);
                                } else if(gameInfo.getReserveStatus() == 9) { // 已预约的状态
                                    buttons[j].setText(R.string.string_has_reserve);
                                    buttons[j].setBackgroundResource(R.drawable.bg_public_btn_gray_1);
                                }
                            } else {
                                // For other games, an already downloaded APK matching package and
                                // version code turns the action into install; otherwise it is
                                // download or pre-download by game type.
                                if (GameActionHelper.findDownloadedApk(gameInfo.getPackageName(),
                                        gameInfo.getVersionCode()) == null) {
                                    if (gameInfo.getGameType() == GameInfo2.TYPE_PRE_DOWNLOAD) {
                                        buttons[j].setText(R.string.string_pre_download);
                                    } else {
                                        buttons[j].setText(R.string.string_download);
                                    }
                                } else {
                                    buttons[j].setText(R.string.string_install);
                                }
                                buttons[j].setBackgroundResource(R.drawable.bg_public_btn_yellow);
                            }
                            break;
                        case 3:
                            buttons[j].setText(R.string.string_open);
                            buttons[j].setBackgroundResource(R.drawable.bg_public_btn_yellow);
                            break;
                        case 4:
                            buttons[j].setText(R.string.string_update);
                            buttons[j].setBackgroundResource(R.drawable.bg_public_btn_yellow);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

    }

    /**
     * Updates each game's download and install state through GameActionHelper first, so the full
     * rebind that follows gives updateButton current states; modules or game lists that are null
     * are skipped.
     */
    public void refresh() {
        if(getData()!=null){
            for (GameRankModule gameRankModule : getData()){
                if(gameRankModule!=null&&gameRankModule.getGames()!=null){
                    GameActionHelper.syncDownloadStates(gameRankModule.getGames());
                    GameActionHelper.syncInstallStates(gameRankModule.getGames());
                }
            }
        }
        notifyDataSetChanged();
    }
}
