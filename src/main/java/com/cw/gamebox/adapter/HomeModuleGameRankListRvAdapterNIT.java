/*
 * Shows ranking rows in which each GameRankModule fills three fixed game slots with icon, name,
 * remark, up to three tags in a TagCloudView, a rank number and an action button. updateIndexes
 * runs the library bind, which reaches convert and bindRankItems, and then numbers the slots using
 * the index views just looked up. bindRankItems finishes with Holder.updateButton, which turns
 * each game's GameActionHelper state into a button label and background. Clicks on slots and
 * buttons come back to this adapter and are routed to GameItemListener by view id; clearCaches
 * resyncs install and download states before a full rebind.
 */
package com.cw.gamebox.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import com.cw.gamebox.model.GameRankModule;
import com.cw.gamebox.model.GameStatus;
import com.cw.gamebox.view.TagCloudView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页排行模块适配器(支持下载, 支持标签)
 */
public class HomeModuleGameRankListRvAdapterNIT extends BaseQuickAdapter implements View.OnClickListener {

	@Override
	protected void convert(BaseViewHolder helper, Object item) {
		bindRankItems((Holder) helper, (GameRankModule) item);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Routing both overloads to updateIndexes keeps rank numbers written whichever bind entry
		// point is used.
		updateIndexes((Holder) holder, position);
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		updateIndexes((Holder) holder, position);
	}

	private GameItemListener listener;

	public HomeModuleGameRankListRvAdapterNIT(List<GameRankModule> items, GameItemListener listener) {
		super(R.layout.list_item_home_module_game_rank_nit, items);
		this.listener = listener;
	}

	public class Holder extends BaseViewHolder implements DownloadStateHolder {

		/**
		 * 当前数据
		 */
		public GameRankModule item;
		/**
		 * 上下文
		 */
		public Context context;

		/**
		 * These per-slot arrays are filled only in bindRankItems and hold nulls before the first
		 * bind.
		 */
		public View[] itemViews = new View[3];
		private ImageView[] icons = new ImageView[3];
		private TextView[] buttons = new TextView[3];
		private TextView[] nameViews = new TextView[3];
		private TextView[] remarkViews = new TextView[3];
		private TagCloudView[] tagClouds = new TagCloudView[3];
		private TextView[] indexViews = new TextView[3];

		public Holder(View itemView) {
			super(itemView);
			this.context = itemView.getContext();
		}

		@Override
		public void updateButton(Context context) {
			// This method reads the buttons array, which bindRankItems fills, so it must follow a
			// bind of this holder.
			if (item == null
					|| item.getGames() == null) {
				return;
			}
			for (int i = 0; i < item.getGames().size(); i++) {
				GameInfo2 info = item.getGames().get(i);
				// Games beyond the three slots are skipped, and a null game keeps its previous
				// button look.
				if (i >= 3) {
					break;
				}
				if (info == null) {
					continue;
				}
				// States without a case, and reserve statuses other than 0, 1 and 9, leave the
				// button untouched.
				switch (GameActionHelper.getGameState(context, info)) {
					case 2:
						// 未安装, 且未在下载
						if (info.getGameType() == GameInfo2.TYPE_RESERVE) {
							// 预约状态
							if (info.getReserveStatus() == 0) {
								buttons[i].setText(R.string.string_not_open);
								buttons[i].setBackgroundResource(R.drawable.bg_public_btn_gray_1);
							} else if (info.getReserveStatus() == 1) {
								buttons[i].setText(R.string.string_reserve);
								buttons[i].setBackgroundResource(R.drawable.bg_public_btn_yellow);
							} else if (info.getReserveStatus() == 9) {
								buttons[i].setText(R.string.string_has_reserve);
								buttons[i].setBackgroundResource(R.drawable.bg_public_btn_gray_1);
							}
						} else {
							// If an APK matching the package name and version code is already
							// downloaded, the label becomes install; otherwise the game type picks
							// pre-download or download.
							if (GameActionHelper.findDownloadedApk(info.getPackageName(), info.getVersionCode()) == null) {
								if (info.getGameType() == GameInfo2.TYPE_PRE_DOWNLOAD) {
									buttons[i].setText(R.string.string_pre_download);
								} else {
									buttons[i].setText(R.string.string_download);
								}
							} else {
								buttons[i].setText(R.string.string_install);
							}
							buttons[i].setBackgroundResource(R.drawable.bg_public_btn_yellow);
						}
						break;
					case 0:
						// 暂停
						buttons[i].setText(R.string.string_pause);
						buttons[i].setBackgroundResource(R.drawable.bg_public_btn_gray_1);
						break;
					case 1:
						// 继续
						buttons[i].setText(R.string.string_continue);
						buttons[i].setBackgroundResource(R.drawable.bg_public_btn_yellow);
						break;
					case 4:
						// 更新
						buttons[i].setText(R.string.string_update);
						buttons[i].setBackgroundResource(R.drawable.bg_public_btn_yellow);
						break;
					case 3:
						// 打开游戏
						buttons[i].setText(R.string.string_open);
						buttons[i].setBackgroundResource(R.drawable.bg_public_btn_yellow);
						break;
				}
			}
		}

		@Override
		public void restoreView() {

		}
	}

	public void updateIndexes(Holder viewHolder, int position) {
		// The super bind comes first because it reaches bindRankItems, which assigns indexViews;
		// reversing the order would hit null views on a new holder.
		super.onBindViewHolder(viewHolder, position);
		if (viewHolder != null) {
			for (int i = 0; i < viewHolder.indexViews.length; i++) {
				// Position 0 numbers its slots 1, 2 and 3, and position 1 numbers them 4, 5 and 6.
				viewHolder.indexViews[i].setText(viewHolder.indexViews[i].getResources().getString(R.string.int2string, ((position * 3) + i + 1)));
			}
		}
	}

