/*
 * Shows a level-up image loaded with Glide from a URL in a full-screen dialog. Once a bitmap
 * arrives, it resizes the image view so its height follows the picture's aspect ratio. With an
 * empty URL the dialog dismisses itself during onCreate. Taps on the image or the close button
 * pass ClickGuard and go to the LevelUpDialogListener; without a listener, either tap just
 * dismisses the dialog.
 */
package com.cw.gamebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cw.gamebox.R;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.NetworkUtils;

public class VipLevelUpDialog extends Dialog implements View.OnClickListener {

    /**
     * Both callbacks receive this dialog; when a listener is set, dismissing is its job.
     */
    public interface LevelUpDialogListener {
        void onLevelUpClick(Dialog d);

        void onCloseClick(Dialog d);
    }

    private LevelUpDialogListener listener;

    /**
     * Protected, so only this package and subclasses can create it; the one-argument Dialog
     * constructor applies no custom style.
     */
    protected VipLevelUpDialog(Context context, String imageUrl, LevelUpDialogListener listener) {
        super(context);
        this.imageUrl = imageUrl;
        this.listener = listener;
    }


    /**
     * Read once in onCreate; an empty value dismisses the dialog before any load.
     */
    private String imageUrl;

    private ImageView levelUpImage;
    private View closeButton;

    /**
     * Created in onCreate before the load starts, so it exists by the time Glide calls back.
     */
    private RequestListener<Drawable> glideListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_level_up);

        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        glideListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false leaves failure handling to Glide's own target logic.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Only bitmap results resize the view; any other drawable type keeps the layout's
                // size.
                if (resource instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                    // This is the width-to-height ratio; for example, an 800 by 400 px bitmap
                    // gives 2.0.
                    float wh = bitmap.getWidth() * 1.0f / bitmap.getHeight();

                    int width = levelUpImage.getWidth();
                    // Needs a measured width: before layout the width is 0 and the size is left
                    // alone. A 600 px wide view with a ratio of 2.0 gets a height of 300 px.
                    if (width > 0 && wh != 0) {
                        // The cast requires the image's parent in the layout to be a
                        // ConstraintLayout.
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) levelUpImage.getLayoutParams();
                        layoutParams.width = width;
                        // 按图片宽高比计算高度
                        layoutParams.height = (int) (width / wh);
                        levelUpImage.setLayoutParams(layoutParams);
                    }
                }

                if (resource instanceof GifDrawable) {
                }

                // Returning false lets Glide still put the drawable into the view after the
                // resize.
                return false;
            }
        };

        // The views must be found before the load below, which targets levelUpImage.
        initViews();
        setCancelable(true);

        if (!TextUtils.isEmpty(imageUrl)) {
            // When canLoadImage refuses, the image view keeps whatever the layout gives it.
            if (NetworkUtils.canLoadImage(getContext())) {
                Glide.with(getContext())
                        .load(imageUrl)
                        .placeholder(R.drawable.bg_image_on_loading)
                        .listener(glideListener)
                        .into(levelUpImage);
            }
        } else {
            // Dismissing inside onCreate closes a dialog that has nothing to show.
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        // Without a listener, both the image tap and the close tap simply dismiss.
        if (v.getId() == R.id.level_up_img) {
            if (listener != null) {
                listener.onLevelUpClick(this);
            } else {
                dismiss();
            }
        } else if (v.getId() == R.id.btn_dialog_negative) {
            if (listener != null) {
                listener.onCloseClick(this);
            } else {
                dismiss();
            }
        }
    }

    private void initViews() {
        levelUpImage = (ImageView) findViewById(R.id.level_up_img);
        closeButton = findViewById(R.id.btn_dialog_negative);

        levelUpImage.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }
}
