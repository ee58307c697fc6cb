/*
 * Feeds a list of games into a list view, one inflated row per game, each wrapped in a
 * GameViewHolder2 that binds the row and handles its taps. The adapter keeps one expanded flag per
 * position in expandedStates. The holder's toggle button and toggleExpand both flip these flags
 * while keeping at most one row open. Construction fixes whether rows show a rank badge and an
 * expand toggle, and refresh resyncs the flag array after the list changes size.
 */
package com.cw.gamebox.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.cw.gamebox.R;
import com.cw.gamebox.common.DownloadHelper;
import com.cw.gamebox.model.Game;

import java.util.ArrayList;
import java.util.List;

public class GameListAdapter2 extends BaseAdapter
{

	@Override
	public Object getItem(int position)
	{
		return getGame(position);
	}

	/**
	 * Raw list, cast to Game on read; getGame is the reader, and it returns null for positions
	 * outside 0 to size minus one.
	 */
	private List items;
	DisplayImageOptions imageOptions = null;
	/**
	 * Taken lazily from the first parent passed to getView; the holder reads it in bind, so it is
	 * only set once a row has been drawn.
	 */
	Context context;
	GameActionListener listener;
	/**
	 * One flag per position, indexed directly by getView, so its length must match getCount before
	 * the list view draws.
	 */
	boolean[] expandedStates;
	boolean expandable = false;
	private boolean showIndex = false;

	public GameListAdapter2(List items, GameActionListener listener,
	        boolean showIndex, boolean expandable)
	{
		// A null list is replaced by an empty one so getCount can call size without a null check.
		if (items == null)
		{
			items = new ArrayList();
		}

		this.items = items;
		this.listener = listener;
		this.showIndex = showIndex;
		this.expandable = expandable;
		imageOptions = new DisplayImageOptions.Builder()
		        .showImageOnLoading(R.drawable.bg_icon_on_loading)
		        .cacheInMemory(true).cacheOnDisk(true).build();
		if (items != null)
		{
			expandedStates = new boolean[items.size()];
		}

	}

	/**
	 * Flips the expanded flag at index, closes every other row when that one opens, then redraws.
	 * It returns false without change when the adapter is not expandable, the index is out of
	 * range or there are no flags. Example: with row 2 open, toggling 4 leaves only 4 open, and
	 * toggling 4 again leaves none.
	 */
	public boolean toggleExpand(View view, int index)
	{
		if (expandable)
		{
			view.findViewById(R.id.item_expandable_layout);
			if (view != null && expandedStates != null && index >= 0
			        && index < expandedStates.length)
			{
				expandedStates[index] = !expandedStates[index];

				// only one item may be expanded at a time
				if (expandedStates[index])
				{
					for (int i = 0; i < expandedStates.length; i++)
					{
						if (i != index)
						{
							expandedStates[i] = false;
						}
					}
				}

				notifyDataSetChanged();

				return true;
			}
		}

		return false;
	}

	/**
	 * Fills in app names for the items, then replaces the flag array only when its length no
	 * longer matches a non-empty list, which collapses every row; a list of the same size keeps
	 * its flags. Call it after adding or removing items so getView does not index past the array.
	 */
	public void refresh()
	{
		if (items != null)
		{
			DownloadHelper.fillAppNames(items);

			if (items != null && items.size() > 0)
			{
				if (expandedStates == null
				        || items.size() != expandedStates.length)
				{
					expandedStates = new boolean[items.size()];
				}
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	public Game getGame(int position)
	{
		if (position >= 0 && position < getCount())
		{
			return (Game) items.get(position);
		}

		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (context == null)
		{
			context = parent.getContext();
		}

		Game app = getGame(position);
		GameViewHolder2 holder = null;

		// Row setup that depends only on adapter-wide settings (toggle visibility, badge
		// visibility, progress bar width) is done once at inflation, since recycled rows come from
		// the same adapter.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(
			        R.layout.list_item_game2, parent, false);
			holder = new GameViewHolder2(this, convertView);
			// The holder is stored under a keyed tag, leaving the plain tag for the game's id, or
			// -1 when the position has no game.
			convertView.setTag(R.id.Tag_First, holder);
			holder.toggleButton
			        .setVisibility(expandable ? View.VISIBLE : View.GONE);
			
			if (showIndex)
			{
				holder.indexText.setVisibility(View.VISIBLE);
				((LinearLayout.LayoutParams)holder.progressBar.getLayoutParams()).width = context.getResources().getDimensionPixelSize(R.dimen.game_list_item_progress_bar_width_has_index_flag);
			}
			else
			{
				holder.indexText.setVisibility(View.GONE);
				((LinearLayout.LayoutParams)holder.progressBar.getLayoutParams()).width = context.getResources().getDimensionPixelSize(R.dimen.game_list_item_progress_bar_width);
			}
		}
		else
		{
			holder = (GameViewHolder2) convertView.getTag(R.id.Tag_First);
		}
		if (app != null)
		{
			convertView.setTag(app.getAppId());
		}
		else
		{
			convertView.setTag(-1);
		}
		holder.bind(app);

		// Rank badge: positions 0, 1 and 2 each get their own background, and 3 onward share one;
		// the text is one-based, so position 0 shows 1.
		if (showIndex)
		{
			if (position >= 3)
			{
				holder.indexText
				        .setBackgroundResource(R.drawable.bg_public_list_index_more);
			}
			else if (position == 0)
			{
				holder.indexText
				        .setBackgroundResource(R.drawable.bg_public_list_index_1);
			}
			else if (position == 1)
			{
				holder.indexText
				        .setBackgroundResource(R.drawable.bg_public_list_index_2);
			}
			else if (position == 2)
			{
				holder.indexText
				        .setBackgroundResource(R.drawable.bg_public_list_index_3);
			}

			holder.indexText.setText(Integer.toString(position + 1));
		}

		// Expand state and toggle arrow are reapplied on every call because recycled rows carry
		// the previous position's state; the toggle's tag holds the position that the holder's
		// click handler flips.
		holder.expandableLayout.setVisibility(expandedStates[position] ? View.VISIBLE
		        : View.GONE);
		holder.toggleButton
		        .setBackgroundResource(expandedStates[position] ? R.drawable.bg_expandable_toggle_btn_up
		                : R.drawable.bg_expandable_toggle_btn_down);
		holder.toggleButton.setTag(position);

		return convertView;
	}

}
