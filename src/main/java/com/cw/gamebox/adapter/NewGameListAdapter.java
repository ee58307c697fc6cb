/*
 * Shows one row per NewGameBean with its game name, server name and opening time, reusing recycled
 * rows. The list is kept by reference, so the owner's edits appear after notifyDataSetChanged.
 */
package com.cw.gamebox.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.model.NewGameBean;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * New game servers (NewGameListActivity): game name, server name and opening time. The list is
 * the screen's own; it edits it and calls notifyDataSetChanged.
 */
public class NewGameListAdapter extends BaseAdapter {

	private final List<NewGameBean> games;
	/**
	 * One formatter serves every getView call and gives month-day and 24-hour time, e.g. 03-07
	 * 14:30.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

	public NewGameListAdapter(List<NewGameBean> games) {
		this.games = games;
	}

	@Override
	public int getCount() {
		return games.size();
	}

	@Override
	public Object getItem(int position) {
		return games.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_newgame, parent, false);
		}
		NewGameBean game = games.get(position);
		((TextView) convertView.findViewById(R.id.item_name)).setText(game.getAppName());
		((TextView) convertView.findViewById(R.id.item_remark)).setText(game.getServiceName());
		((TextView) convertView.findViewById(R.id.item_time)).setText(game.getOpenTime() == null ? ""
				: parent.getContext().getString(R.string.newgame_list_item_time, timeFormat.format(game.getOpenTime())));
		return convertView;
	}
}
