/*
 * Holds the widgets of one game list row, fills them from a Game and turns taps into calls on the
 * adapter's GameActionListener. bind sets the static content and enables or greys out the gift,
 * raiders, bbs and uninstall buttons, then calls updateButton. updateButton can also run alone to
 * refresh the download state. Every tappable widget shares this holder as click listener, and
 * onClick tells them apart by view id, reading either the row position or the Game stored in the
 * widget's tag. The holder reads the adapter's context, image options, listener and expandedStates
 * directly, so the adapter must have set its context before bind runs.
 */
package com.cw.gamebox.adapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.common.DownloadHelper;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.model.GameCounts;
import com.example.ewansocialsdk.util.StringUtils;
import com.cw.download.manager.DownloadUtils;

public class GameViewHolder2 implements View.OnClickListener
{

	private ImageView iconView;
	private TextView attentionText;
	private TextView nameText;
	/**
	 * Package-visible, like progressBar, expandableLayout and toggleButton, because the adapter
	 * adjusts these per row or at inflation.
	 */
	TextView indexText;
	private TextView contentText;
	private TextView remarkText;
	/**
	 * The game last passed to bind; updateButton reads it, so a game must be bound first.
	 */
	private Game game;
	private TextView actionButton;
	private View giftFlag;
	private LinearLayout progressLayout;
	ProgressBar progressBar;
	private TextView progressText;

	LinearLayout expandableLayout;
	View toggleButton;

	private LinearLayout prefectureButton;
	private LinearLayout giftButton;
	private LinearLayout raidersButton;
	private LinearLayout bbsButton;
	private LinearLayout uninstallButton;

	private View prefectureIcon;
	private View giftIcon;
	private View raidersIcon;
	private View bbsIcon;
	private View uninstallIcon;

	private TextView prefectureText;
	private TextView giftText;
	private TextView raidersText;
	private TextView bbsText;
	private TextView uninstallText;

	/**
	 * Source of the listener, context, image options and shared expand flags.
	 */
	final GameListAdapter2 adapter;

	/**
	 * Looks up every widget of a list_item_game2 row and registers this holder as click listener
	 * on the action button, the toggle and the five bottom buttons; dispatch happens in onClick.
	 */
	public GameViewHolder2(GameListAdapter2 adapter, View view)
	{
		this.adapter = adapter;
		indexText = (TextView) view.findViewById(R.id.item_index);
		iconView = (ImageView) view.findViewById(R.id.item_icon);
		giftFlag = view.findViewById(R.id.item_has_giftpacket);
		actionButton = (TextView) view.findViewById(R.id.item_btn);
		nameText = (TextView) view.findViewById(R.id.item_name);
		attentionText = (TextView) view.findViewById(R.id.item_has_attention);
		toggleButton = view.findViewById(R.id.item_expandable_toggle_btn);
		contentText = (TextView) view.findViewById(R.id.item_content);
		remarkText = (TextView) view.findViewById(R.id.item_remark);
		progressLayout = (LinearLayout) view
		        .findViewById(R.id.item_download_progress_layout);
		progressBar = (ProgressBar) view
		        .findViewById(R.id.item_download_progress_bar);
		progressText = (TextView) view
		        .findViewById(R.id.item_download_progress_text);
		expandableLayout = (LinearLayout) view
		        .findViewById(R.id.item_expandable_layout);
		prefectureButton = (LinearLayout) view
		        .findViewById(R.id.item_btn_prefecture);
		giftButton = (LinearLayout) view.findViewById(R.id.item_btn_gift);
		raidersButton = (LinearLayout) view.findViewById(R.id.item_btn_raiders);
		bbsButton = (LinearLayout) view.findViewById(R.id.item_btn_bbs);
		uninstallButton = (LinearLayout) view
		        .findViewById(R.id.item_btn_uninstall);
		prefectureIcon = view.findViewById(R.id.item_btn_prefecture_icon);
		giftIcon = view.findViewById(R.id.item_btn_gift_icon);
		raidersIcon = view.findViewById(R.id.item_btn_raiders_icon);
		bbsIcon = view.findViewById(R.id.item_btn_bbs_icon);
		uninstallIcon = view.findViewById(R.id.item_btn_uninstall_icon);
		prefectureText = (TextView) view
		        .findViewById(R.id.item_btn_prefecture_txt);
		giftText = (TextView) view.findViewById(R.id.item_btn_gift_txt);
		raidersText = (TextView) view.findViewById(R.id.item_btn_raiders_txt);
		bbsText = (TextView) view.findViewById(R.id.item_btn_bbs_txt);
		uninstallText = (TextView) view.findViewById(R.id.item_btn_uninstall_txt);

		actionButton.setOnClickListener(this);
		toggleButton.setOnClickListener(this);
		prefectureButton.setOnClickListener(this);
		giftButton.setOnClickListener(this);
		raidersButton.setOnClickListener(this);
		bbsButton.setOnClickListener(this);
		uninstallButton.setOnClickListener(this);
	}

