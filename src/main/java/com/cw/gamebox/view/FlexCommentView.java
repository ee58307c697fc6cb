/*
 * Shows a list of comments as chips, either wrapped over several lines or on one line that can end
 * with an ellipsis chip. setComments inflates one child per comment from commentResId, styles it
 * by the comment's type, tags it with the comment and routes its clicks to the listener. Children
 * are positioned inside onMeasure: they are measured, the ellipsis chip is added in single-line
 * mode, and then layoutSingleLine or layoutWrapped places them and returns the height used.
 * onLayout is empty. The size and flag setters store a value and request a new layout.
 */
package com.cw.gamebox.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.model.Dynamic.DynamicComment;

import java.util.List;

public class FlexCommentView extends ViewGroup {
    /**
     * Fallback for textColor when the styled attribute is not set.
     */
    private static final int defaultTextColor = Color.parseColor("#7E7F83");
    /**
     * Used for both text and like color of type 1 and type 2 comments in setComments, in place of
     * textColor and likeColor.
     */
    private static final int darkTextColor = Color.parseColor("#0F111A");

    /**
     * Held in pixels, because it comes from getDimensionPixelSize or applyDimension, so it is
     * always applied with COMPLEX_UNIT_PX.
     */
    private float textSize;
    private int textColor;
    private int likeColor;
    /**
     * Drawable ids: normalBackground is used for type 0 comments and the ellipsis chip,
     * selectedBackground for type 1, and highlightBackground for type 2.
     */
    private int normalBackground;
    private int selectedBackground;
    private int highlightBackground;
    /**
     * Horizontal gap between adjacent chips; commentBorderVer is the vertical gap between wrapped
     * lines.
     */
    private int commentBorderHor;
    private int commentBorderVer;
    /**
     * Margin kept on the left, right, top and bottom of the chip area.
     */
    private int viewBorder;
    private boolean canCommentClick;
    private int commentResId;
    private List<DynamicComment> comments;
    /**
     * Taken from the first measure spec that has a positive size and then kept, so later specs
     * with another size do not change them.
     */
    private int width;
    private int height;
    /**
     * External view that layoutWrapped hides at the start of each pass and shows only when the
     * chips exceed maxLines.
     */
    private View moreTipsView;
    private boolean singleLine;

    public interface OnCommentClickListener {
        void onCommentClick(DynamicComment comment);
    }

    public FlexCommentView(Context context) {
        this(context, null);
    }

    private LayoutInflater inflater;

