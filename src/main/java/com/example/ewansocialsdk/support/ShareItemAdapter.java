/*
 * Feeds ShareTarget entries to the share board grid: each cell shows the target's id as an image
 * resource and its name as the label, and reuses inflated cells through a holder stored in the
 * view tag.
 */
package com.example.ewansocialsdk.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ewansocialsdk.util.ScreenInfo;
import com.example.ewansocialsdk.common.ViewIds;
import com.example.ewansocialsdk.model.ShareTarget;

import java.util.List;

public class ShareItemAdapter extends BaseAdapter {
  private Context context;
  private List items;

  @Override
  public Object getItem(int position) {
    return this.getShareItem(position);
  }

  public ShareItemAdapter(Context context, List items) {
    this.context = context;
    this.items = items;
  }

  @Override
  public int getCount() {
    // A null or empty list yields zero cells, so the grid shows nothing instead of failing.
    if (null == items || items.isEmpty()) {
      return 0;
    } else {
      return items.size();
    }
  }

  public ShareTarget getShareItem(int position) {
    return (ShareTarget) items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ShareItemViewHolder holder = null;

    // Inflates and looks up the child views only when there is no recycled cell; a recycled cell
    // brings its holder back from the tag set below.
    if (null == convertView) {
      holder = new ShareItemViewHolder();
      convertView = LayoutInflater.from(context).inflate(ScreenInfo.shareboardItem, null, false);
      holder.icon = (ImageView) convertView.findViewById(ViewIds.shareboardImage);
      holder.label = (TextView) convertView.findViewById(ViewIds.shareboardPltformName);
      convertView.setTag(holder);
    } else {
      holder = (ShareItemViewHolder) convertView.getTag();
    }

    ShareTarget item = getShareItem(position);
    // The item's id is used as a drawable resource id, so it must name a valid drawable.
    holder.icon.setImageResource(item.getId());
    holder.label.setText(item.getName());
    return convertView;
  }
}
