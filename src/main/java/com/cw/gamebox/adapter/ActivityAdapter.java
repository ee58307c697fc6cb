/*
 * Adapts a list of event entries to list rows, each showing a banner loaded by Glide, a title and
 * a start-to-end date range; a null list shows as empty.
 */
package com.cw.gamebox.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cw.gamebox.R;
import com.cw.gamebox.model.ActivityData;

import java.util.List;

/**
 * Activities (events): banner image, title and dates. The list is the caller's own.
 */
public class ActivityAdapter extends BaseAdapter {

    private final List<ActivityData> activities;

    public ActivityAdapter(List<ActivityData> activities) {
        this.activities = activities;
    }

    @Override
    public int getCount() {
        return activities == null ? 0 : activities.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside the list return null instead of throwing.
        return position >= 0 && position < getCount() ? activities.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when there is no recycled row; every field is rebound below, so a
            // reused row shows nothing of its old entry.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_activity, parent, false);
        }
        ActivityData activity = activities.get(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.item_image);
        // Glide shows the loading placeholder until the banner arrives and drops a pending load on
        // the recycled image view when a new one starts.
        Glide.with(image).load(activity.getImageUrl()).placeholder(R.drawable.bg_icon_on_loading).into(image);
        ((TextView) convertView.findViewById(R.id.item_title)).setText(activity.getTitle());
        ((TextView) convertView.findViewById(R.id.item_date)).setText(activity.getStartDate() + " - " + activity.getEndDate());
        return convertView;
    }
}
