/*
 * Base for introduction pages that decodes one raw image resource into a Bitmap, shows it in the
 * page's ImageView and recycles it in onDestroy. loadImage may run before or after the view
 * exists. The bitmap is held in a field and applied by whichever of loadImage and
 * onActivityCreated finds both the view and the bitmap present.
 */
package com.cw.gamebox.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.cw.gamebox.R;
import com.cw.gamebox.ui.IntroductionActivity;

/**
 * 新手引导Fragment基类。（手动回收图片资源）
 */
public class IntroductionBaseFragment extends Fragment {

    /**
     * The image view.
     */
    protected ImageView imageView;
    /**
     * The bitmap.
     */
    private Bitmap bitmap;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /*
         * 如果已装载bitmap，需要保存起来，方便OnDestroy回收。
         */
        bindImageView();
        // Covers the case where loadImage ran before the view was bound.
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 加载图片。
     *
     * @param context the context
     * @param resId   the res id
     */
    public void loadImage(Context context, int resId) {
        bitmap = IntroductionActivity.decodeRawBitmap(context, resId);
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /*
     * (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        if (bitmap != null) {
            // After recycle the bitmap's pixels are released, so the field is cleared to keep it
            // from being set on a view again.
            bitmap.recycle();
            bitmap = null;
        }
        super.onDestroy();
    }

    /**
     * 绑定界面ImageView。（继承类，需要绑定控件，重写本方法）
     */
    protected void bindImageView() {
        // Relies on getView() being non-null, which holds when this is called from
        // onActivityCreated after onCreateView returned a view.
        imageView = (ImageView) getView().findViewById(R.id.ic_introduction_pager);
    }
}
