/*
 * Binds each GameInfo2 to a row showing an icon, a name, the name of the game's first tag and an
 * action button labelled from its download or install state. createBaseViewHolder makes every row
 * this file's ViewHolder, which is the type convert casts to. bindItem then fills the views, tags
 * the clickable views with the game and finishes with updateButton. The adapter is the single
 * click listener for all rows and forwards taps to OnItemActionListener by view id. refresh syncs
 * download and install states into the data before rebinding everything.
 */
package com.cw.gamebox.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.listener.DownloadStateHolder;
import com.cw.gamebox.common.GameActionHelper;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.model.GameTag;

import java.util.List;

public class HomeModuleGameIconListRvAdapterNT extends BaseQuickAdapter implements View.OnClickListener {

    /**
     * Target for row and button taps; when it is null, taps are dropped in onClick.
     */
    private OnItemActionListener listener;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Both casts rely on the list holding only GameInfo2 and on createBaseViewHolder below
        // supplying ViewHolder instances.
        bindItem((ViewHolder) helper, (GameInfo2) item);
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        // Supplies this file's ViewHolder for each row. That is the type convert casts to, and it
        // carries the fields bindItem fills.
        return new ViewHolder(view);
    }

    public HomeModuleGameIconListRvAdapterNT(List<GameInfo2> list, OnItemActionListener listener) {
        super(R.layout.list_item_home_module_game_icon_list_nt, list);
        this.listener = listener;
    }

    protected void bindItem(ViewHolder holder, GameInfo2 item) {
        // The game is kept on the holder so later updateButton calls can recompute the label from
        // it.
        holder.game = item;

        // tag
        holder.itemView.setTag(R.id.appid_tag, item.getAppId());
        // The row view carries both the app id and its holder, so code with only the view can
        // match the game and call the holder's DownloadStateHolder methods.
        holder.itemView.setTag(R.id.holder_tag, holder);

        // These views are looked up and given listeners on every bind. All rows share this adapter
        // as their click listener.
        holder.itemLayout = holder.getView(R.id.item_layout);
        holder.button = (TextView) holder.getView(R.id.item_btn);
        holder.itemLayout.setOnClickListener(this);
        holder.button.setOnClickListener(this);

        // icon
        if (!TextUtils.isEmpty(item.getIconUrl())) {
            if (NetworkUtils.canLoadImage(holder.getView(R.id.item_icon))) {
                // One loading drawable serves as placeholder, error and fallback image for the
                // icon request.
                Glide.with(holder.getView(R.id.item_icon))
                        .load(item.getIconUrl()).placeholder(R.drawable.bg_icon_on_loading)
                        .error(R.drawable.bg_icon_on_loading)
                        .fallback(R.drawable.bg_icon_on_loading)
                        .apply(NetworkUtils.getImageOptions())
                        .into(holder.<ImageView>getView(R.id.item_icon));
            }
        } else {
            // A null or empty icon URL shows the loading drawable without starting a Glide
            // request.
            holder.setImageResource(R.id.item_icon, R.drawable.bg_icon_on_loading);
        }

        // tag
        holder.itemLayout.setTag(item);
        // Tagging the views with the game lets onClick recover the game bound at tap time without
        // knowing the row's position.
        holder.button.setTag(item);

        // name
        holder.setText(R.id.item_name, (item.getName() == null ? "" : item.getName()));

        // tag label
        if (item.getTags() != null && item.getTags().size() > 0 && item.getTags().get(0) != null) {
            // Only the first tag is shown: tags [RPG, Casual] display RPG. A null or empty tag
            // list, a null first entry or a blank name hides the label, so a recycled row does not
            // show the previous game's tag.
            String tagName = item.getTags().get(0).getName();
            if (!TextUtils.isEmpty(tagName)) {
                holder.setVisible(R.id.item_tag, true);
                holder.setText(R.id.item_tag, tagName);
            } else {
                holder.setVisible(R.id.item_tag, false);
            }
        } else {
            holder.setVisible(R.id.item_tag, false);
        }

        // Called last, once holder.game is set, so the button reflects this game's state.
        holder.updateButton(holder.context);
    }

    /**
     * Refreshes every game's download and install state from GameActionHelper, then rebinds all
     * rows. With null data it skips the sync and only notifies.
     */
    public void refresh() {
        if (getData() != null) {
            GameActionHelper.syncDownloadStates(getData());
            GameActionHelper.syncInstallStates(getData());
        }

        notifyDataSetChanged();
    }

    public interface OnItemActionListener {
        void onItemClick(GameInfo2 game);
        void onButtonClick(GameInfo2 game);
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        // Only a GameInfo2 tag with a non-null listener is dispatched. item_layout maps to
        // onItemClick and item_btn to onButtonClick; any other id is ignored.
        if (tag != null && tag instanceof GameInfo2) {
            if (listener != null) {
                if (view.getId() == R.id.item_layout) {
                    listener.onItemClick((GameInfo2) tag);
                } else if (view.getId() == R.id.item_btn) {
                    listener.onButtonClick((GameInfo2) tag);
                }
            }
        }
    }

    /**
     * Row holder whose view fields are assigned in bindItem, not here, so they are null before the
     * first bind.
     */
    public class ViewHolder extends BaseViewHolder implements DownloadStateHolder {

        public View itemLayout;
        public TextView button;
        public GameInfo2 game;
        public Context context;

        public ViewHolder(View itemView) {
            super(itemView);
            // Context taken from the row view once; bindItem hands it to updateButton.
            context = itemView.getContext();
        }

        @Override
        public void updateButton(Context context) {
            if (game != null) {
                // Label by state code: 0 pause on gray, 1 continue, 3 open and 4 update on yellow,
                // and 2 is resolved below. Other codes change nothing on the button.
                int result = GameActionHelper.getGameState(context, game);
                switch (result) {
                    case 0:
                        button.setText(R.string.string_pause);
                        button.setBackgroundResource(R.drawable.bg_public_btn_gray_1);
                        break;
                    case 1:
                        button.setText(R.string.string_continue);
                        button.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                        break;
                    case 2:
                        // Reserve-type games read reserveStatus: 0 gives not-open on gray, 1 gives
                        // reserve on yellow, and 9 gives has-reserve on gray. Other values leave
                        // the button as it was.
                        if (game.getGameType() == GameInfo2.TYPE_RESERVE) {
                            if (game.getReserveStatus() == 0) {
                                button.setText(R.string.string_not_open);
                                button.setBackgroundResource(R.drawable.bg_public_btn_gray_1);
                            } else if (game.getReserveStatus() == 1) {
                                button.setText(R.string.string_reserve);
                                button.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                            } else if (game.getReserveStatus() == 9) {
                                button.setText(R.string.string_has_reserve);
                                button.setBackgroundResource(R.drawable.bg_public_btn_gray_1);
                            }
                        } else {
                            // For non-reserve games, a downloaded APK with the same package and
                            // version code switches the label to install. Otherwise the game type
                            // picks pre-download or download, and all three use the yellow
                            // background.
                            if (GameActionHelper.findDownloadedApk(game.getPackageName(), game.getVersionCode()) == null) {
                                if (game.getGameType() == GameInfo2.TYPE_PRE_DOWNLOAD) {
                                    button.setText(R.string.string_pre_download);
                                } else {
                                    button.setText(R.string.string_download);
                                }
                            } else {
                                button.setText(R.string.string_install);
                            }
                            button.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                        }
                        break;
                    case 3:
                        button.setText(R.string.string_open);
                        button.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                        break;
                    case 4:
                        button.setText(R.string.string_update);
                        button.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                        break;
                }
            }
        }

        /**
         * Empty for this row type, so a restore request through DownloadStateHolder does nothing.
         */
        @Override
        public void restoreView() {
        }
    }
}
