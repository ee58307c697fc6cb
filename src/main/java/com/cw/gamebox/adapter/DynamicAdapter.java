/*
 * Renders a list of posts, each showing author avatar and name, follow state, text, a media grid,
 * one action link, a short time and inline comments. One ViewHolder per inflated row, kept under
 * R.id.holder_tag, finds the views once and becomes their click listener. Each bind refreshes the
 * holder's current Dynamic and sets it as the plain tag of every clickable child, so the listener
 * can tell rows apart by tag and children apart by view id. The region code set through
 * setRegionCode only reaches rows as they are bound again.
 */
package com.cw.gamebox.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import com.cw.gamebox.R;
import com.cw.gamebox.common.FollowManager;
import com.cw.gamebox.common.TimeUtil;
import com.cw.gamebox.model.Article;
import com.cw.gamebox.model.Dynamic;
import com.cw.gamebox.model.FollowedUser;
import com.cw.gamebox.ui.view.DynamicImagesView;
import com.cw.gamebox.view.FlexCommentView;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * 动态列表Adapter。
 * Every clickable child of a row carries the row's Dynamic as its plain tag and sends its click to
 * {@link OnDynamicClickListener#onChildViewClick}; a tap on one of the row's comments goes to
 * {@link OnDynamicClickListener#onLikeClick}.
 */
public class DynamicAdapter extends BaseAdapter {

    public interface OnDynamicClickListener {
        void onChildViewClick(View v);

        void onLikeClick(Dynamic dynamic, Dynamic.DynamicComment comment);
    }

    private Activity activity;
    private List<Dynamic> items;
    private OnDynamicClickListener listener;
    /**
     * Shared by every image load; RGB_565 uses half the memory per pixel of ARGB_8888, and
     * IN_SAMPLE_INT downsamples by whole factors while decoding.
     */
    private DisplayImageOptions imageOptions;
    /** The region code of the last list reply; what a row's media opens carries it. */
    private String regionCode = "0";

    public DynamicAdapter(Activity activity, List<Dynamic> items, OnDynamicClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_image_on_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    @Override
    public int getCount() {
        // A null list counts as empty here, but getItem and getView still index into it directly.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is stored under an id key because the plain tag of the child views is taken
        // by the Dynamic.
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_dynamic, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(R.id.holder_tag, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.holder_tag);
        }
        holder.bind(items.get(position), position);
        return convertView;
    }

    private class ViewHolder implements View.OnClickListener, FlexCommentView.OnCommentClickListener {
        /**
         * The post last bound to this row, read by onCommentClick; it changes each time the
         * recycled row is bound.
         */
        private Dynamic dynamic;
        private ImageView icon;
        private TextView name, followBtn, content, time, moreComment, commentBtn;
        private DynamicImagesView imagesView;
        /**
         * Index 0, 1 and 2 hold the views of link styles 1, 2 and 3.
         */
        private View[] linkLayouts = new View[3];
        private ImageView[] linkIcons = new ImageView[3];
        private TextView[] linkTitles = new TextView[3];
        private TextView linkSubtitle2, linkSubtitle3, linkKeyword3;
        private FlexCommentView comments;

        ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.item_dynamic_icon);
            name = (TextView) view.findViewById(R.id.item_dynamic_name);
            followBtn = (TextView) view.findViewById(R.id.item_dynamic_follow_btn);
            content = (TextView) view.findViewById(R.id.item_dynamic_content_txt);
            imagesView = (DynamicImagesView) view.findViewById(R.id.item_dynamic_images);
            linkLayouts[0] = view.findViewById(R.id.item_dynamic_link_layout_style_1);
            linkLayouts[1] = view.findViewById(R.id.item_dynamic_link_layout_style_2);
            linkLayouts[2] = view.findViewById(R.id.item_dynamic_link_layout_style_3);
            linkIcons[0] = (ImageView) view.findViewById(R.id.item_dynamic_link_icon_style_1);
            linkIcons[1] = (ImageView) view.findViewById(R.id.item_dynamic_link_icon_style_2);
            linkIcons[2] = (ImageView) view.findViewById(R.id.item_dynamic_link_icon_style_3);
            linkTitles[0] = (TextView) view.findViewById(R.id.item_dynamic_link_title_style_1);
            linkTitles[1] = (TextView) view.findViewById(R.id.item_dynamic_link_title_style_2);
            linkTitles[2] = (TextView) view.findViewById(R.id.item_dynamic_link_title_style_3);
            linkSubtitle2 = (TextView) view.findViewById(R.id.item_dynamic_link_subtitle_style_2);
            linkSubtitle3 = (TextView) view.findViewById(R.id.item_dynamic_link_subtitle_style_3);
            linkKeyword3 = (TextView) view.findViewById(R.id.item_dynamic_link_keyword_style_3);
            time = (TextView) view.findViewById(R.id.item_dynamic_time);
            comments = (FlexCommentView) view.findViewById(R.id.item_dynamic_comments);
            moreComment = (TextView) view.findViewById(R.id.item_dynamic_more_comment);
            commentBtn = (TextView) view.findViewById(R.id.item_dynamic_comment_btn);

            imagesView.setEntranceType(7);
            name.getPaint().setFakeBoldText(true);
            comments.setCanCommentClick(true);
            comments.setOnCommentClickListener(this);
            // The holder is attached once as the listener; what differs between rows is only the
            // tag set in bind.
            for (View v : new View[]{icon, name, followBtn, moreComment, commentBtn,
                    linkLayouts[0], linkLayouts[1], linkLayouts[2]}) {
                v.setOnClickListener(this);
            }
        }

        void bind(Dynamic dynamic, int position) {
            this.dynamic = dynamic;
            for (View v : new View[]{icon, name, followBtn, moreComment, commentBtn,
                    linkLayouts[0], linkLayouts[1], linkLayouts[2]}) {
                v.setTag(dynamic);
            }

            // An empty URL sets the default avatar directly, so a recycled row never keeps the
            // previous author's picture.
            if (!TextUtils.isEmpty(dynamic.getIconUrl())) {
                ImageLoader.getInstance().displayImage(dynamic.getIconUrl(), icon, imageOptions);
            } else {
                icon.setImageResource(R.drawable.ic_mine_head_default);
            }
            name.setText(dynamic.getName() == null ? "" : dynamic.getName());

            // Follow state comes from the shared FollowManager cache, as on the detail page.
            boolean followed = false;
            // A linear scan that compares each cached entry's id with the post's user id; a null
            // cache shows the button as not followed.
            if (FollowManager.followedTopics != null) {
                for (FollowedUser f : FollowManager.followedTopics) {
                    if (f.getId() == dynamic.getUserId()) {
                        followed = true;
                        break;
                    }
                }
            }
            followBtn.setText(followed ? R.string.string_has_attention : R.string.string_attention);

            if (!TextUtils.isEmpty(dynamic.getContent())) {
                content.setText(dynamic.getContent());
                content.setVisibility(View.VISIBLE);
            } else {
                content.setVisibility(View.GONE);
            }

            // Media is bound only when the list is non-empty, along with the row position for the
            // video inside the grid.
            if (dynamic.getMediaList() != null && dynamic.getMediaList().size() > 0) {
                imagesView.setVideoPositionInList(position);
                imagesView.bindData(activity, dynamic, regionCode);
                imagesView.setVisibility(View.VISIBLE);
            } else {
                imagesView.setVisibility(View.GONE);
            }

            // Only the first action shows, in the style its filled fields choose (as on the
            // detail page): no subtitle gives style 1, no keyword style 2, otherwise style 3.
            int style = -1;
            // Stays null when the actions list is null or empty, leaving style at -1.
            Article.ArticleLink action = null;
            if (dynamic.getActions() != null && dynamic.getActions().size() > 0) {
                action = dynamic.getActions().get(0);
            }
            if (action != null) {
                // A missing title also gives style 1, even with a subtitle; for example a title
                // and subtitle with no keyword give index 1, style 2.
                if (TextUtils.isEmpty(action.getTitle()) || TextUtils.isEmpty(action.getSubtitle())) {
                    style = 0;
                } else if (TextUtils.isEmpty(action.getKeyword())) {
                    style = 1;
                } else {
                    style = 2;
                }
                if (!TextUtils.isEmpty(action.getIconUrl())) {
                    ImageLoader.getInstance().displayImage(action.getIconUrl(), linkIcons[style], imageOptions);
                } else {
                    // Cancelling first stops a pending load from this row's earlier binding from
                    // filling the icon after it was cleared.
                    ImageLoader.getInstance().cancelDisplayTask(linkIcons[style]);
                    linkIcons[style].setImageDrawable(null);
                }
                linkTitles[style].setText(action.getTitle() == null ? "" : action.getTitle());
                if (style == 1) {
                    linkSubtitle2.setText(action.getSubtitle());
                } else if (style == 2) {
                    linkSubtitle3.setText(action.getSubtitle());
                    linkKeyword3.setText(action.getKeyword());
                }
            }
            // Runs even with no action: style -1 matches no index, so all three link layouts are
            // hidden.
            for (int i = 0; i < 3; i++) {
                linkLayouts[i].setVisibility(i == style ? View.VISIBLE : View.GONE);
            }

            if (dynamic.getTime() != null) {
                try {
                    // Reformats the full timestamp to month-day and hour:minute; when parsing
                    // fails the raw string is shown unchanged.
                    Date date = TimeUtil.parse(dynamic.getTime(), "yyyy-MM-dd HH:mm:ss").getTime();
                    time.setText(TimeUtil.format(date, "MM-dd HH:mm"));
                } catch (ParseException e) {
                    time.setText(dynamic.getTime());
                }
            } else {
                time.setText("");
            }

            List<Dynamic.DynamicComment> list = dynamic.getComments();
            boolean hasComments = list != null && list.size() > 0;
            // The list is passed even when null or empty, so the view drops comments left over
            // from an earlier post before it is hidden.
            comments.setComments(list);
            comments.setVisibility(hasComments ? View.VISIBLE : View.GONE);
            // The more-comments entry appears exactly when the inline comments do.
            moreComment.setVisibility(hasComments ? View.VISIBLE : View.GONE);
            // Commenting is offered only when getCommentForbidden() is 0.
            commentBtn.setVisibility(dynamic.getCommentForbidden() == 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The tapped view carries the row's Dynamic as its tag; the listener picks the
                // action by the view's id.
                listener.onChildViewClick(v);
            }
        }

        @Override
        public void onCommentClick(Dynamic.DynamicComment comment) {
            if (listener != null) {
                listener.onLikeClick(dynamic, comment);
            }
        }
    }
}
