/*
 * Runnable that ArchivesListLoader posts for Category.HOT, passing the parsed ArchivesResponse to
 * the fragment's loadBannerList through the fragment's handler.
 */
package com.cw.gamebox.ui.home;

import com.cw.gamebox.model.ArchivesResponse;

class ArchivesHotTask implements Runnable {
    private final ArchivesResponse archivesList;
    final ArchivesListLoader loader;

    ArchivesHotTask(ArchivesListLoader loader, ArchivesResponse archivesList) {
        this.loader = loader;
        this.archivesList = archivesList;
    }

    @Override
    public void run() {
        loader.fragment.loadBannerList(archivesList);
    }
}
