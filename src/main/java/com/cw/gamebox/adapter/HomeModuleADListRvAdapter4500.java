/*
 * Shows ad rows that combine a banner image with up to three games, each with its own icon, name,
 * background image and action button. With exactly one game, a larger single-game block is shown;
 * with two or more, up to three slot blocks are filled in order and any further games are not
 * shown. bindItem first has the holder look up all its views, then wires every clickable view to
 * this adapter and fills the banner and game blocks. It then lets the holder set each button from
 * the game's download or install state. onClick routes by view id to OnAdItemClickListener, and
 * refreshData re-syncs the states of every ad's games before redrawing.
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
import com.cw.gamebox.adapter.listener.GameItemListener;
import com.cw.gamebox.common.GameActionHelper;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.model.AdInfo;
import com.cw.gamebox.model.GameInfo2;

import java.util.List;

public class HomeModuleADListRvAdapter4500 extends BaseQuickAdapter implements View.OnClickListener {
    /**
     * Receives ad, game and button clicks; when it is null, onClick ignores every click.
     */
    private OnAdItemClickListener listener;

    public HomeModuleADListRvAdapter4500(List<AdInfo> data, OnAdItemClickListener listener) {
        super(R.layout.list_item_home_module_ad_4500, data);
        this.listener = listener;
    }

    /**
     * Order matters: bind must run before the listener wiring below, because it fills the holder's
     * view fields and arrays, whose entries stay null until then.
     */
    protected void bindItem(ViewHolder helper, AdInfo item) {
        View layout = helper.getView(R.id.item_layout);
        layout.setTag(item);
        layout.setOnClickListener(this);
        helper.bind(item);

        // The ad is also kept on the row view under its own key, separate from the plain tags that
        // onClick reads.
        helper.itemView.setTag(R.id.item_tag, item);
        // Every clickable view of every slot gets the shared listener, including slots hidden
        // below; each click is resolved from the tag of the clicked view itself.
        helper.itemLayout.setOnClickListener(this);
        for (View childView : helper.gameLayouts) {
            childView.setOnClickListener(this);
        }
        helper.singleLayout.setOnClickListener(this);
        for (TextView childView : helper.gameButtons) {
            childView.setOnClickListener(this);
        }
        helper.singleButton.setOnClickListener(this);

        // The banner falls back to the loading drawable both for an empty URL and when
        // canLoadImage refuses the load.
        if (TextUtils.isEmpty(item.getImageUrl())) {
            helper.setImageResource(R.id.item_image, R.drawable.bg_image_on_loading);
        } else if (NetworkUtils.canLoadImage(helper.getView(R.id.item_image))) {
            Glide.with(helper.getView(R.id.item_image))
                    .load(item.getImageUrl())
                    .placeholder(R.drawable.bg_image_on_loading)
                    .error(R.drawable.bg_image_on_loading)
                    .fallback(R.drawable.bg_image_on_loading).apply(NetworkUtils.getImageOptions())
                    .into((ImageView) helper.getView(R.id.item_image));
        } else {
            helper.setImageResource(R.id.item_image, R.drawable.bg_image_on_loading);
        }

        // Example: a null or empty list hides all four game blocks and skips updateButton. One
        // game shows only the single block. Two games fill slots 0 and 1 and hide slot 2. Five
        // games fill the three slots and leave out the last two.
        List<GameInfo2> games = item.getGameList();
        if (games == null || games.size() <= 0) {
            helper.gameLayouts[0].setVisibility(View.GONE);
            helper.gameLayouts[1].setVisibility(View.GONE);
            helper.gameLayouts[2].setVisibility(View.GONE);
            helper.singleLayout.setVisibility(View.GONE);
        } else {
            if (games.size() == 1) {
                helper.gameLayouts[0].setVisibility(View.GONE);
                helper.gameLayouts[1].setVisibility(View.GONE);
                helper.gameLayouts[2].setVisibility(View.GONE);
                helper.singleLayout.setVisibility(View.VISIBLE);
                GameInfo2 game = games.get(0);
                // The game is tagged on both the block and its button so onClick can tell which
                // game was tapped.
                helper.singleLayout.setTag(game);
                helper.singleButton.setTag(game);
                if (!TextUtils.isEmpty(game.getIconUrl())) {
                    if (NetworkUtils.canLoadImage(helper.singleIcon)) {
                        Glide.with(helper.singleIcon)
                                .load(game.getIconUrl())
                                .placeholder(R.drawable.bg_icon_on_loading)
                                .error(R.drawable.bg_icon_on_loading)
                                .fallback(R.drawable.bg_icon_on_loading).apply(NetworkUtils.getImageOptions())
                                .into(helper.singleIcon);
                    } else {
                        helper.singleIcon.setImageResource(R.drawable.bg_icon_on_loading);
                    }
                } else {
                    helper.singleIcon.setImageResource(R.drawable.bg_icon_on_loading);
                }
                helper.singleName.setText(game.getName() == null ? "" : game.getName());

                // A missing or unloadable background falls back to a transparent drawable, so the
                // previous game's background does not stay visible.
                if (!TextUtils.isEmpty(game.getAdBackgroundUrl())) {
                    if (NetworkUtils.canLoadImage(helper.singleBgImage)) {
                        Glide.with(helper.singleBgImage)
                                .load(game.getAdBackgroundUrl())
                                .placeholder(R.drawable.bg_transparent)
                                .error(R.drawable.bg_transparent)
                                .fallback(R.drawable.bg_transparent).apply(NetworkUtils.getImageOptions())
                                .into(helper.singleBgImage);
                    } else {
                        helper.singleBgImage.setImageResource(R.drawable.bg_transparent);
                    }
                } else {
                    helper.singleBgImage.setImageResource(R.drawable.bg_transparent);
                }
            } else {
                // With two or more games, the single block is hidden and the loop runs over the
                // three slots rather than over the games.
                helper.singleLayout.setVisibility(View.GONE);
                for (int i = 0; i < helper.gameLayouts.length; i++) {
                    if (i < games.size()) {
                        GameInfo2 game = games.get(i);
                        helper.gameLayouts[i].setVisibility(View.VISIBLE);
                        helper.gameLayouts[i].setTag(game);
                        helper.gameButtons[i].setTag(game);
                        if (!TextUtils.isEmpty(game.getIconUrl())) {
                            if (NetworkUtils.canLoadImage(helper.gameIcons[i])) {
                                Glide.with(helper.gameIcons[i])
                                        .load(game.getIconUrl())
                                        .placeholder(R.drawable.bg_icon_on_loading)
                                        .error(R.drawable.bg_icon_on_loading)
                                        .fallback(R.drawable.bg_icon_on_loading).apply(NetworkUtils.getImageOptions())
                                        .into(helper.gameIcons[i]);
                            } else {
                                helper.gameIcons[i].setImageResource(R.drawable.bg_icon_on_loading);
                            }
                        } else {
                            helper.gameIcons[i].setImageResource(R.drawable.bg_icon_on_loading);
                        }
                        helper.gameNames[i].setText(game.getName() == null ? "" : game.getName());

                        if (!TextUtils.isEmpty(game.getAdBackgroundUrl())) {
                            if (NetworkUtils.canLoadImage(helper.gameBgImages[i])) {
                                Glide.with(helper.gameBgImages[i])
                                        .load(game.getAdBackgroundUrl())
                                        .placeholder(R.drawable.bg_transparent)
                                        .error(R.drawable.bg_transparent)
                                        .fallback(R.drawable.bg_transparent).apply(NetworkUtils.getImageOptions())
                                        .into(helper.gameBgImages[i]);
                            } else {
                                helper.gameBgImages[i].setImageResource(R.drawable.bg_transparent);
                            }
                        } else {
                            helper.gameBgImages[i].setImageResource(R.drawable.bg_transparent);
                        }
                    } else {
                        // Unused slots are hidden and their block tag is cleared, so onClick finds
                        // no game on them.
                        helper.gameLayouts[i].setVisibility(View.GONE);
                        helper.gameLayouts[i].setTag(null);
                    }
                }
            }
            // Uses the adapter's context, and runs only when at least one game exists.
            helper.updateButton(getContext());
        }
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        // Every holder is a ViewHolder, which is what convert casts to.
        return new ViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindItem((ViewHolder) holder, (AdInfo) item);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by id: the ad layout needs an AdInfo tag, while the four game blocks
        // and the four buttons need a GameInfo2 tag; any other id or tag is ignored.
        Object tag = view.getTag();
        if (listener != null) {
            if (view.getId() == R.id.item_layout) {
                if (tag instanceof AdInfo) {
                    listener.onAdClick((AdInfo) tag);
                }
            } else if (view.getId() == R.id.layout_game_1 ||
                    view.getId() == R.id.layout_game_2 ||
                    view.getId() == R.id.layout_game_3 ||
                    view.getId() == R.id.layout_game_single) {

                if (tag instanceof GameInfo2) {
                    listener.onGameClick((GameInfo2) tag);
                }
            } else if (view.getId() == R.id.item_btn_1 ||
                    view.getId() == R.id.item_btn_2 ||
                    view.getId() == R.id.item_btn_3 ||
                    view.getId() == R.id.item_btn_single) {

                if (tag instanceof GameInfo2) {
                    listener.onButtonClick((GameInfo2) tag);
                }
            }
        }
    }

    /**
     * Syncs the download and install states of each ad's game list, skipping null ads and null
     * lists, then redraws every row; the redraw happens even when there is no data.
     */
    public void refreshData() {
        if (getData() != null) {
            for (AdInfo item : (List<AdInfo>) getData()) {
                if (item != null && item.getGameList() != null) {
                    GameActionHelper.syncDownloadStates(item.getGameList());
                    GameActionHelper.syncInstallStates(item.getGameList());
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the ad and direct references to the banner layout, the three slot blocks and the
     * single-game block; bind must be called before any of these references are used.
     */
    public class ViewHolder extends BaseViewHolder implements DownloadStateHolder {
        public AdInfo ad;
        public Context context;

        public ViewHolder(View view) {
            super(view);
            context = view.getContext();
        }

        /**
         * Each array has three entries, with index 0 to 2 matching the views whose ids end in _1
         * to _3, as looked up in bind.
         */
        private View itemLayout;
        private View[] gameLayouts = new View[3];
        private ImageView[] gameBgImages = new ImageView[3];
        private View singleLayout;

        private ImageView[] gameIcons = new ImageView[3];
        private TextView[] gameButtons = new TextView[3];
        private TextView[] gameNames = new TextView[3];
        private ImageView singleBgImage;
        private ImageView singleIcon;
        private TextView singleButton;
        private TextView singleName;


        /**
         * Called from bindItem on every bind, so the references match the current row view and the
         * ad that updateButton reads.
         */
        public void bind(AdInfo item) {
            ad = item;
            // Lets the holder be read back from the row view alone.
            itemView.setTag(R.id.holder_tag, this);
            itemLayout = getView(R.id.item_layout);
            itemLayout.setTag(item);
            gameLayouts[0] = getView(R.id.layout_game_1);
            gameLayouts[1] = getView(R.id.layout_game_2);
            gameLayouts[2] = getView(R.id.layout_game_3);
            singleLayout = getView(R.id.layout_game_single);

            gameBgImages[0] = (ImageView) getView(R.id.bg_ad_game_1);
            gameBgImages[1] = (ImageView) getView(R.id.bg_ad_game_2);
            gameBgImages[2] = (ImageView) getView(R.id.bg_ad_game_3);
            singleBgImage = (ImageView) getView(R.id.bg_ad_game_single);

            gameIcons[0] = (ImageView) getView(R.id.item_icon_1);
            gameIcons[1] = (ImageView) getView(R.id.item_icon_2);
            gameIcons[2] = (ImageView) getView(R.id.item_icon_3);
            singleIcon = (ImageView) getView(R.id.item_icon_single);

            gameButtons[0] = (TextView) getView(R.id.item_btn_1);
            gameButtons[1] = (TextView) getView(R.id.item_btn_2);
            gameButtons[2] = (TextView) getView(R.id.item_btn_3);
            singleButton = (TextView) getView(R.id.item_btn_single);

            gameNames[0] = (TextView) getView(R.id.item_name_1);
            gameNames[1] = (TextView) getView(R.id.item_name_2);
            gameNames[2] = (TextView) getView(R.id.item_name_3);
            singleName = (TextView) getView(R.id.item_name_single);

        }

        @Override
        public void restoreView() {

        }


        @Override
        public void updateButton(Context context) {
            // Nothing is updated for an ad without games, which matches bindItem hiding all game
            // blocks in that case.
            if (ad == null || ad.getGameList() == null) {
                return;
            }
            int size = ad.getGameList().size();
            if (size == 0) {
                return;
            }
            // At most three games are looked at, because the loop returns at index 3. Null games
            // are skipped and keep their button as it was.
            for (int i = 0; i < size; i++) {
                if (i >= gameButtons.length) return;
                GameInfo2 game = ad.getGameList().get(i);
                if (game == null) {
                    continue;
                }
                // With one game, its state goes to the single block's button; otherwise it goes to
                // the slot button of the same index. Example: size 2 updates slot buttons 0 and 1,
                // and size 1 updates singleButton.
                TextView button = size == 1 ? singleButton : gameButtons[i];

                // Same state-to-label mapping as the list adapter's holder; values outside the
                // five handled cases leave the button unchanged.
                int action = GameActionHelper.getGameState(context, game);
                // 0 downloading, 1 paused, 2 not downloaded, 3 installed, 4 update available
                switch (action) {
                    case 0:
                        button.setText(R.string.string_pause);
                        button.setBackgroundResource(R.drawable.bg_public_btn_gray_1);
                        break;
                    case 1:
                        button.setText(R.string.string_continue);
                        button.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                        break;
                    case 3:
                        button.setText(R.string.string_open);
                        button.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                        break;
                    case 2:
                        // Reserve-type games get the not-open, reserve or already-reserved label
                        // for reserve status 0, 1 or 9; any other status leaves the button as it
                        // was.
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
                            // Other games show install when an APK for this package and version
                            // code is found, and otherwise pre-download or download depending on
                            // game type, all on the yellow background.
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
                    case 4:
                        button.setText(R.string.string_update);
                        button.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                        break;
                }
            }
        }
    }

    /**
     * Adds the ad-banner callback to the game and button callbacks that onClick also uses.
     */
    public interface OnAdItemClickListener extends GameItemListener {
        void onAdClick(AdInfo item);
    }
}
