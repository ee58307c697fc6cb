/*
 * Feeds gift packs into a list view, one list_item_giftpack row per pack, each bound by a
 * GiftPackViewHolder2. The adapter itself is the click listener for each row's action button,
 * which the holder tags with its pack; onClick passes that pack to the GiftPackListener. showFlag
 * decides at inflation whether rows show the pack icon, and the holder also checks it before
 * loading the icon.
 */
package com.cw.gamebox.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cw.gamebox.R;
import com.cw.gamebox.model.GiftPack;

import java.util.ArrayList;
import java.util.List;

public class GiftPackAdapter2 extends BaseAdapter implements View.OnClickListener
{

	@Override
	public Object getItem(int position)
	{
		return getGiftPack(position);
	}

	private List items;
	DisplayImageOptions imageOptions = null;
	private GiftPackListener listener;
	boolean showFlag = false;

	/**
	 * showFlag is unboxed into the field, so it must not be null; a null list becomes an empty
	 * one.
	 */
	public GiftPackAdapter2(List items, Boolean showFlag,
	        GiftPackListener listener)
	{
		if (items == null)
		{
			items = new ArrayList();
		}

		this.items = items;
		this.showFlag = showFlag;
		imageOptions = new DisplayImageOptions.Builder()
		        .showImageOnLoading(R.drawable.bg_icon_on_loading)
		        .cacheInMemory(true).cacheOnDisk(true).build();
		this.listener = listener;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	public GiftPack getGiftPack(int position)
	{
		if (position >= 0 && position < getCount())
		{
			return (GiftPack) items.get(position);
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
		GiftPackViewHolder2 holder = null;
		if (convertView == null)
		{
			// Inflated without a parent. Icon visibility is set only here because showFlag is
			// fixed for the adapter.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
			        R.layout.list_item_giftpack, null);
			holder = new GiftPackViewHolder2(this, convertView);
			convertView.setTag(holder);
			holder.iconView.setVisibility(showFlag ? View.VISIBLE : View.GONE);
		}
		else
		{
			holder = (GiftPackViewHolder2) convertView.getTag();
		}
		holder.bind(getGiftPack(position));

		return convertView;
	}

	/**
	 * Only the action button is handled; taps with a missing or non-pack tag, or with no listener,
	 * are ignored.
	 */
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.item_btn)
		{
			Object tag = v.getTag();
			if (tag != null && tag instanceof GiftPack)
			{
				GiftPack pack = (GiftPack) tag;
				if (listener != null)
				{
					listener.onGiftPackClick(pack);
				}
			}
		}
	}

}
