/*
 * Shows an article's images in one of three layouts, chosen by how many images there are: one
 * image sized to its aspect ratio, a two-by-two grid for four, or slots filled in order across a
 * nine-slot grid for any other count. setEssay drives everything: it picks the layout, starts the
 * Glide loads and anchors the review-status overlay. For the single image, the aspect ratio comes
 * first from w and h URL parameters and later from the loaded drawable. Both go to
 * setImageOnlyScale, which waits for a known width by storing the ratio as a view tag and retrying
 * through post or the pre-draw listener. Each grid slot carries its image index as a tag, which
 * onClick reads to open a link or a photo viewer at that position.
 */
package com.cw.gamebox.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.cw.gamebox.R;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.Navigator;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.common.StringUtils;
import com.cw.gamebox.model.Article;
import com.cw.gamebox.model.DynamicLinkInfo;
import com.cw.gamebox.ui.PhotoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 圖文貼內的圖片,依圖片數量而有不同顯示
 */
public class EssayImagesView extends ConstraintLayout implements View.OnClickListener {
    private Activity activity;
    private Article essay = null;
    private List<Article.EssayImage> images = null;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    private RequestListener<Drawable> imageRequestListener;
    /**
     * Cached width of this view in pixels; 0 means not yet known, and every sizing path re-reads
     * getWidth() while it is still 0.
     */
    private int viewWidth = 0;
    /**
     * Height in pixels used for tall or square single images, 300dp converted for the current
     * display.
     */
    private int fixedHeight = 0;
    /**
     * Set at the end of initViews; until then setEssay only stores its arguments and skips all
     * view work.
     */
    private boolean initialized;
    private String referrer = "";
    public ConstraintLayout imageOnlyLayout;
    public ImageView imageOnly;
    public View imageLinkIcon;
    public ImageView imageViews[];// 1line:0,1,2 2line:3,4,5 3line:6,7,8
    public View reviewStatusView;

    public EssayImagesView(@NonNull Context context) {
        this(context, null);
    }

