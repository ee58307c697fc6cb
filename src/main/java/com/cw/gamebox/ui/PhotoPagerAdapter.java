/*
 * ViewPager adapter for PhotoActivity that creates one PhotoView per URL in photoUrls and loads it
 * through Universal Image Loader with the activity's imageOptions. It caches each created view by
 * position so getItem can hand it back. notifyDataSetChanged is overridden to reallocate that
 * cache at the current list size before the pager refreshes. The constructor calls it, so the
 * cache exists before the first page is built.
 */
package com.cw.gamebox.ui;

import com.nostra13.universalimageloader.core.ImageLoader;

import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cw.gamebox.view.PhotoView;

class PhotoPagerAdapter extends PagerAdapter {

    final PhotoActivity activity;
    /**
     * Indexed by page position. A slot stays null until its page is built, and all slots are
     * dropped whenever notifyDataSetChanged runs.
     */
    private PhotoView[] photoViews;

    public PhotoPagerAdapter(PhotoActivity activity) {
        this.activity = activity;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return activity.photoUrls.size();
    }

    @Override
    public void notifyDataSetChanged() {
        photoViews = new PhotoView[activity.photoUrls.size()];
        super.notifyDataSetChanged();
    }

    /**
     * Returns null for a position outside the cache or for a page not built since the last data
     * change.
     */
    public PhotoView getItem(int position) {
        if (photoViews != null && position >= 0 && position < photoViews.length) {
            return photoViews[position];
        }
        return null;
    }

    public View createItemView(ViewGroup container, final int position) {
        PhotoView node = new PhotoView(container.getContext());
        container.addView(node, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageLoader.getInstance().displayImage((String) activity.photoUrls.get(position), node, activity.imageOptions);
        // Requires photoUrls to change only together with notifyDataSetChanged; otherwise position
        // can exceed the cache size.
        photoViews[position] = node;
        node.setOnPhotoTapListener(new PhotoTapListener(this));
        return node;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createItemView(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so an identity comparison is enough.
        return view == object;
    }

}
