/*
 * A ViewPager that paints up to two bitmaps behind its pages with a parallax shift. Each bitmap is
 * cropped to the view's aspect ratio, and the crop window slides across the bitmap as the pager
 * scrolls, from the left edge on the first page to the right edge on the last. The full-height
 * background comes from setBackGroud. The band bitmap comes from setItemBitmap or setBackGroudItem
 * and is drawn in the vertical band given by itemTop and itemHeight. Both bitmaps are drawn before
 * super.dispatchDraw, so the pages appear on top of them.
 */
package com.cw.gamebox.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class GuideViewPager extends ViewPager {

    public GuideViewPager(Context context) {
        super(context);
    }

    public GuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Bitmap backGround;
    private Bitmap backGroundItem;

    /**
     * -1 means unset; dispatchDraw replaces out-of-range values and stores the replacements back
     * into these fields.
     */
    private int itemTop = -1;
    private int itemHeight = -1;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setItemBitmap(Bitmap bitmap, int top, int height) {
        this.backGroundItem = bitmap;
        this.itemTop = top;
        this.itemHeight = height;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (backGround != null) {
            int bgWidth = backGround.getWidth(); // 背景图的宽度
            int bgHeight = backGround.getHeight(); // 背景图的高度

            int count = this.getAdapter().getCount();
            int scrollX = this.getScrollX();

            // The crop keeps the view's aspect ratio at the bitmap's full height. For example, a
            // 1080x1920 view over a 1500x1920 bitmap gives a crop 1080 wide.
            int drawBgWidth = (getWidth() * bgHeight) / getHeight();// 需要绘制的背景图片的宽度
            // The spare width is spread evenly across page steps and scaled by the scroll. With 3
            // pages and 420 spare pixels, each page step is 210, so at scrollX 1080 (the second
            // page, width 1080) drawBgX is 210, and at 2160 it is 420, flush right.
            int drawBgX = (bgWidth - drawBgWidth) / (count - 1) * scrollX / getWidth();

            Rect src = new Rect(drawBgX, 0, drawBgWidth + drawBgX, bgHeight);
            // The canvas is in scrolled coordinates, so shifting the destination by scrollX keeps
            // the bitmap over the visible area.
            Rect dst = new Rect(scrollX, 0, getWidth() + scrollX, getHeight());
            canvas.drawBitmap(backGround, src, dst, paint);
        }

        if (backGroundItem != null) {

            int bgWidth = backGroundItem.getWidth(); // 背景图的宽度
            int bgHeight = backGroundItem.getHeight(); // 背景图的高度

            int count = this.getAdapter().getCount();

            // 高度无效时使用整个视图高度，顶部小于0时垂直居中
            if (itemHeight + itemTop > getHeight() || itemHeight < 0) {
                // This is written to the field, so the fallback lasts until setItemBitmap sets new
                // values. For example, with a view height of 1000 and both fields at -1, dHeigh
                // becomes 1000 and itemTop becomes 0.
                itemHeight = 0;
            }
            int dHeigh = itemHeight > 0 ? itemHeight : getHeight();
            if (itemTop < 0) {
                itemTop = (getHeight() - dHeigh) / 2;
            }

            int scrollX = this.getScrollX();

            // Same crop rule as the background, but using the band height instead of the view
            // height.
            int drawBgWidth = (getWidth() * bgHeight) / dHeigh;// 需要绘制的背景图片的宽度
            int drawBgX = (bgWidth - drawBgWidth) / (count - 1) * scrollX / getWidth();

            Rect src = new Rect(drawBgX, 0, drawBgWidth + drawBgX, bgHeight);
            Rect dst = new Rect(scrollX, itemTop, getWidth() + scrollX, dHeigh + itemTop);
            canvas.drawBitmap(backGroundItem, src, dst, paint);
        }
        super.dispatchDraw(canvas);
    }

    public void setBackGroud(Bitmap bitmap) {
        this.backGround = bitmap;
        // The paint is shared, so filtering also applies to the band bitmap.
        paint.setFilterBitmap(true);
    }

    public void setBackGroudItem(Bitmap bitmap) {
        this.backGroundItem = bitmap;
    }

}
