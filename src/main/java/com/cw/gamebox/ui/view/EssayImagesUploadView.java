/*
 * Shows the media attached to a post as either one video or up to nine images, backed by an
 * ordered list of UploadFileBean entries whose first entry decides the mode. Callers check
 * canAddImage or canAddVideo, then call addUploadFile, which appends and calls refreshViews to
 * rebuild slot visibility, upload progress text and Glide thumbnails from the list. refreshViews
 * also drops any entry whose upload state is -1 and redraws. Clicks read the position tag that
 * refreshViews stored on each view, then either delete that entry or open PhotoActivity, and they
 * do nothing until setActivity has supplied a live activity. The video player's size comes from
 * two sources that may arrive in either order: its measured width from a pre-draw listener and the
 * cover's aspect ratio from the Glide listener.
 */
package com.cw.gamebox.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.model.UploadFileBean;
import com.cw.gamebox.ui.PhotoActivity;
import com.cw.gamebox.view.EwJzvdStd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 帖子图片、视频上传View
 */

public class EssayImagesUploadView extends ConstraintLayout implements View.OnClickListener {

    /**
     * Held weakly; onClick returns early while this is null or cleared, so setActivity must be
     * called before taps have any effect.
     */
    private WeakReference<Activity> activityRef = null;
    /**
     * Ordered list of attached files, at most 9. A first entry with file type 1 means video mode,
     * and then it is the only entry.
     */
    private List<UploadFileBean> uploadFileBeans = null;

    private EwJzvdStd videoPlayer;
    private View videoDeleteButton;
    private View videoProgressView;
    private TextView videoProgressText;

    /**
     * Four parallel arrays of the same length: index i in each refers to display slot i, which
     * shows list entry i.
     */
    private ImageView[] imageViews;
    private View[] imageDeleteButtons;
    private View[] imageProgressViews;
    private TextView[] imageProgressTexts;

    /**
     * Measured player width; it stays 0 until the first pre-draw with a positive width, and the
     * Glide listener treats 0 as "not measured yet".
     */
    private int videoWidth = 0;
    /**
     * Attached only to video cover loads, so its resizing never touches the image slots.
     */
    private RequestListener<Drawable> glideListener;

    public EssayImagesUploadView(Context context) {
        this(context, null);
    }

