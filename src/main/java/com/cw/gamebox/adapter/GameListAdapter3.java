/*
 * Shows GameInfo2 rows in a ListView and turns taps on a row, its picture or its button into
 * GameItemListener calls. getView reuses the Holder kept under R.id.holder_tag and retags the row
 * with the current app id on every bind. The Holder fills the name, the remark or version, the
 * icon and the first status entry's picture. It then asks GameActionHelper for the game's state to
 * label the button, and it can redo only that step through DownloadStateHolder.updateButton.
 * refreshItems writes fresh download and install states into the items before
 * notifyDataSetChanged, so the redraw reads current states.
 */
package com.cw.gamebox.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.listener.DownloadStateHolder;
import com.cw.gamebox.adapter.listener.GameItemListener;
import com.cw.gamebox.common.GameActionHelper;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.model.GameStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Game rows of the newer list screens (tag, rank, my games, reserved games) in a ListView. Each row
 * view carries the app id (R.id.appid_tag) and its holder (R.id.holder_tag), so a screen can redraw
 * one row's button when that game's download changes.
 */
public class GameListAdapter3 extends BaseAdapter implements View.OnClickListener {

    private List<GameInfo2> items;
    private GameItemListener listener;
    /** Installed games: the version stands where the remark would be. */
    private boolean installedMode = false;

    /**
     * A null list becomes an empty list of the adapter's own, so getCount and getView need no null
     * checks. A non-null list is kept as given, so the caller's later changes show after
     * notifyDataSetChanged.
     */
    public GameListAdapter3(List<GameInfo2> items, GameItemListener listener) {
        this.items = (items == null) ? new ArrayList<GameInfo2>() : items;
        this.listener = listener;
    }

    /**
     * Only rows bound afterwards use the new mode; rows already shown keep their text until the
     * next redraw.
     */
    public void setInstalledMode(boolean installedMode) {
        this.installedMode = installedMode;
    }

    /** Reads the download and install states of every game again, then redraws. */
    public void refreshItems() {
        // Both syncs come before notifyDataSetChanged because bind, through updateButton, reads
        // these states while redrawing.
        GameActionHelper.syncDownloadStates(items);
        GameActionHelper.syncInstallStates(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // A position outside the list gives null instead of throwing.
        return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an id follows the slot rather than the game when items are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Inflation and the view lookups in Holder happen once per row view; a reused view takes
        // its holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_game_info2, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(R.id.holder_tag, holder);
        } else {
            holder = (Holder) convertView.getTag(R.id.holder_tag);
        }
        GameInfo2 game = items.get(position);
        // This is set on every bind, not only at inflation, because a recycled row view may now
        // show a different game.
        convertView.setTag(R.id.appid_tag, game.getAppId());
        holder.bind(game);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag is the GameInfo2 that bind put on the tapped view. A tap with no such tag, or
        // with no listener, is dropped.
        Object tag = v.getTag();
        if (!(tag instanceof GameInfo2) || listener == null) {
            return;
        }
        GameInfo2 game = (GameInfo2) tag;
        // The button and the picture area are told apart by view id; any other tagged view (the
        // row layout) opens the game.
        if (v.getId() == R.id.item_btn) {
            listener.onButtonClick(game);
        } else if (v.getId() == R.id.item_img_layout) {
            // The picture area is visible only when the first status entry has an image url, so
            // the entry passed here is the one whose picture was shown.
            listener.onMediaClick(game, game.getStatusList().get(0));
        } else {
            listener.onGameClick(game);
        }
    }

    /**
     * Holds one row's views and the game bound to them. All three clickable views share the
     * adapter as their listener, so onClick separates them by id.
     */
    private class Holder implements DownloadStateHolder {
        final View itemLayout;
        final ImageView icon;
        final TextView name;
        final TextView remark;
        final View imageLayout;
        final ImageView image;
        final TextView button;
        /**
         * This is the last bound game, and updateButton reads it. It stays null until the first
         * bind.
         */
        GameInfo2 game;

