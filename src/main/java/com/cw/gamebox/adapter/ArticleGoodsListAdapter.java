/*
 * Lists ArticleGoods entries in a RecyclerView, showing each as avatar, nickname, VIP badge and
 * intro, and adds one footer row after the last entry. The adapter is itself the click listener:
 * it registers on each row's item layout and VIP badge when the holder is created.
 * onBindViewHolder tags the item layout with its entry, and onClick reads that tag to call
 * GoodsActionListener. The footer follows the same rules as a list of comments, but with its own
 * empty-list text.
 */
package com.cw.gamebox.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cw.gamebox.R;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.model.ArticleGoods;

import java.util.ArrayList;
import java.util.List;

public class ArticleGoodsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static String logTag = "ArticleCommentListAdapter";

    private Context context;
    private String sortType = "0";
    /**
     * The footer reads this public field each time it is bound. A value of 0 with an empty list
     * switches the footer to the write prompt, and a new value shows only after the footer is
     * rebound.
     */
    public int footerTextRes = R.string.string_footer_loading;

    private List<ArticleGoods> goods;
    private long articleId;
    private GoodsActionListener listener;

    /**
     * A null list becomes a new empty list. A non-null list is kept as the same reference, so the
     * caller must notify the adapter after changing it.
     */
    public ArticleGoodsListAdapter(long articleId, List<ArticleGoods> goods, String sortType, GoodsActionListener listener) {
        this.sortType = sortType;
        if (goods == null) {
            goods = new ArrayList<>();
        }
        this.goods = goods;
        this.articleId = articleId;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is cached from the first parent, and bind later uses it for Glide.
        if (context == null) {
            context = parent.getContext();
        }

        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.footer_comment_list, parent, false);
            return new FooterViewHolder(view);
        } else {
            GoodsViewHolder holder = new GoodsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_article_goods, parent, false));
            // Listeners are attached once per holder, not on every bind. Because one listener
            // serves every row, onClick must find the row's entry through the view tag.
            holder.itemLayout.setOnClickListener(this);
            holder.vipLevelView.setOnClickListener(this);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GoodsViewHolder) {
            GoodsViewHolder viewHolder = ((GoodsViewHolder) holder);
            ArticleGoods articleGoods = goods.get(position);
            viewHolder.bind(articleGoods);

            // Only the item layout is tagged, because the VIP badge click does not use the entry.
            viewHolder.itemLayout.setTag(R.id.item_tag, articleGoods);
        }else if (holder instanceof FooterViewHolder) {
            // The footer is at position 0 only when the list is empty. With footerTextRes 0 as
            // well, the write prompt replaces the loading text.
            if (position == 0 && footerTextRes == 0 && goods.size() == 0) {
                ((FooterViewHolder) holder).loadingText.setVisibility(View.GONE);
                ((FooterViewHolder) holder).writeLayout.setVisibility(View.VISIBLE);
            } else {
                ((FooterViewHolder) holder).loadingText.setVisibility(View.VISIBLE);
                ((FooterViewHolder) holder).writeLayout.setVisibility(View.GONE);
                // A footerTextRes of 0 leaves loadingText showing its previous text.
                if (footerTextRes != 0) {
                    ((FooterViewHolder) holder).loadingText.setText(footerTextRes);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer row, so an empty list still gives one row.
        return goods.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 4 entries, position 4 is the footer (type 1) and positions 0 to 3 use the default
        // type.
        if (position == goods.size()) {
            return 1;
        } else {
            return super.getItemViewType(position);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        LinearLayout writeLayout;
        TextView sofaText;
        TextView loadingText;
        public FooterViewHolder(View view) {
            super(view);
            rootView = view;
            loadingText = view.findViewById(R.id.footer_loading_txt);
            writeLayout = view.findViewById(R.id.i_want_write_layout);
            sofaText = view.findViewById(R.id.sofa_text_id);
            rootView.setVisibility(View.VISIBLE);
            // This text is set once when the holder is created, and it shows only while the write
            // prompt is visible.
            sofaText.setText("暂无点赞，快来点个赞吧");
        }
    }

    class GoodsViewHolder extends RecyclerView.ViewHolder {
        private View itemLayout;
        private ImageView iconView;
        private TextView nicknameView;
        private TextView vipLevelView;
        private TextView introView;
        public GoodsViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_layout);
            iconView = itemView.findViewById(R.id.item_icon);
            nicknameView = itemView.findViewById(R.id.item_nickname);
            vipLevelView = itemView.findViewById(R.id.item_vip_level);
            introView = itemView.findViewById(R.id.item_introduction);
        }

        /**
         * A null entry leaves the views as the previous binding left them. An empty icon URL sets
         * the default head image, so a recycled row does not show the old avatar.
         */
        public void bind(ArticleGoods articleGoods) {
            if (articleGoods != null) {
                if (!TextUtils.isEmpty(articleGoods.getIconUrl())) {
                    // When NetworkUtils.canLoadImage fails, no load is started and the avatar keeps its
                    // current image.
                    if (NetworkUtils.canLoadImage(context)) {
                        Glide.with(context).asBitmap()
                                .load(articleGoods.getIconUrl())
                                .placeholder(R.drawable.ic_mine_head_default)
                                .error(R.drawable.ic_mine_head_default)
                                .fallback(R.drawable.ic_mine_head_default)
                                .apply(RequestOptions.circleCropTransform())
                                .into(iconView);
                    }
                } else {
                    iconView.setImageResource(R.drawable.ic_mine_head_default);
                }
                if (!TextUtils.isEmpty(articleGoods.getNickname())) {
                    nicknameView.setText(articleGoods.getNickname());
                } else {
                    nicknameView.setText(R.string.string_nickname_not_set);
                }
                // The badge text is "V" plus the level, and the background comes from the highest
                // threshold the level reaches. For example, level 5 uses bg_vip_level_5 and level
                // 0 uses bg_vip_level_0.
                if (articleGoods.getVipLevel() != null) {
                    vipLevelView.setVisibility(View.VISIBLE);
                    vipLevelView.setText("V" + articleGoods.getVipLevel());
                    if (articleGoods.getVipLevel() >= 13) {
                        vipLevelView.setBackgroundResource(R.drawable.bg_vip_level_13);
                    } else if (articleGoods.getVipLevel() >= 9) {
                        vipLevelView.setBackgroundResource(R.drawable.bg_vip_level_9);
                    } else if (articleGoods.getVipLevel() >= 5) {
                        vipLevelView.setBackgroundResource(R.drawable.bg_vip_level_5);
                    } else if (articleGoods.getVipLevel() >= 1) {
                        vipLevelView.setBackgroundResource(R.drawable.bg_vip_level_1);
                    } else {
                        vipLevelView.setBackgroundResource(R.drawable.bg_vip_level_0);
                    }
                } else {
                    vipLevelView.setVisibility(View.GONE);
                }

                // An empty intro is cleared explicitly so a recycled row does not keep the
                // previous entry's intro.
                if (!TextUtils.isEmpty(articleGoods.getIntro())) {
                    introView.setText(articleGoods.getIntro());
                } else {
                    introView.setText("");
                }
            }
        }
    }

    /**
     * An item click reaches the listener only when the view's tag holds an ArticleGoods. A badge
     * click goes straight to onVipLevelClick. With no listener set, clicks do nothing.
     */
    @Override
    public void onClick(View v) {
        Object obj = v.getTag(R.id.item_tag);
        if (v.getId() == R.id.item_layout) {
            if (obj instanceof ArticleGoods) {
                ArticleGoods articleGoods = (ArticleGoods) obj;
                if (listener != null) {
                    listener.onGoodsClick(articleGoods);
                }
            }
        } else if (v.getId() == R.id.item_vip_level) {
            if (listener != null) {
                listener.onVipLevelClick();
            }
        }
    }

    //回调
    public interface GoodsActionListener {
        void onGoodsClick(ArticleGoods articleGoods);
        void onVipLevelClick();
    }
}
