/*
 * Image-load callback for the QQ Zone share picture requested by ShareEditActivity: a loaded
 * bitmap is saved to the file cache under the picture URL, kept as AppConfig.shareBitmap for the
 * share and the preview screen, and shown as a scaled thumbnail.
 */
package com.example.ewansocialsdk.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.example.ewansocialsdk.response.ImageLoadCallback;
import com.example.ewansocialsdk.util.AppConfig;
import com.example.ewansocialsdk.api.ImageFileCache;

import com.cw.gamebox.common.BitmapUtils;

class ShareEditImageCallback implements ImageLoadCallback {

    final ShareEditActivity activity;

    ShareEditImageCallback(ShareEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageLoaded(Bitmap result, ImageView iv, long identity) {
        // A null result changes nothing, so the current thumbnail stays.
        if (result != null) {
            // 将分享图片保存到本地
            ImageFileCache.getInstance().saveBitmap(result, activity.picUrl,
                    3);
            AppConfig.shareBitmap = result;
            activity.thumbnailView.setImageBitmap(BitmapUtils.scaleBitmap(
                    AppConfig.shareBitmap, 50));
        }
    }
}
