/*
 * Shows an article's media inside a list item in one of three modes: a single image, a single
 * video with a poster, or a grid of up to nine thumbnails. bindEssay picks the mode and starts the
 * image loads. The single image's size comes from a width/height ratio, read first from the URL's
 * "w"/"h" parameters and then from the loaded drawable. When the view width is not yet known, the
 * ratio is parked in imageOnly's item_tag and applied later by the pre-draw listener or a posted
 * retry. Taps open the photo viewer or the article's first link, and the ListVideoItem methods let
 * the list auto-play and pause the embedded player.
 */
package com.cw.gamebox.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.listener.ListVideoItem;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.Navigator;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.common.StringUtils;
import com.cw.gamebox.model.Article;
import com.cw.gamebox.model.DynamicLinkInfo;
import com.cw.gamebox.ui.PhotoActivity;
import com.cw.gamebox.view.EwJzvdStdNew;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EssayImagesViewInList extends ConstraintLayout implements View.OnClickListener,
		ListVideoItem {
	private Activity activity;
	/**
	 * Crossfade factory built here; the loads below take their transition from
	 * NetworkUtils.getImageTransition() instead.
	 */
	DrawableCrossFadeFactory requestOptions = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
	/**
	 * Last bound article; bindEssay compares references against it to skip rebinding the same
	 * object.
	 */
	public Article essay = null;
	private List<Article.EssayImage> imageItems = null;
	private ConstraintLayout imageOnlyLayout;
	private ImageView imageOnly;
	public EwJzvdStdNew videoPlayer; // 视频播放view
	private View linkIcon;
	private ImageView[] imageViews;
	private View underReviewStatus;
	/**
	 * Set at the end of initView; before that, bindEssay only records its arguments.
	 */
	private boolean initialized;

	private ViewTreeObserver.OnPreDrawListener preDrawListener;
	/**
	 * Cached width in pixels, filled lazily from getWidth(); 0 means the width is still unknown
	 * and sizing must be deferred.
	 */
	private int viewWidth = 0;
	/**
	 * Fixed height of a portrait or square single image: 300dp in pixels, e.g. 900 at density 3.
	 */
	private int baseHeight = 0;
	private ConstraintLayout.LayoutParams videoLayoutParams = null;

	private RequestListener<Drawable> imageLoadListener;
	private String sourceTag = "";

	/**
	 * Passed through to the player's report parameters; stays 6 unless setEntranceType is called
	 * before binding.
	 */
	private int entranceType = 6;

	public void setEntranceType(int entranceType) {
		this.entranceType = entranceType;
	}

	/**
	 * Each of these setters is a no-op when the player is null.
	 */
	public void setVideoPositionInList(int position) {
		if (videoPlayer != null) {
			videoPlayer.positionInList = position;
		}
	}

	public void setOnVideoStateChangeListener(EwJzvdStdNew.PlayStateListener listener) {
		if (videoPlayer != null) {
			videoPlayer.addPlayStateListener(listener);
		}
	}

	public void setVideoClickToItemActListener(EwJzvdStdNew.VideoClickListener listener) {
		if (videoPlayer != null) {
			videoPlayer.setVideoClickToItemActListener(listener);
		}
	}

	public void setVideoTag(Object tag) {
		if (videoPlayer != null) {
			videoPlayer.setTag(tag);
		}
	}

	public EssayImagesViewInList(Context context) {
		this(context, null);
	}

	public EssayImagesViewInList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EssayImagesViewInList(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		// Falls back to system metrics when context is null so the dp conversion still has a
		// density.
		baseHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, (context == null ? Resources.getSystem() : context.getResources()).getDisplayMetrics());
		View root = inflate(context, R.layout.view_essay_images_in_list_layout, this);
		imageOnlyLayout = (ConstraintLayout) root.findViewById(R.id.essay_image_only_layout);
		imageOnly = (ImageView) root.findViewById(R.id.essay_image_only);
		videoPlayer = (EwJzvdStdNew) root.findViewById(R.id.essay_video);
		videoPlayer.setLocation(1);
		linkIcon = root.findViewById(R.id.essay_ic_image_link);
		// Nine grid slots, filled in layout order; bindEssay relies on index 2 being the slot it
		// hides as INVISIBLE.
		imageViews = new ImageView[9];
		imageViews[0] = (ImageView) root.findViewById(R.id.essay_image_1);
		imageViews[1] = (ImageView) root.findViewById(R.id.essay_image_2);
		imageViews[2] = (ImageView) root.findViewById(R.id.essay_image_3);
		imageViews[3] = (ImageView) root.findViewById(R.id.essay_image_4);
		imageViews[4] = (ImageView) root.findViewById(R.id.essay_image_5);
		imageViews[5] = (ImageView) root.findViewById(R.id.essay_image_6);
		imageViews[6] = (ImageView) root.findViewById(R.id.essay_image_7);
		imageViews[7] = (ImageView) root.findViewById(R.id.essay_image_8);
		imageViews[8] = (ImageView) root.findViewById(R.id.essay_image_9);
		underReviewStatus = root.findViewById(R.id.essay_status_under_review);

		// 宽度确定后按暂存的宽高比调整单图尺寸
		preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// Nothing to size while the single image is hidden; returning true lets the frame
				// draw.
				if (imageOnly.getVisibility() == GONE) {
					return true;
				}

				if (viewWidth == 0) {
					viewWidth = getWidth();
				}
				if (viewWidth > 0) {
					// Applies a ratio parked by setImageOnlyScale, clamped the same way: landscape
					// fills the width (ratio at most 4), portrait keeps baseHeight (ratio at least
					// 0.75).
					if (imageOnly.getTag(R.id.item_tag) != null && imageOnly.getTag(R.id.item_tag) instanceof Float) {
						float scale = (float) imageOnly.getTag(R.id.item_tag);
						ViewGroup.LayoutParams params = imageOnly.getLayoutParams();
						if (scale > 1) {
							if (scale > 4) {
								scale = 4;
							}
							params.width = viewWidth;
							params.height = (int) (viewWidth / scale);
						} else {
							if (scale < 0.75f) {
								scale = 0.75f;
							}
							params.width = (int) (baseHeight * scale);
							params.height = baseHeight;
						}
						imageOnly.setLayoutParams(params);
					}
					// Removed once the width is known, even with no parked ratio, so it runs only
					// until the first usable frame.
					imageOnly.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
				}
				return true;
			}
		};

		// Refines the single-image size from the actual decoded drawable; returning false in both
		// callbacks lets Glide still set the image into its target.
		imageLoadListener = new RequestListener<Drawable>() {
			@Override
			public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
				return false;
			}

			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
				float scale = 0f;
				if (resource instanceof BitmapDrawable) {
					Bitmap b = ((BitmapDrawable) resource).getBitmap();
					scale = 1.0f * b.getWidth() / b.getHeight();
				}
				if (resource instanceof GifDrawable) {
					GifDrawable gifDrawable = (GifDrawable) resource;
					scale = 1.0f * gifDrawable.getIntrinsicWidth() / gifDrawable.getIntrinsicHeight();
				}
				// Drawables that are neither bitmaps nor GIFs leave scale at 0 and keep the
				// URL-derived size.
				if (scale != 0) {
					setImageOnlyScale(scale);
				}
				return false;
			}
		};

		initialized = true;
		if (activity != null && essay != null) {
			bindEssay(activity, essay, sourceTag);
		}
		videoLayoutParams = (ConstraintLayout.LayoutParams) videoPlayer.getLayoutParams();
		imageOnly.setOnClickListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (viewWidth == 0) {
			viewWidth = getWidth();
		}
	}

	public void resetVideo() {
		/**
		 如果页面中存在全屏的视频,则将其推出并销毁
		 **/
		if (imageOnlyLayout != videoPlayer.getParent()) {
			videoPlayer.backToList();
			videoPlayer = (EwJzvdStdNew) findViewById(R.id.essay_video);
			videoPlayer.setLocation(1);
		}
	}

	/**
	 * The activity and source tag are updated on every call, even when the same article is passed
	 * again and the rest is skipped.
	 */
	public void bindEssay(Activity activity, Article essay, String sourceTag) {
		this.activity = activity;
		this.sourceTag = sourceTag;
		if (this.essay == essay) {
			return;
		}
		this.essay = essay;
		imageItems = essay.getImages();

		if (!initialized) {
			return;
		}

		if (imageItems == null || imageItems.size() <= 0) {
			setVisibility(GONE);
			return;
		}
		setVisibility(VISIBLE);

		// Single-media mode: exactly one item, or the first item carries a video URL (later items
		// are then ignored).
		if (imageItems.size() == 1 || !TextUtils.isEmpty(imageItems.get(0).getVideoUrl())) {
			Article.EssayImage item = imageItems.get(0);
			linkIcon.setVisibility(GONE);
			// Clears any ratio parked for a previous article so the pre-draw listener cannot apply
			// it.
			imageOnly.setTag(R.id.item_tag, null);
			if (TextUtils.isEmpty(item.getVideoUrl())) {
				imageOnly.setVisibility(VISIBLE);
				imageOnly.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
				videoPlayer.setVisibility(GONE);
				// The link badge appears only on a plain single image whose first link entry is
				// non-null.
				if (essay.getLinks() != null && !essay.getLinks().isEmpty() &&
						essay.getLinks().get(0) != null) {
					linkIcon.setVisibility(VISIBLE);
				}
				if (!TextUtils.isEmpty(item.getImageUrl())) {
					// Without a network no load starts, but the ratio from the URL below still
					// sizes the view.
					if (NetworkUtils.isAvailable(getContext())) {
						Glide.with(getContext())
								.load(item.getImageUrl())
								.placeholder(R.drawable.bg_image_on_loading)
								.listener(imageLoadListener)
								.override(Target.SIZE_ORIGINAL)
								.transition(NetworkUtils.getImageTransition())
								.into(imageOnly);
					}
					// Pre-sizes from URL parameters before the image arrives, e.g. w=1080&h=720
					// gives 1.5. With h=0 float division gives Infinity, which is clamped to 4.
					// Unparsable numbers are swallowed and the size then waits for
					// onResourceReady.
					Map<String, String> params = StringUtils.parseUrlParams(item.getImageUrl());
					if (params != null) {
						String strH = params.get("h");
						String strW = params.get("w");
						if (!TextUtils.isEmpty(strH) && !TextUtils.isEmpty(strW)) {
							try {
								int h = Integer.parseInt(strH);
								int w = Integer.parseInt(strW);
								LogUtil.d("URLRequest", "strW=" + strW + ",strH=" + strH);
								float scale = 1.0f * w / h;
								if (scale != 0) {
									setImageOnlyScale(scale);
								}
							} catch (Throwable e) {
							}
						}
					}
				}
			} else {
				// INVISIBLE rather than GONE keeps imageOnly in the layout and keeps the pre-draw
				// listener from skipping it, so ratios computed from the poster still size it.
				imageOnly.setVisibility(View.INVISIBLE);
				imageOnly.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
				videoPlayer.setVisibility(VISIBLE);
				videoPlayer.posterImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				videoPlayer.setUp(item.getVideoUrl(), item.getTitle() != null ? item.getTitle() : "", 0);
				videoPlayer.setReportParameters(activity, 0, entranceType);
				if (!TextUtils.isEmpty(item.getImageUrl())) {
					if (NetworkUtils.isAvailable(getContext())) {
						Glide.with(getContext())
								.load(item.getImageUrl())
								.listener(imageLoadListener)
								.override(Target.SIZE_ORIGINAL)
								.transition(NetworkUtils.getImageTransition())
								.into(videoPlayer.posterImageView);
					}
					Map<String, String> params = StringUtils.parseUrlParams(item.getImageUrl());
					if (params != null) {
						String strH = params.get("h");
						String strW = params.get("w");
						if (!TextUtils.isEmpty(strH) && !TextUtils.isEmpty(strW)) {
							try {
								int h = Integer.parseInt(strH);
								int w = Integer.parseInt(strW);
								LogUtil.d("URLRequest", "strW=" + strW + ",strH=" + strH);
								float scale = 1.0f * w / h;
								if (scale != 0) {
									setImageOnlyScale(scale);
								}
							} catch (Throwable e) {
							}
						}
					}
				} else if (!TextUtils.isEmpty(item.getVideoUrl())) {
					if (NetworkUtils.isAvailable(getContext())) {
						Glide.with(getContext())
								.load(item.getVideoUrl())
								.placeholder(R.drawable.bg_image_on_loading)
								.listener(imageLoadListener)
								.override(Target.SIZE_ORIGINAL)
								.transition(NetworkUtils.getImageTransition())
								.into(videoPlayer.posterImageView);
					}
					Map<String, String> params = StringUtils.parseUrlParams(item.getVideoUrl());
					if (params != null) {
						String strH = params.get("h");
						String strW = params.get("w");
						if (!TextUtils.isEmpty(strH) && !TextUtils.isEmpty(strW)) {
							try {
								int h = Integer.parseInt(strH);
								int w = Integer.parseInt(strW);
								LogUtil.d("URLRequest", "strW=" + strW + ",strH=" + strH);
								float scale = 1.0f * w / h;
								if (scale != 0) {
									setImageOnlyScale(scale);
								}
							} catch (Throwable e) {
							}
						}
					}
				}
			}
			// Anchors the under-review badge to the right edge of the single-media container.
			LayoutParams params = (LayoutParams) underReviewStatus.getLayoutParams();
			params.rightToRight = imageOnlyLayout.getId();
			underReviewStatus.setLayoutParams(params);
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[i].setVisibility(GONE);
			}
		} else {
			imageOnly.setVisibility(GONE);
			imageOnly.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
			linkIcon.setVisibility(GONE);
			videoPlayer.setVisibility(GONE);
			// Four images fill slots 0, 1, 3 and 4; slot 2 stays INVISIBLE and the rest are GONE.
			// Each visible slot's tag holds its list index, so slot 3 maps to image 2.
			if (imageItems.size() == 4) {
				// 四张图时按两行两列排列,跳过第三个位置
				LayoutParams params = (LayoutParams) underReviewStatus.getLayoutParams();
				params.rightToRight = imageViews[1].getId();
				underReviewStatus.setLayoutParams(params);
				int imageIndex = 0;
				for (int i = 0; i < imageViews.length; i++) {
					ImageView iv = imageViews[i];
					if (i == 2) {
						iv.setVisibility(View.INVISIBLE);
						iv.setTag(R.id.item_tag, null);
					} else {
						if (imageIndex < imageItems.size()) {
							iv.setVisibility(VISIBLE);
							iv.setTag(R.id.item_tag, imageIndex);
							if (NetworkUtils.isAvailable(getContext())) {
								Glide.with(getContext())
										.load(imageItems.get(imageIndex).getImageUrl())
										.placeholder(R.drawable.bg_image_on_loading)
										.transition(NetworkUtils.getImageTransition())
										.into(iv);
							}
							iv.setOnClickListener(this);
							imageIndex++;
						} else {
							iv.setVisibility(GONE);
							iv.setTag(R.id.item_tag, null);
						}
					}
				}
			} else {
				for (int i = 0; i < imageViews.length; i++) {
					ImageView iv = imageViews[i];
					// Slot i shows image i. An unused slot 2 is INVISIBLE instead of GONE, while
					// other unused slots collapse.
					if (imageItems.size() > i) {
						Article.EssayImage item = imageItems.get(i);
						iv.setVisibility(VISIBLE);

						if (NetworkUtils.isAvailable(getContext())) {
							Glide.with(getContext())
									.load(item.getImageUrl())
									.placeholder(R.drawable.bg_image_on_loading)
									.transition(NetworkUtils.getImageTransition())
									.into(iv);
						}
						iv.setTag(R.id.item_tag, i);
						iv.setOnClickListener(this);
					} else {
						iv.setTag(R.id.item_tag, null);
						if (i == 2) {
							iv.setVisibility(View.INVISIBLE);
						} else {
							iv.setVisibility(GONE);
						}
					}
				}
				// With two images the badge aligns to slot 1's right edge; with three or more it
				// aligns to slot 2.
				if (imageItems.size() == 2) {
					LayoutParams params = (LayoutParams) underReviewStatus.getLayoutParams();
					params.rightToRight = imageViews[1].getId();
					underReviewStatus.setLayoutParams(params);
				} else {
					LayoutParams params = (LayoutParams) underReviewStatus.getLayoutParams();
					params.rightToRight = imageViews[2].getId();
					underReviewStatus.setLayoutParams(params);
				}
			}
		}
		// The under-review badge shows only when the article state is 2.
		if (essay.getState() == 2) {
			underReviewStatus.setVisibility(VISIBLE);
		} else {
			underReviewStatus.setVisibility(GONE);
		}
	}

	/**
	 * Sizes the single image from a width/height ratio. With width 1000px: ratio 2 gives 1000x500,
	 * and ratio 5 is clamped to 4, giving 1000x250. Ratio 0.5 is raised to 0.75, giving 675x900
	 * when baseHeight is 900.
	 */
	private void setImageOnlyScale(float scale) {
		if (viewWidth == 0) {
			viewWidth = getWidth();
		}
		if (viewWidth > 0) {
			ViewGroup.LayoutParams params = imageOnly.getLayoutParams();
			if (scale > 1) {
				if (scale > 4) {
					scale = 4;
				}
				params.width = viewWidth;
				params.height = (int) (viewWidth / scale);
			} else {
				if (scale < 0.75f) {
					scale = 0.75f;
				}
				params.width = (int) (baseHeight * scale);
				params.height = baseHeight;
			}
			imageOnly.setLayoutParams(params);
		} else {
			// 宽度未知时先暂存宽高比,稍后再应用
			imageOnly.setTag(R.id.item_tag, scale);
			// Retries on the next main-loop turn; it repeats while the width is still 0, and the
			// pre-draw listener may apply the same ratio first.
			imageOnly.post(() -> applyPendingScale());
		}
	}

	private void applyPendingScale() {
		// Only a Float tag is a ratio; grid slots use Integer tags, and imageOnly's tag is cleared
		// to null on rebind.
		if (imageOnly.getTag(R.id.item_tag) instanceof Float) {
			setImageOnlyScale((float) imageOnly.getTag(R.id.item_tag));
		}
	}

	@Override
	public void onClick(View view) {
		// Throttled by ClickGuard; a rejected click does nothing.
		if (!ClickGuard.isClickAllowed()) {
			return;
		}
		// Grid slots carry their list index; imageOnly has no Integer tag, so it maps to item 0.
		int position = 0;
		if (view.getTag(R.id.item_tag) != null && view.getTag(R.id.item_tag) instanceof Integer) {
			position = (int) view.getTag(R.id.item_tag);
		}
		// Video items and out-of-range positions are left to the player and do nothing here.
		if (imageItems == null || imageItems.size() <= position || !TextUtils.isEmpty(imageItems.get(position).getVideoUrl())) {
			return;
		}
		// A single image opens the article's first link when there is one; otherwise it falls
		// through to the viewer.
		if (imageItems.size() == 1 && openFirstItem()) {
			return;
		}
		// The viewer gets every image URL plus the tapped index, so it can page through all of
		// them.
		ArrayList<String> list = new ArrayList<>();
		for (int i = 0; i < imageItems.size(); i++) {
			list.add(imageItems.get(i).getImageUrl());
		}
		Intent intent = new Intent(activity, PhotoActivity.class);
		intent.putStringArrayListExtra("photo", list);
		intent.putExtra("position", position);
		activity.startActivity(intent);
	}

	/**
	 * Returns true only when a non-null first link was handed to Navigator; the caller uses false
	 * to fall back to the photo viewer.
	 */
	private boolean openFirstItem() {
		if (essay != null && essay.getLinks() != null &&
				!essay.getLinks().isEmpty()) {
			Article.ArticleLink link = essay.getLinks().get(0);
			if (null != link) {
				DynamicLinkInfo.AttachmentInfo attach = link.getLinkInfo();
				Navigator.open(activity, null, null,
							attach.getType(), attach.getValue(), sourceTag);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isVideoPlaying() {
		// Counts as playing only if the player is visible, at least partly on screen, and in state
		// 1, 3 or 5.
		return videoPlayer.getVisibility() == VISIBLE && videoPlayer.getLocalVisibleRect(new Rect()) &&
				(videoPlayer.state == 1 || videoPlayer.state == 3 ||
						videoPlayer.state == 5);
	}

	/**
	 * getLocalVisibleRect returns false once the player is scrolled fully out of its window.
	 */
	public boolean isVideoVisible() {
		return videoPlayer.getVisibility() == VISIBLE && videoPlayer.getLocalVisibleRect(new Rect());
	}

	@Override
	public boolean autoPlayVideo() {
		// Starts only when visible, the state is neither 6 nor 7, and the current URL differs from
		// EwJzvdStdNew.sharedObject; returns whether playback was started.
		if (isVideoVisible() && videoPlayer.state != 7 && videoPlayer.state != 6
				&& !videoPlayer.jzDataSource.getCurrentUrl().equals(EwJzvdStdNew.sharedObject)) {
			videoPlayer.startVideo();
			return true;
		}
		return false;
	}

	@Override
	public void pauseVideo() {
		if (isVideoPlaying()) {
			// Pauses by clicking the player's start button, which is done only while
			// isVideoPlaying holds.
			videoPlayer.startButton.performClick();
		}
	}
}
