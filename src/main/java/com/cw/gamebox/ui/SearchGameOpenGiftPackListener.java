/*
 * Opens GiftPackInfoActivity for the tapped gift pack, passing the pack, a flag to show its game,
 * and hotWordsRegionCode, which the gift search branch fills.
 */
package com.cw.gamebox.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;

class SearchGameOpenGiftPackListener implements AdapterView.OnItemClickListener {

    final SearchGameActivity activity;

    SearchGameOpenGiftPackListener(SearchGameActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, GiftPackInfoActivity.class);
        intent.putExtra("regioncode", activity.hotWordsRegionCode);
        // position indexes giftList directly, so the rows must match that list one to one.
        intent.putExtra("GiftPackinfokey", (Serializable) activity.giftList.get(position));
        intent.putExtra("GiftPackinfoShowGamekey", true);
        activity.startActivity(intent);
    }

}
