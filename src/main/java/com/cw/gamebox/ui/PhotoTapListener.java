/*
 * Tap handler attached to each photo page that forwards any tap, whatever its coordinates, to the
 * owning PhotoActivity's onBackPressed.
 */
package com.cw.gamebox.ui;

import android.view.View;

import com.cw.gamebox.view.photo.ZoomImageAttacher;

class PhotoTapListener implements ZoomImageAttacher.OnTapListener {

    final PhotoPagerAdapter adapter;

    PhotoTapListener(PhotoPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onTap(View view, float x, float y) {
        adapter.activity.onBackPressed();
    }
}