	/**
	 * 绑定排行榜数据
	 */
	protected void bindRankItems(final Holder holder, GameRankModule item) {
		// 设置当前数据
		holder.item = item;
		// 设置tag
		holder.itemView.setTag(R.id.item_tag, item);
		holder.itemView.setTag(R.id.holder_tag, holder);

		// 初始化控件
		holder.itemViews[0] = holder.getView(R.id.list_item_1);
		holder.itemViews[1] = holder.getView(R.id.list_item_2);
		holder.itemViews[2] = holder.getView(R.id.list_item_3);
		// Lookups and listeners are set before the empty-module return, so the arrays used by
		// updateIndexes and updateButton are always populated.
		for (int i = 0; i < holder.itemViews.length; i++) {
			holder.icons[i] = (ImageView) holder.itemViews[i].findViewById(R.id.item_icon);
			holder.buttons[i] = holder.itemViews[i].findViewById(R.id.item_btn);
			holder.nameViews[i] = holder.itemViews[i].findViewById(R.id.item_name);
			holder.remarkViews[i] = holder.itemViews[i].findViewById(R.id.item_remark);
			holder.tagClouds[i] = holder.itemViews[i].findViewById(R.id.item_tag_cloud);
			holder.indexViews[i] = holder.itemViews[i].findViewById(R.id.item_index);

			// 添加点击监听器
			holder.itemViews[i].setOnClickListener(this);
			holder.buttons[i].setOnClickListener(this);
		}
		if (item == null
				|| item.getGames() == null) {
			// item为空或未加载数据，则只不需要为其他控件赋值
			return;
		}
		List<GameInfo2> games = item.getGames();
		for (int i = 0; i < holder.itemViews.length; i++) {
			// With fewer than three games, the unused slots become INVISIBLE and keep their space
			// in the row.
			if (i < games.size()) {
				GameInfo2 info = games.get(i);
				holder.itemViews[i].setVisibility(View.VISIBLE);
				holder.itemViews[i].setTag(info);
				holder.buttons[i].setTag(info);
				// 设置图标
				if (!TextUtils.isEmpty(info.getIconUrl())) {
					// A refused load falls back to the placeholder, so a recycled slot does not
					// show the previous game's icon.
					if (NetworkUtils.canLoadImage(holder.icons[i])) {
						Glide.with(holder.icons[i])
								.load(info.getIconUrl())
								.placeholder(R.drawable.bg_icon_on_loading)
								.error(R.drawable.bg_icon_on_loading)
								.fallback(R.drawable.bg_icon_on_loading)
								.apply(NetworkUtils.getImageOptions())
								.into(holder.icons[i]);
					} else {
						holder.icons[i].setImageResource(R.drawable.bg_icon_on_loading);
					}
				} else {
					// 设置默认图标
					holder.icons[i].setImageResource(R.drawable.bg_icon_on_loading);
				}
				// 设置名称
				holder.nameViews[i].setText(
						info.getName() == null ? "" : info.getName());
				// 设置备注
				holder.remarkViews[i].setText(
						info.getRemark() == null ? "" : info.getRemark());
				// 设置标签
				holder.tagClouds[i].removeAllViews();
				// The cloud is emptied first so a recycled slot drops the previous game's tags,
				// and it stays empty when getTags is null. Only the first K tags are shown: five
				// tags give three items and two tags give two. Each TagItem carries only the tag
				// name.
				if(info.getTags() != null){
					int K = 3;
					List<TagCloudView.TagItem> tagItems = new ArrayList<>();
					for(int j=0; j<info.getTags().size() && j < K; j++){
						GameTag tag = info.getTags().get(j);
						TagCloudView.TagItem tagItem = new TagCloudView.TagItem();
						tagItem.setText(tag.getName());
						tagItems.add(tagItem);
					}
					holder.tagClouds[i].setTags(tagItems);
				}
			} else {
				holder.itemViews[i].setVisibility(View.INVISIBLE);
				// A null tag makes onClick skip taps on this hidden slot.
				holder.itemViews[i].setTag(null);
			}
		}
		// 更新下载按钮
		holder.updateButton(holder.context);
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag instanceof GameInfo2) {
			if (listener != null) {
				GameInfo2 info = (GameInfo2) tag;
				// Slot ids go to onGameClick and the button id to onButtonClick. The
				// item_img_layout branch reads the first status entry, so it expects a non-empty
				// status list.
				if (v.getId() == R.id.list_item_1
						|| v.getId() == R.id.list_item_2
						|| v.getId() == R.id.list_item_3) {
					listener.onGameClick(info);
				} else if (v.getId() == R.id.item_img_layout) {
					GameStatus status = info.getStatusList().get(0);
					listener.onMediaClick(info, status);
				} else if (v.getId() == R.id.item_btn) {
					listener.onButtonClick(info);
				}
			}
		}
	}

	public void clearCaches() {
		// Each module's games are resynced for install and download state, skipping null modules
		// and lists. notifyDataSetChanged then rebinds every row so the buttons reflect the new
		// states.
		if (this.getData() != null) {
			for (GameRankModule item : (List<GameRankModule>) this.getData()) {
				if (item != null && item.getGames() != null) {
					GameActionHelper.syncInstallStates(item.getGames());
					GameActionHelper.syncDownloadStates(item.getGames());
				}
			}
		}
		notifyDataSetChanged();
	}
}
