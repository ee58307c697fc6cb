/*
 * Shows the media of one Dynamic inside a RelativeLayout, as a single image sized to its aspect
 * ratio, a video player, or a grid of up to six image slots. bindData stores the activity, dynamic
 * and source page, then picks the layout from the media list and starts the image loads. The
 * single image's size comes from two callbacks that share imageWidth and the view's tag: a
 * pre-draw listener records the laid-out width, and the load listener either resizes at once or
 * leaves a Float ratio in the tag for the pre-draw listener to apply. Each clickable image's tag
 * holds its item index, which onClick uses to open a link or the photo viewer.
 */
package com.cw.gamebox.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.cw.gamebox.R;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.Navigator;
import com.cw.gamebox.model.Article;
import com.cw.gamebox.model.Dynamic;
import com.cw.gamebox.model.Dynamic.DynamicMedia;
import com.cw.gamebox.model.DynamicLinkInfo;
import com.cw.gamebox.ui.PhotoActivity;
import com.cw.gamebox.view.EwJzvdStd;

import java.util.ArrayList;
import java.util.List;

public class DynamicImagesView extends RelativeLayout implements View.OnClickListener {

    private ImageView singleImageView;
    private EwJzvdStd videoView;
    /**
     * Six grid slots in index order; the four-item layout uses slots 0, 1, 3 and 4 and hides slots
     * 2 and 5.
     */
    private ImageView[] gridImages;
    private View[] imageListLayouts;
    private View linkIcon;
    private Activity activity;
    private Dynamic dynamicInfo = null;
    private List<Dynamic.DynamicMedia> items = null;
    private DisplayImageOptions displayOptions = null;
    /**
     * Width of singleImageView, recorded on the first pre-draw where it is positive and not
     * updated after that; 0 means not measured yet.
     */
    private int imageWidth = 0;
    private boolean initialized;
    private String fromPage = "";

    public void setEntranceType(int entranceType) {
        this.entranceType = entranceType;
    }
    /**
     * Passed on to videoView.setGameSource when a video is bound.
     */
    private int entranceType = 7;

    /**
     * Only stores the position on the player. Nothing here reads it.
     */
    public void setVideoPositionInList(int position) {
        if (videoView != null) {
            videoView.positionInList = position;
        }
    }
    /**
     * Built in init and passed to every single-image and poster load.
     */
    private SimpleImageLoadingListener imageLoadListener;

    public DynamicImagesView(Context context) {
        this(context, null);
    }

