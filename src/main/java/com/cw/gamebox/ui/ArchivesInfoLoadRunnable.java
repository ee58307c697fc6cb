/*
 * Fetches the archive's share icon with ImageLoader's blocking loadImageSync and stores the bitmap
 * on the activity, so this has to run off the main thread.
 */
package com.cw.gamebox.ui;

import com.nostra13.universalimageloader.core.ImageLoader;

class ArchivesInfoLoadRunnable implements Runnable {

    final ArchivesInfoActivity activity;

    ArchivesInfoLoadRunnable(ArchivesInfoActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        activity.shareBitmap = ImageLoader.getInstance().loadImageSync(activity.archivesInfo.getShareIconUrl());
    }
}
