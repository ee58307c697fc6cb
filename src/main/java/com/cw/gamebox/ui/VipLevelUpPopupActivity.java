/*
 * Full-screen popup shown when the stored UserAccount has a pending level above 0; it loads a
 * level image and lets the user close it. onCreate closes at once if there is no account, no
 * pending level or no image URL. Glide loads the image only when the network is available. The
 * listener then resizes the ImageView to its current width while keeping the image's
 * height-to-width ratio. onDestroy resets the pending level to 0 and stores the account back, so a
 * later launch closes right away through the onCreate check.
 */
package com.cw.gamebox.ui;

import android.content.Context;
import android.content.Intent;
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
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.ui.base.BaseActivity;

/**
 * 升级对话框
 */
public class VipLevelUpPopupActivity extends BaseActivity.SlideBaseActivity implements View.OnClickListener {
    private View closeButton;
    private ImageView levelImage;
    private int level;
    private String imageUrl;

    public static void start(Context context) {
        Intent intent = new Intent(context, VipLevelUpPopupActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is forced to match the parent in both directions, so the dialog layout covers
        // the whole screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.setContentView(R.layout.dialog_vip_level_up);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(layoutParams);

        //验证UserAccount数据
        UserAccount userAccount = GameBoxApplication.getUserAccount();
        // An account that is missing, or whose pending level is 0 or below, means nothing to show.
        if (userAccount == null || userAccount.getPendingLevel() <= 0) {
            closePage();
            return;
        }
        level = userAccount.getVipLevel();
        imageUrl = userAccount.getLevelImageUrl();

        initViews();

        // Checked after initViews; without an image URL the popup closes before any load is
        // attempted.
        if (TextUtils.isEmpty(imageUrl)) {
            closePage();
            return;
        }
        // With no network the load is skipped, and the popup stays open with an empty image until
        // closed.
        if (NetworkUtils.isAvailable(this)) {
            Glide.with(this).load(imageUrl).listener(imageLoadListener).into(levelImage);
        }
    }

    @Override
    public void finish() {
        // Applies the exit animation to every finish, including the early closes in onCreate.
        super.finish();
        overridePendingTransition(R.anim.push_none, R.anim.push_bottom_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UserAccount userAccount = GameBoxApplication.getUserAccount();
        // Only a positive pending level is reset and saved back through GameBoxApplication.
        if (userAccount != null && userAccount.getPendingLevel() > 0) {
            userAccount.setPendingLevel(0);
            GameBoxApplication.setUserAccount(userAccount);
        }
    }

    private void initViews() {
        levelImage = findViewById(R.id.level_up_img);
        closeButton = findViewById(R.id.btn_dialog_negative);
        levelImage.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // Only the negative button closes the popup; the image is registered but does nothing when
        // clicked.
        switch (v.getId()) {
            case R.id.level_up_img:
                break;
            case R.id.btn_dialog_negative:
                closePage();
                break;
        }
    }

    private RequestListener<Drawable> imageLoadListener = new RequestListener<Drawable>() {
        // Returning false lets Glide carry out its normal failure handling on the target.
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            // 请求失败监听
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            // 请求成功监听
            if (resource instanceof BitmapDrawable) {
                Bitmap bp = ((BitmapDrawable) resource).getBitmap();
                // E.g. a 600x900 bitmap gives a scale of 1.5; with a view width of 720, the height
                // becomes 1080. A width of 0 (not laid out yet) leaves the size unchanged.
                float scale = 1.0f * bp.getHeight() / bp.getWidth();
                int screenWidth = levelImage.getWidth();
                if (screenWidth > 0 && scale != 0) {
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) levelImage.getLayoutParams();
                    lp.width = screenWidth;
                    lp.height = (int) (screenWidth * scale);
                    levelImage.setLayoutParams(lp);
                }
            }
            if (resource instanceof GifDrawable) {
                // GIFs use their intrinsic size for the same ratio; returning false below lets
                // Glide still put the resource into the view.
                float scale = 1.0f * resource.getIntrinsicHeight() / resource.getIntrinsicWidth();
                int screenWidth = levelImage.getWidth();
                if (screenWidth > 0 && scale != 0) {
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) levelImage.getLayoutParams();
                    lp.width = screenWidth;
                    lp.height = (int) (screenWidth * scale);
                    levelImage.setLayoutParams(lp);
                }
            }
            return false;
        }
    };
}