    public FlexCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlexCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);

        // The numeric indices below are positions in R.styleable.FlexCommentView. The fallbacks
        // are used as raw pixels, so the 14 text size fallback means 14 px.
        TypedArray aty = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FlexCommentView,
                defStyleAttr, defStyleAttr);
        textSize = aty.getDimensionPixelSize(17, 14);
        textColor = aty.getColor(6, defaultTextColor);
        likeColor = aty.getColor(11, Color.WHITE);
        normalBackground = aty.getResourceId(1, R.drawable.bg_flex_comment_n);
        selectedBackground = aty.getResourceId(2, R.drawable.bg_flex_comment_s);
        highlightBackground = aty.getResourceId(0, R.drawable.bg_flex_comment_ms);
        viewBorder = aty.getDimensionPixelSize(3, 6);
        commentBorderHor = aty.getDimensionPixelSize(9, 8);
        commentBorderVer = aty.getDimensionPixelSize(10, 5);
        canCommentClick = aty.getBoolean(5, true);
        singleLine = aty.getBoolean(16, false);
        horizontalCenter = aty.getBoolean(15, false);
        showEllipsis = aty.getBoolean(13, false);
        ellipsisText = aty.getString(8);
        commentResId = aty.getResourceId(7, R.layout.item_flex_comment);
        aty.recycle();
    }

    /**
     * Only chips inflated later, by setComments or by the next ellipsis rebuild, use the new
     * layout; existing children keep theirs.
     */
    public void setCommentResId(int resId) {
        this.commentResId = resId;
        requestLayout();
        invalidate();
    }

    /**
     * Read only by onInterceptTouchEvent, and only in single-line mode.
     */
    public void setCanCommentClick(boolean canCommentClick) {
        this.canCommentClick = canCommentClick;
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
        requestLayout();
        invalidate();
    }

    private LinearLayout ellipsisLayout = null;
    private int ellipsisWidth = 0;
    private int ellipsisHeight = 0;
    private int maxLines = Integer.MAX_VALUE;

    /**
     * Values of zero or less are ignored. A value of 1 switches to single-line mode and any other
     * value switches to wrapped mode, overriding an earlier setSingleLine call.
     */
    public void setMaxLines(int maxLines) {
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

    public void setSingleHorizontalCenter(boolean horizontalCenter) {
        this.horizontalCenter = horizontalCenter;
        requestLayout();
        invalidate();
    }

    /**
     * The value is treated as sp. For example, 6 sp at a scaled density of 2.0 becomes 12 px, and
     * the int cast truncates any fraction.
     */
    public void setViewBorder(int viewBorder) {
        applyViewBorder(TypedValue.COMPLEX_UNIT_SP, viewBorder);
    }

    public void applyViewBorder(int unit, float text) {
        Context c = getContext();
        Resources r;

        // Without a context, the system display metrics are used for the conversion.
        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }
        this.viewBorder = (int) TypedValue.applyDimension(unit, text, r.getDisplayMetrics());
        requestLayout();
        invalidate();
    }

    /**
     * Does not request a layout; the tip's visibility is set on the next wrapped layout pass.
     */
    public void setMoreTips(View moreTips) {
        this.moreTipsView = moreTips;
    }

    public void setCommentBorderVer(float commentBorderVer) {
        applyCommentBorderVer(TypedValue.COMPLEX_UNIT_SP, commentBorderVer);
    }

    public void applyCommentBorderVer(int unit, float text) {
        Context c = getContext();
        Resources r;

        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }
        this.commentBorderVer = (int) TypedValue.applyDimension(unit, text, r.getDisplayMetrics());
        requestLayout();
        invalidate();
    }

    public void setCommentBorderHor(float commentBorderHor) {
        applyCommentBorderHor(TypedValue.COMPLEX_UNIT_SP, commentBorderHor);
    }

    public void applyCommentBorderHor(int unit, float text) {
        Context c = getContext();
        Resources r;

        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }
        this.commentBorderHor = (int) TypedValue.applyDimension(unit, text, r.getDisplayMetrics());
        requestLayout();
        invalidate();
    }

    public void setTextSize(float textSize) {
        applyTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * Updates existing chips only when the pixel size actually changes. Chips created later take
     * textSize in setComments.
     */
    public void applyTextSize(int unit, float text) {
        Context c = getContext();
        Resources r;

        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }
        float newTextSize = TypedValue.applyDimension(unit, text, r.getDisplayMetrics());
        if (newTextSize != textSize) {
            textSize = newTextSize;
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                // Every chip and the ellipsis are inflated as LinearLayout, so this reaches all of
                // them.
                if (view != null && view instanceof LinearLayout) {
                    ((TextView) view.findViewById(R.id.item_flex_comment_txt)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    ((TextView) view.findViewById(R.id.item_flex_comment_like)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            }
        }
    }

    private OnCommentClickListener commentClickListener;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In single-line mode with clicks disabled, every touch goes to this view instead of any
        // chip.
        if (!canCommentClick && singleLine) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (width <= 0) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        if (height <= 0) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        // Children must be measured first, because the layout helpers and getTextTotalWidth read
        // getMeasuredWidth.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        addEllipsisView(widthMeasureSpec, heightMeasureSpec);
        // The helpers overwrite the starting bottom with the first child's values, so
        // commentBorderVer here does not reach the result.
        int w = 0, h = commentBorderVer, line;
        if (singleLine) {
            line = layoutSingleLine(w, h);
        } else {
            line = layoutWrapped(w, h);
        }
        // With an exact height, the stored height wins. Otherwise the helper's height is used,
        // which is 0 in wrapped mode with no children.
        if (heightMode != MeasureSpec.EXACTLY) {
            h = line;
        } else {
            h = height;
        }
        // The measured width is always the stored width, whatever the content needs.
        setMeasuredDimension(width, h);
    }

    /**
     * Rebuilds the ellipsis chip on every measure pass, only in single-line mode with showEllipsis
     * set, and measures it so that its size can be reserved.
     */
    private void addEllipsisView(int widthMeasureSpec, int heightMeasureSpec) {
        if (!singleLine) {
            return;
        }
        if (showEllipsis) {
            // The ellipsis of the last pass is replaced, without asking for another layout.
            removeViewInLayout(findViewWithTag(-1));
            ellipsisLayout = (LinearLayout) inflater.inflate(commentResId, this, false);
            ellipsisLayout.setBackgroundResource(normalBackground);
            ((TextView) ellipsisLayout.findViewById(R.id.item_flex_comment_txt)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView) ellipsisLayout.findViewById(R.id.item_flex_comment_txt)).setTextColor(textColor);
            ((TextView) ellipsisLayout.findViewById(R.id.item_flex_comment_like)).setVisibility(GONE);
            // tag -1 marks the ellipsis item
            ellipsisLayout.setTag(-1);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ellipsisLayout.setLayoutParams(lp);
            ((TextView) ellipsisLayout.findViewById(R.id.item_flex_comment_txt)).setText((ellipsisText == null || ellipsisText.equals("")) ? " … " : ellipsisText);
            measureChild(ellipsisLayout, widthMeasureSpec, heightMeasureSpec);
            ellipsisHeight = ellipsisLayout.getMeasuredHeight();
            ellipsisWidth = ellipsisLayout.getMeasuredWidth();
            // Appends the chip as the last child with preventRequestLayout set, so adding it
            // during measure does not start another layout.
            addViewInLayout(ellipsisLayout, -1, lp, true);
            // Tapping the ellipsis reports a null comment to the listener.
            ellipsisLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentClickListener != null) {
                        commentClickListener.onCommentClick(null);
                    }
                }
            });
        }
    }

    /**
     * Tracks l as the right edge of the last chip, with all chips bottom-aligned to the first
     * child. For example, with width 300, viewBorder 6, gap 8, 100 px chips and a 20 px ellipsis:
     * l is 106 (r 140), then 214 (r 248), then 322 (r 356 ≥ 300), so l rolls back to 214 and the
     * ellipsis goes at 222..242.
     */
    private int layoutSingleLine(int l, int b) {
        l = l + getCenterHorizontalFirst() + viewBorder;
        int text_w = getTextTotalWidth();
        // When every chip fits, the ellipsis is dropped, so no space is reserved for it and it is
        // not positioned.
        if (text_w < width) {
            ellipsisLayout = null;
            ellipsisWidth = 0;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            int tv_w = view.getMeasuredWidth();
            int tv_h = view.getMeasuredHeight();
            // The first child sets the row's bottom; later chips reuse it.
            if (i == 0) {
                l = l + tv_w;
                b = viewBorder + tv_h;
            } else {
                l = l + tv_w + commentBorderHor;
            }

            if (view.getTag() instanceof DynamicComment) {
                if (view == ellipsisLayout) {
                    break;
                }
                // Reserves one gap plus the ellipsis width while an ellipsis is active, so that it
                // still fits after the last chip.
                int r = l + viewBorder + (showEllipsis && ellipsisLayout != null ? (commentBorderHor + ellipsisWidth) : 0);
                if (r >= width) {
                    // Rolls l back to the right edge of the last chip that was placed, so the
                    // ellipsis follows that chip.
                    l = l - tv_w - commentBorderHor;
                    break;
                }
                view.layout(l - tv_w, b - tv_h, l, b);
            }
        }
        // Placed one gap after the last placed chip, bottom-aligned with the row.
        if (ellipsisLayout != null) {
            ellipsisLayout.layout(l + commentBorderHor, b - ellipsisHeight, l + commentBorderHor + ellipsisWidth, b);
        }
        // The returned height is the row bottom plus viewBorder and the vertical padding.
        b = b + viewBorder + getPaddingBottom() + getPaddingTop();
        return b;
    }

    private boolean horizontalCenter;
    private boolean showEllipsis;
    private String ellipsisText;

    /**
     * Repeats the single-line fit walk to find the width used and returns half of the leftover
     * space as the left offset. For example, with width 300, viewBorder 6, gap 8 and two 80 px
     * chips: l is 86, then 174, then 180 with the border, so the offset is (300 - 180) / 2 = 60.
     */
    private int getCenterHorizontalFirst() {
        if (horizontalCenter) {
            int text_w = getTextTotalWidth();
            if (text_w < width) {
                ellipsisLayout = null;
                ellipsisWidth = 0;
            }
            int l = viewBorder;
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                int tv_w = view.getMeasuredWidth();
                if (view.getTag() instanceof DynamicComment) {
                    if (i == 0) {
                        l = l + tv_w;
                    } else {
                        l = l + tv_w + commentBorderHor;
                    }
                    int r = l + (showEllipsis && ellipsisLayout != null ? (commentBorderHor + ellipsisWidth) : 0) + viewBorder;
                    if (r >= width) {
                        l = l - tv_w - commentBorderHor;
                        break;
                    }
                }
            }
            l = l + (showEllipsis && ellipsisLayout != null ? (commentBorderHor + ellipsisWidth) : 0) + viewBorder;
            return (width - l) / 2;
        }
        return 0;
    }

    /**
     * Fills lines left to right, breaking when a chip's right edge plus viewBorder passes width.
     * For example, with width 200, viewBorder 6, gap 8 and 90 px chips: l is 96, then 194 (200 is
     * not > 200, so the same line), then 292, which wraps.
     */
    private int layoutWrapped(int l, int b) {
        if (moreTipsView != null) {
            moreTipsView.setVisibility(View.GONE);
        }
        int line = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            int tv_w = view.getMeasuredWidth();
            int tv_h = view.getMeasuredHeight();
            if (i == 0) {
                line = 1;
                l = l + viewBorder + tv_w;
                b = viewBorder + tv_h;
            } else {
                l = l + tv_w + commentBorderHor;
            }

            // The first item starts the first line even when it is wider than the view.
            if (i > 0 && l + viewBorder > width) {
                // Once the line count passes maxLines, the tip is shown and the remaining children
                // are not positioned in this pass.
                line++;
                if (line > maxLines) {
                    if (moreTipsView != null) {
                        moreTipsView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                // A new line starts one viewBorder in and moves down by one gap plus the height of
                // the chip that opens it.
                l = viewBorder + tv_w;
                b = b + commentBorderVer + tv_h;

                view.layout(l - tv_w, b - tv_h, l, b);
            } else {
                view.layout(l - tv_w, b - tv_h, l, b);
            }
        }

        // line stays 0 only when there are no children.
        if (line == 0) {
            return 0;
        }

        b = b + viewBorder + getPaddingBottom() + getPaddingTop();
        return b;
    }

    /**
     * Sums the widths of the comment-tagged chips, adds one gap between each pair and a viewBorder
     * on each side, and skips the ellipsis because its tag is not a comment.
     */
    private int getTextTotalWidth() {
        int w = 0;
        if (getChildCount() == 0) {
            return 0;
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view.getTag() instanceof DynamicComment) {
                    if (i == 0) {
                        w += view.getMeasuredWidth();
                    } else {
                        w += view.getMeasuredWidth() + commentBorderHor;
                    }
                }
            }
            w = w + viewBorder * 2;
            return w;
        }
    }

    // children are positioned during onMeasure
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return super.generateLayoutParams(attrs);
    }

    /**
     * Removes every child, including the ellipsis, before inflating new chips. A null or empty
     * list leaves the view empty. Types other than 0, 1 or 2 keep the inflated layout's own
     * background and colors.
     */
    public void setComments(List<DynamicComment> comments) {
        this.comments = comments;
        removeAllViews();
        if (this.comments != null && this.comments.size() > 0) {
            for (int i = 0; i < this.comments.size(); i++) {
                LinearLayout childView = (LinearLayout) inflater.inflate(commentResId, this, false);
                int pinnedType = this.comments.get(i).getType();
                if (pinnedType == 1) {
                    childView.setBackgroundResource(selectedBackground);
                    ((TextView) childView.findViewById(R.id.item_flex_comment_txt)).setTextColor(darkTextColor);
                    ((TextView) childView.findViewById(R.id.item_flex_comment_like)).setTextColor(darkTextColor);
                } else if (pinnedType == 2) {
                    childView.setBackgroundResource(highlightBackground);
                    ((TextView) childView.findViewById(R.id.item_flex_comment_txt)).setTextColor(darkTextColor);
                    ((TextView) childView.findViewById(R.id.item_flex_comment_like)).setTextColor(darkTextColor);
                } else if (pinnedType == 0) {
                    childView.setBackgroundResource(normalBackground);
                    ((TextView) childView.findViewById(R.id.item_flex_comment_txt)).setTextColor(textColor);
                    ((TextView) childView.findViewById(R.id.item_flex_comment_like)).setTextColor(likeColor);
                }
                ((TextView) childView.findViewById(R.id.item_flex_comment_txt)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                ((TextView) childView.findViewById(R.id.item_flex_comment_like)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                childView.setLayoutParams(lp);
                ((TextView) childView.findViewById(R.id.item_flex_comment_txt)).setText(this.comments.get(i).getContent());
                ((TextView) childView.findViewById(R.id.item_flex_comment_like)).setText(getContext().getString(R.string.int2string, this.comments.get(i).getLikeCount()));
                // The comment stored as the tag is what the click listener reports and what the
                // layout helpers test with instanceof.
                childView.setTag(this.comments.get(i));
                childView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (commentClickListener != null && v.getTag() != null && v.getTag() instanceof DynamicComment) {
                            commentClickListener.onCommentClick((DynamicComment) v.getTag());
                        }
                    }
                });
                addView(childView);
            }
        }
        postInvalidate();
    }

    /**
     * Only one listener is kept; null stops clicks from being reported.
     */
    public void setOnCommentClickListener(OnCommentClickListener l) {
        commentClickListener = l;
    }
}
