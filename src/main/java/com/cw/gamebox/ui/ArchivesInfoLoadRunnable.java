package com.cw.gamebox.ui;

import a.a.b.b.f_2;

class ArchivesInfoLoadRunnable implements Runnable {

    final ArchivesInfoActivity activity;

    ArchivesInfoLoadRunnable(ArchivesInfoActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        // archivesInfo must be set before this runs. The result goes into shareBitmap.
        activity.shareBitmap = f_2.a().a(activity.archivesInfo.getImageUrl());
    }
}
