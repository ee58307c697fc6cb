/*
 * Looks up the user home page head views once, in the private constructor reached through bind,
 * and exposes them as public final fields. Casts fail with ClassCastException at bind time if the
 * layout uses a different view class; a missing id leaves its field null.
 */
package com.cw.gamebox.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.view.TagCloudView;

/**
 * The views of layout view_user_homepage_top (the head of a user's home page): avatar, name,
 * member level, signature, counts, the follow/edit button and the moderator tags.
 */
public class UserHomepageTopBinding {

    /**
     * Kept only for getRoot.
     */
    private final View root;

    /**
     * Header block with the avatar, its status label, nickname, gender icon and member level.
     */
    public final RelativeLayout headerLayout;
    public final ImageView userIcon;
    public final TextView userIconStatus;
    public final TextView userNickname;
    public final ImageView userGender;
    public final TextView userVipLevel;
    public final TextView userSignature;
    /**
     * Follows and fans each have separate number and label views; likes has only a number view.
     */
    public final TextView userFollowNum;
    public final TextView userFollowTxt;
    public final TextView userFansNum;
    public final TextView userFansTxt;
    public final TextView userLikesNum;
    /**
     * A single view serves as both the follow button and the edit button.
     */
    public final TextView userBtn;
    /**
     * Moderator tags: a container, the tag cloud and an expand button.
     */
    public final LinearLayout moderatorFlagLayout;
    public final TagCloudView moderatorFlagCloud;
    public final ImageView moderatorFlagExpandBtn;

    private UserHomepageTopBinding(View root) {
        this.root = root;
        headerLayout = (RelativeLayout) root.findViewById(R.id.user_header_layout);
        userIcon = (ImageView) root.findViewById(R.id.user_icon);
        userIconStatus = (TextView) root.findViewById(R.id.user_icon_status);
        userNickname = (TextView) root.findViewById(R.id.user_nickname);
        userGender = (ImageView) root.findViewById(R.id.user_gender);
        userVipLevel = (TextView) root.findViewById(R.id.user_vip_level);
        userSignature = (TextView) root.findViewById(R.id.user_signature);
        userFollowNum = (TextView) root.findViewById(R.id.user_follow_num);
        userFollowTxt = (TextView) root.findViewById(R.id.user_follow_txt);
        userFansNum = (TextView) root.findViewById(R.id.user_fans_num);
        userFansTxt = (TextView) root.findViewById(R.id.user_fans_txt);
        userLikesNum = (TextView) root.findViewById(R.id.user_likes_num);
        userBtn = (TextView) root.findViewById(R.id.user_btn);
        moderatorFlagLayout = (LinearLayout) root.findViewById(R.id.gamecircle_moderator_flag_layout);
        moderatorFlagCloud = (TagCloudView) root.findViewById(R.id.gamecircle_moderator_flag_cloud);
        moderatorFlagExpandBtn = (ImageView) root.findViewById(R.id.gamecircle_moderator_flag_expand_btn);
    }

    /**
     * Does a new lookup on each call; keep the returned binding rather than binding again.
     */
    public static UserHomepageTopBinding bind(View root) {
        return new UserHomepageTopBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
