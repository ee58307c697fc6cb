/*
 * Crops a photo handed over through static fields: the caller sets the source bitmap and callback
 * with setPendingCrop before starting this page. onCreate loads the bitmap into CropImageLayout
 * with the requested output size and an output path under the app directory named by the
 * activity's hashCode. The right top-bar button crops, passes the result and its file name to the
 * callback, and closes. onDestroy recycles and clears the pending bitmap, so each launch needs a
 * new setPendingCrop call.
 */
package com.cw.gamebox.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cw.gamebox.R;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.FileUtils;
import com.cw.gamebox.ui.base.BaseActivity;
import com.cw.gamebox.view.CropImageLayout;

import java.io.File;

public class CropPhotoActivity extends BaseActivity.SlideBaseActivity implements
        View.OnClickListener {
    /**
     * pendingBitmap is cleared on destroy; resultCallback stays set until the next setPendingCrop.
     */
    private static Bitmap pendingBitmap;
    private static CropCallback resultCallback;

    public static void setPendingCrop(Bitmap originBitmap, CropCallback callback) {
        pendingBitmap = originBitmap;
        resultCallback = callback;
    }

    private CropImageLayout cropLayout;
    private String outputPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_photo);
        setPageId("42");
        bindViews();
        Bundle extras = getIntent().getExtras();
        // Both size keys must be present to apply a size; a non-positive width or height closes
        // the page.
        if (extras != null && extras.containsKey("outputXkey") && extras.containsKey("outputYkey")) {
        	int outputX = extras.getInt("outputXkey", 256);
        	int outputY = extras.getInt("outputYkey", 256);
        	if (outputX > 0 && outputY > 0) {
        		cropLayout.setOutputSize(outputX, outputY);
        	} else {
        		closePage();
			}
		}
        
        // Without a bitmap from setPendingCrop there is nothing to crop, so the page closes.
        if (pendingBitmap != null) {
            outputPath = FileUtils.getAppDir(this)
                    + "yiwan/" + hashCode() + ".jpg";
            cropLayout.setImageBitmap(pendingBitmap);
            cropLayout.setOutputPath(outputPath);
        } else {
            closePage();
        }
    }

    @Override
    protected void onDestroy() {
        if (pendingBitmap != null && !pendingBitmap.isRecycled()) {
            pendingBitmap.recycle();
            System.gc();
        }
        pendingBitmap = null;
        super.onDestroy();
    }

    private void bindViews() {
        cropLayout = (CropImageLayout) findViewById(R.id.crop_photo_layout);
    }

    @Override
    public void onClick(View v) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        if (v.getId() == R.id.btn_public_topbar_back
                || v.getId() == R.id.topbar_title) {
            closePage();
        } else if (v.getId() == R.id.btn_topbar_right_txt) {
            Bitmap resultBitmap = cropLayout.cropBitmap();
            // The callback runs only when a crop was produced; the page closes either way.
            if (resultBitmap != null && !TextUtils.isEmpty(outputPath)) {
                if (resultCallback != null) {
                    resultCallback.onCropped(resultBitmap, getFileName(outputPath));
                }
            }
            closePage();
        }
    }
    
    /**
     * Returns the text after the last separator, e.g. "/a/yiwan/123.jpg" gives "123.jpg"; a path
     * without a separator is returned unchanged.
     */
    public String getFileName(String pathandname){
    	int start=pathandname.lastIndexOf(File.separator);
    	if(start>=0){
    	start = start+1;
    	pathandname=pathandname.substring(start);
    	}
    	return pathandname;
    	}

    public interface CropCallback {
        public void onCropped(Bitmap croppedBitmap, String fileName);
    }

}
