/*
 * Fills one gift pack row with an optional label from the pack's tag, the icon, name, remark,
 * action button style and a progress bar of expNums over totalNums. The adapter creates one holder
 * per inflated row and receives the action button's clicks.
 */
package com.cw.gamebox.adapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.common.GameUtils;
import com.cw.gamebox.model.GiftPack;

class GiftPackViewHolder2
{

	TextView flagText;
	ImageView iconView;
	TextView nameText;
	TextView remarkText;
	TextView actionButton;
	ProgressBar progressBar;
	TextView progressText;

	final GiftPackAdapter2 adapter;

	public GiftPackViewHolder2(GiftPackAdapter2 adapter, View view)
	{
		this.adapter = adapter;
		flagText = (TextView) view.findViewById(R.id.item_flag);
		iconView = (ImageView) view.findViewById(R.id.item_icon);
		nameText = (TextView) view.findViewById(R.id.item_name);
		remarkText = (TextView) view.findViewById(R.id.item_remark);
		actionButton = (TextView) view.findViewById(R.id.item_btn);
		progressBar = (ProgressBar) view
		        .findViewById(R.id.item_progress_bar);
		progressText = (TextView) view.findViewById(R.id.item_progress_txt);

		actionButton.setOnClickListener(adapter);
	}

	public void bind(GiftPack giftPack)
	{
		if (null != giftPack)
		{

			// The first of 1, 2 or 3 found in the tag string picks the label, checked in that
			// order, so a tag of "23" shows the recommend label and "12" the hot one. A tag with
			// none of them, or no tag at all, hides the label.
			if (giftPack.getTag() != null)
			{
				if (giftPack.getTag().contains("1"))
				{
					flagText.setVisibility(View.VISIBLE);
					flagText.setText(flagText.getContext().getString(
					        R.string.string_hot));
				}
				else if (giftPack.getTag().contains("2"))
				{
					flagText.setVisibility(View.VISIBLE);
					flagText.setText(flagText.getContext().getString(
					        R.string.string_recommend));
				}
				else if (giftPack.getTag().contains("3"))
				{
					flagText.setVisibility(View.VISIBLE);
					flagText.setText(flagText.getContext().getString(
					        R.string.string_new));
				}
				else
				{
					flagText.setVisibility(View.GONE);
				}
			}
			else
			{
				flagText.setVisibility(View.GONE);
			}

			// The icon is loaded only when showFlag made it visible.
			if (adapter.showFlag)
			{
				ImageLoader.getInstance().displayImage(
				        giftPack.getPackIconUrl(), iconView,
				        adapter.imageOptions);
			}

			nameText.setText(giftPack.getPackName());
			// A null remark clears the text so a recycled row does not show the previous pack's
			// remark.
			if (giftPack.getRemark() != null)
			{
				remarkText.setText(giftPack.getRemark());
			}
			else
			{
				remarkText.setText("");
			}
			actionButton.setTag(giftPack);
			GameUtils.setGiftPackButton(actionButton.getContext(),
			        actionButton, giftPack.getType());

			// The bar uses the raw counts as max and progress, so it needs no percentage.
			progressBar.setMax(giftPack.getTotalNums());
			progressBar.setProgress(giftPack.getExpNums());

			// Percent uses integer math, and with a zero total the text shows 0. Example: 3 of 500
			// gives 300 / 500 = 0, raised to 1 by the rule below, while 250 of 500 gives 50.
			int percent = 0;
			String text = progressText.getContext().getString(
			        R.string.giftpack_progress_txt, percent);
			if ((giftPack.getTotalNums() != 0))
			{
				percent = (giftPack.getExpNums() * 100)
				        / giftPack.getTotalNums();
				
				// show at least 1% once any pack has been taken
				if (percent == 0 && giftPack.getExpNums() > 0)
				{
					percent = 1;
				}
				
				text = progressText.getContext().getString(
				        R.string.giftpack_progress_txt, percent);
			}

			progressText.setText(text);
		}
	}
}
