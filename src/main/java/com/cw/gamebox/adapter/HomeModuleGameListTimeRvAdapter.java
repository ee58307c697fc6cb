/*
 * Binds a list of GameTimeItem rows through BaseQuickAdapter. The library calls convert for each
 * row, which casts the holder to the custom ViewHolder built in createBaseViewHolder and fills the
 * icon, name, remark and flag in bindItem. The adapter itself is the click listener for every row
 * layout. bindItem stores the item as that layout's tag, and onClick reads it back to call the
 * OnItemClickListener2 given to the constructor.
 */
package com.cw.gamebox.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cw.gamebox.R;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.model.GameTimeItem;

import java.util.List;

public class HomeModuleGameListTimeRvAdapter extends BaseQuickAdapter implements View.OnClickListener {

	@Override
	protected void convert(BaseViewHolder helper, Object item) {
		bindItem((ViewHolder) helper, (GameTimeItem) item);
	}

	@Override
	protected BaseViewHolder createBaseViewHolder(View view) {
		// The cast in convert depends on this override supplying ViewHolder instances rather than
		// the base holder type.
		return new ViewHolder(view);
	}

	private OnItemClickListener2 listener;

	public interface OnItemClickListener2 {
		void onItemClick(GameTimeItem item);
	}

	public HomeModuleGameListTimeRvAdapter(List<GameTimeItem> items, OnItemClickListener2 listener) {
		super(R.layout.list_item_home_module_game_list_time, items);
		this.listener = listener;
	}

	public class ViewHolder extends BaseViewHolder {
		public View itemLayout;

		/**
		 * 当前数据
		 */
		public GameTimeItem item;

		/**
		 * 上下文
		 */
		public Context context;

		public ViewHolder(View itemView) {
			super(itemView);
			this.context = itemView.getContext();
		}
	}

	protected void bindItem(final ViewHolder holder, GameTimeItem item) {
		// 设置当前数据
		holder.item = item;
		// 设置tag
		holder.itemView.setTag(R.id.appid_tag, item.getAppId());
		holder.itemView.setTag(R.id.holder_tag, holder);

		// The layout view is fetched again on every bind because the ViewHolder constructor does
		// not cache it.
		holder.itemLayout = holder.getView(R.id.item_layout);
		// 添加监听器
		holder.itemLayout.setOnClickListener(this);

		// 设置图标
		if (!TextUtils.isEmpty(item.getIconUrl())) {
			// The icon request is made only when NetworkUtils.canLoadImage allows it for this view.
			// Otherwise the icon is not touched in this bind.
			if (NetworkUtils.canLoadImage((ImageView) holder.getView(R.id.item_icon))) {
				Glide.with((ImageView) holder.getView(R.id.item_icon))
						.load(item.getIconUrl())
						.placeholder(R.drawable.bg_icon_on_loading)
						.error(R.drawable.bg_icon_on_loading)
						.fallback(R.drawable.bg_icon_on_loading)
						.apply(NetworkUtils.getImageOptions())
						.into((ImageView) holder.getView(R.id.item_icon));
			}
		} else {
			// 设置默认图标
			holder.setImageResource(R.id.item_icon, R.drawable.bg_icon_on_loading);
		}

		// 设置名称
		holder.setText(R.id.item_name,
				item.getName() == null ? "" : item.getName());

		// 设置备注
		holder.setText(R.id.item_remark,
				item.getRemark() == null ? "" : item.getRemark());

		// 设置标记
		holder.setVisible(R.id.item_flag, item.getFlag() == 1);

		// onClick acts only on a view whose tag is a GameTimeItem, so without this tag taps on the
		// row would be ignored.
		holder.itemLayout.setTag(item);
		// 设置名称
		holder.setText(R.id.item_name,
				item.getName() == null ? "" : item.getName());
	}

	@Override
	public void onClick(View v) {
		// A tap reaches the callback only when the tag is a GameTimeItem, a listener was supplied
		// and the view is item_layout; anything else falls through silently.
		Object tag = v.getTag();
		if (tag instanceof GameTimeItem) {
			if (listener != null) {
				if (v.getId() == R.id.item_layout) {
					listener.onItemClick((GameTimeItem) tag);
				}
			}
		}
	}
}
