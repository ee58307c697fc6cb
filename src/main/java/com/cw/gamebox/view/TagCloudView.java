/*
 * Lays out text tags as chips: either wrapped over several rows, or squeezed into one row that
 * hides what does not fit and can end with a "more" chip. setTags inflates one TextView per
 * TagItem and marks it with view tag 1. The "more" chip carries tag -1 and, when enabled, is
 * rebuilt on each single-line measure. Positioning happens inside onMeasure, which calls layout on
 * each child itself; so onLayout is empty, and the measured height, unless exact, is the bottom of
 * the placed rows plus a border. Clicks report the item index, or -1 for the "more" chip.
 */
package com.cw.gamebox.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cw.gamebox.R;

import java.util.List;

public class TagCloudView extends ViewGroup {
    /**
     * List passed to setTags; setBackground reads it by child index, which lines up because tags
     * are added in list order and the "more" chip is appended after them.
     */
    private List<TagItem> tags;
    private LayoutInflater inflater;
    /**
     * Layout inflated for every tag and for the "more" chip; its root must be a TextView, since
     * both inflations cast it.
     */
    private int tagResId;
    private float tagTextSize;
    private int tagTextColor;
    private int tagBorderHor;
    private int tagBorderVer;
    private int tagBackgroundResId;
    /**
     * Outer margin in pixels: before the first tag, after the last one, above the first row and
     * below the last.
     */
    private int viewBorder;
    /**
     * Width from the latest width spec; every fit test in the layout helpers compares against it.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Measured size of the "more" chip, set by addMoreView; the width goes back to 0 when the tags
     * fit without the chip.
     */
    private int moreViewWidth = 0;
    private int moreViewHeight = 0;
    /**
     * Reference to the current "more" chip; it is set to null when the tags fit, while the chip
     * view itself stays a child.
     */
    private TextView moreView = null;
    /**
     * Read only by multi-line layout; setMaxLines(1) switches to single-line mode instead.
     */
    private int maxLines = Integer.MAX_VALUE;
    /**
     * Consulted only together with singleLine in onInterceptTouchEvent; it does not change the
     * click listeners.
     */
    private boolean canTagClick;
    private boolean hasMoreTag;
    private String moreText;
    private boolean singleLine;//设置为单行，如果超出了TagCloudView长度，则只显示部分Tag，最后一个固定显示
    // 设置单行元素居中：当未充满时有效
    // 绑定setSingleLine
    // 默认false
    private boolean singleHorizontalCenter;

