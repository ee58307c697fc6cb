/*
 * Shows an article card's media area: either a grid of up to six image tiles over a bottom
 * placeholder, or one video player when the first media item has a video URL. initView inflates
 * the layout, finds the child views and builds two listeners. bind then copies the article's text
 * and media into those views, calling layoutImages to set constraints before it starts the Glide
 * loads. For a single image, the Glide listener stores the picture's aspect ratio on the first
 * tile, and the pre-draw listener reapplies it once the placeholder has a measured size. Taps open
 * PhotoActivity with every image URL, unless a lone image has a link attachment, which Navigator
 * opens instead.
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
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cw.gamebox.R;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.Navigator;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.model.Article;
import com.cw.gamebox.model.DynamicLinkInfo;
import com.cw.gamebox.ui.PhotoActivity;
import com.cw.gamebox.view.ArticleContentFolderView;
import com.cw.gamebox.view.EwJzvdStdNew;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for all six tiles and for the more counter, so onClick tells them
 * apart by view id and by the position tag that bind writes.
 */
public class EssayImagesViewInCard4600 extends ConstraintLayout implements View.OnClickListener {

    /**
     * Set by bind. Used for the video's report parameters, the Glide loads in video mode,
     * Navigator, and starting PhotoActivity.
     */
    private Activity activity;
    ConstraintLayout rootLayout;

    private View placeholderTop, placeholderBottom;
    private ImageView[] imageViews;
    private TextView imageMoreText;
    private View icImageLink;
    private EwJzvdStdNew essayVideo;
    private FrameLayout contentTxtLayout;
    private ArticleContentFolderView contentTxt;
    /**
     * False until initView has found every child view. bind stores its arguments and then returns
     * early while this is false.
     */
    private boolean ready;

    private Article essay = null;
    private List<Article.EssayImage> imageItems = null;
    /**
     * Cached size of placeholderBottom in pixels. Once a value is nonzero it is never read again
     * from the placeholder, so later size changes of the placeholder are not picked up.
     */
    private int width = 0;
    private int height = 0;
    private String fromSource = "";

    /**
     * Passed to the player's setReportParameters in video mode. It stays 6 unless a caller sets
     * another value before bind.
     */
    private int entranceType = 6;

    public void setEntranceType(int entranceType) {
        this.entranceType = entranceType;
    }

    /**
     * This and the setters below forward to the player or the text view. The null checks skip the
     * call if the child has not been assigned.
     */
    public void setVideoPositionInList(int position){
        if(essayVideo != null){
            essayVideo.positionInList = position;
        }
    }

    public void setOnVideoStateChangeListener(EwJzvdStdNew.PlayStateListener listener){
        if(essayVideo != null){
            essayVideo.addPlayStateListener(listener);
        }
    }

    public void setVideoClickToItemActListener(EwJzvdStdNew.VideoClickListener listener) {
        if(essayVideo != null){
            essayVideo.setVideoClickToItemActListener(listener);
        }
    }

    public void setVideoTag(Object tag){
        if(essayVideo != null){
            essayVideo.setTag(tag);
        }
    }

    public void setEssayContentClickListener(View.OnClickListener listener){
        if(contentTxt != null){
            contentTxt.setOnClickListener(listener);
        }
    }

    /**
     * Uses a keyed tag, so it does not replace the text view's plain tag or any other keyed tag.
     */
    public void setTextTag(int id, Object tag){
        if(contentTxt != null){
            contentTxt.setTag(id, tag);
        }
    }

    /**
     * Delegates to the two-argument constructor, so initView runs exactly once for this path.
     */
    public EssayImagesViewInCard4600(Context context) {
        this(context, null);
    }

