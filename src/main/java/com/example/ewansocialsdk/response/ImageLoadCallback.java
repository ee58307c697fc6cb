/*
 * Called with a loaded bitmap, its target view and a message id.
 */
package com.example.ewansocialsdk.response;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageLoadCallback {

	public void onImageLoaded(Bitmap image, ImageView view,
			long messageId);

}
