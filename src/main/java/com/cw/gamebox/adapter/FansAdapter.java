/*
 * Binds user accounts into rows of avatar, nickname, optional introduction and a follow button,
 * using the adapter itself as the one click listener for the row and its button. Each bind tags
 * both views with the row's UserAccount under R.id.item_tag, and onClick tells the two apart by
 * view id. Follow state is read from the shared FollowManager.followedUserIds at bind time, so a
 * change there shows only when rows are bound again.
 */
package com.cw.gamebox.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.adapter.listener.FollowListener;
import com.cw.gamebox.common.FollowManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 用户列表（粉丝、关注、版主）：头像、昵称、简介和关注按钮。
 * 按钮状态读 FollowManager.followedUserIds，点击交给 FollowListener。
 */
public class FansAdapter extends BaseAdapter implements View.OnClickListener {

    private final List<UserAccount> users;
    private final FollowListener listener;
    private final DisplayImageOptions options;

    public FansAdapter(List<UserAccount> users, FollowListener listener) {
        this.users = users;
        this.listener = listener;
        // Every avatar state, from loading to failure to an empty or null URL, falls back to the
        // default head image.
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_mine_head_default)
                .showImageForEmptyUri(R.drawable.ic_mine_head_default)
                .showImageOnFail(R.drawable.ic_mine_head_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        // Unlike the other list adapters, a null list is not tolerated here.
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_user_fans, parent, false);
            // Listeners are set once at inflation because the listener is this adapter; only the
            // tags change when the row is recycled.
            convertView.setOnClickListener(this);
            convertView.findViewById(R.id.user_follow_btn).setOnClickListener(this);
        }
        UserAccount user = users.get(position);
        // Both tags are refreshed on every bind so taps on a recycled row report the user it now
        // shows.
        convertView.setTag(R.id.item_tag, user);
        TextView followBtn = (TextView) convertView.findViewById(R.id.user_follow_btn);
        followBtn.setTag(R.id.item_tag, user);

        ImageLoader.getInstance().displayImage(user.getAvatarUrl(),
                (ImageView) convertView.findViewById(R.id.user_icon), options);
        ((TextView) convertView.findViewById(R.id.user_nickname)).setText(user.getNickname());
        TextView intro = (TextView) convertView.findViewById(R.id.user_introduction);
        intro.setText(user.getIntroduction());
        // An empty or null introduction hides the line instead of leaving a blank gap.
        intro.setVisibility(TextUtils.isEmpty(user.getIntroduction()) ? View.GONE : View.VISIBLE);

        // The user id is cast to int before the lookup; a null id set shows every user as not
        // followed.
        boolean followed = FollowManager.followedUserIds != null
                && FollowManager.followedUserIds.contains((int) user.getUserId());
        followBtn.setText(followed ? R.string.string_has_attention : R.string.string_attention);
        // The button's selected state follows the followed flag, alongside its text.
        followBtn.setSelected(followed);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.item_tag);
        // Views without a UserAccount tag, or taps when no listener is set, are ignored.
        if (!(tag instanceof UserAccount) || listener == null) {
            return;
        }
        if (v.getId() == R.id.user_follow_btn) {
            listener.onFollowClick((UserAccount) tag);
        } else {
            // Any other tagged view, which here is the row itself, opens the user.
            listener.onUserClick((UserAccount) tag);
        }
    }
}
