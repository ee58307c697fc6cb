/*
 * Binds game entries to list rows that show an icon, name, remark, status text, an optional score,
 * a media area and an action button. For each row, bindItem fills the holder's view fields and
 * tags. It then picks either a video player or a still image, taken from the first status entry or
 * the image list. Last, it asks the holder to set the button from the game's current download or
 * install state. Clicks on the row layout and on the button all go to this adapter, which reads
 * the game from the view's tag and forwards it to the GameItemListener, and refreshData re-syncs
 * download and install states across the whole list before redrawing every row.
 */
package com.cw.gamebox.adapter;

import android.app.Activity;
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
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.model.GameStatus;
import com.cw.gamebox.view.EwJzvdStdNew;

import java.util.List;

public class GameListRvAdapter extends BaseQuickAdapter implements View.OnClickListener {
    /**
     * Receives game, media and button clicks; when it is null, onClick ignores every click.
     */
    private GameItemListener listener;
    /**
     * Activity and column count are only passed on to the video player for reporting, and both
     * stay unset until setDisplayConfig is called.
     */
    private Activity activity;
    private int spanCount;

    /**
     * Call this before rows are bound: rows bound earlier, or while the activity is null or
     * finishing, skip setReportParameters on their video player.
     */
    public void setDisplayConfig(Activity activity, int spanCount) {
        this.activity = activity;
        this.spanCount = spanCount;
    }

    /**
     * Every row inflates the same layout, and the one listener is kept for all clicks the adapter
     * handles.
     */
    public GameListRvAdapter(List<GameInfo2> data, GameItemListener listener) {
        super(R.layout.list_item_game_video, data);
        this.listener = listener;
    }

    /**
     * Runs on every bind of a possibly recycled holder, so the holder's game, view fields and tags
     * are reassigned here each time; the game must be set before updateButton at the end, which
     * returns early without it.
     */
    protected void bindItem(GameListRvBaseViewHolder helper, GameInfo2 item) {
        helper.game = item;
        // App id and holder are stored under their own keys on the row view, apart from the plain
        // tags set below, so either can be read back from the row view alone.
        helper.itemView.setTag(R.id.appid_tag, item.getAppId());
        helper.itemView.setTag(R.id.holder_tag, helper);
        helper.itemLayout = helper.getView(R.id.item_layout);
        helper.videoView = helper.getView(R.id.item_video);
        helper.button = helper.getView(R.id.item_btn);
        // One shared listener serves all rows; which game was clicked comes from the view tag set
        // below, which is replaced on every bind.
        helper.itemLayout.setOnClickListener(this);
        helper.button.setOnClickListener(this);
        // An empty icon URL shows the loading drawable; a non-empty one is only requested when
        // canLoadImage allows it, and otherwise the icon view is not touched.
        if (!TextUtils.isEmpty(item.getIconUrl())) {
            if (NetworkUtils.canLoadImage(helper.getView(R.id.item_icon))) {
                Glide.with(helper.getView(R.id.item_icon))
                        .load(item.getIconUrl())
                        .placeholder(R.drawable.bg_icon_on_loading)
                        .error(R.drawable.bg_icon_on_loading)
                        .fallback(R.drawable.bg_icon_on_loading).apply(NetworkUtils.getImageOptions())
                        .into((ImageView) helper.getView(R.id.item_icon));
            }
        } else {
            helper.setImageResource(R.id.item_icon, R.drawable.bg_icon_on_loading);
        }
        // These plain tags are what onClick reads to find the game.
        helper.itemLayout.setTag(item);
        helper.button.setTag(item);
        // Null texts become empty strings, so a recycled row does not keep the previous game's
        // text.
        helper.setText(R.id.item_name, item.getName() == null ? "" : item.getName());
        helper.setText(R.id.item_remark, item.getRemark() == null ? "" : item.getRemark());
        helper.setText(R.id.item_statusdes, item.getStatusDes() == null ? "" : item.getStatusDes());
        helper.setText(R.id.item_statuscount, item.getStatusCount() == null ? "" : item.getStatusCount());
        GameStatus status = null;
        boolean hasVideo = false;
        boolean hasImage = false;

        // Only the first status entry is used. hasVideo can only become true when that entry also
        // has an image URL, because the same image serves as the video poster. hasImage is set
        // whenever that URL exists, even if canLoadImage blocked the load, so the image-list
        // fallback below is then skipped.
        if (item.getStatusList() != null && item.getStatusList().size() > 0) {
            status = item.getStatusList().get(0);
            if (status != null && !TextUtils.isEmpty(status.getImageUrl())) {
                hasVideo = !TextUtils.isEmpty(status.getVideoUrl());
                if (NetworkUtils.canLoadImage(helper.getView(R.id.item_image))) {
                    Glide.with(helper.getView(R.id.item_image))
                            .load(status.getImageUrl())
                            .placeholder(R.drawable.bg_image_on_loading)
                            .error(R.drawable.bg_image_on_loading)
                            .fallback(R.drawable.bg_image_on_loading).apply(NetworkUtils.getImageOptions())
                            .into((ImageView) helper.getView(R.id.item_image));
                }
                hasImage = true;
            }
        }

        // Example: a first status with both image and video URLs shows the player and hides the
        // still image. With only an image URL, the still image shows that image. With neither, the
        // first image-list entry or the loading drawable is used.
        if (hasVideo) {
            helper.setGone(R.id.item_video, false);
            helper.setGone(R.id.item_image, true);
            helper.videoView.setLocation(1);

            // A null status title is passed as an empty string.
            helper.videoView.setUp(status.getVideoUrl(),
                    (status.getTitle() != null ? status.getTitle() : "")
                    , 0);


            if (NetworkUtils.canLoadImage(helper.videoView.posterImageView)) {
                Glide.with(helper.videoView.posterImageView)
                        .load(status.getImageUrl())
                        .placeholder(R.drawable.bg_image_on_loading)
                        .error(R.drawable.bg_image_on_loading)
                        .fallback(R.drawable.bg_image_on_loading).apply(NetworkUtils.getImageOptions())
                        .into(helper.videoView.posterImageView);
            }
            // Report parameters are only set while the activity given to setDisplayConfig is still
            // alive.
            if (activity != null && !activity.isFinishing()) {
                helper.videoView.setReportParameters(activity, item.getAppId(), spanCount);
            }
        } else {
            helper.setGone(R.id.item_video, true);
            helper.setGone(R.id.item_image, false);
            if (!hasImage) {
                if (item.getImageList() != null && item.getImageList().size() > 0) {

                    if (NetworkUtils.canLoadImage(helper.getView(R.id.item_image))) {
                        Glide.with(helper.getView(R.id.item_image))
                                .load(item.getImageList().get(0))
                                .placeholder(R.drawable.bg_image_on_loading)
                                .error(R.drawable.bg_image_on_loading)
                                .fallback(R.drawable.bg_image_on_loading).apply(NetworkUtils.getImageOptions())
                                .into((ImageView) helper.getView(R.id.item_image));
                    }
                } else {
                    helper.setImageResource(R.id.item_image, R.drawable.bg_image_on_loading);
                }
            }
        }

        // The score block is hidden whenever the score is null or empty.
        if (!TextUtils.isEmpty(item.getScore())) {
            helper.setGone(R.id.item_score_layout, false);
            helper.setText(R.id.item_score, item.getScore());
        } else {
            helper.setGone(R.id.item_score_layout, true);
        }
        // Must run after the game and button fields are assigned above.
        helper.updateButton(helper.context);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        // Holders come from createBaseViewHolder and the data list holds GameInfo2, which is what
        // makes both casts hold.
        bindItem((GameListRvBaseViewHolder) holder, (GameInfo2) item);
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        // Supplies the holder type that convert and bindItem cast to.
        return new GameListRvBaseViewHolder(view);
    }

