/*
 * Turns a list of PayType into rows of list_item_pay_type. Each icon is loaded from its URL with
 * Universal Image Loader, and the icon or remark is hidden when there is nothing to show.
 */
package com.cw.gamebox.pay.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.pay.model.PayType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 支付方式列表：图标、名称，showRemark 时再显示说明。
 */
public class PayTypeAdapter extends BaseAdapter {

	private final List<PayType> payTypes;
	private final boolean showRemark;
	/**
	 * One set of options is shared by every row: a placeholder while loading, memory and disk
	 * caching, subsampled decoding, and RGB_565 bitmaps, which use two bytes per pixel instead of
	 * four.
	 */
	private final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.bg_image_on_loading).cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();

	public PayTypeAdapter(List<PayType> payTypes, boolean showRemark) {
		this.payTypes = payTypes;
		this.showRemark = showRemark;
	}

	@Override
	public int getCount() {
		return payTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return payTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids change if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused, so both branches below set each view's content and visibility.
		// Otherwise a recycled row could keep the previous item's hidden icon or remark.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_pay_type, parent, false);
		}
		PayType payType = payTypes.get(position);
		ImageView iconView = (ImageView) convertView.findViewById(R.id.item_icon);
		TextView nameText = (TextView) convertView.findViewById(R.id.item_name);
		TextView remarkText = (TextView) convertView.findViewById(R.id.item_remark);
		if (!TextUtils.isEmpty(payType.getIconUrl())) {
			ImageLoader.getInstance().displayImage(payType.getIconUrl(), iconView, imageOptions);
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.GONE);
		}
		// A null name shows as empty text, so the recycled row does not keep its old name.
		nameText.setText(payType.getName() == null ? "" : payType.getName());
		if (showRemark && !TextUtils.isEmpty(payType.getRemark())) {
			remarkText.setText(payType.getRemark());
			remarkText.setVisibility(View.VISIBLE);
		} else {
			remarkText.setVisibility(View.GONE);
		}
		return convertView;
	}
}