    public EssayImagesUploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public EssayImagesUploadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * 初始化View
     */
    private void initViews(Context context) {
        uploadFileBeans = new ArrayList<>();
        // With this view as the root, the inflated layout is attached here, and every lookup below
        // searches that content.
        View contentView = inflate(context, R.layout.view_essay_images_upload_layout, this);

        videoPlayer = contentView.findViewById(R.id.essay_video);
        videoDeleteButton = contentView.findViewById(R.id.btn_essay_video_edit_delete);
        videoProgressView = contentView.findViewById(R.id.progress_essay_video_upload);
        videoProgressText = contentView.findViewById(R.id.progress_essay_video_upload_txt);

        // Array order must match slot order, because refreshViews and onClick treat the array
        // index as the list index.
        imageViews = new ImageView[]{
                contentView.findViewById(R.id.essay_image_1),
                contentView.findViewById(R.id.essay_image_2),
                contentView.findViewById(R.id.essay_image_3),
                contentView.findViewById(R.id.essay_image_4),
                contentView.findViewById(R.id.essay_image_5),
                contentView.findViewById(R.id.essay_image_6),
                contentView.findViewById(R.id.essay_image_7),
                contentView.findViewById(R.id.essay_image_8),
                contentView.findViewById(R.id.essay_image_9),
        };
        imageDeleteButtons = new View[]{
                contentView.findViewById(R.id.btn_essay_image_edit_delete_1),
                contentView.findViewById(R.id.btn_essay_image_edit_delete_2),
                contentView.findViewById(R.id.btn_essay_image_edit_delete_3),
                contentView.findViewById(R.id.btn_essay_image_edit_delete_4),
                contentView.findViewById(R.id.btn_essay_image_edit_delete_5),
                contentView.findViewById(R.id.btn_essay_image_edit_delete_6),
                contentView.findViewById(R.id.btn_essay_image_edit_delete_7),
                contentView.findViewById(R.id.btn_essay_image_edit_delete_8),
                contentView.findViewById(R.id.btn_essay_image_edit_delete_9),
        };
        imageProgressViews = new View[]{
                contentView.findViewById(R.id.progress_essay_image_upload_1),
                contentView.findViewById(R.id.progress_essay_image_upload_2),
                contentView.findViewById(R.id.progress_essay_image_upload_3),
                contentView.findViewById(R.id.progress_essay_image_upload_4),
                contentView.findViewById(R.id.progress_essay_image_upload_5),
                contentView.findViewById(R.id.progress_essay_image_upload_6),
                contentView.findViewById(R.id.progress_essay_image_upload_7),
                contentView.findViewById(R.id.progress_essay_image_upload_8),
                contentView.findViewById(R.id.progress_essay_image_upload_9),
        };
        imageProgressTexts = new TextView[]{
                contentView.findViewById(R.id.progress_essay_image_upload_1_txt),
                contentView.findViewById(R.id.progress_essay_image_upload_2_txt),
                contentView.findViewById(R.id.progress_essay_image_upload_3_txt),
                contentView.findViewById(R.id.progress_essay_image_upload_4_txt),
                contentView.findViewById(R.id.progress_essay_image_upload_5_txt),
                contentView.findViewById(R.id.progress_essay_image_upload_6_txt),
                contentView.findViewById(R.id.progress_essay_image_upload_7_txt),
                contentView.findViewById(R.id.progress_essay_image_upload_8_txt),
                contentView.findViewById(R.id.progress_essay_image_upload_9_txt),
        };

        // 设置事件
        for (ImageView view : imageViews) {
            // All slots and delete buttons share this single listener, and onClick tells them
            // apart by view id.
            view.setOnClickListener(this);
        }
        for (View view : imageDeleteButtons) {
            view.setOnClickListener(this);
        }
        videoDeleteButton.setOnClickListener(this);

        // 视频大小固定
        videoPlayer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                videoWidth = videoPlayer.getWidth();
                if (videoWidth > 0) {
                    // This tag is set only when the cover finished loading before the player was
                    // measured.
                    if (videoPlayer.getTag(R.id.item_tag) != null && videoPlayer.getTag(R.id.item_tag) instanceof Float) {
                        Float whRatio = (float) videoPlayer.getTag(R.id.item_tag);
                        // 横视频
                        ConstraintLayout.LayoutParams  layoutParams = (ConstraintLayout.LayoutParams ) videoPlayer.getLayoutParams();
                        // Landscape keeps full width, and the ratio is capped at 4. For a width of
                        // 1000, a ratio of 1.78 gives a height of 561, and a ratio of 5 is clamped
                        // to 4, giving 250.
                        if (whRatio > 1.0f) {
                            if (whRatio > 4.0f) {
                                whRatio = 4.0f;
                            }
                            layoutParams.width = videoWidth;
                            layoutParams.height = (int) (videoWidth / whRatio);
                        } else {
                            // 竖视频
                            if (whRatio < 9.0f / 36.0f) {
                                whRatio = 9.0f / 36.0f;
                            }
                            layoutParams.width = (int) (videoWidth * whRatio);
                            layoutParams.height = videoWidth;
                        }
                        videoPlayer.setLayoutParams(layoutParams);
                    }
                    videoPlayer.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning true lets the current draw go ahead.
                return true;
            }
        });

        // Works out the cover's width-to-height ratio and either resizes the player at once or, if
        // it is unmeasured, stores the ratio for the pre-draw listener.
        glideListener = new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                    DataSource dataSource, boolean isFirstResource) {
                float whRatio = 0f;
                if (resource instanceof BitmapDrawable) {//静态图
                    Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                    // Multiplying by 1.0f forces float division, so 1920 by 1080 gives 1.78 rather
                    // than 1.
                    whRatio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
                }
                if (resource instanceof GifDrawable) {//动态图
                    GifDrawable gifDrawable = (GifDrawable) resource;
                    whRatio = gifDrawable.getIntrinsicWidth() * 1.0f / gifDrawable.getIntrinsicHeight();
                }
                // The ratio stays 0 for drawables that are neither bitmaps nor GIFs, and then the
                // player keeps its current size.
                if (whRatio != 0f) {
                    if (videoWidth > 0) {
                        ConstraintLayout.LayoutParams  layoutParams = (ConstraintLayout.LayoutParams ) videoPlayer.getLayoutParams();
                        if (whRatio > 1.0f) {
                            // 横视频
                            if (whRatio > 4.0f) {
                                whRatio = 4.0f;
                            }
                            layoutParams.width = videoWidth;
                            // Same clamping as the pre-draw listener: landscape is capped at 4:1
                            // with full width, and portrait is floored at 1:4 with height equal to
                            // width.
                            layoutParams.height = (int) (videoWidth / whRatio);
                        } else {
                            // 竖视频
                            if (whRatio < 9.0f / 36.0f) {
                                whRatio = 9.0f / 36.0f;
                            }
                            layoutParams.width = (int) (videoWidth * whRatio);
                            layoutParams.height = videoWidth;
                        }
                        videoPlayer.setLayoutParams(layoutParams);
                    } else {
                        // Stored as a Float so that the pre-draw listener's instanceof Float check
                        // accepts it.
                        videoPlayer.setTag(R.id.item_tag, whRatio);
                    }
                }
                // Returning false lets Glide still put the drawable into the poster view.
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                    boolean isFirstResource) {
                // Returning false leaves failure handling to Glide's default behaviour.
                return false;
            }
        };
    }

    /**
     * 判断是否还可以添加图片
     *
     * @return 返回是否可以添加
     */
    public boolean canAddImage() {
        // Shows a toast instead of just returning false, so it is meant to be called right before
        // the user picks media.
        if (uploadFileBeans.size() >= 9) {
            GameBoxApplication.showToast("只能上传9张图片");
            return false;
        }
        // An existing video blocks any image, since video mode allows only one entry.
        if (uploadFileBeans.size() >= 1 && uploadFileBeans.get(0).getFileType() == 1) {
            GameBoxApplication.showToast("只能上传1个视频");
            return false;
        }
        return true;
    }

    /**
     * 判断是否还可以添加视频
     *
     * @return 返回是否可以添加
     */
    public boolean canAddVideo() {
        // Any existing entry blocks a video: one video rejects a second, and images reject mixing.
        if (uploadFileBeans.size() > 0) {
            if (uploadFileBeans.get(0).getFileType() == 1) {
                GameBoxApplication.showToast("只能上传一个视频");
            } else {
                GameBoxApplication.showToast("图片和视频不能同时上传");
            }
            return false;
        }
        return true;
    }

    /**
     * 添加要显示的文件
     */
    public boolean addUploadFile(UploadFileBean uploadFileBean) {
        // Repeats the canAdd checks but only logs on rejection, with no toast.
        if (uploadFileBean == null) {
            LogUtil.d("EssayImagesUploadView", "传入文件信息为空");
            return false;
        }
        if (uploadFileBeans.size() >= 9) {
            LogUtil.d("EssayImagesUploadView", "只能上传9张图片");
            return false;
        }
        // Duplicate detection uses UploadFileBean's equals.
        if (uploadFileBeans.contains(uploadFileBean)) {
            LogUtil.d("EssayImagesUploadView", "你已经上传了");
            return false;
        }

        // Mixing rules apply only when the list is non-empty. An empty list accepts either type,
        // and the first item added then fixes the mode.
        if (uploadFileBeans.size() >= 1) {
            if (uploadFileBeans.get(0).getFileType() == 1) {
                LogUtil.d("EssayImagesUploadView", "只能上传1个视频");
                return false;
            }
            if (uploadFileBean.getFileType() == 1) {
                LogUtil.d("EssayImagesUploadView", "图片和视频不能同时上传");
                return false;
            }
        }

        // The refresh puts the new entry on screen straight away, including its progress state.
        boolean result = uploadFileBeans.add(uploadFileBean);
        refreshViews();
        return result;
    }

    /**
     * @return 返回已经添加的文件信息列表
     */
    public List<UploadFileBean> getUploadFileBeanList() {
        // Returns the live list used for display, so changes by callers show up only on the next
        // refreshViews.
        return uploadFileBeans;
    }

    /**
     * 刷新布局
     */
    public void refreshViews() {
        // Only this branch changes the container's own visibility. The empty branch hides the
        // children but leaves the container as it was.
        if (uploadFileBeans != null && uploadFileBeans.size() > 0) {
            setVisibility(VISIBLE);

            UploadFileBean uploadFileBean = uploadFileBeans.get(0);
            // The mode is chosen by the first entry alone.
            if (uploadFileBean.getFileType() == 1) {
                /** 视频模式 */
                videoPlayer.setVisibility(VISIBLE);
                videoDeleteButton.setVisibility(VISIBLE);

                // 上传状态: 0 上传中, 1 成功, -1 失败
                if (uploadFileBean.getUploadState() == 0) {
                    videoProgressView.setVisibility(VISIBLE);
                    // A zero total is skipped to avoid dividing by zero, which leaves the previous
                    // text. Multiplying before dividing gives 25% for 512 of 2048.
                    if (uploadFileBean.getTotalSize()!=0){
                        videoProgressText.setText(uploadFileBean.getUploadedSize() * 100 / uploadFileBean.getTotalSize() + "%");
                    }

                } else if (uploadFileBean.getUploadState() == 1) {
                    videoProgressView.setVisibility(GONE);
                } else if (uploadFileBean.getUploadState() == -1) {
                    videoProgressView.setVisibility(GONE);
                    // A failed upload is dropped and the whole refresh runs again on the shorter
                    // list. The return stops this stale pass, and the recursion ends because each
                    // pass removes one failed entry.
                    uploadFileBeans.remove(uploadFileBean);
                    refreshViews();
                    return;
                }

                // 加载封面
                Glide.with(getContext())
                        .load(uploadFileBean.getLocalPath())
                        .placeholder(R.drawable.bg_image_on_loading)
                        .listener(glideListener)
                        .into(videoPlayer.posterImageView);

                // 设置视频地址
                if (!TextUtils.isEmpty(uploadFileBean.getRemoteUrl())) {
                    // Plays the remote URL once the upload has produced one, and otherwise the
                    // local file. A null file name becomes an empty title.
                    videoPlayer.setUp(uploadFileBean.getRemoteUrl(), uploadFileBean.getFileName() != null ? uploadFileBean.getFileName() : "", 0);
                } else {
                    videoPlayer.setUp(uploadFileBean.getLocalPath(), uploadFileBean.getFileName() != null ? uploadFileBean.getFileName() : "", 0);
                }

                // 隐藏图片模式
                for (ImageView view : imageViews) {
                    view.setVisibility(GONE);
                }
                for (View view : imageDeleteButtons) {
                    view.setVisibility(GONE);
                }

                // Both tags point at index 0, so the video delete button removes the single entry.
                videoPlayer.setTag(R.id.position_tag, 0);
                videoDeleteButton.setTag(R.id.position_tag, 0);
            } else {
                // 隐藏视频模式
                videoPlayer.setVisibility(GONE);
                videoDeleteButton.setVisibility(GONE);
                videoProgressView.setVisibility(GONE);

                /** 图片模式 */
                for (int i = 0; i < imageViews.length; i++) {
                    final ImageView imageView = imageViews[i];
                    View imageDeleteButton = imageDeleteButtons[i];
                    View progressView = imageProgressViews[i];
                    TextView progressText = imageProgressTexts[i];
                    // Slots beyond the list size fall to the empty-slot branch below.
                    if (uploadFileBeans.size() > i) {
                        final UploadFileBean fileBean = uploadFileBeans.get(i);

                        imageView.setVisibility(VISIBLE);
                        imageDeleteButton.setVisibility(VISIBLE);

                        // 设置显示状态
                        if (fileBean.getUploadState() == 0) {
                            progressView.setVisibility(VISIBLE);
                            progressText.setVisibility(VISIBLE);
                            if (fileBean.getTotalSize()!=0){
                                progressText.setText(fileBean.getUploadedSize() * 100 / fileBean.getTotalSize() + "%");
                            }

                        } else if (fileBean.getUploadState() == 1) {
                            progressView.setVisibility(GONE);
                            progressText.setVisibility(GONE);
                        } else if (fileBean.getUploadState() == -1) {
                            progressView.setVisibility(GONE);
                            progressText.setVisibility(GONE);
                            // Same failure handling as video: remove, redraw from scratch and stop
                            // this pass. Later entries shift down one slot.
                            uploadFileBeans.remove(fileBean);
                            refreshViews();
                            return;
                        }

                        Glide.with(getContext())
                                .load(fileBean.getLocalPath())
                                .placeholder(R.drawable.bg_image_on_loading)
                                .into(imageView);
                        // The tag holds the list index, which onClick uses for deletion and as the
                        // preview start position.
                        imageView.setTag(R.id.position_tag, i);
                        imageDeleteButton.setTag(R.id.position_tag, i);
                    } else {
                        // Clearing the tag makes onClick fall back to position 0 for an empty
                        // slot.
                        imageView.setTag(R.id.position_tag, null);
                        imageDeleteButton.setTag(R.id.position_tag, null);

                        // Empty slots 0 to 3 become INVISIBLE so they still take up layout space,
                        // while slots 4 to 8 are GONE. With two images, slots 2 and 3 keep their
                        // space and 4 to 8 collapse.
                        if (i > 3) {
                            imageView.setVisibility(GONE);
                            imageDeleteButton.setVisibility(GONE);
                            progressView.setVisibility(GONE);
                            progressText.setVisibility(GONE);
                        } else {
                            imageView.setVisibility(INVISIBLE);
                            imageDeleteButton.setVisibility(GONE);
                            progressView.setVisibility(GONE);
                            progressText.setVisibility(GONE);
                        }
                    }

                }
            }
        } else {
            // Empty list: hides every slot and all video controls.
            for (ImageView view : imageViews) {
                view.setVisibility(GONE);
            }
            for (View view : imageDeleteButtons) {
                view.setVisibility(GONE);
            }
            for (View progressView : imageProgressViews) {
                progressView.setVisibility(GONE);
            }
            for (TextView progressText : imageProgressTexts) {
                progressText.setVisibility(GONE);
            }

            // Pauses playback through the player's static call before the player is hidden.
            EwJzvdStd.goOnPlayOnPause();
            videoPlayer.setVisibility(GONE);
            videoDeleteButton.setVisibility(GONE);
            videoProgressView.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Drops taps that ClickGuard rejects, such as rapid repeats.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // Without a live activity even deletion is ignored, not just preview.
        if (activityRef == null) {
            return;
        }
        if (activityRef.get() == null) {
            return;
        }
        // Defaults to 0 when the tag is missing or not an Integer.
        int position = 0;
        if (v.getTag(R.id.position_tag) != null && v.getTag(R.id.position_tag) instanceof Integer) {
            position = (int) v.getTag(R.id.position_tag);
        }
        if (uploadFileBeans == null) {
            return;
        }
        // Ignores taps whose stored position is past the current list, such as a tag left from
        // before a removal.
        if (uploadFileBeans.size() <= position) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_essay_video_edit_delete:      // 删除
            case R.id.btn_essay_image_edit_delete_1:
            case R.id.btn_essay_image_edit_delete_2:
            case R.id.btn_essay_image_edit_delete_3:
            case R.id.btn_essay_image_edit_delete_4:
            case R.id.btn_essay_image_edit_delete_5:
            case R.id.btn_essay_image_edit_delete_6:
            case R.id.btn_essay_image_edit_delete_7:
            case R.id.btn_essay_image_edit_delete_8:
            case R.id.btn_essay_image_edit_delete_9:
                // Removing by index shifts later entries down one place. refreshViews then
                // reassigns every tag so that slot and index match again.
                uploadFileBeans.remove(position);
                refreshViews();
                break;
            case R.id.essay_image_1:        // 图片预览
            case R.id.essay_image_2:
            case R.id.essay_image_3:
            case R.id.essay_image_4:
            case R.id.essay_image_5:
            case R.id.essay_image_6:
            case R.id.essay_image_7:
            case R.id.essay_image_8:
            case R.id.essay_image_9:
                // Only image entries (type 0) open the preview. It gets every entry's remote URL
                // in list order and starts at the tapped position.
                if (uploadFileBeans.get(position).getFileType() == 0) {
                    ArrayList<String> imageUrls = new ArrayList<>();
                    for (int i = 0; i < uploadFileBeans.size(); i++) {
                        imageUrls.add(uploadFileBeans.get(i).getRemoteUrl());
                    }
                    activityRef.get().startActivity(new Intent(activityRef.get(), PhotoActivity.class).putStringArrayListExtra("photo", imageUrls).putExtra("position", position));
                }
                break;
        }
    }
}
