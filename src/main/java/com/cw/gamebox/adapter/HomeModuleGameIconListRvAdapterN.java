/*
 * Shows a list of games as icon, name and action button; the button's text and colour follow each
 * game's download, install or reservation state. createBaseViewHolder makes BaseQuickAdapter build
 * the custom ViewHolder, so convert can cast to it and bindItem can store the game on it.
 * updateButton then reads the state from GameActionHelper. refreshData re-syncs install and
 * download states across the data list before rebinding every row. Row and button taps reach the
 * adapter's onClick, which reads the GameInfo2 from the view tag and calls the matching callback.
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

public class HomeModuleGameIconListRvAdapterN extends BaseQuickAdapter<GameInfo2, BaseViewHolder> implements View.OnClickListener{

    //点击下载监听器
    private OnGameIconClickListener listener;

    public HomeModuleGameIconListRvAdapterN(List<GameInfo2> gameInfo2List, OnGameIconClickListener listener) {
        super(R.layout.list_item_home_module_game_icon_list_n, gameInfo2List);
        this.listener = listener;
    }

    /**
     * This override supplies the ViewHolder type that convert casts each helper to.
     */
    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, GameInfo2 item) {
        bindItem((ViewHolder) helper, item);
    }

    /**
     * 绑定
     */
    protected void bindItem(ViewHolder helper, GameInfo2 item) {
        // The holder keeps the game so that updateButton can read it. The app id and holder tags
        // on the row view let code that has only the view read the app id and reach the holder.
        helper.item = item;
        helper.itemView.setTag(R.id.appid_tag, item.getAppId());
        helper.itemView.setTag(R.id.holder_tag, helper);

        helper.itemLayout = helper.getView(R.id.item_layout);
        helper.button = helper.getView(R.id.item_btn);

        // The adapter is the one listener for every row and button, so the tags set below decide
        // which game a tap refers to.
        helper.itemLayout.setOnClickListener(this);
        helper.button.setOnClickListener(this);

        if (!TextUtils.isEmpty(item.getIconUrl())) {
            if (NetworkUtils.canLoadImage(helper.getView(R.id.item_icon))) {
                Glide.with(helper.getView(R.id.item_icon)).load(item.getIconUrl())
                        .placeholder(R.drawable.bg_icon_on_loading).error(R.drawable.bg_icon_on_loading).fallback(R.drawable.bg_icon_on_loading)
                        .apply(NetworkUtils.getImageOptions()).into((ImageView) helper.getView(R.id.item_icon));
            }
        } else {
            helper.setImageResource(R.id.item_icon, R.drawable.bg_icon_on_loading);
        }

        helper.itemLayout.setTag(item);
        helper.button.setTag(item);
        helper.setText(R.id.item_name, item.getName() == null ? "" : item.getName());
        // The button is filled only after item is set, because updateButton does nothing while
        // item is null.
        helper.updateButton(helper.context);
    }
    /**
     * Install states are synced before download states, then every row is rebound, which runs
     * updateButton again with the fresh states. With null data only the rebind happens.
     */
    public void refreshData() {
        if (getData() != null) {
            GameActionHelper.syncInstallStates(getData());
            GameActionHelper.syncDownloadStates(getData());
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Row taps go to onItemClick and button taps to onButtonClick. A tag that is not a
        // GameInfo2, or a null listener, produces no callback.
        if (tag != null && tag instanceof GameInfo2 && listener != null) {
            if (v.getId() == R.id.item_layout) {
                listener.onItemClick((GameInfo2) tag);
            } else if (v.getId() == R.id.item_btn) {
                listener.onButtonClick((GameInfo2) tag);
            }
        }
    }

    /**
     * 首页模块游戏iconViewHolder
     */
    public class ViewHolder extends BaseViewHolder implements DownloadStateHolder {

        public GameInfo2 item;
        public View itemLayout;
        public TextView button;

        /**
         * Taken from the row view at creation and passed to updateButton on each bind.
         */
        public Context context;

        public ViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
        }

        @Override
        public void restoreView() {

        }

        @Override
        public void updateButton(Context context) {
            if (item != null) {
                int state = GameActionHelper.getGameState(context, item);
                switch (state) {
                    case 0:
                        //下载中,点击暂停
                        button.setText(R.string.string_pause);
                        button.setBackgroundResource(R.drawable.bg_public_btn_gray_1);
                        break;
                    case 1:
                        //暂停中,点击继续
                        button.setText(R.string.string_continue);
                        button.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                        break;
                    case 2:
                        //未安装
                        if (item.getGameType() == com.cw.gamebox.model.GameInfo2.TYPE_RESERVE.intValue()) {
                            if (item.getReserveStatus() == 0) {
                                //未开测
                                button.setText(R.string.string_not_open);
                                button.setBackgroundResource(R.drawable.bg_public_btn_gray_1);
                            } else if (item.getReserveStatus() == 1) {
                                //点预约
                                button.setText(R.string.string_reserve);
                                button.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                            } else if (item.getReserveStatus() == 9) {
                                //已预约
                                button.setText(R.string.string_has_reserve);
                                button.setBackgroundResource(R.drawable.bg_public_btn_gray_1);
                            }
                            return;
                        }

                        //判断是否存在对应的安装包
                        if (GameActionHelper.findDownloadedApk(item.getPackageName(), item.getVersionCode()) == null) {//无安装包
                            if (item.getGameType() == com.cw.gamebox.model.GameInfo2.TYPE_PRE_DOWNLOAD.intValue()) {
                                button.setText(R.string.string_pre_download);
                            } else {
                                button.setText(R.string.string_download);
                            }
                        } else {
                            button.setText(R.string.string_install);
                        }

                        button.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                        break;
                    case 3:
                        //已安装完成,点击游戏
                        button.setText(R.string.string_open);
                        button.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                        break;
                    case 4:
                        //已安装,有新版本
                        button.setText(R.string.string_update);
                        button.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                        break;
                }
            }
        }
    }

    /**
     * 首页模块游戏icon列表适配器回调
     */
    public interface OnGameIconClickListener {
        void onItemClick(GameInfo2 item);
        void onButtonClick(GameInfo2 item);
    }

}