	public void bind(Game game)
	{
		this.game = game;

		if (game != null)
		{
			ImageLoader.getInstance().displayImage(game.getIcon(), iconView,
			        adapter.imageOptions);
			nameText.setText(game.getAppName());

			Resources res = adapter.context.getResources();
			contentText.setText(res.getString(R.string.public_delimiter,
			        game.getDownloadNums(), game.getPackageSize()));
			remarkText.setText(game.getRemark());
			giftFlag.setVisibility(game.isGiftPack() ? View.VISIBLE : View.GONE);
			attentionText
			        .setVisibility(game.isFollow() ? View.VISIBLE : View.GONE);
			// Each button carries the game in its tag so onClick can hand that game to the
			// listener without going back to the adapter.
			actionButton.setTag(game);
			prefectureButton.setTag(game);
			giftButton.setTag(game);
			raidersButton.setTag(game);
			bbsButton.setTag(game);
			uninstallButton.setTag(game);
			// Gift, raiders and bbs buttons are enabled only when the matching count string is
			// non-empty. Each branch sets icon, text color and clickability, so a recycled row
			// never keeps the previous game's state. With no counts object, all three are shown
			// disabled.
			GameCounts counts = game.getNums();
			if (counts != null)
			{
				if (StringUtils.isEmpty(counts.getGift()))
				{
					giftIcon.setBackgroundResource(R.drawable.ic_gift_p);
					giftText.setTextColor(Color.parseColor("#80ffffff"));
					giftButton.setClickable(false);
				}
				else
				{
					giftIcon.setBackgroundResource(R.drawable.ic_gift);
					// Enabled buttons take their text color from a color state list resource
					// instead of the fixed color used when disabled.
					giftText.setTextColor(giftText.getContext().getResources()
					        .getColorStateList(R.drawable.txt_color_game_list_bottom_btn));
					giftButton.setClickable(true);
				}

				if (StringUtils.isEmpty(counts.getGl()))
				{
					raidersIcon.setBackgroundResource(R.drawable.ic_raiders_p);
					raidersText.setTextColor(Color.parseColor("#80ffffff"));
					raidersButton.setClickable(false);
				}
				else
				{
					raidersIcon.setBackgroundResource(R.drawable.ic_raiders);
					raidersText.setTextColor(raidersText.getContext()
					        .getResources()
					        .getColorStateList(R.drawable.txt_color_game_list_bottom_btn));
					raidersButton.setClickable(true);
				}
				if (StringUtils.isEmpty(counts.getBbs()))
				{
					bbsIcon.setBackgroundResource(R.drawable.ic_bbs_p);
					bbsText.setTextColor(Color.parseColor("#80ffffff"));
					bbsButton.setClickable(false);
				}
				else
				{
					bbsIcon.setBackgroundResource(R.drawable.ic_bbs);
					bbsText.setTextColor(bbsText.getContext()
					        .getResources()
					        .getColorStateList(R.drawable.txt_color_game_list_bottom_btn));
					bbsButton.setClickable(true);
				}
			}
			else
			{
				giftIcon.setBackgroundResource(R.drawable.ic_gift_p);
				giftText.setTextColor(Color.parseColor("#80ffffff"));
				giftButton.setClickable(false);
				raidersIcon.setBackgroundResource(R.drawable.ic_raiders_p);
				raidersText.setTextColor(Color.parseColor("#80ffffff"));
				raidersButton.setClickable(false);
				bbsIcon.setBackgroundResource(R.drawable.ic_bbs_p);
				bbsText.setTextColor(Color.parseColor("#80ffffff"));
				bbsButton.setClickable(false);
			}
			
			// Uninstall is enabled only when the game has both an old version and a package name;
			// if either is empty, the button is greyed out.
			if (StringUtils.isEmpty(game.getOldGameVer())
			        || StringUtils.isEmpty(game.getPackageName()))
			{

				uninstallIcon
				        .setBackgroundResource(R.drawable.ic_uninstall_p);
				uninstallText.setTextColor(Color.parseColor("#80ffffff"));
				uninstallButton.setClickable(false);
			}
			else
			{
				uninstallIcon.setBackgroundResource(R.drawable.ic_uninstall);
				uninstallText.setTextColor(uninstallText.getContext().getResources()
		                .getColorStateList(R.drawable.txt_color_game_list_bottom_btn));
				uninstallButton.setClickable(true);
			}
			// Download state is applied last because it may overwrite contentText and the remark
			// visibility set above.
			updateButton(adapter.context);
		}
	}

