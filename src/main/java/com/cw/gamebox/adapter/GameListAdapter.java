/*
 * Adapts a list of Game items for a list view, with an optional row cap. New rows are inflated
 * from list_item_game, and their child views are cached in a GameViewHolder stored under the
 * Tag_First key. Each getView also puts the game's app id, or -1, in the plain tag. Binding sets
 * the name, icon, description line, rating stars, gift and type badges, and a fresh button
 * listener, then refreshes the button for the game's download state.
 */
package com.cw.gamebox.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cw.gamebox.R;
import com.cw.gamebox.common.GameUtils;
import com.cw.gamebox.model.Game;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName GameListAdapter
 * @Description 游戏列表数据适配器
 */
public class GameListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Package-private so that GameItemClickListener can hand it to DownloadHelper.
     */
    String sourcePage;

    private List items;

    /**
     * Package-private and read by GameItemClickListener as an Activity. It is set on the first
     * getView call.
     */
    Context context;

    private int maxCount;

    private DisplayImageOptions options = null;

    @Override
    public Object getItem(int position) {
        return getGame(position);
    }

    /**
     * A null list becomes an empty one. A non-null list is kept by reference, not copied.
     */
    public GameListAdapter(List data, int max, String sourcePage) {
        this.items = (data == null) ? new ArrayList() : data;
        this.maxCount = max;
        this.sourcePage = sourcePage;
        // 异步加载参数
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_icon_on_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public void setSourcePage(String sourcePage) {
        this.sourcePage = sourcePage;
    }

    public void setMaxCount(int maxCount) {
        // Takes effect only on the next getCount call and triggers no redraw.
        this.maxCount = maxCount;
    }

    @Override
    public int getCount() {
        // 设定最大长度
        if (maxCount > 0 && items.size() > maxCount) {
            // With maxCount 10, twelve games give 10 rows. Zero or a negative cap shows all of
            // them.
            return maxCount;
        }
        return items.size();
    }

    public Game getGame(int position) {
        // Positions past the cap return null even when the list holds more items.
        if (position >= 0 && position < getCount()) {
            return (Game) items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (context == null) {
            context = parent.getContext();
        }

        // 创建View
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_game, parent, false);
            GameViewHolder holder = new GameViewHolder(this);
            holder.icon = view.findViewById(R.id.list_game_item_icon_id);
            holder.giftIcon = view.findViewById(R.id.list_game_item_gift_icon_id);
            holder.name = view.findViewById(R.id.list_game_item_item_name_id);
            holder.description = view.findViewById(R.id.list_game_item_describe_text_id);
            holder.button = view.findViewById(R.id.list_game_item_btn_id);
            holder.scoreLayout = view.findViewById(R.id.list_game_score_layout_id);
            holder.type = view.findViewById(R.id.list_game_item_item_type_id);
            // The holder goes under a key, which leaves the plain tag free for the app id set
            // below.
            view.setTag(R.id.Tag_First, holder);
        }

        GameViewHolder holder = (GameViewHolder) view.getTag(R.id.Tag_First);

        Game game = getGame(position);
        if (game != null) {
            // Rewritten on every bind, so a recycled view always carries the current game's app
            // id.
            view.setTag(game.getAppId());
        } else {
            view.setTag(-1);
        }
        // Reads the list directly, so a null entry would fail in bindViewHolder.
        bindViewHolder(holder, (Game) items.get(position));
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * setGame runs first because updateButton reads the stored game. A new click listener is made
     * on each bind so that a recycled button acts on the current game.
     */
    public void bindViewHolder(final GameViewHolder holder, Game game) {
        holder.setGame(game);
        holder.name.setText(game.getAppName());

        ImageLoader.getInstance().displayImage(game.getIcon(), holder.icon, options);

        holder.button.setOnClickListener(new GameItemClickListener(this, game));

        // Uses the context field set in getView, so getView must have run before this method is
        // called.
        holder.description.setText(context.getResources().getString(R.string.game_info_text, game.getPackageSize(), game.getGameTypeName(), game.getGameVer()));

        GameUtils.setRatingStars(holder.scoreLayout, game.getGameScore());

        // INVISIBLE keeps the gift icon's space, so the layout of the row does not shift between
        // rows.
        if (game.isGiftPack()) {
            holder.giftIcon.setVisibility(View.VISIBLE);
        } else {
            holder.giftIcon.setVisibility(View.INVISIBLE);
        }
        // A search flag of 1 hides the type badge. Any other value shows it.
        if (1 == game.getSearchFlag()) {
            holder.type.setVisibility(View.GONE);
        } else {
            holder.type.setVisibility(View.VISIBLE);
        }

        // Runs last, after setGame, so the button matches the game that was just bound.
        holder.updateButton(context);
    }
}
