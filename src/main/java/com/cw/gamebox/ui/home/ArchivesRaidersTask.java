/*
 * Runnable that ArchivesListLoader posts for Category.RAIDERS, handing the parsed ArchivesResponse
 * to the fragment's loadRank through the fragment's handler.
 */
package com.cw.gamebox.ui.home;

import com.cw.gamebox.model.ArchivesResponse;

class ArchivesRaidersTask implements Runnable {
    private final ArchivesResponse archivesList;
    final ArchivesListLoader loader;

    ArchivesRaidersTask(ArchivesListLoader loader, ArchivesResponse archivesList) {
        this.loader = loader;
        this.archivesList = archivesList;
    }

    @Override
    public void run() {
        loader.fragment.loadRank(archivesList);
    }
}
