/*
 * Shows one image in a dialog that spans the screen width and sits below the status bar, plus a
 * text view whose clicks go to a caller-supplied callback. The constructor builds everything in
 * order: it makes sure screen sizes are known, inflates the layout, sets image options, binds the
 * views, then sizes the window. loadImage can be called at any time after that. When the image
 * finishes loading it gets a zoom attacher, and a tap on the image closes the dialog.
 */
package com.cw.gamebox.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.cw.gamebox.AppConfig;
import com.cw.gamebox.R;
import com.cw.gamebox.common.DeviceUtils;
import com.cw.gamebox.view.photo.ZoomImageAttacher;

/**
 * 放大图片的dialog
 */
public class EnlargementDialog extends Dialog implements View.OnClickListener {

    private ImageView imageView;
    private TextView textView;
    private ClickCallback clickListener;
    private int statusBarHeight;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public EnlargementDialog(Context context) {
        super(context, R.style.DialogNoTransparent);
        //屏幕参数未初始化时先用当前Activity初始化
        if (!AppConfig.getInstance().isInitialized()) {
            // If AppConfig is not yet initialized, the context passed in must be an Activity, or
            // this cast fails.
            AppConfig.getInstance().init((Activity) context);
        }
        statusBarHeight = DeviceUtils.getStatusBarHeight(context);
        imageLoader = ImageLoader.getInstance();
        setContentView(R.layout.dialog_enlargement);
        // RGB_565 uses 2 bytes per pixel, so large images use less memory. Images are cached on
        // disk only, one placeholder covers the loading, empty-URI and failure cases, and each
        // image fades in over 1000 ms.
        displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.bg_biger_icon_on_loading)
                .showImageOnFail(R.drawable.bg_biger_icon_on_loading)
                .showImageOnLoading(R.drawable.bg_biger_icon_on_loading)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheInMemory(false)
                .displayer(new FadeInBitmapDisplayer(1000)).build();
        // initViews must run before setupWindow, because setupWindow registers the click listener
        // on textView.
        initViews();
        setupWindow();
    }

    public void loadImage(String urlFile) {
        imageView.setVisibility(View.VISIBLE);
        imageLoader.displayImage(urlFile, imageView, displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                ZoomImageAttacher imageViewAttacher = new ZoomImageAttacher((ImageView) view);
                // Resets the image to scale 1.0 around the screen centre; for example, a 1080x1920
                // screen gives a pivot of (540, 960).
                imageViewAttacher.setScale(1.0f, AppConfig.screenWidth / 2, AppConfig.screenHeight / 2);
                //放大的图片可以触摸点击关闭自身
                imageViewAttacher.setOnTapListener(new ZoomImageAttacher.OnTapListener() {
                    @Override
                    public void onTap(View v, float x, float y) {
                        EnlargementDialog.this.dismiss();
                    }
                });
            }
        });
    }

    private void initViews() {
        imageView = (ImageView) findViewById(R.id.img_dialog_enlargement);
        textView = (TextView) findViewById(R.id.tv_dialog_enlargement);
    }

    private void setupWindow() {
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = AppConfig.screenWidth;
        // The window height leaves out the status bar, and bottom gravity pins the window under
        // it; for example, 1920 - 72 = 1848 pixels.
        layoutParams.height = AppConfig.screenHeight - statusBarHeight;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
        textView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == textView) {
            // setClickListener must be called before the text can be clicked, because
            // clickListener is used without a null check.
            clickListener.onTextClicked();
        }
    }

    public void setClickListener(ClickCallback clickCallback) {
        this.clickListener = clickCallback;
    }

    public void setTextVisibility(int visibility) {
        this.textView.setVisibility(visibility);
    }


    public interface ClickCallback {
        void onTextClicked();
    }
}