        Holder(View view) {
            itemLayout = view.findViewById(R.id.item_layout);
            icon = (ImageView) view.findViewById(R.id.item_icon);
            name = (TextView) view.findViewById(R.id.item_name);
            remark = (TextView) view.findViewById(R.id.item_remark);
            imageLayout = view.findViewById(R.id.item_img_layout);
            image = (ImageView) view.findViewById(R.id.item_image);
            button = (TextView) view.findViewById(R.id.item_btn);
            // Listeners are set once per row view; the game for each tap travels in the tags that
            // bind refreshes.
            itemLayout.setOnClickListener(GameListAdapter3.this);
            imageLayout.setOnClickListener(GameListAdapter3.this);
            button.setOnClickListener(GameListAdapter3.this);
        }

        void bind(GameInfo2 game) {
            this.game = game;
            // These tags let the shared onClick find which game was tapped.
            itemLayout.setTag(game);
            imageLayout.setTag(game);
            button.setTag(game);
            name.setText(game.getName() == null ? "" : game.getName());
            // In installed mode the remark line shows the version name instead. A null text
            // becomes empty, so a recycled row never keeps the previous game's text.
            if (installedMode) {
                remark.setText(game.getVersionName() == null ? "" : game.getVersionName());
            } else {
                remark.setText(game.getRemark() == null ? "" : game.getRemark());
            }
            // Without a url, or when NetworkUtils.canLoadImage refuses, the loading drawable is
            // set directly, so a recycled row does not keep the previous game's icon.
            if (!TextUtils.isEmpty(game.getIconUrl()) && NetworkUtils.canLoadImage(icon)) {
                Glide.with(icon).load(game.getIconUrl()).placeholder(R.drawable.bg_icon_on_loading)
                        .error(R.drawable.bg_icon_on_loading).into(icon);
            } else {
                icon.setImageResource(R.drawable.bg_icon_on_loading);
            }
            // The first status entry's picture (its video opens through onMediaClick).
            GameStatus status = (game.getStatusList() != null && game.getStatusList().size() > 0)
                    ? game.getStatusList().get(0) : null;
            // The picture area is hidden when there is no first status entry or it has no image
            // url.
            if (status != null && !TextUtils.isEmpty(status.getImageUrl())) {
                imageLayout.setVisibility(View.VISIBLE);
                if (NetworkUtils.canLoadImage(image)) {
                    Glide.with(image).load(status.getImageUrl()).placeholder(R.drawable.bg_image_on_loading)
                            .error(R.drawable.bg_image_on_loading).into(image);
                } else {
                    image.setImageResource(R.drawable.bg_image_on_loading);
                }
            } else {
                imageLayout.setVisibility(View.GONE);
            }
            // The button label depends on the current download and install state, so it is
            // recomputed on every bind.
            updateButton(button.getContext());
        }

        /** 0 downloading, 1 paused, 2 not downloaded (or reserve), 3 installed, 4 update. */
        @Override
        public void updateButton(Context context) {
            // Called before any bind, this does nothing.
            if (game == null) {
                return;
            }
            // A state outside 0 to 4 leaves the button's text and background as they were.
            switch (GameActionHelper.getGameState(context, game)) {
                case 0:
                    button.setText(R.string.string_pause);
                    button.setBackgroundResource(R.drawable.bg_public_btn_gray_1);
                    break;
                case 1:
                    button.setText(R.string.string_continue);
                    button.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                    break;
                case 2:
                    // A reserve-type game's label comes from its reserve status. Only 0, 1 and 9
                    // set a label; any other value leaves the button as it was.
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
                        // If a downloaded APK matches this package and version code, the button
                        // offers install. Otherwise it offers pre-download or download, chosen by
                        // game type.
                        if (GameActionHelper.findDownloadedApk(game.getPackageName(), game.getVersionCode()) == null) {
                            button.setText(game.getGameType() == GameInfo2.TYPE_PRE_DOWNLOAD
                                    ? R.string.string_pre_download : R.string.string_download);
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

        /**
         * Does nothing in this adapter; it exists to satisfy DownloadStateHolder.
         */
        @Override
        public void restoreView() {
        }
    }
}
