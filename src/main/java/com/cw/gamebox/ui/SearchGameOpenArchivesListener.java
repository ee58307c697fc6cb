/*
 * Opens ArchivesInfoActivity for the tapped strategy entry, passing the entry, a flag to show its
 * game, and the region code stored by the strategy search branch.
 */
package com.cw.gamebox.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;

class SearchGameOpenArchivesListener implements AdapterView.OnItemClickListener {

    final SearchGameActivity activity;

    SearchGameOpenArchivesListener(SearchGameActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, ArchivesInfoActivity.class);
        // position indexes strategyList directly, so the list view must show that list in the same
        // order, with no extra rows before it.
        intent.putExtra("archivesinfokey", (Serializable) activity.strategyList.get(position));
        intent.putExtra("ArchivesInfoShowGamekey", true);
        intent.putExtra("regioncode", activity.giftRegionCode);
        activity.startActivity(intent);
    }

}
