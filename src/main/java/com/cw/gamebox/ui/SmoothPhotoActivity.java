/*
 * Full-screen viewer that opens one photo from a URL list with an animated zoom out of the tapped
 * thumbnail's screen rectangle. onCreate reads the list, index and source rectangle from the
 * intent, hands the rectangle to SmoothPhotoView, starts its enter transform and loads the photo
 * with Universal Image Loader. A tap closes through closePage, while back plays the exit transform
 * and finishes only when the transform callback reports 2. The page id comes from a static value
 * set before launch.
 */
package com.cw.gamebox.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.cw.gamebox.ui.base.BaseActivity;
import com.cw.gamebox.view.SmoothPhotoView;
import com.cw.gamebox.view.photo.ZoomImageAttacher;

import java.util.ArrayList;
import java.util.List;

public class SmoothPhotoActivity extends BaseActivity.SlideBaseActivity {
    /**
     * Static, so a value set through setPageId2 applies to every later launch until changed; the
     * default is "0".
     */
    private static String pageId2 = "0";

    public static void setPageId2(String pageId) {
        pageId2 = pageId;
    }

    private int locationX;
    private int locationY;

    private int photoWidth;
    private int photoHeight;
    private List<String> photoUrls = new ArrayList<String>();
    private int position;
    private SmoothPhotoView photoView;

    /**
     * Cached in memory and on disk, downsampled by an integer factor and decoded as RGB_565 to
     * keep large photos cheap in memory.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageId(pageId2);
        List<String> photos = getIntent().getStringArrayListExtra("photo");

        // Without a "photo" extra every field keeps its default, so the view animates from a zero
        // rectangle and no image is loaded.
        if (photos != null) {
            photoUrls.addAll(photos);
            position = getIntent().getIntExtra("position", 0);
            locationX = getIntent().getIntExtra("locationX", 0);
            locationY = getIntent().getIntExtra("locationY", 0);
            photoWidth = getIntent().getIntExtra("width", 0);
            photoHeight = getIntent().getIntExtra("height", 0);
        }

        photoView = new SmoothPhotoView(this);
        // The source rectangle must be set before enter so the transform starts from the
        // thumbnail's position and size.
        photoView.setSourceRect(photoWidth, photoHeight, locationX, locationY);
        photoView.enter();
        photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(photoView);

        // An index outside the list leaves the view empty instead of throwing.
        if (photos != null && photos.size() > position) {
            //设置图片
            ImageLoader.getInstance().displayImage(photos.get(position), photoView, displayOptions);
        }

        photoView.setOnPhotoTapListener(new ZoomImageAttacher.OnTapListener() {
            @Override
            public void onTap(View view, float v, float v1) {
                closePage();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The listener is installed only on back, so finish waits for the transform callback to
        // report 2 and the exit animation can complete.
        photoView.setOnTransformListener(new SmoothPhotoView.OnTransformListener() {
            @Override
            public void onTransform(int i) {
                if (i == 2) {
                    finish();
                }
            }
        });
        photoView.exit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While finishing, the system exit animation is suppressed so it does not overlap the
        // view's own transform.
        if (isFinishing()) {
            overridePendingTransition(0, 0);
        }
    }
}