    public EssayImagesViewInCard4600(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EssayImagesViewInCard4600(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Resizes the single-image tile from its stored aspect ratio once placeholderBottom has been
     * measured. It is registered only by layoutImages in the one-image case.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    /**
     * Attached only to the single-image Glide request. It records the decoded aspect ratio on the
     * first tile and sizes the tile at once if the box is already known.
     */
    private RequestListener<Drawable> imageLoadListener;

    private void initView(Context context) {
        Resources res;
        // Falls back to system resources so the dp conversion below still has display metrics.
        if (context == null) {
            res = Resources.getSystem();
        } else {
            res = context.getResources();
        }
        // Presets the box height to 250dp. Because it is then nonzero, the later height == 0
        // branches only read the placeholder if this conversion gave 0.
        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, res.getDisplayMetrics());


        // Inflating with this as the root attaches the layout as children of this
        // ConstraintLayout, so the lookups below search this view's own tree.
        View root = inflate(context, R.layout.view_essay_images_in_card_layout_4600, this);
        rootLayout = root.findViewById(R.id.root_layout);
        placeholderTop = root.findViewById(R.id.placeholder_top);
        placeholderBottom = root.findViewById(R.id.placeholder_bottom);
        essayVideo = root.findViewById(R.id.essay_video);
        essayVideo.setLocation(2);
        essayVideo.posterImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        contentTxtLayout = root.findViewById(R.id.essay_content_txt_layout);
        contentTxt = root.findViewById(R.id.essay_content_txt);
        icImageLink = root.findViewById(R.id.essay_ic_image_link);
        // The tile order is fixed: the index in this array is the index in imageItems, and
        // layoutImages and onClick both rely on that.
        imageViews = new ImageView[6];
        imageViews[0] = root.findViewById(R.id.essay_image_1);
        imageViews[1] = root.findViewById(R.id.essay_image_2);
        imageViews[2] = root.findViewById(R.id.essay_image_3);
        imageViews[3] = root.findViewById(R.id.essay_image_4);
        imageViews[4] = root.findViewById(R.id.essay_image_5);
        imageViews[5] = root.findViewById(R.id.essay_image_6);
        imageMoreText = root.findViewById(R.id.essay_image_more);
        imageMoreText.setOnClickListener(this);
        for (ImageView iv : imageViews) {
            iv.setOnClickListener(this);
        }
        // Needed because the image can finish loading before placeholderBottom has a size. The
        // stored ratio is then applied on the first frame that has both dimensions.
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // In video mode the tiles are hidden, so nothing is resized and the listener stays
                // registered. Returning true lets the frame draw.
                if (imageViews[0].getVisibility() == GONE) {
                    return true;
                }
                if (width == 0) {
                    width = placeholderBottom.getWidth();
                }
                if (height == 0) {
                    height = placeholderBottom.getHeight();
                }
                // Only after both sizes are known is the tile resized and the listener removed.
                // Until then it runs again on every pre-draw.
                if (width > 0 && height > 0) {
                    if (imageViews[0].getTag(R.id.item_tag) != null && imageViews[0].getTag(R.id.item_tag) instanceof Float) {
                        LayoutParams lp;
                        Float ratio = (Float) imageViews[0].getTag(R.id.item_tag);

                        // 宽高比限制在 1/4 到 4 之间
                        if (ratio > width * 1.0f / height) {
                            // Picture wider than the box: it takes the full width and height =
                            // width / ratio. For example, width 1000 and height 750 with a
                            // 1600x400 picture gives ratio 4 and a 1000x250 tile, and a 6:1
                            // picture is clamped to the same 1000x250.
                            if (ratio > 4f) {
                                ratio = 4f;
                            }

                            lp = new LayoutParams(width, (int) (width / ratio));
                            lp.rightToRight = placeholderBottom.getId();
                        } else {
                            // Picture narrower than the box: it takes the full height and width =
                            // height * ratio. For example, with height 750 a 300x1200 picture
                            // (0.25) gives a 187x750 tile, and a 0.1 picture is clamped to the
                            // same width.
                            if (ratio < 0.25) {
                                ratio = 0.25f;
                            }
                            lp = new LayoutParams((int) (height * ratio), height);
                            lp.bottomToBottom = placeholderBottom.getId();
                        }
                        // Both branches pin the tile to the placeholder's top-left. The first
                        // branch also pins it to the right edge, the second to the bottom edge.
                        lp.leftToLeft = placeholderBottom.getId();
                        lp.topToTop = placeholderBottom.getId();
                        imageViews[0].setLayoutParams(lp);
                    }


                    // The listener is removed once the box is known, even if no ratio tag exists
                    // yet. In that case imageLoadListener sizes the tile itself when the picture
                    // arrives.
                    ViewTreeObserver vto = imageViews[0].getViewTreeObserver();
                    vto.removeOnPreDrawListener(preDrawListener);
                }
                return true;
            }
        };
        imageLoadListener = new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model,
                                               Target<Drawable> target, DataSource
                                                       dataSource, boolean isFirstResource) {
                LogUtil.d("onResourceReady", "onResourceReady");

                // Stays 0 for any drawable that is neither a BitmapDrawable nor a GifDrawable, and
                // then the tile keeps the fill-the-placeholder constraints from layoutImages.
                float ratio = 0;
                if (resource instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                    ratio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
                }
                if (resource instanceof GifDrawable) {
                    GifDrawable drawable = (GifDrawable) resource;
                    ratio = drawable.getIntrinsicWidth() * 1.0f / drawable.getIntrinsicHeight();
                }
                if (ratio != 0) {
                    LayoutParams lp;
                    // The tag holds the unclamped ratio. Clamping only changes the local copy, and
                    // the pre-draw path clamps again itself.
                    imageViews[0].setTag(R.id.item_tag, ratio);
                    if (width == 0) {
                        width = placeholderBottom.getWidth();
                    }
                    if (height == 0) {
                        height = placeholderBottom.getHeight();
                    }
                    // If the placeholder is not measured yet, only the tag is written and the
                    // pending pre-draw listener finishes the sizing.
                    if (width > 0 && height > 0) {
                        // Same width/height choice and the same 1/4..4 clamp as the pre-draw
                        // listener, so both paths give the same tile size for the same picture.
                        if (ratio > width * 1.0f / height) {
                            if (ratio > 4f) {
                                ratio = 4f;
                            }

                            lp = new LayoutParams(width, (int) (width / ratio));
                            lp.rightToRight = placeholderBottom.getId();
                        } else {
                            if (ratio < 0.25) {
                                ratio = 0.25f;
                            }
                            lp = new LayoutParams((int) (height * ratio), height);
                            lp.bottomToBottom = placeholderBottom.getId();
                        }
                        lp.leftToLeft = placeholderBottom.getId();
                        lp.topToTop = placeholderBottom.getId();
                        // Clears the margins, as layoutImages sets them to 0 for a single tile.
                        lp.setMargins(0, 0, 0, 0);
                        imageViews[0].setLayoutParams(lp);
                    }

                }
                // Returning false lets Glide still put the drawable into the tile.
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                // On failure the tile is not resized, and returning false leaves the error
                // handling to Glide's request options.
                return false;
            }
        };

        // From here on bind may touch the child views.
        ready = true;
        // Replays a bind whose arguments were stored before ready was set.
        if (activity != null && essay != null) {
            bind(activity, essay, fromSource);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * If the player is no longer a child of rootLayout, it calls backToList on it, looks the view
     * up again by id and restores location 2 as initView does.
     */
    public void rebindVideo() {
        if (rootLayout != essayVideo.getParent()) {
            essayVideo.backToList();
            essayVideo = findViewById(R.id.essay_video);
            essayVideo.setLocation(2);
        }

    }

    /**
     * Fills the card from an article. The order matters: text and its volume-control margin first,
     * then layoutImages sets the grid or video constraints, then the images or the video are
     * loaded into the now-placed views.
     */
    public void bind(Activity activity, Article essay, String from) {
        this.activity = activity;
        this.essay = essay;
        this.fromSource = from;
        // Stored before the ready check so that onClick and a later replay from initView see the
        // same list.
        imageItems = essay.getImages();
        if (!ready) {
            return;
        }
        // The text block is hidden only when the text is empty and the content style is 0. Any
        // nonzero style keeps the block visible even with empty text.
        if (TextUtils.isEmpty(essay.getContent()) && essay.getContentStyle() == 0) {
            contentTxtLayout.setVisibility(GONE);
            ((RelativeLayout.LayoutParams) essayVideo.volumeView.getLayoutParams()).setMargins(0, 0, 0, 0);

        } else {
            contentTxtLayout.setVisibility(VISIBLE);
            contentTxt.setContent(essay.getContent(), essay.getContentStyle());
            ((RelativeLayout.LayoutParams) essayVideo.volumeView.getLayoutParams()).setMargins(0, 0, 0, placeholderTop.getLayoutParams().height);
        }
        // With no media or an empty list the whole card is hidden. Otherwise the first item alone
        // decides between image mode and video mode.
        if (imageItems != null && imageItems.size() > 0) {
            setVisibility(VISIBLE);
            layoutImages(imageItems);
            if (TextUtils.isEmpty(imageItems.get(0).getVideoUrl())) {
                // The counter is shown only above six images and reads "+" plus the surplus. For
                // example, 9 images give "+3". The text is set in every case but hidden otherwise.
                imageMoreText.setVisibility(imageItems.size() > 6 ? VISIBLE : GONE);
                imageMoreText.setText("+" + (imageItems.size() - 6));
                icImageLink.setVisibility(GONE);
                for (int i = 0; i < imageViews.length; i++) {
                    ImageView iv = imageViews[i];
                    if (imageItems.size() > i) {
                        Article.EssayImage es = imageItems.get(i);
                        // The tag gives onClick the tile's index into imageItems. Unused tiles get
                        // null so stale indices from an earlier bind are not reused.
                        iv.setTag(R.id.position_tag, i);
                        // When NetworkUtils.canLoadImage returns false, no Glide request is made
                        // for any tile, and the link icon stays hidden.
                        if (NetworkUtils.canLoadImage(getContext())) {
                            // Only a lone image gets the ratio listener and, if the article's
                            // first link is non-null, the link icon. This matches onClick, which
                            // tries the attachment only when there is one image.
                            if (imageItems.size() == 1) {
                                if (essay.getLinks() != null && !essay.getLinks().isEmpty()
                                        && essay.getLinks().get(0) != null) {
                                    icImageLink.setVisibility(VISIBLE);
                                }

                                Glide.with(getContext())
                                        .load(es.getImageUrl())
                                        .listener(imageLoadListener)
                                        .placeholder(R.drawable.bg_image_on_loading)
                                        .apply(NetworkUtils.getImageOptions())
                                        .into(iv);
                            } else {
                                // Grid tiles keep the sizes from layoutImages, so no ratio
                                // listener is attached.
                                Glide.with(getContext())
                                        .load(es.getImageUrl())
                                        .placeholder(R.drawable.bg_image_on_loading)
                                        .apply(NetworkUtils.getImageOptions())
                                        .into(iv);
                            }
                        }
                    } else {
                        iv.setTag(R.id.position_tag, null);
                    }
                }
            } else {
                // Video mode uses only the first item. Any further items are neither shown nor
                // loaded.
                Article.EssayImage videoImageItem = imageItems.get(0);
                icImageLink.setVisibility(GONE);
                essayVideo.setVisibility(VISIBLE);
                essayVideo.posterImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A null title is passed as an empty string.
                essayVideo.setUp(videoImageItem.getVideoUrl(),
                        videoImageItem.getTitle() != null ? videoImageItem.getTitle() : "", 0);
                essayVideo.setReportParameters(activity, 0, entranceType);
                if (NetworkUtils.canLoadImage(activity)) {
                    // The poster comes from the image URL when present, otherwise from the video
                    // URL. The source used is stored in the poster's item_tag.
                    if (!TextUtils.isEmpty(videoImageItem.getImageUrl())) {
                        Glide.with(activity)
                                .load(videoImageItem.getImageUrl())
                                .override(Target.SIZE_ORIGINAL)
                                .apply(NetworkUtils.getImageOptions())
                                .into(essayVideo.posterImageView);
                        essayVideo.posterImageView.setTag(R.id.item_tag, videoImageItem.getImageUrl());
                    } else if (!TextUtils.isEmpty(videoImageItem.getVideoUrl())) {
                        Glide.with(activity)
                                .load(videoImageItem.getVideoUrl())
                                .override(Target.SIZE_ORIGINAL)
                                .apply(NetworkUtils.getImageOptions())
                                .into(essayVideo.posterImageView);
                        essayVideo.posterImageView.setTag(R.id.item_tag, videoImageItem.getVideoUrl());
                    }
                }
            }
        } else {
            setVisibility(GONE);
        }
    }


    /**
     * Builds the constraints for the current mode. Tiles use 0x0 size with horizontal and vertical
     * weights, so chained tiles split placeholderBottom evenly. Each shared edge gets a 2dp margin
     * on both tiles, which makes a 4dp gutter.
     */
    private void layoutImages(List<Article.EssayImage> imageItems) {
        // The mode is read from the field, which bind has just set to the same list as the
        // parameter.
        if (TextUtils.isEmpty(this.imageItems.get(0).getVideoUrl())) {
            essayVideo.setVisibility(GONE);
            icImageLink.setVisibility(GONE);
            imageMoreText.setVisibility(GONE);
            // In image mode the text block fills placeholderTop with no padding and a transparent
            // background.
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, placeholderTop.getLayoutParams().height);
            lp.leftToLeft = placeholderTop.getId();
            lp.topToTop = placeholderTop.getId();
            lp.rightToRight = placeholderTop.getId();
            lp.bottomToBottom = placeholderTop.getId();
            contentTxtLayout.setLayoutParams(lp);
            contentTxtLayout.setPadding(0, 0, 0, 0);
            contentTxtLayout.setBackgroundResource(R.drawable.bg_transparent);
            // Shows one tile per item up to six. Tiles past the list size are hidden.
            for (int i = 0; i < imageViews.length; i++) {
                if (i < imageItems.size()) {
                    imageViews[i].setVisibility(VISIBLE);
                } else {
                    imageViews[i].setVisibility(GONE);
                }
            }
            // Removed first so a rebind never registers the pre-draw listener twice. Only the
            // one-image branch below adds it back.
            ViewTreeObserver vto = imageViews[0].getViewTreeObserver();
            vto.removeOnPreDrawListener(preDrawListener);

            // One tile fills placeholderBottom until the ratio listeners shrink it to the
            // picture's shape.
            if (imageItems.size() == 1) {
                LayoutParams layoutParams = new LayoutParams(0, 0);
                layoutParams.leftToLeft = placeholderBottom.getId();
                layoutParams.topToTop = placeholderBottom.getId();
                layoutParams.rightToRight = placeholderBottom.getId();
                layoutParams.bottomToBottom = placeholderBottom.getId();
                layoutParams.horizontalWeight = 1;
                layoutParams.verticalWeight = 1;
                layoutParams.setMargins(0, 0, 0, 0);
                imageViews[0].setLayoutParams(layoutParams);


                imageViews[0].getViewTreeObserver().addOnPreDrawListener(preDrawListener);

            } else if (imageItems.size() == 2) {
                // Two items: two equal columns side by side.
                LayoutParams layoutParams = new LayoutParams(0, 0);
                layoutParams.leftToLeft = placeholderBottom.getId();
                layoutParams.topToTop = placeholderBottom.getId();
                layoutParams.rightToLeft = imageViews[1].getId();
                layoutParams.bottomToBottom = placeholderBottom.getId();
                layoutParams.horizontalWeight = 1;
                layoutParams.setMargins(0, 0, dpToPx(2), 0);
                imageViews[0].setLayoutParams(layoutParams);

                layoutParams = new LayoutParams(0, 0);
                layoutParams.leftToRight = imageViews[0].getId();
                layoutParams.topToTop = placeholderBottom.getId();
                layoutParams.rightToRight = placeholderBottom.getId();
                layoutParams.bottomToBottom = placeholderBottom.getId();
                layoutParams.horizontalWeight = 1;
                layoutParams.setMargins(dpToPx(2), 0, 0, 0);
                imageViews[1].setLayoutParams(layoutParams);
            } else if (imageItems.size() == 3) {
                // Three items: the first tile is a full-height left column, and the second and
                // third are stacked in the right column.
                LayoutParams layoutParams = new LayoutParams(0, 0);
                layoutParams.leftToLeft = placeholderBottom.getId();
                layoutParams.topToTop = placeholderBottom.getId();
                layoutParams.rightToLeft = imageViews[1].getId();
                layoutParams.bottomToBottom = placeholderBottom.getId();
                layoutParams.horizontalWeight = 1;
                layoutParams.setMargins(0, 0, dpToPx(2), 0);
                imageViews[0].setLayoutParams(layoutParams);

                layoutParams = new LayoutParams(0, 0);
                layoutParams.leftToRight = imageViews[0].getId();
                layoutParams.topToTop = placeholderBottom.getId();
                layoutParams.rightToRight = placeholderBottom.getId();
                layoutParams.bottomToTop = imageViews[2].getId();
                layoutParams.horizontalWeight = 1;
                layoutParams.verticalWeight = 1;
                layoutParams.setMargins(dpToPx(2), 0, 0, dpToPx(2));
                imageViews[1].setLayoutParams(layoutParams);

                layoutParams = new LayoutParams(0, 0);
                layoutParams.leftToLeft = imageViews[1].getId();
                layoutParams.topToBottom = imageViews[1].getId();
                layoutParams.rightToRight = imageViews[1].getId();
                layoutParams.bottomToBottom = placeholderBottom.getId();
                layoutParams.verticalWeight = 1;
                layoutParams.setMargins(0, dpToPx(2), 0, 0);
                imageViews[2].setLayoutParams(layoutParams);
            } else if (imageItems.size() == 4) {
                // Four items: a 2x2 grid. Tiles 0 and 1 form the top row, tiles 2 and 3 the bottom
                // row.
                LayoutParams layoutParams = new LayoutParams(0, 0);
                layoutParams.leftToLeft = placeholderBottom.getId();
                layoutParams.topToTop = placeholderBottom.getId();
                layoutParams.rightToLeft = imageViews[1].getId();
                layoutParams.bottomToTop = imageViews[2].getId();
                layoutParams.horizontalWeight = 1;
                layoutParams.verticalWeight = 1;
                layoutParams.setMargins(0, 0, dpToPx(2), dpToPx(2));
                imageViews[0].setLayoutParams(layoutParams);

                layoutParams = new LayoutParams(0, 0);
                layoutParams.leftToRight = imageViews[0].getId();
                layoutParams.topToTop = placeholderBottom.getId();
                layoutParams.rightToRight = placeholderBottom.getId();
                layoutParams.bottomToTop = imageViews[3].getId();
                layoutParams.horizontalWeight = 1;
                layoutParams.verticalWeight = 1;
                layoutParams.setMargins(dpToPx(2), 0, 0, dpToPx(2));
                imageViews[1].setLayoutParams(layoutParams);

                layoutParams = new LayoutParams(0, 0);
                layoutParams.leftToLeft = placeholderBottom.getId();
                layoutParams.topToBottom = imageViews[0].getId();
                layoutParams.rightToLeft = imageViews[3].getId();
                layoutParams.bottomToBottom = placeholderBottom.getId();
                layoutParams.horizontalWeight = 1;
                layoutParams.verticalWeight = 1;
                layoutParams.setMargins(0, dpToPx(2), dpToPx(2), 0);
                imageViews[2].setLayoutParams(layoutParams);

                layoutParams = new LayoutParams(0, 0);
                layoutParams.leftToRight = imageViews[2].getId();
                layoutParams.topToBottom = imageViews[1].getId();
                layoutParams.rightToRight = placeholderBottom.getId();
                layoutParams.bottomToBottom = placeholderBottom.getId();
                layoutParams.horizontalWeight = 1;
                layoutParams.verticalWeight = 1;
                layoutParams.setMargins(dpToPx(2), dpToPx(2), 0, 0);
                imageViews[3].setLayoutParams(layoutParams);
            } else if (imageItems.size() == 5) {
                // Five items: two tiles on top (0 and 1) and three on the bottom (2, 3 and 4). The
                // bottom row's chain runs 2 to 3 to 4, so its tiles are narrower than the top
                // ones.
                LayoutParams layoutParams = new LayoutParams(0, 0);
                layoutParams.leftToLeft = placeholderBottom.getId();
                layoutParams.topToTop = placeholderBottom.getId();
                layoutParams.rightToLeft = imageViews[1].getId();
                layoutParams.bottomToTop = imageViews[2].getId();
                layoutParams.horizontalWeight = 1;
                layoutParams.verticalWeight = 1;
                layoutParams.setMargins(0, 0, dpToPx(2), dpToPx(2));
                imageViews[0].setLayoutParams(layoutParams);

                layoutParams = new LayoutParams(0, 0);
                layoutParams.leftToRight = imageViews[0].getId();
                layoutParams.topToTop = placeholderBottom.getId();
                layoutParams.rightToRight = placeholderBottom.getId();
                layoutParams.bottomToTop = imageViews[3].getId();
                layoutParams.horizontalWeight = 1;
                layoutParams.verticalWeight = 1;
                layoutParams.setMargins(dpToPx(2), 0, 0, dpToPx(2));
                imageViews[1].setLayoutParams(layoutParams);

                layoutParams = new LayoutParams(0, 0);
                layoutParams.leftToLeft = placeholderBottom.getId();
                layoutParams.topToBottom = imageViews[0].getId();
                layoutParams.rightToLeft = imageViews[3].getId();
                layoutParams.bottomToBottom = placeholderBottom.getId();
                layoutParams.horizontalWeight = 1;
                layoutParams.verticalWeight = 1;
                layoutParams.setMargins(0, dpToPx(2), dpToPx(2), 0);
                imageViews[2].setLayoutParams(layoutParams);

                layoutParams = new LayoutParams(0, 0);
                layoutParams.leftToRight = imageViews[2].getId();
                layoutParams.topToBottom = imageViews[1].getId();
                layoutParams.rightToLeft = imageViews[4].getId();
                layoutParams.bottomToBottom = placeholderBottom.getId();
                layoutParams.horizontalWeight = 1;
                layoutParams.verticalWeight = 1;
                layoutParams.setMargins(dpToPx(2), dpToPx(2), dpToPx(2), 0);
                imageViews[3].setLayoutParams(layoutParams);

                layoutParams = new LayoutParams(0, 0);
                layoutParams.leftToRight = imageViews[3].getId();
                layoutParams.topToTop = imageViews[3].getId();
                layoutParams.rightToRight = placeholderBottom.getId();
                layoutParams.bottomToBottom = placeholderBottom.getId();
                layoutParams.horizontalWeight = 1;
                layoutParams.verticalWeight = 1;
                layoutParams.setMargins(dpToPx(2), 0, 0, 0);
                imageViews[4].setLayoutParams(layoutParams);
            } else {
                // Six or more items: a 3x2 grid. Tiles 0 to 2 are chained across the top, and
                // tiles 3 to 5 each copy the left and right edges of the tile above, so the
                // columns line up.
                LayoutParams layoutParams = new LayoutParams(0, 0);
                layoutParams.leftToLeft = placeholderBottom.getId();
                layoutParams.topToTop = placeholderBottom.getId();
                layoutParams.rightToLeft = imageViews[1].getId();
                layoutParams.bottomToTop = imageViews[3].getId();
                layoutParams.horizontalWeight = 1;
                layoutParams.verticalWeight = 1;
                layoutParams.setMargins(0, 0, dpToPx(2), dpToPx(2));
                imageViews[0].setLayoutParams(layoutParams);

                layoutParams = new LayoutParams(0, 0);
                layoutParams.leftToRight = imageViews[0].getId();
                layoutParams.topToTop = placeholderBottom.getId();
                layoutParams.rightToLeft = imageViews[2].getId();
                layoutParams.bottomToTop = imageViews[4].getId();
                layoutParams.horizontalWeight = 1;
                layoutParams.verticalWeight = 1;
                layoutParams.setMargins(dpToPx(2), 0, dpToPx(2), dpToPx(2));
                imageViews[1].setLayoutParams(layoutParams);

                layoutParams = new LayoutParams(0, 0);
                layoutParams.leftToRight = imageViews[1].getId();
                layoutParams.topToTop = placeholderBottom.getId();
                layoutParams.rightToRight = placeholderBottom.getId();
                layoutParams.bottomToTop = imageViews[5].getId();
                layoutParams.horizontalWeight = 1;
                layoutParams.verticalWeight = 1;
                layoutParams.setMargins(dpToPx(2), 0, 0, dpToPx(2));
                imageViews[2].setLayoutParams(layoutParams);

                layoutParams = new LayoutParams(0, 0);
                layoutParams.leftToLeft = imageViews[0].getId();
                layoutParams.topToBottom = imageViews[0].getId();
                layoutParams.rightToRight = imageViews[0].getId();
                layoutParams.bottomToBottom = placeholderBottom.getId();
                layoutParams.verticalWeight = 1;
                layoutParams.setMargins(0, dpToPx(2), 0, 0);
                imageViews[3].setLayoutParams(layoutParams);

                layoutParams = new LayoutParams(0, 0);
                layoutParams.leftToLeft = imageViews[1].getId();
                layoutParams.topToBottom = imageViews[1].getId();
                layoutParams.rightToRight = imageViews[1].getId();
                layoutParams.bottomToBottom = placeholderBottom.getId();
                layoutParams.verticalWeight = 1;
                layoutParams.setMargins(0, dpToPx(2), 0, 0);
                imageViews[4].setLayoutParams(layoutParams);

                layoutParams = new LayoutParams(0, 0);
                layoutParams.leftToLeft = imageViews[2].getId();
                layoutParams.topToBottom = imageViews[2].getId();
                layoutParams.rightToRight = imageViews[2].getId();
                layoutParams.bottomToBottom = placeholderBottom.getId();
                layoutParams.verticalWeight = 1;
                layoutParams.setMargins(0, dpToPx(2), 0, 0);
                imageViews[5].setLayoutParams(layoutParams);
            }
        } else {
            // Video mode: all tiles are hidden and the text block becomes a strip laid over the
            // bottom of the player.
            for (ImageView iv : imageViews) {
                iv.setVisibility(GONE);
            }
            icImageLink.setVisibility(GONE);
            imageMoreText.setVisibility(GONE);
            essayVideo.setVisibility(VISIBLE);
            essayVideo.posterImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LogUtil.d("placeholderTop.getHeight()", placeholderTop.getHeight() + "");
            LogUtil.d("placeholderTop", essay.getContent());
            // The strip has placeholderTop's height and is pinned to the player's left, right and
            // bottom edges. It gets 16dp side padding and a gradient background.
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, placeholderTop.getLayoutParams().height);
            lp.leftToLeft = essayVideo.getId();
            lp.rightToRight = essayVideo.getId();
            lp.bottomToBottom = essayVideo.getId();
            contentTxtLayout.setLayoutParams(lp);
            contentTxtLayout.setPadding(dpToPx(16), 0, dpToPx(16), 0);
            contentTxtLayout.setBackgroundResource(R.drawable.bg_message_list_bottom_gradient);
        }
    }


    /**
     * Opens the first link's attachment through Navigator with its type, value and fromSource.
     * Returns false when there is no article, no links or a null first link, so the caller falls
     * back to the photo viewer.
     */
    private boolean tryOpenAttachment() {
        if (essay != null && essay.getLinks() != null && !essay.getLinks().isEmpty()) {
            Article.ArticleLink articleLink = essay.getLinks().get(0);
            if (null != articleLink) {
                DynamicLinkInfo.AttachmentInfo attachment = articleLink.getLinkInfo();
                Navigator.open(this.activity, null, null, attachment.getType(), attachment.getValue(), this.fromSource);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // ClickGuard decides whether this click is handled at all. When it refuses, nothing opens.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // The more counter has no position tag, so it defaults to index 5, the last visible tile.
        // Image tiles override the default with their position tag.
        int index = v.getId() == R.id.essay_image_more ? 5 : 0;
        if (v.getTag(R.id.position_tag) != null && v.getTag(R.id.position_tag) instanceof Integer) {
            index = (int) v.getTag(R.id.position_tag);
        }
        // Nothing happens when the index is past the list or the tapped item has a video URL.
        if (imageItems != null && imageItems.size() > index && TextUtils.isEmpty(imageItems.get(index).getVideoUrl())) {
            // A lone image with an openable link goes to the link instead of the viewer.
            if (imageItems.size() == 1 && tryOpenAttachment()) {
                return;
            }
            // The viewer receives every image URL, including those beyond the six tiles, plus the
            // tapped index as the starting position.
            ArrayList<String> photoList = new ArrayList<>();
            for (int i = 0; i < imageItems.size(); i++) {
                photoList.add(imageItems.get(i).getImageUrl());
            }
            Intent intent = new Intent(activity, PhotoActivity.class);
            intent.putStringArrayListExtra("photo", photoList);
            intent.putExtra("position", index);
            activity.startActivity(intent);
        }
    }

    /**
     * Truncates toward zero. For example, 2dp at density 2.75 gives 5.5, which becomes 5 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getContext().getResources().getDisplayMetrics());
    }
}
