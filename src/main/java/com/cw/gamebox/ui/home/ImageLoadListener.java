/*
 * Listens to one image load for GameInfoFragment, with index telling which image it is. When a
 * load completes, the view keeps its height and gets a new width that matches the bitmap's aspect
 * ratio, and a click listener that opens the video or photo viewer is attached. Failures are only
 * logged.
 */
package com.cw.gamebox.ui.home;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import cn.mibetia.common.utility.LogUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ImageLoadListener implements ImageLoadingListener {

   final GameInfoFragment fragment;

   private final int index;


   ImageLoadListener(GameInfoFragment fragment, int index) {
      this.fragment = fragment;
      this.index = index;
   }


   @Override
   public void onLoadingStarted(String imageUri, View view) {
   }


   @Override
   public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
      // Only the bitmap at index 0 is kept on the fragment, as its cover image.
      if (index == 0) {
         fragment.coverBitmap = loadedImage;
      }

      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
            .getLayoutParams();

      // 动态设置LayoutParams.width
      float result = loadedImage.getWidth() * 1.0f
            / loadedImage.getHeight();
      RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
            (int) (params.height * result), params.height);

      // Copies each RelativeLayout rule verb with its anchor, and then the margins, so the resized
      // view keeps its old position.
      for (int i = 0; i < params.getRules().length; i++) {
         lp2.addRule(i, params.getRules()[i]);
      }
      lp2.setMargins(params.leftMargin, params.topMargin,
            params.rightMargin, params.bottomMargin);

      view.setLayoutParams(lp2);

      // Attached only after a successful load, so an image that fails to load cannot be clicked.
      view.setOnClickListener(new PhotoClickListener(ImageLoadListener.this));
   }


   @Override
   public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
      LogUtil.e("GameInfoFragment", "图片下载失败." + failReason);
   }


   @Override
   public void onLoadingCancelled(String imageUri, View view) {
   }

}
