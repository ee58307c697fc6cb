/*
 * Shows each ActivityData as a list_item_game_activity row in a BaseQuickAdapter list, where
 * convert hands every row to bindItem. bindItem sets the title, builds a start-to-end date label,
 * and loads the row image with Glide or sets a placeholder drawable. Subclasses can override
 * bindItem to change how a row is filled.
 */
package com.cw.gamebox.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cw.gamebox.R;
import com.cw.gamebox.common.TimeUtil;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.model.ActivityData;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActivityADListRvAdapter extends BaseQuickAdapter<ActivityData, BaseViewHolder> {
    @Override
    protected void convert(BaseViewHolder helper, ActivityData item) {
        bindItem(helper, item);
    }

    public ActivityADListRvAdapter(List<ActivityData> data) {
        super(R.layout.list_item_game_activity, data);
    }

    /**
     * Builds the date label in two parts that share itemCalendar. A date in the current year
     * prints as "MM-dd", and one in any other year gets a two-digit year prefix ("yy-MM-dd"). A
     * date that does not match the "yyyy年MM月dd日" pattern is shown as its raw text.
     */
    protected void bindItem(BaseViewHolder holder, ActivityData item) {
        holder.setText(R.id.item_title, TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle());
        Calendar todayCalendar = Calendar.getInstance();
        // Despite its name, currMonth holds the current calendar year, and both the start and end
        // dates are compared against it.
        int currMonth = todayCalendar.get(Calendar.YEAR);
        Calendar itemCalendar = Calendar.getInstance();
        String dateStr = "";
        if (!TextUtils.isEmpty(item.getStartDate())) {
            try {
                Date date = TimeUtil.parse(item.getStartDate(), "yyyy年MM月dd日").getTime();
                itemCalendar.setTime(date);
                if (currMonth != itemCalendar.get(Calendar.YEAR)) {
                    dateStr += TimeUtil.format(date, "yy-MM-dd");
                } else {
                    dateStr += TimeUtil.format(date, "MM-dd");
                }
            } catch (ParseException e) {
                dateStr += item.getStartDate();
            }
        } else {
            // A missing start date puts the fixed text "现在" in its place, so an empty start with a
            // set end still reads as a range.
            dateStr += "现在";
        }

        // The separator and the end part are added only when an end date exists, so a missing end
        // date leaves just the start part.
        if (!TextUtils.isEmpty(item.getEndDate())) {
            dateStr += " 至 ";
            try {
                Date date = TimeUtil.parse(item.getEndDate(), "yyyy年MM月dd日").getTime();
                itemCalendar.setTime(date);
                if (currMonth != itemCalendar.get(Calendar.YEAR)) {
                    dateStr += TimeUtil.format(date, "yy-MM-dd");
                } else {
                    dateStr += TimeUtil.format(date, "MM-dd");
                }
            } catch (ParseException e) {
                dateStr += item.getEndDate();
            }
        }
        holder.setText(R.id.item_date, dateStr);

        // An empty URL sets the loading drawable directly, so a recycled row does not keep the
        // previous item's image.
        if (TextUtils.isEmpty(item.getImageUrl())) {
            holder.setImageResource(R.id.item_image, R.drawable.bg_image_on_loading);
        } else {
            // When NetworkUtils.canLoadImage rejects the view, no load is started and the image is left
            // as it was.
            if (NetworkUtils.canLoadImage(holder.getView(R.id.item_image))) {
                Glide.with(holder.getView(R.id.item_image))
                        .load(item.getImageUrl())
                        .placeholder(R.drawable.bg_image_on_loading)
                        .error(R.drawable.bg_image_on_loading)
                        .fallback(R.drawable.bg_image_on_loading)
                        .apply(NetworkUtils.getImageOptions())
                        .into((ImageView) holder.getView(R.id.item_image));
            }
        }
    }
}
