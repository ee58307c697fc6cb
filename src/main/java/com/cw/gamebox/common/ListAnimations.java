/*
 * Builds view animations for the home page's floating menu. Each child of the item layout gets a
 * combined slide and fade between the menu button and its own position, with the offset taken from
 * the children's margins by getOffset. animateOut leaves items GONE and animateIn makes them
 * VISIBLE again, so each undoes the other.
 */
package com.cw.gamebox.common;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 首页浮标菜单的展开/收起动画。菜单项由布局监听摆在以菜单按钮为圆心的四分之一圆弧上
 * （第一项只向上偏移，最后一项只向右偏移），展开时各项从按钮处飞出，收起时飞回按钮处并隐藏。
 */
public class ListAnimations {

    /** 展开：各项显示出来，并从按钮的位置移动到自己在圆弧上的位置。 */
    public static void animateIn(ViewGroup itemLayout, int duration) {
        int count = itemLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View item = itemLayout.getChildAt(i);
            int[] offset = getOffset(itemLayout, i);
            AnimationSet set = new AnimationSet(true);
            // The slide starts offset[0] to the left and offset[1] down, where the button sits,
            // and ends at the laid-out position.
            set.addAnimation(new TranslateAnimation(-offset[0], 0, offset[1], 0));
            set.addAnimation(new AlphaAnimation(0f, 1f));
            set.setDuration(duration);
            // The item is made visible before starting, because a GONE view is not drawn and its
            // animation would not show.
            item.setVisibility(View.VISIBLE);
            item.setClickable(true);
            item.startAnimation(set);
        }
    }

    /** 收起：各项移回按钮的位置，动画结束后隐藏（GONE）。 */
    public static void animateOut(ViewGroup itemLayout, int duration) {
        int count = itemLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            final View item = itemLayout.getChildAt(i);
            int[] offset = getOffset(itemLayout, i);
            AnimationSet set = new AnimationSet(true);
            // View animations do not move the view itself, so without the GONE set at the end it
            // would reappear in place.
            set.addAnimation(new TranslateAnimation(0, -offset[0], 0, offset[1]));
            set.addAnimation(new AlphaAnimation(1f, 0f));
            set.setDuration(duration);
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    item.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Items stop taking clicks as soon as the collapse starts, before they are hidden.
            item.setClickable(false);
            item.startAnimation(set);
        }
    }

    /** 按钮旋转动画（以自身中心旋转），结束后停在终点角度。 */
    public static Animation createRotateAnimation(float fromDegrees, float toDegrees, int duration) {
        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(duration);
        // Without fillAfter, the button would snap back to its starting angle when the animation
        // ends.
        rotate.setFillAfter(true);
        return rotate;
    }

    /**
     * 第 index 项相对按钮的偏移 {右移, 上移}：第一项的左边距与最后一项的下边距即按钮处的边距。
     */
    private static int[] getOffset(ViewGroup itemLayout, int index) {
        ViewGroup.LayoutParams lp = itemLayout.getChildAt(index).getLayoutParams();
        ViewGroup.LayoutParams first = itemLayout.getChildAt(0).getLayoutParams();
        ViewGroup.LayoutParams last = itemLayout.getChildAt(itemLayout.getChildCount() - 1).getLayoutParams();
        if (!(lp instanceof ViewGroup.MarginLayoutParams) || !(first instanceof ViewGroup.MarginLayoutParams)
                || !(last instanceof ViewGroup.MarginLayoutParams)) {
            // Without margin params, the item only fades and does not slide.
            return new int[]{0, 0};
        }
        // For example, with the first item at leftMargin 20 and the last at bottomMargin 20, an
        // item at leftMargin 120 and bottomMargin 90 gets {100, 70}.
        int dx = ((ViewGroup.MarginLayoutParams) lp).leftMargin - ((ViewGroup.MarginLayoutParams) first).leftMargin;
        int dy = ((ViewGroup.MarginLayoutParams) lp).bottomMargin - ((ViewGroup.MarginLayoutParams) last).bottomMargin;
        return new int[]{dx, dy};
    }
}
