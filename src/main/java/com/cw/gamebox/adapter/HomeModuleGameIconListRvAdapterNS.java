/*
 * Binds each GameInfo2 in the list to a row with an icon, a name, a status text and one action
 * button whose label follows the game's download or install state. BaseQuickAdapter hands each
 * item to convert, which casts it and calls bindItem. bindItem fills the views, stores the game as
 * a tag on both clickable views and ends with the holder's updateButton. The adapter itself is the
 * click listener for every row: onClick reads the game back from the tapped view and routes it to
 * OnItemActionListener by view id. refresh copies current download and install states onto the
 * data and rebinds all rows.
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

import java.util.List;

public class HomeModuleGameIconListRvAdapterNS extends BaseQuickAdapter implements View.OnClickListener {

    /**
     * Receives row and button taps; while it is null, onClick dispatches nothing.
     */
    private OnItemActionListener listener;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // The adapter is declared without generics, so the holder and the item are both cast here.
        // The list must hold only GameInfo2, and each row must be bound with this file's
        // ViewHolder, or the cast throws ClassCastException.
        bindItem((ViewHolder) helper, (GameInfo2) item);
    }

    public HomeModuleGameIconListRvAdapterNS(List<GameInfo2> list, OnItemActionListener listener) {
        super(R.layout.list_item_home_module_game_icon_list_ns, list);
        this.listener = listener;
    }

    protected void bindItem(ViewHolder holder, GameInfo2 item) {
        // Keeps the bound game on the holder so updateButton can recompute the label later without
        // running bindItem again.
        holder.game = item;

        // tag
        holder.itemView.setTag(R.id.appid_tag, item.getAppId());
        // Together with the app id stored just above, this lets code that holds only the row view
        // identify the game and reach the holder that implements DownloadStateHolder.
        holder.itemView.setTag(R.id.holder_tag, holder);

        // View lookups and listener wiring are repeated on every bind rather than done once in the
        // constructor. The same adapter instance serves as the listener for all rows.
        holder.itemLayout = holder.getView(R.id.item_layout);
        holder.button = (TextView) holder.getView(R.id.item_btn);
        holder.itemLayout.setOnClickListener(this);
        holder.button.setOnClickListener(this);

        // icon
        if (!TextUtils.isEmpty(item.getIconUrl())) {
            // When canLoadImage returns false the placeholder is set so a recycled row does not
            // keep the previous game's icon.
            if (NetworkUtils.canLoadImage(holder.getView(R.id.item_icon))) {
                // Placeholder, error and fallback all use the same loading drawable, so a slow,
                // failed or null load still replaces whatever icon the recycled row showed before.
                Glide.with(holder.getView(R.id.item_icon))
                        .load(item.getIconUrl()).placeholder(R.drawable.bg_icon_on_loading)
                        .error(R.drawable.bg_icon_on_loading)
                        .fallback(R.drawable.bg_icon_on_loading)
                        .apply(NetworkUtils.getImageOptions())
                        .into(holder.<ImageView>getView(R.id.item_icon));
            } else {
                holder.setImageResource(R.id.item_icon, R.drawable.bg_icon_on_loading);
            }
        } else {
            // A null or empty icon URL skips Glide entirely and shows the loading drawable.
            holder.setImageResource(R.id.item_icon, R.drawable.bg_icon_on_loading);
        }

        // tag
        holder.itemLayout.setTag(item);
        // The game is stored on the clickable views themselves, so a tap resolves to the game
        // currently bound to that row rather than to a list position.
        holder.button.setTag(item);

        // name
        holder.setText(R.id.item_name, (item.getName() == null ? "" : item.getName()));

        // status
        holder.setText(R.id.item_status, (item.getStatusDes() != null ? item.getStatusDes() : ""));

        // Must run after holder.game is set at the top, because updateButton leaves the button
        // untouched while game is null.
        holder.updateButton(holder.context);
    }

    /**
     * Updates each game's download and install state through GameActionHelper before rebinding, so
     * every row's updateButton reads current state. With null data it only notifies.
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
        // A tap is ignored when the view's tag is not a GameInfo2 or no listener is set. Ids other
        // than item_layout and item_btn also dispatch nothing.
        if (tag instanceof GameInfo2 && listener != null) {
            if (view.getId() == R.id.item_layout) {
                listener.onItemClick((GameInfo2) tag);
            } else if (view.getId() == R.id.item_btn) {
                listener.onButtonClick((GameInfo2) tag);
            }
        }
    }

    /**
     * Holds the row's clickable views and its game. bindItem fills these fields rather than the
     * constructor, so they stay null until the first bind.
     */
    public class ViewHolder extends BaseViewHolder implements DownloadStateHolder {

        public View itemLayout;
        public TextView button;
        public GameInfo2 game;
        public Context context;

        public ViewHolder(View itemView) {
            super(itemView);
            // Context is captured once from the row view, and bindItem passes it to updateButton.
            context = itemView.getContext();
        }

        @Override
        public void updateButton(Context context) {
            if (game != null) {
                // The state code picks the label. 0 shows pause on gray, 1 continue, 3 open and 4
                // update, all on yellow, and 2 is resolved below. Any other value leaves the
                // button's text and background as they were.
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
                        // For reserve-type games, reserveStatus decides the label: 0 gives
                        // not-open on gray, 1 gives reserve on yellow, and 9 gives has-reserve on
                        // gray. Any other status leaves the button unchanged.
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
                            // Other types look for a downloaded APK matching the package name and
                            // version code. If none is found the label is pre-download or
                            // download; if one is found it is install. All three cases use the
                            // yellow background.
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
         * Left empty for this row type, so calls through DownloadStateHolder have no effect here.
         */
        @Override
        public void restoreView() {
        }
    }
}