    /**
     * Creates a new TagCloudView with the given context.
     *
     * @param context The context where the View is running
     */
    public TagCloudView(Context context) {
        this(context, null);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the TagCloudView styleable by index; each default applies when the attribute is
     * absent, and the TypedArray is recycled once every value is copied out.
     */
    public TagCloudView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = LayoutInflater.from(context);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TagCloudView, defStyle, defStyle);
        tagTextSize = a.getDimensionPixelSize(14, 14);
        tagTextColor = a.getColor(13, -1);
        tagBackgroundResId = a.getResourceId(0, R.drawable.bg_game_tag);
        viewBorder = a.getDimensionPixelSize(1, 6);
        tagBorderHor = a.getDimensionPixelSize(5, 6);
        tagBorderVer = a.getDimensionPixelSize(6, 6);
        canTagClick = a.getBoolean(3, true);
        singleLine = a.getBoolean(11, false);
        singleHorizontalCenter = a.getBoolean(10, false);
        hasMoreTag = a.getBoolean(8, false);
        moreText = a.getString(4);
        tagResId = a.getResourceId(12, R.layout.item_tag);
        a.recycle();
    }

    /**
     * Only views inflated afterwards use it: the next single-line measure rebuilds the "more"
     * chip, while existing tags keep their layout until setTags runs again.
     */
    public void setTagResId(int tagResId) {
        this.tagResId = tagResId;
        requestLayout();
        invalidate();
    }

    public void setCanTagClick(boolean canTagClick) {
        this.canTagClick = canTagClick;
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
        requestLayout();
        invalidate();
    }

    public boolean getSingleLine() {
        return this.singleLine;
    }

    /**
     * A child whose four bounds are all zero counts as not laid out; so this also returns false
     * while single-line mode hides cut tags with zero bounds. With no children it returns true.
     */
    public boolean hasAllChildrenLaidOut() {
        for (int i = 0; i < this.getChildCount(); i++) {
            View childView = this.getChildAt(i);
            if (childView.getLeft() == 0 && childView.getTop() == 0 && childView.getRight() == 0 && childView.getBottom() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 设置最大行数
     *
     * @param maxLines
     */
    public void setMaxLines(int maxLines) {
        // Non-positive values are ignored. A value of 1 turns on single-line mode and any other
        // value turns it off, overriding an earlier setSingleLine call.
        if (maxLines <= 0) {
            return;
        }
        this.maxLines = maxLines;
        if (maxLines == 1) {
            singleLine = true;
        } else {
            singleLine = false;
        }
        requestLayout();
        invalidate();
    }

    public void setSingleHorizontalCenter(boolean singleHorizontalCenter) {
        this.singleHorizontalCenter = singleHorizontalCenter;
        requestLayout();
        invalidate();
    }

    /**
     * Overload taking a resource id; an id equal to the current one returns without touching the
     * children.
     */
    public void setBackground(int backgroundId) {
        if (backgroundId == tagBackgroundResId) {
            return;
        }
        tagBackgroundResId = backgroundId;
        for (int i = 0; i < getChildCount(); i++) {
            View tempView = getChildAt(i);
            if (tempView instanceof TextView) {
                // The "more" chip takes the shared resource; other tags keep their own TagItem
                // drawable when they have one.
                if (Integer.valueOf(-1).equals(tempView.getTag())) {
                    tempView.setBackgroundResource(tagBackgroundResId);
                } else {
                    if (tags.get(i).getBackground() != null) {
                        tempView.setBackgroundDrawable(tags.get(i).getBackground());
                    } else {
                        tempView.setBackgroundResource(tagBackgroundResId);
                    }
                }
            }
        }
    }

    /**
     * The argument is converted as sp, so it is scaled: 6 at a scaled density of 2.0 gives 12 px,
     * truncated to int.
     */
    public void setViewBorder(int px) {
        setViewBorderSize(TypedValue.COMPLEX_UNIT_SP, (float) px);
    }

    /**
     * Accepts any TypedValue unit; the int cast truncates the pixel result, and the new measure
     * re-runs the layout.
     */
    public void setViewBorderSize(int unit, float size) {
        Context context = getContext();
        Resources resources;

        if (context == null) {
            resources = Resources.getSystem();
        } else {
            resources = context.getResources();
        }
        viewBorder = (int) TypedValue.applyDimension(unit, size, resources.getDisplayMetrics());
        requestLayout();
        invalidate();
    }

    /**
     * Vertical gap between rows, also converted as sp before it is stored.
     */
    public void setTagBorderVer(float px) {
        setTagBorderVerSize(TypedValue.COMPLEX_UNIT_SP, px);
    }

    public void setTagBorderVerSize(int unit, float size) {
        Context context = getContext();
        Resources resources;

        if (context == null) {
            resources = Resources.getSystem();
        } else {
            resources = context.getResources();
        }
        tagBorderVer = (int) TypedValue.applyDimension(unit, size, resources.getDisplayMetrics());
        requestLayout();
        invalidate();
    }

    /**
     * Horizontal gap between neighbouring tags, also converted as sp.
     */
    public void setTagBorderHor(float px) {
        setTagBorderHorSize(TypedValue.COMPLEX_UNIT_SP, px);
    }

    public void setTagBorderHorSize(int unit, float size) {
        Context context = getContext();
        Resources resources;

        if (context == null) {
            resources = Resources.getSystem();
        } else {
            resources = context.getResources();
        }
        tagBorderHor = (int) TypedValue.applyDimension(unit, size, resources.getDisplayMetrics());
        requestLayout();
        invalidate();
    }

    public void setTagSize(float sp) {
        setTagTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    /**
     * Converts to pixels and, only when the result differs, stores it and pushes it to every
     * TextView child with the pixel unit, so it is not scaled a second time.
     */
    public void setTagTextSize(int unit, float size) {
        Context context = getContext();
        Resources resources;

        if (context == null) {
            resources = Resources.getSystem();
        } else {
            resources = context.getResources();
        }
        float scaledSize = TypedValue.applyDimension(unit, size, resources.getDisplayMetrics());
        if (scaledSize != tagTextSize) {
            tagTextSize = scaledSize;
            for (int i = 0; i < getChildCount(); i++) {
                View tempView = getChildAt(i);
                if (tempView instanceof TextView) {
                    ((TextView) tempView).setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize);
                }
            }
        }
    }

    /**
     * An unchanged value does nothing; otherwise it is handed straight to setTextColor on each
     * TextView child and kept for tags inflated later.
     */
    public void setTagColor(int colorResId) {
        if (colorResId != tagTextColor) {
            tagTextColor = colorResId;
            for (int i = 0; i < getChildCount(); i++) {
                View tempView = getChildAt(i);
                if (tempView instanceof TextView) {
                    ((TextView) tempView).setTextColor(colorResId);
                }
            }
        }
    }

    /**
     * In single-line mode with clicks off, every touch event is intercepted, so no tag or "more"
     * chip receives it; otherwise ViewGroup's default decides.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if ((canTagClick == false && singleLine == true) || super.onInterceptTouchEvent(ev)) {
            return true;
        }
        return false;
    }

    /**
     * Positions the children while measuring: children are measured with this view's own specs,
     * the "more" chip is rebuilt, then one layout helper places each child and returns the content
     * height. That height replaces the spec size unless the height mode is EXACTLY; the width
     * always comes from the spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = 0;
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        int tempWidthMeasureSpec = MeasureSpec.makeMeasureSpec(viewWidth, widthMode);
        // Must run before the helpers so every getMeasuredWidth they read is current; the "more"
        // chip is measured separately in addMoreView.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        //单行时，添加“更多”标签
        addMoreView(widthMeasureSpec, heightMeasureSpec);
        int l = 0;
        // Starting top, kept in the result only when no first child overwrites it; e.g. an empty
        // view measures tagBorderVer + viewBorder tall.
        int t = this.tagBorderVer;
        if (singleLine) {
            height = layoutSingleLine(l, t);
        } else {
            height = layoutMultiLine(l, t);
        }
        //高度非精确值时，使用标签布局后的高度
        if (heightMode != MeasureSpec.EXACTLY) {
            heightSize = height;
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * 添加“更多”视图
     */
    private void addMoreView(int widthMeasureSpec, int heightMeasureSpec) {
        // Only single-line mode with hasMoreTag builds a chip. The one from the previous pass,
        // found by view tag -1, is removed before the new one is added, so one pass leaves a
        // single chip.
        if (singleLine == false) {
            return;
        }
        if (hasMoreTag) {
            // The "more" tag of the last pass is replaced, without asking for another layout.
            removeViewInLayout(findViewWithTag(-1));
            // Inflated unattached so it can be added with addViewInLayout below.
            moreView = (TextView) inflater.inflate(tagResId, this, false);
            moreView.setBackgroundResource(tagBackgroundResId);
            moreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize);
            moreView.setTextColor(tagTextColor);
            moreView.setTag(-1);//Tag=-1为“更多”标签
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            moreView.setLayoutParams(lp);
            // A null or empty moreText falls back to an ellipsis label.
            moreView.setText(moreText == null || moreText.equals("") ? " … " : moreText);
            // Measured here because measureChildren ran before it was added; its size sets the
            // room reserved in layoutSingleLine.
            measureChild(moreView, widthMeasureSpec, heightMeasureSpec);
            moreViewHeight = moreView.getMeasuredHeight();
            moreViewWidth = moreView.getMeasuredWidth();
            // Index -1 appends it after every tag, and the true flag keeps the addition from
            // requesting another layout in the middle of measuring.
            addViewInLayout(moreView, -1, lp, true);
            moreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tagClickListener != null) {
                        tagClickListener.onTagClick(-1);
                    }
                }
            });
        }
    }

    /**
     * Places tags left to right on one row, starting after the centering offset and viewBorder. A
     * tag is shown only while its right edge, plus viewBorder and the room the "more" chip needs,
     * stays below viewWidth; the first tag that fails and every later one get zero bounds. With
     * viewWidth 300, border and gap 6, four tags 80 wide and a 40 px chip: tags sit at 6..86 and
     * 92..172; the third would need 310, so the rest are hidden and the chip lands at 178..218.
     */
    private int layoutSingleLine(int l, int t) {
        int top = t;
        int childCount = getChildCount();
        // getCenterHorizontalFirst runs first and may already hide tags and drop the chip
        // reference.
        int childLeft = l + this.getCenterHorizontalFirst() + viewBorder;//默认
        int currentViewsWidth = getTextTotalWidth();
        // When every tag fits, the chip reference is dropped and no room is reserved, so this
        // method no longer places the chip.
        if (currentViewsWidth < viewWidth) {
            // 第一步：判断有"更多"标签否，有去掉
            if (moreView != null) {
                moreView = null;
                moreViewWidth = 0;
            }
        }
        boolean cut = false;//标签已经截掉
        View tempView = null;
        for (int i = 0; i < childCount; i++) {
            tempView = getChildAt(i);
            int measuredWidth = tempView.getMeasuredWidth();
            int measuredHeight = tempView.getMeasuredHeight();
            // Only view tag 1 marks a normal tag; the "more" chip carries -1 and is placed after
            // the loop.
            if (tempView.getTag() == null || tempView.getTag().equals(1) == false) {
                continue;//Tag=1才是标签
            }
            if (tempView == moreView) {
                break;//更多标签放在最后，不必再循环
            }
            // Each tag's right edge is childLeft and its bottom is top; the row bottom comes from
            // the first child's height only when that child is a tag.
            if (i == 0) {
                childLeft += measuredWidth;
                top = measuredHeight + viewBorder;
            } else {
                childLeft += measuredWidth + tagBorderHor;
            }
            int conW = childLeft + viewBorder + (hasMoreTag && moreView != null ? (tagBorderHor + moreViewWidth) : 0);
            if (!cut && conW < viewWidth) {
                tempView.layout(childLeft - measuredWidth, top - measuredHeight,
                        childLeft, top);
            } else {
                //超标，截掉
                tempView.layout(0, 0, 0, 0);
                // Each cut tag's width and gap are taken back from childLeft, and every tag after
                // the first cut one is cut too.
                childLeft -= (measuredWidth + tagBorderHor);
                cut = true;
            }
        }
        // The chip sits one gap after the last shown tag, bottom aligned with the row.
        if (moreView != null) {
            moreView.layout(childLeft + tagBorderHor, top - moreViewHeight,
                    childLeft + tagBorderHor + moreViewWidth, top);
        }
        // Adds the lower border; e.g. 30 px tags give 6 + 30 + 6 = 42 as the content height.
        top += viewBorder;
        return top;
    }

    /**
     * 获取第一个居中
     */
    private int getCenterHorizontalFirst() {
        // Returns 0 unless singleHorizontalCenter is set. Otherwise it repeats the single-line fit
        // test from viewBorder, hiding overflowing tags with zero bounds on the way, and returns
        // half the width left after the kept tags, the chip room and the right border. Two 80 px
        // tags in 300 px with border and gap 6 end at 172; the last edge is 178 and the offset is
        // 61, which leaves 67 px free on each side.
        if (singleHorizontalCenter == false) {
            return 0;
        }
        View tempView = null;
        int childLeft = 0;
        int childCount = getChildCount();
        int currentViewsWidth = getTextTotalWidth();//实际长度
        if (currentViewsWidth < viewWidth) {
            // 第一步：判断有"更多"标签否，有去掉
            if (moreView != null) {
                moreView = null;
                moreViewWidth = 0;
            }
        }
        boolean lastBigger = false;//标签已经截掉
        childLeft += viewBorder;
        for (int i = 0; i < childCount; i++) {
            tempView = getChildAt(i);
            int measuredWidth = tempView.getMeasuredWidth();
            if (tempView.getTag() == null || tempView.getTag().equals(1) == false) {
                continue;//Tag=1才是标签
            }
            if (i == 0) {
                childLeft += measuredWidth;
            } else {
                childLeft += measuredWidth + tagBorderHor;
            }
            int conW = childLeft + (hasMoreTag && moreView != null ? (tagBorderHor + moreViewWidth) : 0) + viewBorder;
            if (lastBigger || conW >= viewWidth) {
                //超标，截掉
                tempView.layout(0, 0, 0, 0);
                childLeft -= (measuredWidth + tagBorderHor);
                lastBigger = true;
            }
        }
        int lastLeft = childLeft + (hasMoreTag && moreView != null ? (tagBorderHor + moreViewWidth) : 0) + viewBorder;
        return (viewWidth - lastLeft) / 2;
    }

    /**
     * 多行显示布局
     */
    private int layoutMultiLine(int l, int t) {
        // Walks every child without checking view tags, filling rows from the left. A row wraps
        // when a tag's right edge plus viewBorder would pass viewWidth; the wrapping tag opens the
        // new row, whose bottom moves down by that tag's height plus tagBorderVer. Once the row
        // count would exceed maxLines the loop stops, and this pass leaves the rest unplaced. With
        // viewWidth 200, border and gap 6 and tags 80 by 30: 6..86, 92..172, then the third wraps
        // to 6..86 with bottom 72, and 78 is returned.
        int width = getWidth();
        int top = t;
        int childCount = getChildCount();
        int childLeft = l;
        int line = 0;//当前行数
        for (int i = 0; i < childCount; i++) {
            View tempView = getChildAt(i);
            int measuredWidth = tempView.getMeasuredWidth();
            int measuredHeight = tempView.getMeasuredHeight();
            // The first child opens row 1 and sets its bottom; it is never wrapped, even when
            // wider than the view.
            if (i == 0) {
                childLeft += measuredWidth + viewBorder;
                top = measuredHeight + viewBorder;
                line++;//计入第一行
            } else {
                childLeft += measuredWidth + tagBorderHor;
            }
            if (i > 0 && childLeft + viewBorder > viewWidth) {
                line++;//换行后累计
                if (line > maxLines) {
                    break;
                }
                childLeft = measuredWidth + viewBorder;
                top += measuredHeight + tagBorderVer;
                tempView.layout(childLeft - measuredWidth, top - measuredHeight,
                        childLeft, top);
            } else {
                tempView.layout(childLeft - measuredWidth, top - measuredHeight,
                        childLeft, top);
            }
        }
        top += viewBorder;
        return top;
    }

    /**
     * 获得总长度
     */
    private int getTextTotalWidth() {
        // Sums the widths of view-tag-1 children, a gap before each one not at index 0, and both
        // outer borders; e.g. tags of 50, 60 and 70 with gap and border 6 give 50 + 66 + 76 + 12 =
        // 204. The "more" chip is left out, so this is the width the tags need on their own.
        if (getChildCount() == 0) {
            return 0;
        }
        int trueWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView.getTag() == null || childView.getTag().equals(1) == false) {
                continue;//Tag=1才是标签
            }
            if (i == 0) {
                trueWidth += childView.getMeasuredWidth();
            } else {
                trueWidth += childView.getMeasuredWidth() + tagBorderHor;
            }
        }
        return trueWidth += 2 * viewBorder;
    }

    /**
     * Empty because onMeasure already places every child; positions change only on the next
     * measure.
     */
    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return super.generateLayoutParams(attrs);
    }

    /**
     * Replaces every child, the "more" chip included, with one TextView per item in list order; a
     * null or empty list leaves the view empty. Each tag gets the item's drawable or the shared
     * background, the pixel text size, the color, view tag 1 and a click listener reporting its
     * list index.
     */
    public void setTags(List<TagItem> tags) {
        this.tags = tags;

        // 移除所有子view
        removeAllViews();
        if (this.tags != null && this.tags.size() > 0) {
            for (int i = 0; i < this.tags.size(); i++) {
                // 设置布局文件
                TextView itemLayout = (TextView) inflater.inflate(tagResId, this, false);
                if (this.tags.get(i).getBackground() != null) {
                    itemLayout.setBackgroundDrawable(this.tags.get(i).getBackground());
                } else {
                    itemLayout.setBackgroundResource(tagBackgroundResId);
                }
                itemLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize);
                itemLayout.setTextColor(tagTextColor);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                itemLayout.setLayoutParams(lp);
                itemLayout.setText(this.tags.get(i).getText());
                itemLayout.setTag(1);//Tag=1为普通标签
                // Copied per item so each listener reports its own index.
                final int position = i;
                itemLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tagClickListener != null) {
                            tagClickListener.onTagClick(position);
                        }
                    }
                });
                // Unlike the chip's addViewInLayout, addView requests a new layout, which measures
                // and places the new tags.
                addView(itemLayout);
            }
        }
        postInvalidate();
    }

    /**
     * 标签item点击事件，position为-1则是点击了“更多”
     */
    public interface TagClickListener {
        void onTagClick(int position);
    }

    public void setOnTagClickListener(TagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    private TagClickListener tagClickListener;

    /**
     * Holder for one tag's text and optional background; a null background means the shared
     * tagBackgroundResId is used.
     */
    public static class TagItem {
        private String text;
        private Drawable background;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public Drawable getBackground() {
            return background;
        }
    }
}
