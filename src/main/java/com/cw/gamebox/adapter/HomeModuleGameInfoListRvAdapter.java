/*
 * Binds each GameInfo2 to a card with icon, name, remark, score, up to three tags, a media area
 * and an action button. The media area shows a video player when the first GameStatus has both an
 * image and a video URL. Otherwise it shows a still image taken from that status or from the
 * game's image list. bindItem makes the adapter the click listener and tags every clickable view
 * with the game, so onClick and the player's click callback read the game back and forward it to
 * GameItemListener. refresh syncs download and install state and rebinds all rows.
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
import com.cw.gamebox.model.GameTag;
import com.cw.gamebox.model.GameStatus;
import com.cw.gamebox.view.EwJzvdStdNew;
import com.cw.gamebox.view.RoundRelativeLayout;
import com.cw.gamebox.view.TagCloudView;

import java.util.ArrayList;
import java.util.List;

public class HomeModuleGameInfoListRvAdapter extends BaseQuickAdapter implements View.OnClickListener {

    /**
     * Receives game, media and button taps; while it is null, no tap is forwarded.
     */
    private GameItemListener listener;
    /**
     * Added to the player of every row on each bind.
     */
    private EwJzvdStdNew.PlayStateListener videoListener;
    /**
     * Report parameters go to the player only while this is non-null and not finishing.
     */
    private Activity activity;
    /**
     * Copied into positionInList of every player bound after it changes.
     */
    private int selectedPosition = 0;
    /**
     * Passed with the app id to setReportParameters.
     */
    private int playSource;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // The raw adapter type forces both casts. Items must be GameInfo2, and rows come from
        // createBaseViewHolder as Holder.
        bindItem((Holder) helper, (GameInfo2) item);
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        // Every row gets a Holder, which is the type convert casts to and which bindItem fills.
        return new Holder(view);
    }

    public HomeModuleGameInfoListRvAdapter(List<GameInfo2> list, GameItemListener listener
            , EwJzvdStdNew.PlayStateListener playStateListener) {
        super(R.layout.list_item_home_module_game_info, list);
        this.listener = listener;
        this.videoListener = playStateListener;
    }

    /**
     * Rebinds every row so each existing player receives the new value through bindItem, not only
     * the rows created later.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    protected void bindItem(Holder holder, GameInfo2 item) {
        // The game stays on the holder for updateButton and restoreView, which both read it after
        // binding.
        holder.game = item;

        // tag
        holder.itemView.setTag(R.id.appid_tag, item.getAppId());
        // With the app id above, code that holds only the row view can identify the game and reach
        // its DownloadStateHolder.
        holder.itemView.setTag(R.id.holder_tag, holder);

        // View lookups and listener wiring are repeated on each bind. The adapter is the shared
        // listener for all rows.
        holder.itemLayout = holder.getView(R.id.item_layout);
        holder.imageLayout = (RoundRelativeLayout) holder.getView(R.id.item_img_layout);
        holder.videoPlayer = (EwJzvdStdNew) holder.getView(R.id.item_video);
        holder.actionButton = (TextView) holder.getView(R.id.item_btn);
        holder.tagCloud = (TagCloudView) holder.getView(R.id.item_tag_cloud);
        holder.itemLayout.setOnClickListener(this);
        holder.actionButton.setOnClickListener(this);
        holder.imageLayout.setOnClickListener(this);

        // Each player gets the adapter-wide selectedPosition, not its own row position.
        holder.videoPlayer.positionInList = selectedPosition;
        holder.videoPlayer.addPlayStateListener(videoListener);
        // The same location value 2 is applied again in the video branch and in restoreView.
        holder.videoPlayer.setLocation(2);

        // icon
        if (!TextUtils.isEmpty(item.getIconUrl())) {
            if (NetworkUtils.canLoadImage(holder.getView(R.id.item_icon))) {
                // Placeholder, error and fallback share the loading drawable for the icon.
                Glide.with(holder.getView(R.id.item_icon))
                        .load(item.getIconUrl()).placeholder(R.drawable.bg_icon_on_loading)
                        .error(R.drawable.bg_icon_on_loading)
                        .fallback(R.drawable.bg_icon_on_loading)
                        .apply(NetworkUtils.getImageOptions())
                        .into(holder.<ImageView>getView(R.id.item_icon));
            }
        } else {
            // A null or empty icon URL shows the loading drawable without a Glide request.
            holder.setImageResource(R.id.item_icon, R.drawable.bg_icon_on_loading);
        }

        // tag
        holder.itemLayout.setTag(item);
        holder.actionButton.setTag(item);
        holder.imageLayout.setTag(item);
        // All four clickable views carry the game, so whichever is tapped, the handler gets the
        // game bound at that moment.
        holder.videoPlayer.setTag(item);

        // name
        holder.setText(R.id.item_name, (item.getName() == null ? "" : item.getName()));

        // remark
        holder.setText(R.id.item_remark, (item.getRemark() == null ? "" : item.getRemark()));

        // image
        boolean hasImage = false;
        boolean hasVideo = false;
        // Only the first status entry is considered. A status with image and video URLs sets both
        // flags, and one with only an image sets hasImage. One without an image URL sets neither,
        // even if it has a video URL.
        List<GameStatus> imgList = item.getStatusList();
        GameStatus imgStatus = null;
        if (imgList != null && imgList.size() > 0) {
            imgStatus = imgList.get(0);
            if (imgStatus != null && !TextUtils.isEmpty(imgStatus.getImageUrl())) {
                hasImage = true;
                if (!TextUtils.isEmpty(imgStatus.getVideoUrl())) {
                    hasVideo = true;
                }

                // The still image is loaded even when a video will cover it, so it is ready if the
                // row later rebinds without video.
                if (NetworkUtils.canLoadImage(holder.getView(R.id.item_image))) {
                    Glide.with(holder.getView(R.id.item_image))
                            .load(imgStatus.getImageUrl()).placeholder(R.drawable.bg_image_on_loading)
                            .error(R.drawable.bg_image_on_loading)
                            .fallback(R.drawable.bg_image_on_loading)
                            .apply(NetworkUtils.getImageOptions())
                            .into(holder.<ImageView>getView(R.id.item_image));
                }
            }
        }
        if (hasVideo) {
            // setGone with true hides a view, so here the player is shown and the still image
            // hidden.
            holder.setGone(R.id.item_video, false);
            holder.setGone(R.id.item_image, true);
            holder.videoPlayer.setLocation(2);
            // A null video title is passed as an empty string.
            holder.videoPlayer.setUp(imgStatus.getVideoUrl(), (imgStatus.getVideoTitle() != null ? imgStatus.getVideoTitle() : ""), 0);
            holder.videoPlayer.setTag(item);
            // A new callback is set on each bind. It reads the game from the player's tag at tap
            // time, so tapping the video reports onGameClick like a tap on the card.
            holder.videoPlayer.setVideoClickToItemActListener(new EwJzvdStdNew.VideoClickListener() {
                @Override
                public void onVideoClicked(EwJzvdStdNew videoPlayer) {
                    Object tag = videoPlayer.getTag();
                    if (tag instanceof GameInfo2 && listener != null) {
                        listener.onGameClick((GameInfo2) tag);
                    }
                }
            });

            // The player's poster uses the same status image as the still view.
            if (NetworkUtils.canLoadImage(holder.videoPlayer.posterImageView)) {
                Glide.with((View) holder.videoPlayer.posterImageView)
                        .load(imgStatus.getImageUrl()).placeholder(R.drawable.bg_image_on_loading)
                        .error(R.drawable.bg_image_on_loading)
                        .fallback(R.drawable.bg_image_on_loading)
                        .apply(NetworkUtils.getImageOptions())
                        .into(holder.videoPlayer.posterImageView);
            }

            // Report parameters are set only while a live activity is held.
            if (activity != null && !activity.isFinishing()) {
                holder.videoPlayer.setReportParameters(activity, item.getAppId(), playSource);
            }
        } else {
            // Without video the player is hidden and the still image shown. When hasImage is true
            // that image was already loaded above, so only the fallback paths remain.
            holder.setGone(R.id.item_video, true);
            holder.setGone(R.id.item_image, false);
            if (!hasImage) {
                // Falls back to the first entry of the game's image list, or to the loading
                // drawable when that list is null or empty.
                List<String> images = item.getImageList();
                if (images != null && images.size() > 0) {
                    if (NetworkUtils.canLoadImage(holder.getView(R.id.item_image))) {
                        Glide.with(holder.getView(R.id.item_image))
                                .load(images.get(0)).placeholder(R.drawable.bg_image_on_loading)
                                .error(R.drawable.bg_image_on_loading)
                                .fallback(R.drawable.bg_image_on_loading)
                                .apply(NetworkUtils.getImageOptions())
                                .into(holder.<ImageView>getView(R.id.item_image));
                    }
                } else {
                    holder.setImageResource(R.id.item_image, R.drawable.bg_image_on_loading);
                }
            }
        }

        // score
        String score = "";
        // A score of "8.6" is shown as "8.6分". A null or empty score sets empty text, clearing any
        // value left on a recycled row.
        if (!TextUtils.isEmpty(item.getScore())) {
            score = item.getScore() + "分";
        }
        holder.setText(R.id.item_score, score);

        // tag cloud
        holder.tagCloud.removeAllViews();
        if (item.getTags() != null) {
            List<TagCloudView.TagItem> tagItemArray = new ArrayList<>();
            // At most three tags are shown: a game with five tags shows its first three in list
            // order.
            for (int i = 0; i < item.getTags().size() && i < 3; i++) {
                GameTag tag = item.getTags().get(i);
                TagCloudView.TagItem tagItem = new TagCloudView.TagItem();
                tagItem.setText(tag.getName());
                tagItemArray.add(tagItem);
            }
            holder.tagCloud.setTags(tagItemArray);
        }

        // Runs last, once holder.game refers to this item.
        holder.updateButton(holder.context);
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        // Taps are forwarded only when the view's tag is a GameInfo2 and a listener is set; ids
        // not handled below are ignored.
        if (tag instanceof GameInfo2 && listener != null) {
            GameInfo2 game = (GameInfo2) tag;
            if (view.getId() == R.id.item_layout) {
                listener.onGameClick(game);
            } else if (view.getId() == R.id.item_img_layout) {
                // A tap on the media area passes the game's first status. With a null or empty
                // status list, nothing is dispatched.
                List<GameStatus> statusList = game.getStatusList();
                if (statusList != null && statusList.size() > 0) {
                    GameStatus status = statusList.get(0);
                    listener.onMediaClick(game, status);
                }
            } else if (view.getId() == R.id.item_btn) {
                listener.onButtonClick(game);
            }
        }
    }

    /**
     * Syncs every game's download and install state from GameActionHelper, then rebinds all rows
     * so their buttons update. With null data it only notifies.
     */
    public void refresh() {
        if (getData() != null) {
            GameActionHelper.syncDownloadStates(getData());
            GameActionHelper.syncInstallStates(getData());
        }

        notifyDataSetChanged();
    }

    /**
     * View fields here are assigned in bindItem rather than in the constructor, so they are null
     * until the first bind.
     */
    public class Holder extends BaseViewHolder implements DownloadStateHolder {

        public View itemLayout;
        public RoundRelativeLayout imageLayout;
        public EwJzvdStdNew videoPlayer;
        public TextView actionButton;
        public GameInfo2 game;
        public Context context;
        public TagCloudView tagCloud;

        public Holder(View itemView) {
            super(itemView);
            // Context captured once from the row view; bindItem passes it to updateButton.
            this.context = itemView.getContext();
        }

        @Override
        public void updateButton(Context context) {
            if (game != null) {
                // Label by state code: 0 pause on gray, 1 continue, 3 open and 4 update on yellow,
                // and 2 is resolved below. Any other code leaves the button as it was.
                int result = GameActionHelper.getGameState(context, game);
                switch (result) {
                    case 0:
                        actionButton.setText(R.string.string_pause);
                        actionButton.setBackgroundResource(R.drawable.bg_public_btn_gray_1);
                        break;
                    case 1:
                        actionButton.setText(R.string.string_continue);
                        actionButton.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                        break;
                    case 2:
                        // Reserve-type games use reserveStatus: 0 gives not-open on gray, 1 gives
                        // reserve on yellow, and 9 gives has-reserve on gray. Other values change
                        // nothing.
                        if (game.getGameType() == GameInfo2.TYPE_RESERVE) {
                            if (game.getReserveStatus() == 0) {
                                actionButton.setText(R.string.string_not_open);
                                actionButton.setBackgroundResource(R.drawable.bg_public_btn_gray_1);
                            } else if (game.getReserveStatus() == 1) {
                                actionButton.setText(R.string.string_reserve);
                                actionButton.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                            } else if (game.getReserveStatus() == 9) {
                                actionButton.setText(R.string.string_has_reserve);
                                actionButton.setBackgroundResource(R.drawable.bg_public_btn_gray_1);
                            }
                        } else {
                            // Non-reserve games show install when a downloaded APK with the same
                            // package and version code exists. Otherwise they show pre-download or
                            // download by game type, always on yellow.
                            if (GameActionHelper.findDownloadedApk(game.getPackageName(), game.getVersionCode()) == null) {
                                if (game.getGameType() == GameInfo2.TYPE_PRE_DOWNLOAD) {
                                    actionButton.setText(R.string.string_pre_download);
                                } else {
                                    actionButton.setText(R.string.string_download);
                                }
                            } else {
                                actionButton.setText(R.string.string_install);
                            }
                            actionButton.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                        }
                        break;
                    case 3:
                        actionButton.setText(R.string.string_open);
                        actionButton.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                        break;
                    case 4:
                        actionButton.setText(R.string.string_update);
                        actionButton.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                        break;
                }
            }
        }

        @Override
        public void restoreView() {
            // the player is no longer inside its image layout, so put it back into the list
            if (imageLayout != videoPlayer.getParent()) {
                // Location 2 is reapplied to match bindItem. Report parameters are restored only
                // while an activity is held and not finishing; game must already be bound, since
                // its app id is read.
                videoPlayer.backToList();
                videoPlayer.setLocation(2);
                if (activity != null && !activity.isFinishing()) {
                    videoPlayer.setReportParameters(activity, game.getAppId(), playSource);
                }
            }
        }
    }
}