    public DynamicImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DynamicImagesView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called from each constructor after super, so the child views, listeners and display options
     * exist before any bindData call.
     */
    private void init(Context context) {
        View mainView = inflate(context, R.layout.view_dynamic_images_layout, this);

        singleImageView = (ImageView) mainView.findViewById(R.id.dynamic_image_only);
        videoView = (EwJzvdStd) mainView.findViewById(R.id.dynamic_video);
        linkIcon = mainView.findViewById(R.id.dynamic_ic_image_link);

        gridImages = new ImageView[]{
                (ImageView) mainView.findViewById(R.id.dynamic_image_1),
                (ImageView) mainView.findViewById(R.id.dynamic_image_2),
                (ImageView) mainView.findViewById(R.id.dynamic_image_3),
                (ImageView) mainView.findViewById(R.id.dynamic_image_4),
                (ImageView) mainView.findViewById(R.id.dynamic_image_5),
                (ImageView) mainView.findViewById(R.id.dynamic_image_6),
        };
        imageListLayouts = new View[]{
                mainView.findViewById(R.id.dynamic_image_list_1),
                mainView.findViewById(R.id.dynamic_image_list_2)
        };

        // Runs before each draw until a positive width is seen, then removes itself. A ratio that
        // reached the tag before that point gets applied here.
        singleImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                imageWidth = singleImageView.getWidth();
                if (imageWidth > 0) {
                    //获取tag中存储的宽高比
                    if (singleImageView.getTag() != null && singleImageView.getTag() instanceof Float) {
                        float imageRatio = (Float) singleImageView.getTag();
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) singleImageView.getLayoutParams();
                        //动态设置图片的宽高比
                        if (imageRatio > 1) {
                            if (imageRatio > 4) {
                                imageRatio = 4.0f;
                            }
                            layoutParams.width = imageWidth;
                            layoutParams.height = (int) (imageWidth / imageRatio);
                        } else {
                            if (imageRatio < (1.0f / 4)) {
                                imageRatio = (1.0f / 4);
                            }
                            layoutParams.width = (int) (imageWidth * imageRatio);
                            layoutParams.height = imageWidth;
                        }
                        singleImageView.setLayoutParams(layoutParams);
                    }
                    //移除监听
                    singleImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning true lets the current draw go ahead with the old size; the new layout
                // params trigger another layout pass.
                return true;
            }
        });

        // Shows a placeholder drawable while loading and caches in memory and on disk. Decoding is
        // downsampled by an integer factor into 16-bit RGB_565 bitmaps to save memory.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_image_on_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Always resizes singleImageView, even when the bitmap was loaded into the video poster,
        // and only then makes it clickable. Uses the same clamping rules as the pre-draw listener.
        imageLoadListener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    // Width over height as a float, e.g. 800x400 gives 2.0.
                    float imageRatio = loadedImage.getWidth() * 1.0f / loadedImage.getHeight();
                    if (imageWidth > 0) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) singleImageView.getLayoutParams();
                        if (imageRatio > 1) {
                            if (imageRatio > 4) {
                                imageRatio = 4.0f;
                            }
                            layoutParams.width = imageWidth;
                            layoutParams.height = (int) (imageWidth / imageRatio);
                        } else {
                            if (imageRatio < (1.0f / 4)) {
                                imageRatio = (1.0f / 4);
                            }
                            layoutParams.width = (int) (imageWidth * imageRatio);
                            layoutParams.height = imageWidth;
                        }
                        singleImageView.setLayoutParams(layoutParams);
                    } else {
                        // The width is not known yet, so the Float ratio is parked in the tag for
                        // the pre-draw listener.
                        singleImageView.setTag(imageRatio);
                    }
                    singleImageView.setOnClickListener(DynamicImagesView.this);
                }
            }
        };

        initialized = true;
        if (activity != null && dynamicInfo != null) {
            bindData(activity, dynamicInfo, fromPage);
        }
    }

    /**
     * Stores its arguments before the initialized check, so state given early is kept. An empty or
     * null media list hides the whole view.
     */
    public void bindData(Activity activity, Dynamic dynamicInfo, String fromPage) {
        this.activity = activity;
        this.dynamicInfo = dynamicInfo;
        this.fromPage = fromPage;

        items = dynamicInfo.getMediaList();

        if (!initialized) {
            return;
        }

        if (items == null || items.size() <= 0) {
            this.setVisibility(GONE);
            return;
        }
        this.setVisibility(VISIBLE);

        // A video on the first item takes this branch even when more items follow, and then only
        // that video is shown.
        if (items.size() == 1 || !TextUtils.isEmpty(items.get(0).getVideoUrl())) {
            DynamicMedia mediaInfo = items.get(0);
            // Replaces any Float ratio tag with Integer 0 before the image loads, so a ratio that a
            // cached image stores at once is kept. The pre-draw listener ignores 0, and onClick
            // reads it as item index 0.
            singleImageView.setTag(0);
            //单张图片或视频
            linkIcon.setVisibility(GONE);
            if (TextUtils.isEmpty(mediaInfo.getVideoUrl())) {
                singleImageView.setVisibility(VISIBLE);
                videoView.setVisibility(GONE);
                // The link icon appears under the same condition that makes tryOpenLink succeed,
                // so the icon matches what a click does.
                if (dynamicInfo.getActions() != null && !dynamicInfo.getActions().isEmpty() && dynamicInfo.getActions().get(0) != null) {
                    linkIcon.setVisibility(VISIBLE);
                }
                if (!TextUtils.isEmpty(mediaInfo.getImageUrl())) {
                    ImageLoader.getInstance().displayImage(mediaInfo.getImageUrl(), singleImageView, displayOptions, imageLoadListener);
                }
            } else {
                //显示视频
                singleImageView.setVisibility(INVISIBLE);
                videoView.setVisibility(VISIBLE);
                // The title falls back to an empty string when the item has none.
                videoView.setUp(mediaInfo.getVideoUrl(), mediaInfo.getTitle() != null ? mediaInfo.getTitle() : "", 0);
                videoView.setGameSource(activity, 0, entranceType);
                if (!TextUtils.isEmpty(mediaInfo.getImageUrl())) {
                    ImageLoader.getInstance().displayImage(mediaInfo.getImageUrl(), videoView.posterImageView, displayOptions, imageLoadListener);
                }
            }
            // Both grid rows are hidden because the single view or video takes their place.
            imageListLayouts[0].setVisibility(GONE);
            imageListLayouts[1].setVisibility(GONE);
        } else if(items.size() == 4) {
            //四张图片，显示2x2布局
            singleImageView.setVisibility(GONE);
            linkIcon.setVisibility(GONE);
            videoView.setVisibility(GONE);
            imageListLayouts[0].setVisibility(VISIBLE);
            imageListLayouts[1].setVisibility(VISIBLE);
            // Walks the slots in order and assigns items 0, 1, 2, 3 to slots 0, 1, 3 and 4. Slots
            // 2 and 5 become invisible placeholders with no tag.
            int index = 0;
            for (int i = 0; i < gridImages.length; i++) {
                ImageView imageView = gridImages[i];
                if (i == 2 || i == 5) {
                    //替换第3、6张图片为透明占位
                    imageView.setVisibility(INVISIBLE);
                    imageView.setTag(null);
                } else {
                    imageView.setVisibility(VISIBLE);
                    imageView.setTag(index);
                    ImageLoader.getInstance().displayImage(items.get(index).getImageUrl(), imageView, displayOptions);
                    imageView.setOnClickListener(DynamicImagesView.this);
                    index++;
                }
            }
        } else {
            //多张图片，显示3x2布局
            singleImageView.setVisibility(GONE);
            linkIcon.setVisibility(GONE);
            videoView.setVisibility(GONE);
            imageListLayouts[0].setVisibility(VISIBLE);
            // The second row is shown only for more than three items. With six or more items every
            // slot is filled, and items past index 5 get no slot.
            imageListLayouts[1].setVisibility(items.size() > 3 ? VISIBLE : GONE);
            for (int i = 0; i < gridImages.length; i++) {
                ImageView imageView = gridImages[i];
                // Unused slots get a null tag so a leftover index from an earlier bind is not
                // kept.
                if (items.size() > i) {
                    Dynamic.DynamicMedia mediaInfo = items.get(i);
                    imageView.setVisibility(VISIBLE);
                    ImageLoader.getInstance().displayImage(mediaInfo.getImageUrl(), imageView, displayOptions);
                    imageView.setTag(i);
                    imageView.setOnClickListener(DynamicImagesView.this);
                } else {
                    imageView.setTag(null);
                    imageView.setVisibility(INVISIBLE);
                }
            }
        }
    }

    /**
     * Opens the first action's link target with the stored source page and returns true. It
     * returns false when there is no non-null first action, so the caller falls back to the photo
     * viewer.
     */
    private boolean tryOpenLink() {
        if (dynamicInfo != null && dynamicInfo.getActions() != null && !dynamicInfo.getActions().isEmpty()) {
            Article.ArticleLink action = dynamicInfo.getActions().get(0);
            if (action != null) {
                DynamicLinkInfo.AttachmentInfo info = action.getLinkInfo();
                Navigator.open(activity, null, null,
                        info.getType(), info.getValue(), fromPage);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // ClickGuard can reject clicks, for example rapid repeats; those are dropped here.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        int index = 0;
        // Any view without an Integer tag is treated as item 0.
        if (v.getTag() != null && v.getTag() instanceof Integer) {
            index = (int) v.getTag();
        }
        // Goes on only when the index is in range and that item is not a video. Clicks on video
        // items do nothing here.
        if (items != null && items.size() > index
            && TextUtils.isEmpty(items.get(index).getVideoUrl())) {
            // Only a one-item dynamic can open a link; in a grid, a click always opens the viewer.
            if (items.size() == 1) {
                if (tryOpenLink()) {
                    return;
                }
            }
            // The viewer gets every item's image URL, including items with no grid slot, and
            // starts at the clicked index.
            ArrayList<String> photos = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                photos.add(items.get(i).getImageUrl());
            }
            Intent intent = new Intent(activity, PhotoActivity.class);
            intent.putStringArrayListExtra("photo", photos);
            intent.putExtra("position", index);
            activity.startActivity(intent);
        }
    }
}
