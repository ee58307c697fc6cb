/*
 * Lists DownloadTask entries with their icon, name and new version, and reports taps on each row's
 * update button through GameUpdateListener. The adapter keeps the caller's list reference, so
 * changes the caller makes appear after refresh(). Icons load through Universal Image Loader.
 */
package com.cw.gamebox.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.download.manager.open.DownloadTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Games with an update: icon, name, the new version and an update button. The list is the
 * screen's own (it clears and refills it), so refresh() only redraws.
 */
public class GameUpdateAdapter extends BaseAdapter {

	public interface GameUpdateListener {
		void onTaskClick(DownloadTask downloadTask);
	}

	private final List<DownloadTask> tasks;
	private final GameUpdateListener listener;

	public GameUpdateAdapter(List<DownloadTask> tasks, GameUpdateListener listener) {
		this.tasks = tasks;
		this.listener = listener;
	}

	/**
	 * Only redraws; nothing is re-read or copied, since the adapter already holds the caller's
	 * list instance.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public Object getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_game_update, parent, false);
		}
		final DownloadTask task = tasks.get(position);
		// Views are looked up on every bind because no holder is kept on the row.
		ImageLoader.getInstance().displayImage(task.getIconUrl(), (ImageView) convertView.findViewById(R.id.item_icon));
		((TextView) convertView.findViewById(R.id.item_name)).setText(task.getName());
		((TextView) convertView.findViewById(R.id.item_remark)).setText(
				parent.getContext().getString(R.string.update_game_list_version, task.getGameVersion()));
		// A new listener is set on every bind, so a recycled row's button reports the task the row
		// now shows.
		convertView.findViewById(R.id.item_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onTaskClick(task);
			}
		});
		return convertView;
	}
}
