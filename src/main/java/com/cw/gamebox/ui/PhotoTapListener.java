package com.cw.gamebox.ui;

import android.view.View;

import com.cw.gamebox.view.photo.OnPhotoTapListener;

class PhotoTapListener implements OnPhotoTapListener {

    final PhotoPagerAdapter adapter;

    PhotoTapListener(PhotoPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        adapter.activity.onBackPressed();
    }
}
