/*
 * Opens GameInfoActivity for the tapped game result, passing the game and the region code saved by
 * the game search branch.
 */
package com.cw.gamebox.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;

class SearchGameOpenGameListener implements AdapterView.OnItemClickListener {

    final SearchGameActivity activity;

    SearchGameOpenGameListener(SearchGameActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, GameInfoActivity.class);
        // position indexes gameList directly, so the rows must match that list one to one.
        intent.putExtra("gameinfokey", (Serializable) activity.gameList.get(position));
        intent.putExtra("regioncode", activity.gameRegionCode);
        activity.startActivity(intent);
    }

}