    public EssayImagesView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public EssayImagesView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(@NonNull Context context) {
        // Falls back to the system display metrics when no context is given, so the 300dp
        // conversion still has a density to use.
        fixedHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300f, context == null ? Resources.getSystem().getDisplayMetrics() : context.getResources().getDisplayMetrics()));
        View rootView = inflate(context, R.layout.view_essay_images_layout, this);
        imageOnlyLayout = rootView.findViewById(R.id.essay_image_only_layout);
        imageOnly = rootView.findViewById(R.id.essay_image_only);
        imageLinkIcon = rootView.findViewById(R.id.essay_ic_image_link);
        // Nine slots fill a 3x3 grid in row order; the layouts below rely on slot 2 being the last
        // column of the first row.
        imageViews = new ImageView[9];
        imageViews[0] = rootView.findViewById(R.id.essay_image_1);
        imageViews[1] = rootView.findViewById(R.id.essay_image_2);
        imageViews[2] = rootView.findViewById(R.id.essay_image_3);
        imageViews[3] = rootView.findViewById(R.id.essay_image_4);
        imageViews[4] = rootView.findViewById(R.id.essay_image_5);
        imageViews[5] = rootView.findViewById(R.id.essay_image_6);
        imageViews[6] = rootView.findViewById(R.id.essay_image_7);
        imageViews[7] = rootView.findViewById(R.id.essay_image_8);
        imageViews[8] = rootView.findViewById(R.id.essay_image_9);
        reviewStatusView = rootView.findViewById(R.id.essay_status_under_review);

        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The grid layouts hide imageOnly, so no single-image sizing is needed and the
                // frame draws normally.
                if (imageOnly.getVisibility() == View.GONE) {
                    return true;
                }
                if (viewWidth == 0) {
                    viewWidth = getWidth();
                }
                if (viewWidth > 0) {
                    // A Float tag is a ratio that setImageOnlyScale could not apply yet because
                    // the width was still unknown.
                    if (imageOnly.getTag(R.id.item_tag) != null && imageOnly.getTag(R.id.item_tag) instanceof Float) {
                        float scale = (float) imageOnly.getTag(R.id.item_tag);
                        ViewGroup.LayoutParams lp = imageOnly.getLayoutParams();
                        // Same clamping as setImageOnlyScale: with a width of 1080, ratio 2 gives
                        // 1080x540, and ratio 8 is clamped to 4, giving 1080x270.
                        if (scale > 1) {
                            if (scale > 4) {
                                scale = 4;
                            }
                            lp.width = viewWidth;
                            lp.height = (int) (viewWidth / scale);
                        } else {
                            if (scale < 0.25) {
                                scale = 0.25f;
                            }
                            lp.width = (int) (fixedHeight * scale);
                            lp.height = fixedHeight;
                        }
                        imageOnly.setLayoutParams(lp);
                    }
                    // The listener is removed only once a width is known, so it keeps running on
                    // each pre-draw until layout has happened, even when no ratio was pending.
                    imageOnly.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                }
                return true;
            }
        };
        imageRequestListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide carry on with its normal failure handling, such as an
                // error drawable from the shared options.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                float scale = 0;
                if (resource instanceof BitmapDrawable) {
                    Bitmap image = ((BitmapDrawable) resource).getBitmap();
                    // Width divided by height, so a 1200x600 bitmap yields 2.
                    scale = 1f * image.getWidth() / image.getHeight();
                }
                if (resource instanceof GifDrawable) {
                    GifDrawable image = (GifDrawable) resource;
                    scale = 1f * image.getIntrinsicWidth() / image.getIntrinsicHeight();
                }
                if (scale != 0) {
                    setImageOnlyScale(scale);
                }
                // Returning false lets Glide still set the drawable into imageOnly; this listener
                // only adjusts the size.
                return false;
            }
        };
        initialized = true;
        // Applies an essay stored by a setEssay call that came before initialization finished.
        if (activity != null && essay != null) {
            setEssay(activity, essay, referrer);
        }
        imageOnly.setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getWidth() stays 0 until the view has been laid out, so this may still leave viewWidth
        // at 0.
        if (viewWidth == 0) {
            viewWidth = getWidth();
        }
    }

    /**
     * Ratios above 1 are wide: full width, with the height derived from it. Ratios of 1 or less
     * keep fixedHeight and shrink the width, for example 900px times 0.5 gives 450px, and 0.1 is
     * clamped to 0.25, giving 225px.
     */
    private void setImageOnlyScale(float scale) {
        if (viewWidth == 0) {
            viewWidth = getWidth();
        }
        if (viewWidth > 0) {
            ViewGroup.LayoutParams lp = imageOnly.getLayoutParams();
            if (scale > 1) {
                if (scale > 4) {
                    scale = 4;
                }
                lp.width = viewWidth;
                lp.height = (int) (viewWidth / scale);
            } else {
                if (scale < 0.25) {
                    scale = 0.25f;
                }
                lp.width = (int) (fixedHeight * scale);
                lp.height = fixedHeight;
            }
            imageOnly.setLayoutParams(lp);
        } else {
            // Without a width, the ratio is parked as a Float tag, then retried on the next
            // message loop and also picked up by the pre-draw listener.
            imageOnly.setTag(R.id.item_tag, scale);
            imageOnly.post(() -> applyPendingScale());
        }
    }

    /**
     * Reposts itself through setImageOnlyScale for as long as the width stays 0, and stops once
     * the tag no longer holds a Float.
     */
    private void applyPendingScale() {
        if (imageOnly.getTag(R.id.item_tag) instanceof Float) {
            setImageOnlyScale((Float) imageOnly.getTag(R.id.item_tag));
        }
    }

    public void setEssay(Activity activity, Article essay, String referrer) {
        // Activity and referrer are refreshed on every call, even when the essay is the same
        // object and the rest is skipped.
        this.activity = activity;
        this.referrer = referrer;
        // Rebinding is skipped only for the identical object; an equal but distinct Article is
        // laid out again.
        if (this.essay == essay) return;
        this.essay = essay;
        this.images = essay.getImages();
        if (!initialized) return;
        if (images == null || images.size() <= 0) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }
        if (images.size() == 1) {
            Article.EssayImage i = images.get(0);
            imageLinkIcon.setVisibility(GONE);
            // Clears any ratio left from a previous essay so the pre-draw listener cannot apply a
            // stale size.
            imageOnly.setTag(R.id.item_tag, null);
            imageOnly.setVisibility(VISIBLE);
            // Registered again for each single-image bind because the listener removes itself once
            // it has sized the view.
            imageOnly.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            if (essay.getLinks() != null && !essay.getLinks().isEmpty()) {
                Article.ArticleLink link = essay.getLinks().get(0);
                if (link != null) {
                    imageLinkIcon.setVisibility(VISIBLE);
                }
            }
            if (!TextUtils.isEmpty(i.getImageUrl())) {
                if (NetworkUtils.canLoadImage(getContext())) {
                    // An override of Integer.MIN_VALUE is Glide's original-size marker, so the
                    // listener measures the image's real pixel dimensions rather than a
                    // downsampled copy.
                    Glide.with(getContext())
                            .load(i.getImageUrl())
                            .placeholder(R.drawable.bg_image_on_loading)
                            .listener(imageRequestListener)
                            .override(Integer.MIN_VALUE)
                            .apply(NetworkUtils.getImageOptions())
                            .into(imageOnly);
                }
                // Size hints such as w=1200&h=600 give ratio 2 before the download finishes; a
                // number-format error from a non-numeric value is swallowed below.
                Map<String, String> args = StringUtils.parseUrlParams(i.getImageUrl());
                if (args != null) {
                    float scale = 0;
                    try {
                        String hStringValue = args.get("h");
                        String wStringValue = args.get("w");
                        if (!TextUtils.isEmpty(hStringValue) && !TextUtils.isEmpty(wStringValue)) {
                            int h = Integer.parseInt(hStringValue);
                            int w = Integer.parseInt(wStringValue);
                            // Float division means h=0 does not throw: a positive w gives
                            // Infinity, which setImageOnlyScale clamps to 4.
                            scale = 1f * w / h;
                            if (scale != 0) {
                                setImageOnlyScale(scale);
                            }
                        }
                    } catch (Throwable t) {
                        // size hints in the URL are optional
                    }
                }
            }
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) reviewStatusView.getLayoutParams();
            // The status overlay aligns to the right edge of the single-image container.
            lp.rightToRight = imageOnlyLayout.getId();
            reviewStatusView.setLayoutParams(lp);
            for (int i1 = 0; i1 < imageViews.length; i1++) {
                ImageView iv = imageViews[i1];
                iv.setVisibility(GONE);
            }
        } else if (images.size() == 4) {
            // Four images use a two-by-two grid built from slots 0, 1, 3 and 4.
            imageOnly.setVisibility(GONE);
            imageOnly.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            imageLinkIcon.setVisibility(GONE);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) reviewStatusView.getLayoutParams();
            lp.rightToRight = imageViews[1].getId();
            reviewStatusView.setLayoutParams(lp);
            for (int i1 = 0, j = 0; i1 < imageViews.length; i1++) {
                ImageView iv = imageViews[i1];
                // Slot 2 stays INVISIBLE rather than GONE, so it still holds its space in the
                // first row and the two visible columns keep the same width as in the three-column
                // grid.
                if (i1 == 2) {
                    iv.setVisibility(View.INVISIBLE);
                    iv.setTag(R.id.item_tag, null);
                } else {
                    if (j < images.size()) {
                        iv.setVisibility(View.VISIBLE);
                        // The tag holds the image index j, not the slot index: slots 0, 1, 3, 4
                        // map to images 0, 1, 2, 3, and slots 5 to 8 end up GONE.
                        iv.setTag(R.id.item_tag, j);
                        if (NetworkUtils.canLoadImage(getContext())) {
                            Glide.with(getContext())
                                    .load(images.get(j).getImageUrl())
                                    .placeholder(R.drawable.bg_image_on_loading)
                                    .apply(NetworkUtils.getImageOptions())
                                    .into(iv);
                        }
                        iv.setOnClickListener(this);
                        j++;
                    } else {
                        iv.setVisibility(GONE);
                        iv.setTag(R.id.item_tag, null);
                    }
                }
            }
        } else {
            // Every other count, including 2, 3 and 5 to 9, fills slots in order. Beyond nine
            // images only the first nine are shown, but a tap still passes all of them to the
            // viewer.
            imageOnly.setVisibility(GONE);
            imageOnly.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            imageLinkIcon.setVisibility(GONE);
            for (int i1 = 0; i1 < imageViews.length; i1++) {
                ImageView iv = imageViews[i1];
                if (images.size() > i1) {
                    Article.EssayImage i = images.get(i1);
                    iv.setVisibility(View.VISIBLE);
                    if (NetworkUtils.canLoadImage(getContext())) {
                        Glide.with(getContext())
                                .load(i.getImageUrl())
                                .placeholder(R.drawable.bg_image_on_loading)
                                .apply(NetworkUtils.getImageOptions())
                                .into(iv);
                    }
                    iv.setTag(R.id.item_tag, i1);
                    iv.setOnClickListener(this);
                } else {
                    iv.setTag(R.id.item_tag, null);
                    // With two images slot 2 is empty and is kept INVISIBLE for the same
                    // column-width reason as in the four-image layout.
                    if (i1 == 2) {
                        iv.setVisibility(View.INVISIBLE);
                    } else {
                        iv.setVisibility(GONE);
                    }
                }
            }
            // The overlay anchors to the last filled column of the first row: slot 1 for two
            // images, slot 2 for three or more.
            if (images.size() == 2) {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) reviewStatusView.getLayoutParams();
                lp.rightToRight = imageViews[1].getId();
                reviewStatusView.setLayoutParams(lp);
            } else {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) reviewStatusView.getLayoutParams();
                lp.rightToRight = imageViews[2].getId();
                reviewStatusView.setLayoutParams(lp);
            }
        }
        // Only a state value of 2 shows the status overlay; every other state hides it.
        if (essay.getState() == 2) {
            reviewStatusView.setVisibility(View.VISIBLE);
        } else {
            reviewStatusView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when a non-null first link was handed to Navigator, with its type, value
     * and the current referrer. onClick then skips the photo viewer.
     */
    private boolean openFirstImageLink() {
        if (essay != null && essay.getLinks() != null && !essay.getLinks().isEmpty()) {
            Article.ArticleLink link = essay.getLinks().get(0);
            if (link != null) {
                DynamicLinkInfo.AttachmentInfo attachmentInfo = link.getLinkInfo();
                Navigator.open(activity, null, null,
                        attachmentInfo.getType(),
                        attachmentInfo.getValue(),
                        referrer);
                return true;
            }
        }
        return false;
    }

    public void setVideoPositionInList(int videoPositionInList) {
    }

    @Override
    public void onClick(View v) {
        // ClickGuard can reject a tap, for example a rapid repeat, and then nothing happens.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // imageOnly never holds an Integer tag, only a Float ratio or null, so a tap on it falls
        // back to position 0.
        int position = 0;
        if (v.getTag(R.id.item_tag) != null && v.getTag(R.id.item_tag) instanceof Integer) {
            position = (int) v.getTag(R.id.item_tag);
        }
        if (images != null && images.size() > position) {
            Article.EssayImage essayImage = images.get(position);
            // Images with a non-empty linkUrl are not handled here, so tapping them does nothing.
            if (TextUtils.isEmpty(essayImage.getLinkUrl())) {
                // With exactly one image, the article's first link takes priority over the photo
                // viewer.
                if (images.size() == 1) {
                    //这里处理当图片只有一个的情况
                    if (openFirstImageLink()) {
                        return;
                    }
                }
                // The viewer receives every image URL in essay order under "photo" and the tapped
                // index under "position", so it can open on the tapped image.
                ArrayList<String> imageList = new ArrayList<>();
                for (int i = 0; i < images.size(); i++) {
                    Article.EssayImage image = images.get(i);
                    imageList.add(image.getImageUrl());
                }
                Intent intent = new Intent(activity, PhotoActivity.class);
                intent.putStringArrayListExtra("photo", imageList);
                intent.putExtra("position", position);
                activity.startActivity(intent);
            }
        }
    }
}