	/**
	 * Sets the action button's label and style and the progress area from the status
	 * DownloadHelper reports for the bound game. A status outside 0 to 4 leaves the button as it
	 * was.
	 */
	public void updateButton(Context context)
	{
		if (game != null)
		{
			int status = DownloadHelper.getGameStatus(context, game);
			switch (status)
			{
				case 0: // downloading
					actionButton.setText("暂停");
					actionButton.setTextColor(Color.WHITE);
					actionButton
					        .setBackgroundResource(R.drawable.bg_public_btn_main_color_2);
					// Statuses 0 and 1 read the game's download task without a null check, so a
					// game in either state must carry one.
					progressText.setText(
		                    game.getDownloadTask().getNetworkSpeed() + "k/s");
					break;
				case 1: // download paused
					actionButton.setText("继续");
					actionButton.setTextColor(Color.WHITE);
					actionButton
					        .setBackgroundResource(R.drawable.bg_public_btn_main_color_2);
					progressText.setText("0k/s");
					break;
				case 2: // downloaded, ready to install
					actionButton.setText("安装");
					actionButton.setTextColor(Color.WHITE);
					actionButton
					        .setBackgroundResource(R.drawable.bg_public_btn_blue);
					break;
				case 3: // installed
					actionButton.setText("打开");

					actionButton.setTextColor(context.getResources().getColor(
					        R.color.public_textcolor_gray_dark));
					actionButton
					        .setBackgroundResource(R.drawable.bg_public_btn_gray_gradual);
					break;
				case 4: // update available
					actionButton.setText("升级");
					actionButton.setTextColor(Color.WHITE);
					actionButton
					        .setBackgroundResource(R.drawable.bg_public_btn_blue);
					break;
				default:
					break;
			}

			// While a download is running or paused, the progress area replaces the remark and
			// contentText shows bytes done over total. Other statuses restore the remark and the
			// download-count and size text.
			if (status == 0 || status == 1)
			{
				progressLayout.setVisibility(View.VISIBLE);
				remarkText.setVisibility(View.GONE);

				long currentSize = game.getDownloadTask().getDownloadingSize();
				long totalSize = game.getDownloadTask().getTotalSize();
				// Percent uses float math and falls back to 0 when the total is zero. Example: 512
				// of 2048 gives 25.0, which is truncated to progress 25.
				float percent = totalSize == 0 ? 0f
				        : ((currentSize * 100f) / totalSize);
				progressBar.setProgress((int) percent);

				contentText.setText(DownloadUtils.formatSize(currentSize) + "/"
				        + DownloadUtils.formatSize(totalSize));
			}
			else
			{
				progressLayout.setVisibility(View.GONE);
				remarkText.setVisibility(View.VISIBLE);
				contentText.setText(context.getResources().getString(
						R.string.public_delimiter, 
			    			game.getDownloadNums(), game.getPackageSize()));
			}
		}
	}

	/**
	 * Toggle taps carry an Integer position tag and flip the shared expand flags the same way
	 * toggleExpand does, keeping at most one row open. All other taps need a Game tag and go to
	 * the listener method matching the view id. Nothing happens when the adapter is not
	 * expandable, the position is out of range or no listener is set.
	 */
	@Override
	public void onClick(View v)
	{
		Object tag = v.getTag();
		if (v.getId() == R.id.item_expandable_toggle_btn)
		{
			if (adapter.expandable && tag != null && tag instanceof Integer)
			{
				int index = (Integer) tag;
				if (adapter.expandedStates != null && index >= 0
				        && index < adapter.expandedStates.length)
				{
					adapter.expandedStates[index] = !adapter.expandedStates[index];

					// only one item may be expanded at a time
					if (adapter.expandedStates[index])
					{
						for (int i = 0; i < adapter.expandedStates.length; i++)
						{
							if (i != index)
							{
								adapter.expandedStates[i] = false;
							}
						}
					}

					// Redraws all rows so the closed row hides its panel and the opened one shows
					// it.
					adapter.notifyDataSetChanged();
				}
			}
		}
		else if (tag != null && tag instanceof Game)
		{

			Game game = (Game) tag;
			if (adapter.listener != null)
			{
				if (v.getId() == R.id.item_btn)
				{
					adapter.listener.onActionClick(game);
				}
				else if (v.getId() == R.id.item_btn_prefecture)
				{
					adapter.listener.onPrefectureClick(game);
				}
				else if (v.getId() == R.id.item_btn_gift)
				{
					adapter.listener.onGiftClick(game);
				}
				else if (v.getId() == R.id.item_btn_raiders)
				{
					adapter.listener.onRaidersClick(game);
				}
				else if (v.getId() == R.id.item_btn_bbs)
				{
					adapter.listener.onBbsClick(game);
				}
				else if (v.getId() == R.id.item_btn_uninstall)
				{
					adapter.listener.onUninstallClick(game);
				}
			}
		}
	}
}