    @Override
    public void onClick(View view) {
        // Only views whose plain tag is a GameInfo2 are handled, and the callback is chosen by the
        // view's id.
        Object tag = view.getTag();
        if (tag instanceof GameInfo2 && listener != null) {
            GameInfo2 info = (GameInfo2) tag;
            if (view.getId() == R.id.item_layout) {
                listener.onGameClick(info);
            } else if (view.getId() == R.id.item_img_layout) {
                GameStatus status = info.getStatusList().get(0);
                listener.onMediaClick(info, status);
            } else if (view.getId() == R.id.item_btn) {
                listener.onButtonClick(info);
            }
        }
    }

    /**
     * Updates the stored download and install states of every game in the list, then redraws all
     * rows so bindItem and updateButton show the new states; the redraw happens even when there is
     * no data.
     */
    public void refreshData() {
        if (getData() != null) {
            GameActionHelper.syncDownloadStates(getData());
            GameActionHelper.syncInstallStates(getData());
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps direct references to the bound game and to the views that bindItem and updateButton
     * need, and implements DownloadStateHolder so the button can be refreshed from the game's
     * state.
     */
    public class GameListRvBaseViewHolder extends BaseViewHolder implements DownloadStateHolder {
        public GameInfo2 game;
        public View itemLayout;
        public EwJzvdStdNew videoView;
        public TextView button;
        /**
         * Taken from the row view when the holder is created.
         */
        public Context context;

        public GameListRvBaseViewHolder(View view) {
            super(view);
            context = view.getContext();
        }


        @Override
        public void updateButton(Context context) {
            // Holders that are not yet bound have no game and keep their button as it is.
            if (game == null) {
                return;
            }

            // The state is computed fresh on each call; values outside the five handled cases
            // leave the button unchanged.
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
                    // Reserve-type games get the not-open, reserve or already-reserved label for
                    // reserve status 0, 1 or 9; any other status leaves the button's previous text
                    // and background.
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
                        // Other games show install when an APK for this package and version code
                        // is already found, and otherwise pre-download or download depending on
                        // game type; all three use the yellow background.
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


        @Override
        public void restoreView() {

        }
    }


}
